package android.liqucn.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler whose message handling errors are logged instead of crashing the looper thread.
 */
public class SafeHandler extends Handler {

	public SafeHandler() {
		super();
	}

	public SafeHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Only Exception is caught. Errors such as OutOfMemoryError still propagate out of
		// dispatchMessage.
		try {
			super.dispatchMessage(msg);
		} catch (Exception e) {
			LQLog.logE(e.toString(), e);
		}
	}
}
