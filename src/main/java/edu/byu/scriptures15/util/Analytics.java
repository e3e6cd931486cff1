package edu.byu.scriptures15.util;

import com.omniture.android.AppMeasurement;

import edu.byu.scriptures15.app.SciApplication;

import java.net.URLEncoder;

/**
 * Sends page and link reports. Every failure is swallowed so reporting never disrupts the caller.
 */
public class Analytics
{
	private static  String DEFAULT_ENCODING = "UTF-8";

    /**
     * Each page view is reported twice: once to our own stats script with device details, and once
     * to the analytics service.
     */
    public static void report(SciApplication application, String pageName, String pageUrl)
    {
        // Each value is URL-encoded because reportUsage appends this data to the query string
        // unchanged, so it must start with "&".
        try
        {
            // Report our usage
        	// This is done with HttpHandler against our own stats files
            HttpHandler.reportUsage("d", application.getDeviceIdentity().getDeviceIdHash(),
                    "&m=" + URLEncoder.encode(android.os.Build.BRAND, DEFAULT_ENCODING) +
                            "&o=" + URLEncoder.encode(android.os.Build.MODEL, DEFAULT_ENCODING) +
                            "&p=" + URLEncoder.encode(android.os.Build.PRODUCT, DEFAULT_ENCODING) +
                            "&r=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, DEFAULT_ENCODING) +
                            "&s=" + URLEncoder.encode(android.os.Build.VERSION.SDK, DEFAULT_ENCODING) +
                            "&g=" + URLEncoder.encode(pageName, DEFAULT_ENCODING));

            // Report our usage to the analytics service
            AppMeasurement s = new AppMeasurement(application);
            s.account = "ANALYTICS_ACCOUNT_ID";
            s.pageName = pageName;
            s.pageURL = pageUrl;
            s.currencyCode = "USD";
            s.debugTracking = false;  // Should be set to false in production!!!!!
            s.trackingServer = "stats.example";
            s.track();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Note: this is not reporting to our own stats files.
     */
    public static void reportLink(SciApplication application, String linkUrl, String linkType, String linkName)
    {
        try
        {
            // Report our usage to the analytics service
            AppMeasurement s = new AppMeasurement(application);
            s.account = "ANALYTICS_ACCOUNT_ID";
            // The link name also serves as the page name, and the link URL as the page URL.
            s.pageName = linkName;
            s.pageURL = linkUrl;
            s.currencyCode = "USD";
            s.debugTracking = false;  // Should be set to false in production!!!!!
            s.trackingServer = "stats.example";
            s.trackLink(linkUrl, linkType, linkName);
        }
        catch (Exception ex)
        {
        }
    }
}
