/*
 * Unpacks zip archives onto storage. extract streams every entry under a destination folder. unZip
 * opens a pack's archive inside its own target folder, sends native .so libraries to the
 * installer's library folder and deletes the archive once every entry is written. Both skip any
 * entry whose resolved path would leave its target folder, checked by isInsideFolder. Both swallow
 * errors, so a failure leaves whatever was already written in place.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.PackEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFile {

	/**
	 * Reads the archive in order, 1024 bytes at a time, so a later entry with the same name
	 * overwrites an earlier one. Any exception ends extraction silently, and the caller has no
	 * result to tell success from failure.
	 */
	public static void extract(String zipPath, String destPath) {

		ZipInputStream zipinputstream = null;
		FileOutputStream fileoutputstream = null;
		try {
			byte[] buffer = new byte[1024];

			zipinputstream = new ZipInputStream(
					new FileInputStream(zipPath));
			ZipEntry zipentry = zipinputstream.getNextEntry();

			while (zipentry != null) {
				String entryName = zipentry.getName();
				File entryFile = new File(entryName);

				if (entryFile.getParent() != null || !entryFile.isDirectory()) {
					File outFile = new File(destPath + "/" + entryName);
					// An entry named like ../x resolves outside destPath and is skipped.
					// closeEntry is needed here so that getNextEntry moves to the next header
					// instead of stopping inside this entry's data.
					if (!isInsideFolder(new File(destPath + "/"), outFile)) {
						zipinputstream.closeEntry();
						zipentry = zipinputstream.getNextEntry();
						continue;
					}
					if (zipentry.isDirectory()) {
						outFile.mkdirs();
						zipinputstream.closeEntry();
						zipentry = zipinputstream.getNextEntry();
						continue;
					}
					// Parent folders are created here because an archive need not list a directory
					// entry before the files inside it.
					outFile.getParentFile().mkdirs();
					fileoutputstream = new FileOutputStream(
							outFile);
					int n;
					// read returns -1 at the end of the current entry only, so this loop copies
					// one entry, not the rest of the archive.
					while ((n = zipinputstream.read(buffer, 0, 1024)) >= 0)
						fileoutputstream.write(buffer, 0, n);

					fileoutputstream.close();
					zipinputstream.closeEntry();
				} else
					// Extraction stops at a top-level directory entry
					break;

				zipentry = zipinputstream.getNextEntry();
			}

		} catch (Exception e) {
		} finally {
			closeQuietly(fileoutputstream);
			closeQuietly(zipinputstream);
		}
	}

	/**
	 * Returns true only when every entry was handled and the archive was then deleted. Any
	 * exception leaves the archive on disk and returns false.
	 */
	public static boolean unZip(PackEntry packEntry, String BASE_PATH) {

		String zipFile = packEntry.getZipName();
		// Every dot-backslash sequence is removed and the remaining backslashes become slashes.
		// For example, a folder of .\data\pack becomes data/pack, and the target is
		// BASE_PATH/data/pack/.
		String destPathStr = packEntry.getFolder().replace(".\\\\", "")
				.replace(".\\", "").replace("\\", "/");
		destPathStr = BASE_PATH + "/" + destPathStr + "/";

		boolean retVal = false;
		java.util.zip.ZipFile szipFile = null;
		InputStream zin = null;
		FileOutputStream fos = null;

		try {
			// The archive is expected to sit inside its own destination folder, at the target path
			// plus the pack's zip name.
			szipFile = new java.util.zip.ZipFile(destPathStr + zipFile);
			Enumeration<? extends ZipEntry> entries = szipFile.entries();
			BufferedOutputStream out = null;
			int inInt;
			int BUFFER = 16384; // 16k chunks
			byte data[] = new byte[BUFFER];

			while (entries.hasMoreElements()) {
				String destinationLocation = null;
				ZipEntry entry = entries.nextElement();

				if (entry.getName().endsWith(".so")) // Put the library to the
													// libs folder.
				{
					// A library keeps its in-archive name under LIBS_PATH and is registered with
					// the installer before its bytes are written.
					destinationLocation = GameInstaller.LIBS_PATH + entry.getName();
					if (!isInsideFolder(new File(GameInstaller.LIBS_PATH),
							new File(destinationLocation)))
						continue;
					GameInstaller.addNativeLib(entry.getName());
				} else {
					destinationLocation = destPathStr + entry.getName();
					if (!isInsideFolder(new File(destPathStr),
							new File(destinationLocation)))
						continue;
				}

				File newFile = new File(destinationLocation);

				if (entry.isDirectory()) {
					newFile.mkdirs();
					continue;
				}

				File newFileParentFile = new File(newFile.getParent());
				newFileParentFile.mkdirs();

				// The file is deleted and recreated so that new content never mixes with an older
				// copy.
				if (newFile.exists())
					newFile.delete();

				newFile.createNewFile();

				// makeLibExecutable runs on the freshly created empty file, and the stream opened
				// below then writes into that same file.
				if (destinationLocation.endsWith(".so"))
					GameInstaller.makeLibExecutable(destinationLocation);

				// read file stream
				zin = new BufferedInputStream(szipFile.getInputStream(entry));
				out = new BufferedOutputStream(fos = new FileOutputStream(
						destinationLocation), data.length);

				while ((inInt = zin.read(data, 0, data.length)) != -1)
					out.write(data, 0, inInt);

				out.flush();
				out.close();
				fos.close();
				zin.close();
			}

			// This line is reached only when the loop ended without an exception, so a failed
			// unpack keeps its archive.
			File publicSourceFile = new File(destPathStr + zipFile);
			publicSourceFile.delete();

			retVal = true;
		} catch (IOException e) {
		} catch (Exception ex) {

		} finally {
			closeQuietly(zin);
			closeQuietly(fos);
			closeQuietly(szipFile);
		}

		return retVal;
	}

	private static void closeQuietly(java.io.Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
	 * appended so that a base of /data/app rejects /data/app2/x, whose path starts with /data/app
	 * but not with /data/app/.
	 */
	private static boolean isInsideFolder(File baseFolder, File target)
			throws IOException {
		String base = baseFolder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
}
