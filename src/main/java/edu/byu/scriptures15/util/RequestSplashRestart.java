/*
 * Starts the splash activity from the given context with a plain intent that carries no extras or
 * flags.
 */
package edu.byu.scriptures15.util;

import android.content.Context;
import android.content.Intent;

import edu.byu.scriptures15.SplashActivity;

public class RequestSplashRestart
{
    public static void go(Context context)
    {
        // Request restart of SplashActivity
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }
}
