/*
 * Sends tracking data straight to an HTTP server with Apache HttpClient rather than through an
 * SDK. sendEvent puts the form-encoded parameters in the query string of a GET to /event. sendUser
 * posts them as a form body to /user and returns the first line of the reply. Both build their
 * data with parseParameters and put the base address in front of the path, so setBaseServerAddress
 * must run before either send.
 */
package com.talrira.fsadsdk.statistics;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fssdk.account.AccountManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class OmniataStatistics
{
    private String mBaseServerAddress = "";

    /**
     * Sets the server the requests go to, without an ending / (the paths start with one).
     */
    public void setBaseServerAddress(String baseServerAddress)
    {
        mBaseServerAddress = baseServerAddress;
    }

    /**
     * Returns true only on status 200. Null parameters, any other status, or any exception give
     * false, and the exception is logged.
     */
    public boolean sendEvent(HashMap<String, String> parameters)
    {
        boolean success = false;

        if (parameters != null)
        {
            try
            {
                String dataString = parseParameters(parameters);
                String address = mBaseServerAddress + "/event?" + dataString;

                URI url = new URI(address);

                // Each call builds its own client and shuts down its connection manager once the
                // status has been read.
                DefaultHttpClient defaultClient = new DefaultHttpClient();
                HttpGet httpGetRequest = new HttpGet(url);

                HttpResponse httpResponse = defaultClient.execute(httpGetRequest);
                AdUtils.log("Response code is " + httpResponse.getStatusLine().getStatusCode());

                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    success = true;
                }
                defaultClient.getConnectionManager().shutdown();
            }
            catch (Exception e)
            {
                AdUtils.log("OMNIATA FAIL Event exception: " + e);
            }
        }

        return success;
    }

    public String sendUser(HashMap<String, String> parameters)
    {
        // Stays null unless the reply is 200. Null parameters make parseParameters throw, and the
        // empty catch below turns that into a null result.
        String response = null;

        try
        {
            String dataString = parseParameters(parameters);
            // httpPost returns null for a non-200 status or a failure. The getStatusLine call on
            // that null throws, and the catch then yields null.
            HttpResponse httpResponse = httpPost("/user", dataString);

            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
                // Only the first line of the body is returned. An empty body makes readLine return
                // null.
                response = reader.readLine();
                reader.close();
            }
        }
        catch (Exception e)
        {

        }

        return response;
    }

    // PRIVATE METHODS

    private HttpResponse httpPost(String address, String dataString)
    {
        // Returns the response only on status 200 and null otherwise, so callers never see the
        // failing status code. The body is left unread for the caller.
        HttpResponse httpResponse = null;

        try
        {
            DefaultHttpClient defaultClient = new DefaultHttpClient();

            HttpPost httpPostRequest = new HttpPost(mBaseServerAddress + address);

            // The body is parseParameters output, so it is declared as a URL-encoded form.
            httpPostRequest.addHeader( "content-type", "application/x-www-form-urlencoded" );
            AccountManager.log("OMNIATA POST: " + mBaseServerAddress + address);

            // After URL encoding the string is plain ASCII, so the entity's default charset leaves
            // it unchanged.
            StringEntity stringEntity = new StringEntity(dataString);
            httpPostRequest.setEntity(stringEntity);

            httpResponse = defaultClient.execute(httpPostRequest);
            AccountManager.log("Response code is " + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() != 200)
            {
                AdUtils.log("OMNIATA RESULT FAILED " + httpResponse.getStatusLine().getStatusCode());
                httpResponse = null;
            }
        }
        catch (Exception ex)
        {
            AdUtils.log("OMNIATA FAIL Post exception: " + ex);
            httpResponse = null;
        }

        return httpResponse;
    }

    /**
     * Joins entries as k1=v1&k2=v2 in HashMap iteration order, each key and value URL-encoded in
     * UTF-8. For example, {a=1, b=2} gives "a=1&b=2" or "b=2&a=1", {a=x y} gives "a=x+y", and an
     * empty map gives "".
     */
    private String parseParameters(HashMap<String, String> parameters) throws UnsupportedEncodingException
    {
        String dataString = "";

        // keySet and values of the same unmodified HashMap iterate in matching order, which lets
        // index i pair each key with its own value.
        String keys[] = parameters.keySet().toArray(new String[0]);
        String values[] = parameters.values().toArray(new String[0]);

        for (int i = 0; i < keys.length; i++)
        {
            // String.valueOf turns a null value into "null" instead of letting encode throw; a
            // null key still throws.
            dataString += (i == 0 ? "" : "&") + URLEncoder.encode(keys[i], "UTF-8") + "=" + URLEncoder.encode(String.valueOf(values[i]), "UTF-8");
        }

        return dataString;
    }
}
