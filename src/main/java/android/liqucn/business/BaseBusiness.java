/*
 * Holds one optional BusinessListener for subclasses to report to; setting it again replaces the
 * old one.
 */
package android.liqucn.business;

public abstract class BaseBusiness {
	private BusinessListener mListener;

	public void setBusinessListener(BusinessListener listener) {
		this.mListener = listener;
	}

	public BusinessListener getBusinessListener() {
		return this.mListener;
	}
}
