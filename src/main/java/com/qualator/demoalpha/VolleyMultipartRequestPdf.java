/*
 * Same multipart/form-data upload as VolleyMulti, but with one file per field name. The listener
 * receives the raw NetworkResponse, meaning its status, headers and bytes, without parsing.
 */
package com.qualator.demoalpha;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// multipart/form-data request: getParams() and getByteData()'s files, one file a name; answers the raw response
public class VolleyMultipartRequestPdf extends Request<NetworkResponse> {

    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequestPdf(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * By default no files are supplied; override to return one part per field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Each single part is wrapped in a one-element list so DataPart.multipartBody takes the
        // same map shape VolleyMulti uses; a null from getByteData leaves the map empty.
        Map<String, ArrayList<DataPart>> files = new HashMap<>();
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                files.put(entry.getKey(), new ArrayList<>(Collections.singletonList(entry.getValue())));
            }
        }
        try {
            return DataPart.multipartBody(boundary, getParams(), files);
        } catch (IOException e) {
            // I/O failures are rethrown as AuthFailureError, the only checked type getBody may
            // throw.
            throw new AuthFailureError(e.getMessage());
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No parsing step can fail here, so any response that reaches it is returned as a success
        // with its cache headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
