/*
 * Serializable base class that every ICustomView data model must extend.
 */
package com.sollalor.common.customview;

import java.io.Serializable;

public class BaseCustomViewModel implements Serializable {
    public String jumpUri;//当CustomView被点击时，携带的跳转的URL
}
