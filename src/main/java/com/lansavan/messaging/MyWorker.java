/*
 * Background WorkManager job that hands a queued push to Messaging. It reads the from and message
 * strings that FCMListenerService placed in its input data and runs them through the topic
 * listeners.
 */
package com.lansavan.messaging;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

   private static final String TAG = "MyWorker";

   public MyWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
      super(appContext, workerParams);
   }

   @NonNull
   @Override
   public Result doWork() {
      Log.d(TAG, "Performing long running task in scheduled job");

      Data inputData = getInputData();
      String value = inputData.getString("message");
      String from = inputData.getString("from");

      // If either key is missing, for example a push whose data had no message entry, the job
      // fails without calling any listener.
      if (value == null || from == null) {
         return Result.failure();
      }

      return Messaging.processMessage(from, value) ? Result.success() : Result.failure();
   }
}
