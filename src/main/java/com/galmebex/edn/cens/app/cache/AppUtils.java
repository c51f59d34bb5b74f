/*
 * Static Android helpers for unit conversion, screen and toolbar sizes, keyboard and network
 * checks, and a string store in the private "local_data" preferences file. getDeviceId saves the
 * serial it reads under "device_id". getEncryptedBuyerId reads two stored values and installs one
 * as CryptoUtil's static key, so later CryptoUtil calls anywhere use that key.
 */
package com.galmebex.edn.cens.app.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Miscellaneous utility methods.
 */
public class AppUtils {
    /**
     * The result is not rounded: 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(Context context, float dp) {
            return dp * getDensity(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns "" and stores nothing when READ_PHONE_STATE is not granted. Otherwise it reads the
     * serial, through getSerial on API 26 and above or the static field below that, and saves it
     * before returning it.
     */
    public static String getDeviceId(Context context){
        String pDeviceId = "";

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if(android.os.Build.VERSION.SDK_INT > 25){
                pDeviceId = Build.getSerial();
            }else{
                pDeviceId = Build.SERIAL;
            }

            putPref(context, "device_id", pDeviceId);
        }

        return pDeviceId;
    }

    public static String getPref(Context context, String key, String defVal){
        SharedPreferences sp = context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        return sp.getString(key, defVal);
    }

    public static void putPref(Context context, String key, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("local_data", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when this returns.
        editor.commit();
    }

    /**
     * Encrypts "buyId@suffix" with the URL-decoded "buyer_id_data" as the key and returns
     * uppercase hex. Any exception is printed and gives "". If "buyer_id_data" is missing, the key
     * is empty and encrypt returns "" without throwing.
     */
    public static String getEncryptedBuyerId(Context context, String suffix){
        String buyIdData = getPref(context, "buyer_id_data", "");
        String buyId = getPref(context, "buy_id", "");
        String buyIdEnc = "";

        try{
            CryptoUtil.setKey(Uri.decode(buyIdData));
            buyIdEnc = CryptoUtil.encrypt(buyId + "@" + suffix);
            Log.d("DevLog", "getEncryptBuySupId done");
        }catch(Exception e) {
            e.printStackTrace();
        }

        return buyIdEnc;
    }

    public static void hideKeyboard(Activity context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        if (view == null) {
            // An unattached View stands in, so getWindowToken is never called on null.
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A missing active network gives null, which counts as disconnected.
        return ni != null && ni.isConnected();
    }

    public static int getScreenHeight(Context context){
        // The cast requires an Activity; any other Context throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);
        int height = screenSize.y;
        return height;
    }

    /**
     * Called once the phone-state permission is granted: reads and stores the device id.
     */
    public static void onPermissionGranted(Activity activity){
        getDeviceId(activity);
    }

    public static int getToolbarHeight(Context context){
        TypedValue typedValue = new TypedValue();
        // A theme without actionBarSize gives 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
