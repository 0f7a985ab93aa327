package android.liqucn.util.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as 32 lower-case hex digits. */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Rethrown unchecked so callers need not handle a checked exception.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] digest) {
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xf undoes byte sign extension, so byte 0xA3 (-93) gives "a3".
			out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[digest[i] & 0xf];
		}
		return new String(out);
	}

	public static String md5Hex(byte[] data) {
		return toHex(newDigest().digest(data));
	}

	/** of the UTF-8 bytes */
	public static String md5Hex(String text) {
		return md5Hex(text.getBytes(Charset.forName("UTF-8")));
	}

	public static String getFileMD5(File file) throws IOException {
		MessageDigest md = newDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The file is read in 8 KB chunks, so it is never held in memory whole.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} finally {
			// Close failures are ignored so they cannot replace the digest result or an earlier
			// read error.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
