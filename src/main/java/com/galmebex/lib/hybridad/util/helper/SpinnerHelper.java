/*
 * Calls Spinner's non-public onDetachedFromWindow by reflection to force a detach; any reflection
 * failure is printed and otherwise ignored.
 */
package com.galmebex.lib.hybridad.util.helper;

import android.widget.Spinner;

import java.lang.reflect.Method;

public class SpinnerHelper {
	
	public static void forceDetach(Spinner spinner) {
		 try {
			 Method detachFromWindow = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
			 detachFromWindow.setAccessible(true);
			 detachFromWindow.invoke(spinner);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
}
