/*
 * Reads and writes named parameters of an activity in two places: its saved instance state bundle
 * and the extras of the intent that started it. Getters check the saved state first and then the
 * extras, and setters write to both. Each access to the extras sits in a catch-all, so when there
 * are no extras a getter returns null and a setter skips that write.
 */
package edu.byu.scriptures15.util;

import android.app.Activity;
import android.os.Bundle;

public class ActivityParameter
{
    public static Integer getInt(Activity activity, Bundle savedInstanceState, String parameterName)
    {
        // Falls back to the intent extras when the saved state has no value
        Integer parameter = null;

        // The containsKey test matters because getInt yields 0 for an absent key, which would box
        // to a non-null value and keep the fallback from running.
        if (savedInstanceState != null && savedInstanceState.containsKey(parameterName))
        {
            parameter = savedInstanceState.getInt(parameterName);
        }

        if (parameter == null)
        {
            try
            {
                Bundle extras = activity.getIntent().getExtras();
                // When extras exist but lack the key this yields 0, not null; null comes back only
                // when the extras lookup throws.
                parameter = extras.getInt(parameterName);
            }
            catch (Exception ex)
            {
            }
        }

        return parameter;
    }

    public static void setString(Activity activity, Bundle savedInstanceState, String parameterName, String value)
    {
        if (savedInstanceState != null)
        {
            savedInstanceState.putString(parameterName, value);
        }

        // The value also goes to the intent extras whenever they exist.
        try
        {
            Bundle extras = activity.getIntent().getExtras();
            extras.putString(parameterName, value);
        }
        catch (Exception ex)
        {
        }
    }

    public static void setInt(Activity activity, Bundle savedInstanceState, String parameterName, int value)
    {
        if (savedInstanceState != null)
        {
            savedInstanceState.putInt(parameterName, value);
        }

        try
        {
            Bundle extras = activity.getIntent().getExtras();
            extras.putInt(parameterName, value);
        }
        catch (Exception ex)
        {
        }
    }

    public static String getString(Activity activity, Bundle savedInstanceState, String parameterName)
    {
        // Falls back to the intent extras when the saved state has no value
        String parameter = null;

        if (savedInstanceState != null)
        {
            // getString already returns null for an absent key, so no containsKey test is needed
            // here.
            parameter = savedInstanceState.getString(parameterName);
        }

        if (parameter == null)
        {
            try
            {
                Bundle extras = activity.getIntent().getExtras();
                parameter = extras.getString(parameterName);
            }
            catch (Exception ex)
            {
            }
        }

        return parameter;
    }

    public static Activity getActivity(Activity activity, Bundle savedInstanceState, String parameterName)
    {
        Activity previousActivity = null;

        if (savedInstanceState != null)
        {
            previousActivity = (Activity)savedInstanceState.get(parameterName);
        }

        if (activity != null)
        {
            try
            {
                // The extras are read last and win: when this lookup succeeds, its result replaces
                // the saved-state value, even if that result is null; a failing lookup or cast
                // keeps the saved-state value.
                previousActivity = (Activity)activity.getIntent().getExtras().get(parameterName);
            }
            catch (Exception ex)
            {
            }
        }

        return previousActivity;
    }
}
