package net.brisavel.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture until its JPEG file is under a size.
 */
public class ImageUtils {

	/**
	 * Rewrites the file as a JPEG under maxBytes, halving the picture until it fits; a file
	 * already under maxBytes is left as it is.
	 */
	public static File resizeImage(long maxBytes, File file) throws IOException {
		if (file.length() < maxBytes) {
			return file;
		}
		FileInputStream in = new FileInputStream(file);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		if (bitmap == null) {
			throw new IOException("Not a picture: " + file);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		while (out.size() >= maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			out.writeTo(fileOut);
		} finally {
			fileOut.close();
		}
		return file;
	}
}
