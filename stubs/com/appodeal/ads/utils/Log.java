// Stand-in for the Appodeal SDK (utils.Log): its log levels.
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel { verbose, none }
}
