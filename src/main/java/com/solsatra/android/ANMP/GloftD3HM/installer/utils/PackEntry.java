/*
 * Parsed once from a tab-separated line and read-only after that; getZipName and getArchiveName
 * return the same field.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

// One data file of the pack, as one line of pack.info gives it (see PackLoader).
public class PackEntry {
	private String name;
	private String folder;
	private int size;
	private long checksum;
	private String archiveName;
	private int offset;
	private int packedSize;

	PackEntry(String line) {
		// Fewer than seven fields throw ArrayIndexOutOfBoundsException, and a non-numeric field
		// throws NumberFormatException. size, offset and packed size are ints, so values above
		// 2,147,483,647 fail to parse.
		String[] fields = line.split("\t");
		name = fields[0];
		folder = fields[1];
		size = Integer.parseInt(fields[2]);
		checksum = Long.parseLong(fields[3]);
		archiveName = fields[4];
		offset = Integer.parseInt(fields[5]);
		packedSize = Integer.parseInt(fields[6]);
	}

	public String getName() {
		return name;
	}

	public String getFolder() {
		return folder;
	}

	public int getSize() {
		return size;
	}

	public long getChecksum() {
		return checksum;
	}

	// the archive is downloaded under this name into the file's folder, then unzipped there
	public String getArchiveName() {
		return archiveName;
	}

	public String getZipName() {
		return archiveName;
	}

	public int getOffset() {
		return offset;
	}

	public int getPackedSize() {
		return packedSize;
	}
}
