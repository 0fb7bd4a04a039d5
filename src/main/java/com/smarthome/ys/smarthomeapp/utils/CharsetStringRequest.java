/*
 * Volley string request whose response body is always decoded as UTF-8 and not with the charset
 * from the headers.
 */
package com.smarthome.ys.smarthomeapp.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 以UTF-8解析返回数据的字符串请求（StringRequest默认ISO-8859-1，中文会乱码）
 */
public class CharsetStringRequest extends StringRequest {

    public CharsetStringRequest(int method, String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Cache entry is still built from the response headers; only the decoding is fixed.
            String parsed = new String(response.data, "UTF-8");
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected, but it would
            // still end as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
