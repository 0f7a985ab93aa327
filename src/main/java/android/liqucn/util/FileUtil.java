package android.liqucn.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * dst is overwritten. Both streams close even when copying fails.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** deletes a file, or a directory with everything in it */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles is null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Runs after the children are gone, since a non-empty directory cannot be deleted. A
		// failed delete is ignored.
		file.delete();
	}

	/** e.g. 512B, 1.5KB, 12.3MB, 1.02GB */
	public static String formatFileSize(long size) {
		// Up to two decimals, trailing zeros dropped: 1536 gives "1.5KB", 1048576 gives "1MB".
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * Files in dir whose name ends with suffix (ignoring case), from subfolders too when
	 * recursive; empty when dir cannot be listed.
	 */
	public static File[] getFiles(File dir, String suffix, boolean recursive) {
		List<File> list = new ArrayList<File>();
		// suffix must not be null. It is lower-cased once, and each name is lower-cased on
		// compare.
		collectFiles(dir, suffix.toLowerCase(), recursive, list);
		return list.toArray(new File[list.size()]);
	}

	private static void collectFiles(File dir, String suffix, boolean recursive, List<File> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive) collectFiles(f, suffix, true, list);
			} else if (f.getName().toLowerCase().endsWith(suffix)) {
				list.add(f);
			}
		}
	}

	/** the suffix with its dot, as written (".apk"); "" when the name has none */
	public static String getFileSubfix(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A dot before the last '/' belongs to a folder: "a.b/c" gives "". "x.tar.gz" gives ".gz".
		return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot);
	}

	/** total bytes of all files under the folder */
	public static long getFolderSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// Folders that cannot be listed add 0.
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}
}
