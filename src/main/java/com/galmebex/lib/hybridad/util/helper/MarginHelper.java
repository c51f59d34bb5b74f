/*
 * Sets all four margins on a wrapped view when its layout params support margins.
 */
package com.galmebex.lib.hybridad.util.helper;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicInteger;

public class MarginHelper {

	private static final AtomicInteger ID_COUNTER = new AtomicInteger(1);
	private View view;

	public MarginHelper(View view) {
		this.view = view;
	}

	/**
	 * Returns false and changes nothing when the params are null or lack margins; setting the
	 * params again makes the view request a new layout.
	 */
	public boolean setMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			marginLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			view.setLayoutParams(marginLayoutParams);
			return true;
		}
		return false;
	}

}
