package android.liqucn.util;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Chinese characters to pinyin. From API 29 the ICU transliterator gives whole syllables
 * ("wei xin"); before that only the initial of each common (GB2312 level 1) character is found.
 */
public class HanziToPinyin {

	private static HanziToPinyin sInstance;

	/** GB2312 codes where the characters of each initial begin, the last one ends them */
	private static final int[] GB_BOUNDS = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324,
			49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	/**
	 * One letter per range, so it is one shorter than GB_BOUNDS.
	 */
	private static final String GB_INITIALS = "abcdefghjklmnopqrstwxyz";

	private Object mTransliterator;

	private HanziToPinyin() {
		if (Build.VERSION.SDK_INT >= 29) {
			// Transliterator is API 29. "Latin-ASCII" removes the tone marks that "Han-Latin"
			// adds.
			mTransliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/** lower-case pinyin of the Chinese characters; other characters are kept */
	public String getPinyin(String text) {
		if (text == null) {
			return null;
		}
		if (mTransliterator != null) {
			// Locale.ENGLISH avoids locale-specific case rules, such as the Turkish dotless i.
			return ((android.icu.text.Transliterator) mTransliterator).transliterate(text).toLowerCase(Locale.ENGLISH);
		}
		Charset gb = Charset.forName("GB2312");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// ASCII is kept without encoding.
			byte[] b = c < 0x80 ? null : String.valueOf(c).getBytes(gb);
			char initial = 0;
			// Characters GB2312 cannot encode become one replacement byte, so they are kept as
			// they are.
			if (b != null && b.length == 2) {
				// Two bytes read as one unsigned code, high byte first.
				int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
				for (int k = 0; k < GB_INITIALS.length(); k++) {
					if (code >= GB_BOUNDS[k] && code < GB_BOUNDS[k + 1]) {
						initial = GB_INITIALS.charAt(k);
						break;
					}
				}
			}
			// Codes outside every range keep the original character.
			sb.append(initial != 0 ? initial : c);
		}
		return sb.toString();
	}

	/** upper-case pinyin of the name, for sorting names with a Collator */
	public String convert2SortKey(String name) {
		String pinyin = getPinyin(name);
		return pinyin == null ? null : pinyin.toUpperCase(Locale.ENGLISH);
	}
}
