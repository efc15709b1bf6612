/*
 * Sends a form POST with HttpURLConnection and reads the whole answer into an HttpResponse. The
 * status code and message come first. The body is then read from the input stream, or from the
 * error stream for 400 and above. An IOException stops the work and leaves the error's message as
 * statusText. The connection is closed on every path.
 */
package com.garrobex.mobile.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP calls; run them off the UI thread.
 */
public class HttpRequest
{
    /**
     * POSTs body as a url-encoded form. A failed connection gives status 0 and the error's message.
     */
    public static HttpResponse post(String url, byte[] body)
    {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        try
        {
            // openConnection only prepares the request; nothing is sent until the output stream is
            // opened.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the body before asking for the status is the required order; getResponseCode
            // ends the request.
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            response.status = connection.getResponseCode();
            response.statusText = connection.getResponseMessage();
            // Status 400 and above is read from the error stream, which may be null when the
            // server sent no body.
            InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null)
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Stops when read returns -1 at the end of the stream; the body is copied 4096
                // bytes at a time.
                for (int n; (n = in.read(buf)) > 0;)
                {
                    bytes.write(buf, 0, n);
                }
                in.close();
                response.body = bytes.toByteArray();
            }
        }
        catch (IOException e)
        {
            // status stays 0 when the failure came before an answer; a status read earlier is
            // kept.
            response.statusText = e.getMessage();
        }
        finally
        {
            if (connection != null)
            {
                // Runs on success and failure alike, freeing the connection.
                connection.disconnect();
            }
        }
        return response;
    }
}
