/*
 * Wraps Volley calls to the app's server behind static helpers that each build a request, attach
 * headers, tag it and add it to the shared queue held by MyApplication, and also loads pictures
 * through Picasso. Results reach the caller through the myRespone callback. Four of the helpers
 * pass string and JSON-object replies to logic, which reads a code field and then hands on the
 * data object, an error message, or a login-expired dialog. Requests whose URL contains "appLogin"
 * get no Cookie header, and the JSON-object POST saves the Set-Cookie header of such a login reply
 * so later requests can send it back. Volley errors become onError messages, and the helpers first
 * check whether any network is up.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.smarthome.ys.smarthomeapp.MyApplication;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.activity.LoginActivity;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttps {
    /**
     * Posts a JSON array with only the auth-token header. The success listener below only logs, so
     * the caller's callback is reached only through the error listener.
     */
    public static void doPOST_JsonArray(final String url, JSONArray parm, final String tag, final String token, final myRespone respone) {
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                Request.Method.POST,
                url,
                parm,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Logger.showLogInfo("volley_post_url=" + url, response.toString());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!CommonUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    respone.onError("请检查网络是否正常");
                } else {
                    try {
                        String errString = error.toString();
                        // The error text may carry a JSON body. The text from the first '{'
                        // through the first '}' is parsed, so an error ending in {"errcode":0}
                        // passes that object's string to onSuccess. A body with a nested object is
                        // cut at its first closing brace.
                        if (errString.contains("{") && errString.contains("}")) {
                            String errResponse = errString.substring(errString.indexOf("{"), errString.indexOf("}") + 1);
                            JSONObject object = new JSONObject(errResponse);
                            if (object.has("errcode")) {
                                int errcode = object.getInt("errcode");
                                if (errcode == 0) {
                                    Logger.showLogInfo("volley_post_url=" + url, object.toString());
                                    respone.onSuccess(object.toString());
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.showLogInfo("volley_post_url=" + url, error.toString());
                    respone.onError("请求失败," + error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("auth-token", token);

                return headers;
            }
        };
        // Volley retry policy: a 10000 ms timeout and one retry. The backoff multiplier of 1.0
        // makes the retry wait the same 10000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // The tag lets callers drop pending requests with the queue's cancelAll(tag).
        jsonObjectRequest.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Posts a JSON object through CharsetJsonRequest and hands the parsed reply to logic. Of the
     * helpers here, only this one stores the login cookie.
     */
    public static void doPOST_Json(final String url, JSONObject parm, final String tag, final String token, final myRespone respone) {
        Logger.showLogInfo("volley_post", url + "==" + parm);
        CharsetJsonRequest jsonObjectRequest = new CharsetJsonRequest(
                Request.Method.POST,
                url,
                parm,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.showLogInfo("volley_post_url=" + url, response.toString());
                        //处理请求业务
                        logic(response, respone);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!CommonUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    respone.onError("请检查网络是否正常");
                } else {
                    respone.onError("请求失败," + error.toString());
                }
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls parseNetworkResponse on its worker thread before it delivers the
                // result, so the cookie is saved before the success listener runs and before the
                // caller can start a follow-up request.
                Response<JSONObject> superResponse = super.parseNetworkResponse(response);
                Map<String, String> responseHeaders = response.headers;
                if (url.contains("appLogin")) {
                    // The raw Set-Cookie value is stored exactly as the header map returns it. If
                    // the reply has no such header, null is passed on.
                    String rawCookies = responseHeaders.get("Set-Cookie");
                    MyApplication.getInstance().saveCooike(rawCookies);
                }

                return superResponse;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Login calls send no Cookie because the cookie comes from the login reply. Every
                // other call sends the stored one.
                if (!url.contains("appLogin")) {
                    headers.put("Cookie", MyApplication.getInstance().getCooike());
                }
                headers.put("auth-token", token);

                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonObjectRequest.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Posts form fields: Volley encodes the map returned by getParams as a URL-encoded form body.
     * No retry policy is set, so Volley's default applies.
     */
    public static void doPOST_Map(final String url, final Map<String, String> map, final String tag, final String token, final myRespone respone) {
        Logger.showLogInfo("volley_post", url + "==" + map);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.showLogDebug("volley_post_ok", "response -> " + response);
                        //处理请求业务
                        logic(response, respone);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.showLogError("volley_post_error", error.getMessage());
                        if (!CommonUtil.isNetworkAvailable(MyApplication.getInstance())) {
                            respone.onError("请检查网络是否正常");
                        } else {
                            respone.onError("网络异常！");
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (!url.contains("appLogin")) {
                    headers.put("Cookie", MyApplication.getInstance().getCooike());
                }
                headers.put("auth-token", token);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        stringRequest.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(stringRequest);

    }

    /**
     * A POST with no body that uses the same header rules as doGET and also sends its reply to
     * logic.
     */
    public static void doPost(final String url, final String tag, final String token, final myRespone respone) {
        Logger.showLogInfo("volley_get", url);
        CharsetStringRequest stringRequest = new CharsetStringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.showLogInfo("volley_get_ok", response);
                //处理业务逻辑
                logic(response, respone);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.showLogError("volley_get_error", "" + error.getMessage());
                if (!CommonUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    respone.onError("请检查网络是否正常");
                } else {
                    respone.onError("网络异常！");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (!url.contains("appLogin")) {// 非登录请求
                    headers.put("Cookie", MyApplication.getInstance().getCooike());
                }

                headers.put("auth-token", token);

                return headers;
            }
        };
        stringRequest.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }


    /**
     * onSuccess receives a JSON string, which is the data object when the reply went through
     * logic. onError receives a message meant for display.
     */
    public interface myRespone {

        void onSuccess(String jsonStr);

        void onError(String jsonStr);
    }


    /**
     * Percent-encodes each Chinese character of the path as UTF-8, then loads
     * CommonUtil.IMG_PREFIX plus the path. Other characters, spaces included, stay as they are.
     */
    public static void getImage(Context context, String imgUrl, ImageView imageView) {
        List<String> replacOld = new ArrayList<>();
        List<String> replaceNew = new ArrayList<>();
        try {
            if (isContainChinese(imgUrl)) {
                for (int i = 0, len = imgUrl.length(); i < len; i++) {
                    String substring = imgUrl.substring(i, i + 1);
                    if (isContainChinese(substring)) {
                        replacOld.add(substring);
                        replaceNew.add(URLEncoder.encode(substring, "utf-8"));
                    }
                }
                // A repeated character is listed once per occurrence, but the first replace
                // already changes every copy, so the later passes change nothing.
                for (int i = 0, len = replacOld.size(); i < len; i++) {
                    imgUrl = imgUrl.replace(replacOld.get(i), replaceNew.get(i));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same placeholder shows while loading and when loading fails.
        Picasso.with(context).load(CommonUtil.IMG_PREFIX + imgUrl).placeholder(R.drawable.img_place_holder).error(R.drawable.img_place_holder).into(imageView);
    }

    /**
     * Returns true if any character lies in U+4E00 to U+9FA5, the main CJK ideograph block. find
     * stops at the first match anywhere in the string, so an empty string gives false.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * GET variant with the same cookie and token rules as doPost. Its reply goes through logic.
     */
    public static void doGET(final String url, final String tag, final String token, final myRespone respone) {
        Logger.showLogInfo("volley_get", url);
        CharsetStringRequest stringRequest = new CharsetStringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.showLogInfo("volley_get_ok", response);
                //处理业务逻辑
                logic(response, respone);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.showLogError("volley_get_error", "" + error.getMessage());
                if (!CommonUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    respone.onError("请检查网络是否正常");
                } else {
                    respone.onError("网络异常！");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (!url.contains("appLogin")) {// 非登录请求
                    headers.put("Cookie", MyApplication.getInstance().getCooike());
                }

                headers.put("auth-token", token);

                return headers;
            }
        };
        stringRequest.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }


    /**
     * Plain GET for replies outside the code/data envelope. It sends no cookie or token, and the
     * raw body goes straight to onSuccess without going through logic.
     */
    public static void doGETSimple(final String url, final String tag, final myRespone respone) {
        Logger.showLogInfo("volley_get", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.showLogInfo("volley_get_ok", response);
                respone.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.showLogError("volley_get_error", "" + error.getMessage());
                if (!CommonUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    respone.onError("请检查网络是否正常");
                } else {
                    respone.onError("网络异常！");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                return headers;
            }
        };
        stringRequest.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }


    /**
     * A body that is not a JSON object, such as an array or an HTML page, ends in onError with the
     * parse-failure message.
     */
    private static void logic(String str, final myRespone respone) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            logic(jsonObject, respone);
        } catch (JSONException e) {
            e.printStackTrace();
            respone.onError("数据解析失败");
        }
    }

    /**
     * Branches on code. A code of 0 passes on the data object, so {"code":0,"data":{"id":1}}
     * yields onSuccess("{\"id\":1}"). A code of 10 means the login has expired. Any other code
     * sends errorMsg to onError. A missing code, data or errorMsg throws and ends in onError with
     * the parse-failure message.
     */
    private static void logic(JSONObject jsonObject, final myRespone respone) {
        try {
            if (jsonObject.getInt("code") == 0) {
                final JSONObject data = jsonObject.getJSONObject("data");
                respone.onSuccess(data.toString());
            } else if (jsonObject.getInt("code") == 10) {
                //登录失效
                final BaseActivity curActivity = BaseActivity.curActivity;
                // For code 10 the caller receives neither callback. The dialog goes to the
                // activity held in BaseActivity.curActivity, and nothing happens if that is null.
                if (curActivity != null) {
                    curActivity.showLoginTimeoutAlert("提示", jsonObject.getString("errorMsg"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(curActivity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("intent", 1);
                            curActivity.startActivity(intent);
                        }
                    });
                }
            } else {
                respone.onError(jsonObject.getString("errorMsg"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            respone.onError("数据解析失败");
        }
    }
}
