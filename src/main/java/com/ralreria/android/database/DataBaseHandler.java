/*
 * Keeps an SQLite database of four tables: usage rows with foreground and background start, end
 * and duration columns, a two-column temp_info table, and two one-column lists of package names
 * for common and toolbar apps. Each of the eight query and change methods opens the helper's
 * database, stores it (and, for reads, its cursor) in the shared db and cursor fields, and closes
 * them in a finally block, so no connection outlives a call. The four read methods return
 * ArrayLists of AppUsageDTO, and when their query returns no rows they return one placeholder DTO
 * instead. These methods catch and log every exception, so a failed call returns whatever list was
 * built so far.
 */
package com.ralreria.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralreria.android.ui.base.AppUsageDTO;
import com.ralreria.android.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * SQLiteOpenHelper calls onCreate the first time the database file is opened and onUpgrade when
 * DATABASE_VERSION is higher than the version stored in the file.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	/**
	 * Passed to the helper as the database file name exactly as written, with no extension added.
	 */
	private static final String DATABASE_NAME = "FamilySafeguard";

	// 定义数据库版本
	private static final int DATABASE_VERSION = 1;

	// 数据表名称
	private static final String TABLE_APP_USAGE = "app_usage_info";

	// 另一张零时表名称
	private static final String TABLE_TEMP = "temp_info";
	// 第三张表名称，存放常用APP信息
	private static final String TABLE_COMMON_APP = "commonapp_info";

	// 第四张表名称，存放工具栏APP信息
	private static final String TABLE_TOOL_APP = "toolapp_info";

	private final String TAG = "Family POC Test";

	// app_usage_info表 Columns
	private static final String APP_NAME = "app_name";
	private static final String PACKAGE_NAME = "package_name";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String DURATION = "duration";
	/**
	 * The only integer column of the foreground set; times and durations are stored as TEXT and
	 * read back as strings.
	 */
	private static final String RUNTIMES = "runtimes";

	/**
	 * Background columns sit in the same app_usage_info rows as the foreground ones, and
	 * getBackgroundAppUsageDtl reads only these.
	 */
	private static final String BG_APP_NAME = "bg_app_name";
	private static final String BG_PACKAGE_NAME = "bg_package_name";
	private static final String BG_START_TIME = "bg_start_time";
	private static final String BG_END_TIME = "bg_end_time";
	private static final String BG_DURATION = "bg_duration";
	private static final String BG_RUNTIMES = "bg_runtimes";

	/**
	 * Holds the cursor of the read in progress; each read method reassigns it and closes it in its
	 * finally block.
	 */
	private Cursor cursor = null;
	/**
	 * Holds the database opened by the current call; every query and change method sets it and
	 * closes it in finally, so the next call reopens it through the helper.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Does not open the database; the helper defers that to the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public DataBaseHandler(Context context) {

		// Calling the base class constructor
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All four CREATE statements share one try, so if one fails the later ones are skipped and
		// the failure is only logged.
		try {
			// Creating app usage Table
			String query = "CREATE TABLE " + TABLE_APP_USAGE + "("
					+ APP_NAME + " TEXT,"
					+ PACKAGE_NAME + " TEXT," + START_TIME + " TEXT,"
					+ END_TIME + " TEXT," + DURATION + " TEXT, " + RUNTIMES
					+ " INT," + BG_APP_NAME + " TEXT,"
					+ BG_PACKAGE_NAME + " TEXT," + BG_START_TIME + " TEXT,"
					+ BG_END_TIME + " TEXT," + BG_DURATION + " TEXT, " + BG_RUNTIMES
					+ " INT" + ")";
			// The table has no key or constraints, so identical rows are accepted.
			db.execSQL(query);

			// 创建 普通临时表,存储正在运行的前台APP和后台APP
			String queryTemp = "CREATE TABLE " + TABLE_TEMP + "("
					+ APP_NAME + " TEXT," + BG_APP_NAME + " TEXT)";
			db.execSQL(queryTemp);

			// 创建 常用APP表
			String queryCommonApp = "CREATE TABLE " + TABLE_COMMON_APP + "("
					+ APP_NAME + " TEXT)";
			// The common and toolbar tables have only app_name and no unique constraint, so one
			// package can appear more than once.
			db.execSQL(queryCommonApp);

			// 创建 工具栏APP表
			String queryToolbarApp = "CREATE TABLE " + TABLE_TOOL_APP + "("
					+ APP_NAME + " TEXT)";
			db.execSQL(queryToolbarApp);

		} catch (Exception e) {

			Log.i(TAG, " ---------------" + "Error in Table Creations:" + e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only app_usage_info is dropped, so its rows are lost while the other three tables keep
		// theirs; onCreate's later CREATE statements then meet existing tables and end in its
		// logged catch.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_USAGE);
		onCreate(db);
	}

	/* 查找app_usage_info表中的所有程序的信息 */
	public ArrayList<AppUsageDTO> getAppUsageDtl(String AppSortWay) {
		// AppSortWay is appended after ORDER BY unchanged, so it must be a valid ordering clause
		// for app_usage_info, such as a column name optionally followed by asc or desc.
		ArrayList<AppUsageDTO> appUsageList = new ArrayList<AppUsageDTO>();
		try {
			this.db = this.getReadableDatabase();

			// Keeps rows with a non-null end_time and a duration not starting with '0'; a NULL
			// duration makes NOT LIKE yield NULL, so such rows are dropped as well. A duration
			// text beginning '0' is excluded and one beginning '1' is kept.
			String selectQuery = "SELECT " + APP_NAME + ", " + PACKAGE_NAME
					+ ", " + START_TIME + "," + END_TIME + "," + DURATION + ", "
					+ RUNTIMES + " FROM " + TABLE_APP_USAGE
					+ " where end_time is not null and duration not like '0%' "
					+ " order by " + AppSortWay;

			cursor = db.rawQuery(selectQuery, null);
			// The row count decides between building DTOs and returning the single placeholder, so
			// the list is empty afterwards only if every row is skipped below.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						AppUsageDTO appUsage = new AppUsageDTO();
						appUsage.setApp_name(cursor.getString(0));
						appUsage.setPackageName(cursor.getString(1));
						appUsage.setStart_time(cursor.getString(2));
						appUsage.setEnd_time(cursor.getString(3));
						appUsage.setTime_spent(cursor.getString(4));
						appUsage.setRuntimes(cursor.getInt(5));

						// Empty-text durations pass the SQL filter and are caught here; the DTO
						// built for such a row is discarded.
						if(!"".equals(cursor.getString(4))){
							appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
						}
					} while (cursor.moveToNext());
				}
			} else {
				AppUsageDTO appUsage = new AppUsageDTO();
				appUsage.setApp_name("还没有APP运行的记录 ");
				appUsage.setPackageName("");
				appUsage.setStart_time("");
				appUsage.setEnd_time("");
				appUsage.setTime_spent("");
				appUsage.setRuntimes(0);

				appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
			}

		} catch (Exception e) {
			// On failure the list built so far is returned, possibly empty.
			Log.i(TAG, "Error in getAppUsageDtl()" + e);
		} finally {
			if (this.cursor != null) {
				this.cursor.close();  
			}
			if (this.db != null) {
				this.db.close();
			}
		}

		return appUsageList;
	}

	/* 查找后台app_usage_info表中的所有程序的信息 */
	public ArrayList<AppUsageDTO> getBackgroundAppUsageDtl(String AppSortWay) {
		// Reads only the bg_ columns of app_usage_info; these DTOs get no package name, and
		// runtimes is always 0.
		ArrayList<AppUsageDTO> appUsageList = new ArrayList<AppUsageDTO>();
		try {
			this.db = this.getReadableDatabase();

			// A NULL bg_duration fails the NOT LIKE test, so getString(3) in the loop always has a
			// value for its equals call.
			String selectQuery = "SELECT " + BG_APP_NAME + "," + BG_START_TIME
					+ "," + BG_END_TIME + "," + BG_DURATION + " FROM "
					+ TABLE_APP_USAGE
					+ " where bg_end_time is not null and bg_duration not like '0%'"
					+ " order by " + AppSortWay;

			cursor = db.rawQuery(selectQuery, null);
			// Logs the full SQL and row count under its own tag.
			Log.i("----UsageStats ",
					" Query and result of getBackgroundAppUsageDtl()"
							+ selectQuery + "===" + cursor.getCount());
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						AppUsageDTO appUsage = new AppUsageDTO();
						appUsage.setApp_name(cursor.getString(0));
						appUsage.setStart_time(cursor.getString(1));
						appUsage.setEnd_time(cursor.getString(2));
						appUsage.setTime_spent(cursor.getString(3));
						appUsage.setRuntimes(0);// 待完善
						  if(!cursor.getString(3).equals("")){
                                appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
                            
                        }
					} while (cursor.moveToNext());
				}
			} else {
				AppUsageDTO appUsage = new AppUsageDTO();
				appUsage.setApp_name("No Data Found ");
				appUsage.setStart_time("");
				appUsage.setEnd_time("");
				appUsage.setTime_spent("");
				appUsage.setRuntimes(0);

				appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
			}

		} catch (Exception e) {
			Log.i(TAG, "Error in getBackgroundAppUsageDtl()" + e);
		} finally {
			if (this.cursor != null) {
				this.cursor.close();
			}
			if (this.db != null) {
				this.db.close();
			}
		}

		return appUsageList;
	}

	/* 显示所有正在运行的APP */
	public ArrayList<AppUsageDTO> getRunningAppDtl(String AppSortWay) {
		// Lists apps with an open session: one grouped row per app_name, kept only when its
		// end_time is NULL, with time spent measured from its start_time to now.
		ArrayList<AppUsageDTO> appUsageList = new ArrayList<AppUsageDTO>();
		try {
			this.db = this.getReadableDatabase();

			// 得到当前系统时间
			String g_CurrentTime = null;
			// The substr chain reorders a start_time laid out as MM/dd/yyyy HH:mm:ss into year,
			// month, day, then the time text from position 12, so max() over the text compares
			// start times in date order.
			String selectQuery = "select app_name,start_time,end_time from app_usage_info group by app_name having max(substr(start_time,7,4)||substr(start_time,1,2)||substr(start_time,4,2)||substr(start_time,12))";
			// This pattern must match the stored start_time layout, because the query's substr
			// positions assume it and getTimeDiff receives both strings.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");// 设置日期格式
			Calendar c = Calendar.getInstance();

			// The current time is taken once before the loop, so every row is measured against the
			// same instant.
			g_CurrentTime = df.format(c.getTime());

			cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						AppUsageDTO appUsage = new AppUsageDTO();
						appUsage.setApp_name(cursor.getString(0));
						appUsage.setStart_time(cursor.getString(1));
						// End time is left blank because only open sessions reach the list.
						appUsage.setEnd_time("");
													
						//计算时间差
						String localDifference = Utils.getTimeDiff(cursor.getString(1), g_CurrentTime);					
						
						String end_time = cursor.getString(2);
						
						appUsage.setTime_spent(localDifference);
						appUsage.setRuntimes(0);// 待完善

						// Apps whose grouped row has an end_time are dropped; if every app is
						// closed, the list comes back empty rather than holding a placeholder.
						if(end_time == null){
								appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
						}

					} while (cursor.moveToNext());
				}
			} else {
				AppUsageDTO appUsage = new AppUsageDTO();
				appUsage.setApp_name("No Data Found ");
				appUsage.setPackageName("");
				appUsage.setStart_time("");
				appUsage.setEnd_time("");
				appUsage.setTime_spent("");
				appUsage.setRuntimes(0);

				appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
			}

		} catch (Exception e) {
			Log.i(TAG, "Error in getRunningAppDtl()" + e);
		} finally {

			if (this.cursor != null) {
				this.cursor.close();
			}

			if (this.db != null) {
				this.db.close();
			}
		}

		return appUsageList;
	}

	/* 删除所有APP使用记录表 app_usage_info */
	public ArrayList<AppUsageDTO> removeAppUsageInfo() {
		// Deletes every row of app_usage_info, foreground and background alike, and returns a
		// one-item 'No Data Found' placeholder list for the caller to show; the other three tables
		// are untouched.
		ArrayList<AppUsageDTO> appUsageList = new ArrayList<AppUsageDTO>();
		try {
			this.db = this.getWritableDatabase();
			String query = " delete  from " + TABLE_APP_USAGE + "  ";
			this.db.execSQL(query);

			AppUsageDTO appUsage = new AppUsageDTO();
			appUsage.setApp_name("No Data Found");
			appUsage.setPackageName("");
			appUsage.setStart_time("");
			appUsage.setEnd_time("");
			appUsage.setTime_spent("");
			appUsage.setRuntimes(0);

			appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
			Log.i(TAG, " Query for removeAppUsageInfo()" + query);

		} catch (Exception e) {
			Log.i(TAG, "Error in removeAppUsageInfo()" + e);
		} finally {
			if (this.db != null) {
				this.db.close();
			}

		}
		return appUsageList;
	}

	/**
	 * 第3，4张表 : 常用APP显示和工具栏APP显示.执行初始化
	 * 
	 * @param tableFm
	 *            表名称
	 */
	public void InitLimitedAppInfo(String tableFm) {
		// tableFm must equal "toolapp_info" or "commonapp_info" exactly, since the constants are
		// private; any other value changes nothing but still logs the message. Each branch deletes
		// the table's rows first, so repeated calls reset it to the fixed list instead of adding
		// duplicates.
		ArrayList<AppUsageDTO> appUsageList = new ArrayList<AppUsageDTO>();
		try {
			this.db = this.getWritableDatabase();

			// The toolbar branch stores 7 package names in app_name.
			if (TABLE_TOOL_APP.equals(tableFm)) {
				String queryDel = " delete  from " + TABLE_TOOL_APP;
				// Statements run one at a time outside a transaction; if one fails, the delete and
				// the earlier inserts stay applied and the rest are skipped.
				this.db.execSQL(queryDel);

				String query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.android.email') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.android.settings') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.android.calculator2') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.android.calendar') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.android.camera') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.android.soundrecorder') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_TOOL_APP
						+ " values('com.cyanogenmod.filemanager') ";
				this.db.execSQL(query);

			} else if (TABLE_COMMON_APP.equals(tableFm)) {
				// The common-app branch stores 21 package names, with the same step-by-step
				// behaviour on failure.
				String query = " delete  from " + TABLE_COMMON_APP + "  ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.tencent.mm') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.tencent.mobileqq') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.sina.weibo') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.UCMobile') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.kugou.android') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.qiyi.video') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.youku.phone') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.tencent.mtt') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.baidu.searchbox') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.tencent.qqmusic') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.taobao.taobao') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.ss.android.article.news') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.snda.wifilocating') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.baidu.BaiduMap') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.tencent.qqpimsecure') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.mt.mtxx.mtxx') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.tencent.qqlive') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('cn.kuwo.player') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.eg.android.AlipayGphone') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.qihoo360.mobilesafe') ";
				this.db.execSQL(query);

				query = " insert into  " + TABLE_COMMON_APP
						+ " values('com.qzone') ";
				this.db.execSQL(query);

			}

			Log.i(TAG, " --------" + "Query for InitLimitedAppInfo() "
					+ "初始化常用app或工具栏app表------");

		} catch (Exception e) {
			Log.i(TAG, "Error in InitLimitedAppInfo()" + e);
		} finally {
			if (this.db != null) {
				this.db.close();
			}

		}
	}

	/**
	 * 第3，4张表 : 常用APP显示和工具栏APP显示. 3. 插入一条记录
	 * 
	 * @param tableFm
	 *            表名称
	 * @param appName
	 *            app应用名称
	 */
	public void insertLimitedAppInfo(String tableFm, String appName) {
		try {
			// tableFm is joined into the SQL as a table name while appName is bound through the ?
			// placeholder; since there is no unique constraint, inserting a name already present
			// adds a second row.
			this.db = this.getWritableDatabase();

			String query = " insert into  " + tableFm + " values(?)";
			this.db.execSQL(query, new Object[] { appName });

			Log.i(TAG, " ---------------" + "Query for insertLimitedAppInfo()"
					+ " 添加一个新常用app或工具app" + "，插入一条记录");

		} catch (Exception e) {
			Log.i(TAG, "Error in insertLimitedAppInfo()" + e);
		} finally {
			if (this.db != null) {
				this.db.close();
			}

		}

	}

	/**
	 * 第3，4张表 : 常用APP显示和工具栏APP显示. 4. 删除一条记录
	 * 
	 * @param tableFm
	 *            表名称
	 * @param appName
	 *            app应用名称
	 */

	public void removeLimitedAppInfo(String tableFm, String appName) {

		try {
			// Deletes every row whose app_name matches, so duplicates from insertLimitedAppInfo
			// all go at once; a name not present changes nothing.
			this.db = this.getWritableDatabase();
			String query = " delete  from " + tableFm + " where app_name = ?";
			this.db.execSQL(query, new Object[] { appName });

			Log.i(TAG,
					" -----------------"
							+ "Query for removeLimitedAppInfo()"
							+ " 删除一个常用app或工具app显示图标");

		} catch (Exception e) {
			Log.i(TAG, "Error in removeLimitedAppInfo()" + " 删除一个常用app或工具app显示图标"
					+ e);
		} finally {
			if (this.db != null) {
				this.db.close();
			}

		}

	}

	/**
	 * 第3，4张表 : 常用APP显示和工具栏APP显示 5. 查询全部的记录
	 * 
	 * @param tableFm
	 *            表名称
	 * @param AppSortWay
	 *            排列方式 ID还是应用APP名字
	 */

	public ArrayList<AppUsageDTO> getLimitedAppUsageDtl(String tableFm,
			String AppSortWay) {
		// Returns DTOs with only app_name set; AppSortWay follows ORDER BY unchanged, and app_name
		// is the only declared column to sort on.
		ArrayList<AppUsageDTO> appUsageList = new ArrayList<AppUsageDTO>();
		try {
			this.db = this.getReadableDatabase();

			String selectQuery = "SELECT " + APP_NAME + " FROM " + tableFm
					+ " where app_name is not null" + " order by "
					+ AppSortWay;

			cursor = db.rawQuery(selectQuery, null);
			Log.i("----UsageStats ", " Query and result of getLimitedAppUsageDtl()" + selectQuery + "===" + cursor.getCount());
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						AppUsageDTO appUsage = new AppUsageDTO();
						// Empty names are skipped, so a table holding only empty names returns an
						// empty list.
						if(!"".equals(cursor.getString(0))){
							appUsage.setApp_name(cursor.getString(0));
							
							appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
						}

					} while (cursor.moveToNext());
				}
			} else {
				// An empty table yields one DTO whose app_name is empty text, unlike the message
				// placeholders of the other read methods.
				AppUsageDTO appUsage = new AppUsageDTO();
				appUsage.setApp_name("");

				appUsageList.add(appUsage); // 不能为空，否则会初始化多一行空的记录
			}

		} catch (Exception e) {
			Log.i(TAG, "Error in getLimitedAppUsageDtl()" + e);
		} finally {
			if (this.cursor != null) {
				this.cursor.close();
			}
			if (this.db != null) {
				this.db.close();
			}
		}

		return appUsageList;
	}

}
