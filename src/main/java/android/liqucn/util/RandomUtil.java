package android.liqucn.util;

import java.util.Random;

public class RandomUtil {

	private static final Random RANDOM = new Random();

	public static int randomInt() {
		return RANDOM.nextInt();
	}

	/** 0 (inclusive) to n (exclusive) */
	public static int randomInt(int n) {
		return RANDOM.nextInt(n);
	}

	/** random alphanumeric text */
	public static String randomString() {
		// Masking the sign bit keeps a minus sign out of the base-36 text; the nanoTime part
		// follows with no separator.
		return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36) + Long.toString(System.nanoTime(), 36);
	}
}
