/*
 * Turns a Volley response body into an object of a chosen class with Gson and passes it to the
 * success listener when Volley delivers it. Any parse failure becomes a ParseError, which goes to
 * the error listener handed to the Request base. The shared Gson reads only fields marked @Expose,
 * so unmarked fields of a model keep their defaults.
 */
package com.pellaza.storesdk.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose response body is parsed by Gson into the given class. Only the fields
 * marked with @Expose are read.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Built once and shared by every request of any type; a Gson instance can be used from several
     * threads.
     */
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; an unknown charset name throws
            // UnsupportedEncodingException, which is caught below.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is derived from the response headers, so Volley can cache the parsed
            // answer as far as the server allows.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
