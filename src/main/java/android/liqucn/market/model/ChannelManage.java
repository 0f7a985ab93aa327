package android.liqucn.market.model;

import com.ralreria.android.database.SQLHelper;

import java.util.List;

/**
 * Channel storage as used by the guide: deleteAllChannel clears both the user's and the other
 * channels, so the saves after it replace the stored lists.
 */
public class ChannelManage {

	private static ChannelManage sManage;
	private final SQLHelper mHelper;

	private ChannelManage(SQLHelper helper) {
		mHelper = helper;
	}

	public static synchronized ChannelManage getManage(SQLHelper helper) {
		// Passing a different helper replaces the instance, so it always uses the last helper
		// given.
		if (sManage == null || sManage.mHelper != helper) {
			sManage = new ChannelManage(helper);
		}
		return sManage;
	}

	public void deleteAllChannel() {
		// Both tables are cleared before either list is saved again.
		mHelper.deleteAllUserChannel();
		mHelper.deleteAllChannel();
	}

	public void saveUserChannel(List<ChannelItem> list) {
		mHelper.saveUserChannel(list);
	}

	public void saveOtherChannel(List<ChannelItem> list) {
		mHelper.saveOtherChannel(list);
	}
}
