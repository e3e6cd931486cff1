/*
 * Sends HTTP GET requests to a fixed stats host and reads response bodies. The report methods
 * build a URL from the base address, a script name and URL-encoded values, then pass it to
 * sendAsyncHttpMessage, which starts a new thread of this class for each request; run executes the
 * GET, ignores the response and shuts down the client. getContent(String) fetches synchronously
 * and returns the body text. Failures are logged through MessageLogger rather than thrown.
 */
package edu.byu.scriptures15.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHandler extends Thread
{
	private static final String BASE_URL ="http://app-stats.example/";
	private static final String REPORT_USAGE = "sci.php";
	private static final String REPORT_MESSAGE = "scim.php";
	private String url;

	private static String getContent(HttpResponse response)
	{
		String content = "";
		try
		{
			InputStream is = response.getEntity().getContent();
			content = getContent(is);
		}
		catch (Exception e)
		{
			MessageLogger.logException("getContent(HttpResponse)", e);
		}
		return content;
	}

	private static String getContent(InputStream is)
	{
	    String content = "";
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try
		{
		    while (true)
		    {
		        String line = rd.readLine();
		        if (line == null)
		        {
		            content = sb.toString();
		            break;
		        }
		        // readLine strips line endings and each line gets one back, so a two-line body
		        // comes back ending in a newline and an empty body gives the empty string.
		        sb.append(line + "\n");
		    }
		}
		catch (Exception e)
		{
            MessageLogger.logException("getContent(InputStream)", e);
		}
		finally
		{
		    try
            {
                is.close();
            }
            catch (Exception e)
            {
                MessageLogger.logException("getContent(InputStream)", e);
            }
		}
		return content;
	}

	public static String getContent(String url)
	{
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = null;
		String content = null;
		try
		{
			response = client.execute(request);
			content = getContent(response);
		}
		catch (Exception e)
		{
            MessageLogger.logException("getContent(String)", e);
			// On failure the caller gets this message text instead of a body, so the result is
			// never null.
			content = "Exception: " + e;
		}
		return content;
	}

    public static void reportMessage(String text)
    {
        try
        {
            String url = BASE_URL + REPORT_MESSAGE + "?m=";
            // Only the first 200 characters are sent, cut before encoding, so for a 250-character
            // text characters 0 to 199 go out and the encoded part may be longer than 200.
            if (text.length() > 200)
            {
                url = url + URLEncoder.encode(text.substring(0, 200), "UTF-8");
            }
            else
            {
                url = url + URLEncoder.encode(text, "UTF-8");
            }
            sendAsyncHttpMessage(url);
        }
        catch (UnsupportedEncodingException ex)
        {
            MessageLogger.logException("reportUsage", ex);
        }
    }

	public static void reportUsage(String name, String deviceId, String data)
	{
		try
		{
			// data is appended as is, so it must already be URL-encoded and begin with a parameter
			// separator such as an ampersand.
			String url = BASE_URL + REPORT_USAGE + "?" + name + "=" +
					URLEncoder.encode(deviceId, "UTF-8");
			if (data != null)
				url += data;
			sendAsyncHttpMessage(url);
		}
		catch (UnsupportedEncodingException ex)
		{
            MessageLogger.logException("reportUsage", ex);
		}
	}

	public static void sendAsyncHttpMessage(String url)
	{
		HttpHandler messenger = new HttpHandler(url);
		// start rather than run, so the GET happens on its own thread and the caller returns at
		// once with no result.
		messenger.start();
	}

	public HttpHandler(String url)
    {
        this.url = url;
    }

    @Override
    public void run()
    {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try
        {
            client.execute(request);
        }
        catch (Exception ex)
        {
            MessageLogger.logException("sendHttpMessage", ex);
        }
        finally
        {
            // Releases the connection, which the ignored response still holds.
            client.getConnectionManager().shutdown();
        }
    }
}
