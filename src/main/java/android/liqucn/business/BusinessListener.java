/*
 * Callbacks that report load start, data, finish and errors for an action name such as GET_LIST.
 */
package android.liqucn.business;

public interface BusinessListener {
	public final static int ERROR_CODE_ILLEGAL_RESPONSE = -1;

	public void onStartLoad(String action);

	public void onDataLoaded(String action);

	public void onLoadFinish(String action);

	public void onError(String action, int errorCode, String msg);
}
