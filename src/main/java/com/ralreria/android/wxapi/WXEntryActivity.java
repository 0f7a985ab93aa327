/*
 * Subclasses WXCallbackActivity without adding or overriding anything, so it inherits all of that
 * activity's behaviour.
 */
package com.ralreria.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
