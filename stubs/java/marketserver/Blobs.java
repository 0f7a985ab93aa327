// Replacement for the market server, which can't be had: the files it hands out (app packages, data
// packages, bsdiff patches, placeholder PNG images), generated deterministically and kept once made.
package marketserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Blobs {
	static final long TIME = 1704067200000L;
	final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	/** A real minimal APK of version vc of pkg, built with aapt: manifest with the app's label and an asset of about size bytes. */
	byte[] apk(String pkg, int vc, String versionName, String label, long size) {
		return cache.computeIfAbsent("apk:" + pkg + ":" + vc, k -> {
			try {
				Path dir = Files.createTempDirectory("apk"), manifest = dir.resolve("AndroidManifest.xml"), out = dir.resolve("app.apk");
				Files.createDirectories(dir.resolve("assets"));
				Files.write(dir.resolve("assets/payload.bin"), noise(k, size));
				Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
						+ "\" android:versionCode=\"" + vc + "\" android:versionName=\"" + versionName + "\"><application android:label=\""
						+ label + "\" /></manifest>").getBytes(StandardCharsets.UTF_8));
				Process p = new ProcessBuilder("aapt", "package", "-M", manifest.toString(), "-A", dir.resolve("assets").toString(),
						"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString()).redirectErrorStream(true).start();
				String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0) throw new IOException("aapt failed: " + log);
				byte[] apk = Files.readAllBytes(out);
				try (Stream<Path> files = Files.walk(dir)) {
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
				return apk;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The data package of pkg: one file under its package_path and the app's APK at the top. */
	byte[] data(String pkg, String path, long size, byte[] apk) {
		return cache.computeIfAbsent("data:" + pkg, k -> zip(path + "/main." + pkg + ".obb", noise(k, size), pkg + ".apk", apk));
	}

	/** A BSDIFF40 patch that rebuilds newFile from any old file (all bytes in the extra block); null without bzip2. */
	byte[] patch(String pkg, int vc, byte[] newFile) {
		String key = "patch:" + pkg + ":" + vc;
		if (!cache.containsKey(key)) {
			try {
				ByteArrayOutputStream ctrl = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
				// The control triple (0, whole length, 0) takes nothing from the old file, unlike
				// a patch made by bsdiff, which stores differences against it; bspatch still
				// rebuilds newFile from it.
				ctrl.write(off(0));
				ctrl.write(off(newFile.length));
				ctrl.write(off(0));
				byte[] c = bzip2(ctrl.toByteArray()), d = bzip2(new byte[0]), e = bzip2(newFile);
				out.write("BSDIFF40".getBytes(StandardCharsets.US_ASCII));
				out.write(off(c.length));
				out.write(off(d.length));
				out.write(off(newFile.length));
				out.write(c);
				out.write(d);
				out.write(e);
				cache.put(key, out.toByteArray());
			} catch (IOException | InterruptedException ex) {
				System.out.println("no patch: " + ex);
				return null;
			}
		}
		return cache.get(key);
	}

	/** A solid-colour PNG, colour from the path; screenshots are portrait, subject and push images wide. */
	byte[] png(String path) {
		return cache.computeIfAbsent("png:" + path, k -> {
			int w = 96, h = 96;
			if (path.contains("/shot/")) { w = 240; h = 400; }
			else if (path.contains("/zt/") || path.contains("/push/") || path.contains("/banner/")) { w = 480; h = 200; }
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
			for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
	}

	static byte[] noise(String seed, long size) {
		byte[] b = new byte[(int) Math.max(0, size)];
		new Random(seed.hashCode()).nextBytes(b);
		return b;
	}

	static byte[] zip(Object... nameData) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (int i = 0; i < nameData.length; i += 2) {
				byte[] data = (byte[]) nameData[i + 1];
				ZipEntry e = new ZipEntry((String) nameData[i]);
				e.setMethod(ZipEntry.STORED);
				e.setTime(TIME);
				e.setSize(data.length);
				CRC32 crc = new CRC32();
				crc.update(data);
				e.setCrc(crc.getValue());
				z.putNextEntry(e);
				z.write(data);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** bsdiff's offtout: 8 bytes little-endian, sign in the top bit. */
	static byte[] off(long x) {
		byte[] b = new byte[8];
		long y = Math.abs(x);
		for (int i = 0; i < 8; i++) b[i] = (byte) (y >>> (8 * i));
		if (x < 0) b[7] |= (byte) 0x80;
		return b;
	}

	static byte[] bzip2(byte[] in) throws IOException, InterruptedException {
		Process p = new ProcessBuilder("bzip2", "-c", "-9").start();
		Thread writer = new Thread(() -> {
			try (OutputStream o = p.getOutputStream()) {
				o.write(in);
			} catch (IOException ignored) {
			}
		});
		writer.start();
		byte[] out;
		try (InputStream i = p.getInputStream()) {
			out = i.readAllBytes();
		}
		writer.join();
		if (p.waitFor() != 0) throw new IOException("bzip2 failed");
		return out;
	}

	static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** CRC-64/XZ (ECMA-182, reflected), as OSS reports in x-oss-hash-crc64ecma. */
	static long crc64(byte[] b) {
		long crc = -1;
		for (byte x : b) {
			crc ^= x & 0xff;
			for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
		}
		return ~crc;
	}
}
