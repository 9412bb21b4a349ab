/*
 * load reads a local pack.info file line by line as UTF-8 and skips blank lines. It turns each
 * remaining line into a PackEntry and keeps the largest file size seen, which getBiggestFileSize
 * reports.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/*
 * Reads pack.info, the header of the data server's pack. The pack is: a 4-byte big-endian size,
 * pack.info (that many bytes, UTF-8), then the archives one after another. pack.info holds one
 * line a data file, seven fields separated by tabs:
 *   name  folder  size  crc32  archive  offset  packed size
 * folder is relative to the data folder ("." for the data folder itself), size is the file's size
 * in bytes and crc32 its CRC-32 in decimal; archive is the name of the zip holding the file, offset
 * the archive's place counted from the end of pack.info, packed size the archive's size.
 */
public class PackLoader {
	private InstallerCallbacks installer;
	/**
	 * Stays -1 until an entry is read and is never reset, so it covers every load() on this
	 * object.
	 */
	private long biggestFileSize = -1;

	public PackLoader(InstallerCallbacks installer) {
		this.installer = installer;
	}

	public Vector<PackEntry> load(String path) throws IOException {
		Vector<PackEntry> entries = new Vector<PackEntry>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				// A malformed line throws out of load(), and the finally block still closes the
				// file.
				PackEntry entry = new PackEntry(line);
				entries.add(entry);
				biggestFileSize = Math.max(biggestFileSize, entry.getSize());
			}
		} finally {
			reader.close();
		}
		return entries;
	}

	public long getBiggestFileSize() {
		return biggestFileSize;
	}
}
