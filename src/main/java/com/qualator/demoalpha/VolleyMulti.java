/*
 * Volley request that sends the getParams() fields and the files from getByteData() as one
 * multipart/form-data body, and hands the parsed JSON reply to the listener. Subclasses override
 * getParams and getByteData. DataPart.multipartBody builds the body with this request's boundary,
 * and the same boundary goes into the content type.
 */
package com.qualator.demoalpha;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// multipart/form-data request: getParams() and getByteData()'s files, several files a name; answers JSON
public class VolleyMulti extends Request<JSONObject> {

    /**
     * Fixed per instance, so the header from getBodyContentType and the body from getBody use the
     * same separator.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<JSONObject> mListener;

    public VolleyMulti(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * By default no files are supplied; override to attach a list of parts under each field name.
     */
    protected Map<String, ArrayList<DataPart>> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return DataPart.multipartBody(boundary, getParams(), getByteData());
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so an I/O failure while building the body
            // is rethrown as one, keeping its message.
            throw new AuthFailureError(e.getMessage());
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Decodes with the charset named in the response headers; text that is not a JSON
            // object becomes a ParseError for the error listener.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
