/*
 * Attaches a touch listener that changes the image's alpha on press and on release.
 */
package com.galmebex.lib.hybridad.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class LibUtils {

	// Dims the image while it is pressed
	public static void applyPressedEffect(ImageView imageView) {
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					view.setAlpha(0.5f);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					view.setAlpha(1f);
				}
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs.
				return false;
			}
		});
	}
}
