/*
 * Static helpers used across the app: server flag checks, file and directory creation, two-digit
 * padding, option tag mapping, device address lookup, email and password checks, copying the
 * prebuilt database out of assets, counting failed ad loads, and dismissing dialogs without
 * crashing on a finished screen.
 */
package com.jalribex.achat.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public class Util {

	// reload a failed list ad at most this many times
	private static final int ADS_ERROR_MAX = 3;

	// server flags are 0/1
	public static boolean isBoolean(int value) {
		// Only exactly 1 is true; 0, 2 or -1 are all false.
		return value == 1;
	}

	public static File makeDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File makeFile(File dir, String filePath) {
		File file = new File(filePath);
		// The file path is used as given; dir only decides whether creation is tried, and a
		// creation failure is printed and the File is still returned.
		if (dir.isDirectory() && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	// two digits: 5 -> "05"
	public static String textConvert(int value) {
		// 5 becomes "05", 10 stays "10", and negatives such as -5 are left as "-5".
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	// option button tag (1..11) -> the server's optionId; anything else is no option (0)
	public static int MessageOptionId(int tag) {
		// Tags 1 to 11 pass through unchanged; 0, 12 or -1 all map to 0.
		return tag >= 1 && tag <= 11 ? tag : 0;
	}

	// the device's first IPv4 address that is not a loopback, "" when it has none
	public static String getDeviceIp() {
		try {
			// Interfaces and addresses are tried in the order the system lists them; the first
			// match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						// IPv6 and loopback addresses are skipped, so a device with only those
						// returns "".
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isVaildEmail(String email) {
		if (email == null) return false;
		return Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+", email.trim());
	}

	// 6 to 16 letters or digits (alert_message_0033)
	public static boolean isVaildPwd(String pwd) {
		if (pwd == null) return false;
		// Not trimmed, so a trailing space fails; "abc12" fails as only 5 characters.
		return Pattern.matches("[A-Za-z0-9]{6,16}", pwd);
	}

	public static boolean isCheckDB(Context context) {
		return context.getDatabasePath(Constants.DB_NAME).exists();
	}

	// the local database ships prebuilt under assets
	public static void copyDB(Context context) throws IOException {
		File dbFile = context.getDatabasePath(Constants.DB_NAME);
		// The databases folder may not exist yet on first run; opening the output stream would
		// fail without it.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(Constants.DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end, ending the loop; bytes are copied in 1 KB chunks.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	// a list ad failed: true while it may be loaded again
	public static boolean setAdsChangeType() {
		// Counts first, then compares: the first and second failures return true, the third and
		// later return false.
		Constants.ADS_ERROR_COUNT++;
		return Constants.ADS_ERROR_COUNT < ADS_ERROR_MAX;
	}

	public static class DialogDismisser {
		// dismisses a shown dialog, also when its activity is already going away
		public static void dismiss(Dialog dialog) {
			if (dialog == null || !dialog.isShowing()) return;
			Context context = dialog.getContext();
			// Unwraps wrappers such as a themed context until the owning Activity, or a context
			// that wraps nothing further.
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			// Dismissing a dialog whose Activity is destroyed would throw, so it is simply left.
			if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}
