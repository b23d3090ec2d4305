package net.brisavel.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Text, date and request helpers shared by the forms. The service keeps dates as
 * yyyy-MM-dd'T'HH:mm:ss; the screens show MM/dd/yyyy.
 */
public class Util {
	private static final String SERVICE_DATE = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String DISPLAY_DATE = "MM/dd/yyyy";

	/**
	 * Splits at every separator and keeps empty pieces, so "a^^b^" gives "a", "", "b", "".
	 */
	public static String[] split(String value, char separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = value.indexOf(separator, start)) != -1) {
			parts.add(value.substring(start, index));
			start = index + 1;
		}
		parts.add(value.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String createRequestParams(Hashtable params) throws Exception {
		StringBuffer buffer = new StringBuffer();
		if (params != null) {
			Enumeration keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				if (buffer.length() > 0) {
					buffer.append('&');
				}
				buffer.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
			}
		}
		return buffer.toString();
	}

	public static String filterUUID(String uuid) {
		return uuid.replace("-", "");
	}

	/**
	 * The subscription's end date, as MM/dd/yyyy; null when it can't be read.
	 */
	public static Date getSubcriptionDate(String value) {
		try {
			return new SimpleDateFormat(DISPLAY_DATE, Locale.US).parse(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static String getListingDate(String value) {
		return formatServiceDate(value, DISPLAY_DATE);
	}

	public static String getCaptureDate(String value) {
		return formatServiceDate(value, "MM/dd/yyyy hh:mm a");
	}

	// Text that is not in the service's form is shown as it came.
	private static String formatServiceDate(String value, String pattern) {
		try {
			Date date = new SimpleDateFormat(SERVICE_DATE, Locale.US).parse(value);
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		} catch (Exception e) {
			return value;
		}
	}

	public static String getDateTime(long millis) {
		return new SimpleDateFormat(DISPLAY_DATE, Locale.US).format(new Date(millis));
	}

	/**
	 * Ten digits are shown as (555) 123-4567; anything else as it came.
	 */
	public static String formatPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() != 10) {
			return number;
		}
		return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getFormattedAmount(double amount) {
		return String.format(Locale.US, "$%.2f", amount);
	}

	public static void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
