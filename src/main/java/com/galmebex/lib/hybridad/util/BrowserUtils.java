/*
 * Static Android helpers for finishing an activity with a result and an exit animation, checking
 * connectivity, escaping URLs, copying to the clipboard, opening a URL in another app and
 * converting dp to pixels. None keeps state; each acts only on the context or activity passed in.
 */
package com.galmebex.lib.hybridad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.galmebex.lib.hybridad.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BrowserUtils {

	private static final String TAG = "hybridad";

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static void closeActivity(Activity activity, int resultCode, Intent data, int anim) {
		activity.setResult(resultCode, data);
		activity.finish();
		// A zero anim skips the override and keeps the platform's default transition; otherwise
		// R.anim.steady plays on the screen being revealed while anim plays on the closing one.
		if (anim != 0) {
			activity.overridePendingTransition(R.anim.steady, anim);
		}
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Encodes the characters a URL may not hold, keeping its own delimiters
	public static String encodeUrl(String url) throws UnsupportedEncodingException {
		// Example: "a b?x=1" encodes to "a+b%3Fx%3D1", the plus becomes "%20", and the loop
		// restores "?" and "=", giving "a%20b?x=1".
		String encoded = URLEncoder.encode(url, "UTF-8").replace("+", "%20");
		// Percent comes last: "%253A", from an input already holding "%3A", only turns back into
		// "%3A" after the ":" pass, so existing escapes survive undecoded.
		for (String keep : new String[]{":", "/", "?", "#", "&", "=", "%"}) {
			encoded = encoded.replace(URLEncoder.encode(keep, "UTF-8"), keep);
		}
		return encoded;
	}

	public static void copyToClipboard(Context context, String label, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
	}

	public static void openInExternalBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-activity context start the viewer; a device with no handler only
		// logs the failure.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			logError("openInExternalBrowser(): e = " + e);
		}
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
