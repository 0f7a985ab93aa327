package com.ralreria.android.download;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 下载相关的静态辅助方法：增量包合成
 */
public class Helpers {

	private Helpers() {
	}

	/**
	 * 增量包合成后的安装包文件：root/包名_新版本号.apk
	 */
	public static File generatePatchApkSaveFile(String root, String packageName, int newVersionCode) {
		File dir = new File(root);
		dir.mkdirs();
		// E.g. package "a.b" with version code 12 gives a.b_12.apk in root.
		return new File(dir, packageName + "_" + newVersionCode + ".apk");
	}

	/**
	 * 按bsdiff 4格式（"BSDIFF40"头 + 三段bzip2数据）用旧文件和补丁合成新文件
	 */
	public static void bspatch(String oldFile, String patchFile, String newFile) throws IOException {
		// The header is 32 bytes: the magic, then control length, diff length and new size as
		// 8-byte integers.
		byte[] header = new byte[32];
		DataInputStream headerIn = new DataInputStream(new FileInputStream(patchFile));
		try {
			headerIn.readFully(header);
		} finally {
			headerIn.close();
		}
		if (!"BSDIFF40".equals(new String(header, 0, 8, "US-ASCII"))) {
			throw new IOException("Corrupt patch: bad header");
		}
		long ctrlLen = offtin(header, 8);
		long diffLen = offtin(header, 16);
		long newSize = offtin(header, 24);
		if (ctrlLen < 0 || diffLen < 0 || newSize < 0) {
			throw new IOException("Corrupt patch: bad lengths");
		}
		// Each block sits at a fixed offset after the header and is read by its own stream, one
		// after another.
		InputStream ctrlIn = openBlock(patchFile, 32);
		InputStream diffIn = openBlock(patchFile, 32 + ctrlLen);
		InputStream extraIn = openBlock(patchFile, 32 + ctrlLen + diffLen);
		RandomAccessFile old = new RandomAccessFile(oldFile, "r");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
		boolean ok = false;
		try {
			long oldSize = old.length();
			byte[] ctrl = new byte[24];
			byte[] buf = new byte[64 * 1024];
			byte[] oldBuf = new byte[buf.length];
			long oldPos = 0;
			long newPos = 0;
			while (newPos < newSize) {
				readFully(ctrlIn, ctrl, 0, 24);
				long x = offtin(ctrl, 0);
				long y = offtin(ctrl, 8);
				long z = offtin(ctrl, 16);
				// Each control triple is x bytes from diff, y bytes from extra, then z added to
				// oldPos; z may be negative.
				if (x < 0 || y < 0 || newPos + x > newSize) {
					throw new IOException("Corrupt patch: bad control");
				}
				// 差异段：补丁字节加上旧文件对应字节
				for (long done = 0; done < x;) {
					int n = (int) Math.min(buf.length, x - done);
					readFully(diffIn, buf, 0, n);
					long from = oldPos + done;
					// After z seeks, oldPos may lie before or past the old file. Bytes outside it
					// add nothing and the diff byte is written as is.
					long start = Math.max(from, 0);
					long end = Math.min(from + n, oldSize);
					if (start < end) {
						old.seek(start);
						old.readFully(oldBuf, 0, (int) (end - start));
						for (long p = start; p < end; p++) {
							// Byte addition wraps modulo 256.
							buf[(int) (p - from)] += oldBuf[(int) (p - start)];
						}
					}
					out.write(buf, 0, n);
					done += n;
				}
				newPos += x;
				oldPos += x;
				if (newPos + y > newSize) {
					throw new IOException("Corrupt patch: bad control");
				}
				// 额外段：原样写出
				for (long done = 0; done < y;) {
					int n = (int) Math.min(buf.length, y - done);
					readFully(extraIn, buf, 0, n);
					out.write(buf, 0, n);
					done += n;
				}
				newPos += y;
				oldPos += z;
			}
			ok = true;
		} finally {
			ctrlIn.close();
			diffIn.close();
			extraIn.close();
			old.close();
			out.close();
			// A failed run deletes the partial output so no corrupt file remains.
			if (!ok) {
				new File(newFile).delete();
			}
		}
	}

	private static InputStream openBlock(String patchFile, long offset) throws IOException {
		FileInputStream in = new FileInputStream(patchFile);
		in.getChannel().position(offset);
		return new BZip2CompressorInputStream(new BufferedInputStream(in));
	}

	private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0) {
				throw new EOFException("Corrupt patch: premature end");
			}
			off += n;
			len -= n;
		}
	}

	/** bsdiff的8字节小端符号-数值整数 */
	private static long offtin(byte[] buf, int offset) {
		// E.g. 05 00 00 00 00 00 00 80 reads as -5, because the top bit of byte 7 is the sign.
		long y = buf[offset + 7] & 0x7F;
		for (int i = 6; i >= 0; i--) {
			y = (y << 8) | (buf[offset + i] & 0xFF);
		}
		return (buf[offset + 7] & 0x80) != 0 ? -y : y;
	}
}
