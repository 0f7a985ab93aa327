package android.liqucn.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String format(Date date, String pattern) {
		// SimpleDateFormat is not thread-safe; a new one per call lets any thread use this.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** time in milliseconds since the epoch */
	public static String format(long time, String pattern) {
		return format(new Date(time), pattern);
	}
}
