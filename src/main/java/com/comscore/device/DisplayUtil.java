package com.comscore.device;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

@SuppressLint("NewApi")
class DisplayUtil
{
    /**
     * Writes into the caller's Point instead of returning a new one.
     */
    static void readDisplaySize(Display display, Point size)
    {
        // Display.getSize(Point) is newer than the minimum API level, hence the lint suppression
        display.getSize(size);
    }
}
