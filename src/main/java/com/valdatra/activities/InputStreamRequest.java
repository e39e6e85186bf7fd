/*
 * Volley request whose result is the raw response body as bytes. It is never cached, and
 * parseNetworkResponse passes response.data through with the parsed cache headers; the
 * two-argument constructor makes a GET.
 */
package com.valdatra.activities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.InputStream;

public class InputStreamRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;

    public InputStreamRequest(int method, String mUrl,
                              Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener) {
        super(method, mUrl, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        mListener = listener;
    }

    public InputStreamRequest(String url, Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Hands the body bytes to the listener given at construction.
        mListener.onResponse(response);
    }


    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // this is the raw input stream of the http response that the lower
        // level volley network implementation provides.
        if (response instanceof InputStreamNetworkResponse) {
            InputStream ins = ((InputStreamNetworkResponse) response).ins;
        }
        // The body bytes go through unchanged, so parsing adds no error of its own.
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
