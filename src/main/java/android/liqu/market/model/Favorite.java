/*
 * Row model for a local favorites table; the COLUMN constants name its columns, and BaseColumns
 * adds the standard _id and _count names.
 */
package android.liqu.market.model;

import android.provider.BaseColumns;

import java.util.Date;

/**
 * 收藏夹
 */
public class Favorite implements BaseColumns {

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_DATE = "_date";
	public static final String COLUMN_EXTRA = "extra";

	public long mId;
	public String mName;
	public String mPackageName;
	public Date mDate;
	public String mExtra;

}
