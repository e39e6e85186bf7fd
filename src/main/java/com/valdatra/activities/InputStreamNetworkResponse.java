/*
 * Volley NetworkResponse that also carries the raw InputStream of the HTTP response next to the
 * buffered body bytes; each constructor passes the other values to the matching base constructor.
 */
package com.valdatra.activities;

import com.android.volley.NetworkResponse;

import java.io.InputStream;
import java.util.Map;

public class InputStreamNetworkResponse extends NetworkResponse {

    /**
     * Set once in every constructor; this class never reads or closes it.
     */
    public final InputStream ins;

    public InputStreamNetworkResponse(int statusCode, byte[] data,
                                      InputStream ins, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
        this.ins = ins;
    }

    public InputStreamNetworkResponse(byte[] data, InputStream ins) {
        super(data);
        this.ins = ins;
    }

    public InputStreamNetworkResponse(byte[] data, InputStream ins,
                                      Map<String, String> headers) {
        super(data, headers);
        this.ins = ins;
    }

}
