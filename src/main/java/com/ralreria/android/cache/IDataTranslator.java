/*
 * Declares one callback mapping a context, request and Uri to an object.
 */
package com.ralreria.android.cache;

import android.content.Context;
import android.net.Uri;

public interface IDataTranslator {
	Object translator(Context paramContext, RequestInfo paramRequestInfo, Uri paramUri);
}
