/*
 * Streams the file through CRC32 in 32 KB blocks and compares the unsigned 32-bit result with the
 * expected value. A missing or unreadable file gives false, the same as a mismatch.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

// The CRC-32 that pack.info gives for each data file.
public class CRC {
	public static boolean isValidChecksum(String path, long checksum) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				CRC32 crc = new CRC32();
				byte[] buffer = new byte[32768];
				int n;
				while ((n = in.read(buffer)) > 0) {
					crc.update(buffer, 0, n);
				}
				return crc.getValue() == checksum;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
