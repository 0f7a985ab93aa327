package android.liqu.market.model;

import java.util.Date;

/**
 * 垃圾应用 (an app the user marked as disliked)
 */
public class Dislike implements IItem {

	/**
	 * Fixed, so stored serialized instances still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public int mId;
	public String mName;
	public String mPackageName;
	public Date mDate;
}
