/*
 * Holds the status, status text and raw body filled by HttpRequest; getResponseText decodes the
 * body as UTF-8.
 */
package com.garrobex.mobile.core.http;

import java.nio.charset.Charset;

/**
 * The status and body of an HTTP request; status is 0 when no answer came.
 */
public class HttpResponse
{
    public int status;
    public String statusText;
    /**
     * Starts as an empty array, so getResponseText works even when no body was read.
     */
    byte[] body = new byte[0];

    public String getResponseText()
    {
        return new String(body, Charset.forName("UTF-8"));
    }
}
