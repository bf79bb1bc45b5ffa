package com.lansavan.messaging;

/**
 * Receives the token that the messaging service issues for this device.
 */
public interface TokenListener {
   /**
    * GlobalApplication's listener hands the token to NotificationHelper.onTokenRefresh.
    */
   void OnNewToken (String token);
}
