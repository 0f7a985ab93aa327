package com.ralreria.android.okhttp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

//里面有请求地址url、请求头headers 和请求参数arguments


public class RequestPacket implements Serializable {

    /**
     * These constants are not read by this class. The request method comes from isPost.
     */
    public final static int POST = 1000;  //常量
    public final static int GET = 1001;
    private boolean isPost = false;

    /**
     * Null values are skipped when the query string is built. Values are joined in via string
     * concatenation.
     */
    public Map<String, Object> arguments = new HashMap<>();  //请求参数arguments
    public Map<String, String> headers = new HashMap<>();
    public String url;

    public boolean isPost() {
        return isPost;
    }

    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * A duplicate key replaces the earlier value.
     */
    public void addArgument(String key, Object value) {
        arguments.put(key, value);
    }

    public void addHeader(String key, String value){
        headers.put(key, value);
    }

    public Object getArgument(String key) {
        return arguments.get(key);
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

}
