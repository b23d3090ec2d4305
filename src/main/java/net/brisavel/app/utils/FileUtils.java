package net.brisavel.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the pictures kept in the cache.
 */
public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Writes the whole stream into the file, replacing what it held, and closes the stream.
	 */
	public static void save(File file, InputStream in) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	public static void write(File file, InputStream in) throws IOException {
		save(file, in);
	}

	/**
	 * Copies src to dest; the first argument is where the copy goes.
	 */
	public static void copyFile(File dest, File src) throws IOException {
		save(dest, new FileInputStream(src));
	}
}
