/*
 * Wraps Android logging with tags prefixed "sci:", all gated by one static flag. logException
 * writes the exception plus the file and line of its top stack frame at debug level; the other
 * methods log at verbose level under fixed tags.
 */
package edu.byu.scriptures15.util;

import android.util.Log;

public class MessageLogger
{
    private static boolean DEBUG_ENABLED = true;

    public static void logException(String tag, Throwable ex)
    {
        if (DEBUG_ENABLED)
        {
            StackTraceElement trace[] = ex.getStackTrace();
            // The first element is the frame where the throwable was created.
            StackTraceElement firstTrace = trace[0];
            Log.d("sci:" + tag, "Exception: " + ex + ", " +
                    firstTrace.getFileName() + "@" + firstTrace.getLineNumber());
        }
    }

    public static void logMessage(String tag, String message)
    {
        if (DEBUG_ENABLED)
            Log.v("sci:" + tag, message);
    }

    public static void debug(String message)
    {
        logMessage("debug", message);
    }

    public static void error(String message)
    {
        logMessage("error", message);
    }

    public static void info(String message)
    {
        logMessage("info", message);
    }
    
    public static void warn(String message)
    {
        logMessage("warn", message);
    }
}
