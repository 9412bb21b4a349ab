/*
 * update() works lazily: when no archive is open it opens the next ranged stream and output file,
 * and otherwise it copies one chunk, unzipping and moving on once the archive is complete.
 * update(), startDownload() and cancel() share the object's lock, so a cancel lands between
 * chunks. finished, failed and downloadedSize are volatile so the installer's other threads can
 * read them.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.ZipFile;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
 * Downloads the required files' archives from the pack, each by a ranged request, into their
 * folders under the data folder, and unzips each once it is complete. The installer's loop calls
 * update(), which moves the download on by one chunk; finished or failed tell the end. cancel()
 * stops it and removes the archive it was writing.
 */
public class Downloader {
	private static final int CHUNK = 32768;

	public volatile boolean finished = false;
	public volatile boolean failed = false;

	private String url;
	private String folder;
	private Vector<PackEntry> files;
	private int base;
	private boolean running = false;
	private int index = 0;
	private volatile long downloadedSize = 0;
	private HttpClient http;
	private InputStream input;
	private FileOutputStream output;
	private File archive;
	/**
	 * The number of bytes of the current archive still to read; it bounds each read so the copy
	 * stops exactly at the archive's packed size.
	 */
	private int remaining = 0;

	// base: where the archives start in the pack
	public Downloader(String url, String folder, Vector<PackEntry> files, int base) {
		this.url = url;
		this.folder = folder;
		this.files = files;
		this.base = base;
	}

	public synchronized void setFiles(Vector<PackEntry> files) {
		this.files = files;
	}

	public synchronized void startDownload() {
		close();
		http = new HttpClient();
		index = 0;
		downloadedSize = 0;
		failed = false;
		// An empty file list is finished at once, and update() never does any work for it.
		finished = files.isEmpty();
		running = !finished;
	}

	public synchronized void update() {
		if (!running) {
			return;
		}
		try {
			if (output == null) {
				openNext();
			}
			// A packed size of 70,000 is read with buffers of at most 32,768, 32,768 and 4,464
			// bytes; read may return fewer, so remaining decides when the archive is done.
			byte[] buffer = new byte[Math.min(remaining, CHUNK)];
			int n = input.read(buffer);
			if (n < 0) {
				// The stream ended before the packed size was reached.
				throw new EOFException(archive.getPath());
			}
			output.write(buffer, 0, n);
			remaining -= n;
			downloadedSize += n;
			if (remaining == 0) {
				close();
				archive = null;
				if (!ZipFile.unZip(files.get(index), folder)) {
					throw new IOException("unzip " + files.get(index).getZipName());
				}
				index++;
				if (index == files.size()) {
					running = false;
					finished = true;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing stream, an early end or a failed unzip, stops the
			// download. running is then false, so later update() calls return at once until
			// startDownload().
			cancel();
			failed = true;
		}
	}

	private void openNext() throws IOException {
		PackEntry entry = files.get(index);
		// Backslash folder names become relative paths: .\textures\hd becomes textures/hd, and "."
		// stays the data folder itself.
		File dir = new File(folder, entry.getFolder().replace(".\\\\", "").replace(".\\", "")
				.replace("\\", "/"));
		archive = new File(dir, entry.getArchiveName());
		dir.mkdirs();
		output = new FileOutputStream(archive);
		remaining = entry.getPackedSize();
		input = http.getInputStream(url, entry.getOffset(), base, remaining);
		if (input == null) {
			throw new FileNotFoundException(url);
		}
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public synchronized void cancel() {
		running = false;
		close();
		if (archive != null) {
			archive.delete();
			archive = null;
		}
	}

	private void close() {
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
		}
		input = null;
		output = null;
		if (http != null) {
			http.disconnect();
		}
	}
}
