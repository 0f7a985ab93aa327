/*
 * Row model for a local search history table whose column names are the COLUMN constants; it holds
 * an id, the search text, a type and an extra value.
 */
package android.liqu.market.model;

/**
 * 搜索历史纪录
 */

public class SearchHistory {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TEXT = "_text";
	public static final String COLUMN_DATE = "_date";
	public static final String COLUMN_EXTRA = "extra";
	public static final String COLUMN_TYPE = "type";

	public int mId;
	public String mText;
	/** 0：游戏； 1：应用 */
	public int mType;
	/** 游戏搜索：是否有网游存在，true:有网游，false:无网游 */
	public String mExtra;

}
