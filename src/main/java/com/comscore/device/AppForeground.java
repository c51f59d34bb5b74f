/*
 * Reports whether the calling app's package belongs to a process that the ActivityManager ranks as
 * foreground, returning 1 for yes, 0 for no and -1 for unknown.
 */
package com.comscore.device;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForeground
{
    /**
     * @return 1 if the app is in the foreground, 0 if not, -1 if unknown
     */
    public static int getForegroundStatus(Context context)
    {
        if (context == null)
        {
            return -1;
        }
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            // A null list cannot show absence, so it counts as unknown rather than background.
            if (procInfos == null)
            {
                return -1;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos)
            {
                // A process can carry several packages, so each foreground one's whole pkgList is
                // searched.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    String[] activeProcesses = appProcess.pkgList;
                    for (String process : activeProcesses)
                    {
                        if (process.equals(context.getPackageName()))
                        {
                            return 1;
                        }
                    }
                }
            }
            return 0;
        }
        catch (Exception e)
        {
            // Any runtime failure here is reported as unknown instead of being thrown.
            return -1;
        }
    }
}
