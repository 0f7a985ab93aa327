/*
 * Void hook on a request; Helpers.decodeUrl calls it before reading mUri.
 */
package com.ralreria.android.cache;

import android.content.Context;

public interface IUrlTranslator {
	void decodeUrl(Context paramContext, RequestInfo paramRequestInfo);
}
