package android.liqucn.util;

public class NumberUtil {

	/** 0 when the text is no integer */
	public static int toInt(String s) {
		try {
			// Surrounding spaces are trimmed. Null, decimal or out-of-range text gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
