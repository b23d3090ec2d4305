package net.brisavel.app.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import net.brisavel.app.model.SessionData;

/**
 * The app's log: a text file in the app's files folder, written only while the session logs, and
 * sent by e-mail from Settings.
 */
public class BuiltInLogger2 {
	private static final String LOG_FILE = "log.txt";

	public static void addLog(Context context, String message) {
		if (!SessionData.getInstance().hasLogging()) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true);
			writer.write(message + "\n");
			writer.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Starts an e-mail with the given subject; with inBody the log is its text, with chooser the
	 * user picks the e-mail app.
	 */
	public static void sendLogFiles(Context context, String subject, boolean inBody, boolean chooser) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (inBody) {
			intent.putExtra(Intent.EXTRA_TEXT, readLog(context));
		}
		context.startActivity(chooser ? Intent.createChooser(intent, subject) : intent);
	}

	private static String readLog(Context context) {
		File file = new File(context.getFilesDir(), LOG_FILE);
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
