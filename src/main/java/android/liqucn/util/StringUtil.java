package android.liqucn.util;

import java.util.Arrays;
import java.util.Iterator;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isEmptyOrWhitespace(String s) {
		// Unlike isEmpty, a string of only spaces or control characters counts as empty here.
		return s == null || s.trim().length() == 0;
	}

	/** null-safe; two nulls are equal */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean contains(String s, String sub) {
		return s != null && sub != null && s.contains(sub);
	}

	/** null becomes "" */
	public static String makeSafe(String s) {
		return s == null ? "" : s;
	}

	/** trims leading and trailing whitespace; null stays null */
	public static String strip(String s) {
		return s == null ? null : s.trim();
	}

	/** elements joined by separator with String.valueOf; null gives "" */
	public static String join(Iterable<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Iterator<?> it = items.iterator(); it.hasNext();) {
				sb.append(it.next());
				// The separator goes only between elements, so one element gives no separator.
				// Null elements print as "null".
				if (it.hasNext()) sb.append(separator);
			}
		}
		return sb.toString();
	}

	public static String join(Object[] items, String separator) {
		// A null array gives "", the same as a null Iterable.
		return join(items == null ? null : Arrays.asList(items), separator);
	}
}
