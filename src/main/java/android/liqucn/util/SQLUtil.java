package android.liqucn.util;

import android.database.sqlite.SQLiteDatabase;

public class SQLUtil {

	/** CREATE TABLE IF NOT EXISTS table (columns) */
	public static void createTable(SQLiteDatabase db, String table, String columns) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
	}

	/** "column = ?" */
	public static String getSelection(String column) {
		return column + " = ?";
	}

	/** "a = ? AND b = ?", one placeholder per column in order */
	public static String getSelectionAnd(String[] columns) {
		return join(columns, " AND ");
	}

	/** "a = ? OR b = ?" */
	public static String getSelectionOr(String[] columns) {
		return join(columns, " OR ");
	}

	/**
	 * An empty array gives an empty string. The caller must pass one selection argument per
	 * column, in the same order.
	 */
	private static String join(String[] columns, String op) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) sb.append(op);
			sb.append(getSelection(columns[i]));
		}
		return sb.toString();
	}
}
