/*
 * Sends this app's push tag registrations to a push server and shows incoming push messages as
 * system notifications. registerTag and unregisterTag each start a PushRegisterTask on the shared
 * thread pool and return at once without waiting for the server. showNotification builds an Intent
 * to MainActivity carrying the message, id and target type, picks a PendingIntent request code
 * from the target type, then posts one notification on the channel named in resources.
 */
package com.galmebex.edn.cens.app.FcmPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;

public class FcmPushRegistrar {
    private Context context;

    public FcmPushRegistrar(Context context) {
        this.context = context;
    }

    public void registerTag(String userId,String userdata, String deviceId, String tag) {
        String packageName = context.getPackageName();
        // THREAD_POOL_EXECUTOR lets several register or unregister requests run in parallel rather
        // than one after another on AsyncTask's serial executor.
        new PushRegisterTask(packageName, userId, userdata, deviceId, tag)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void unregisterTag(String userId,String tag) {
        String packageName = context.getPackageName();
        // The three-argument constructor stores userId as the deviceId sent with the unregister
        // request.
        new PushRegisterTask(packageName, userId, tag)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showNotification(String message, String newsId, String targetType, String ext2) {
        Log.d("PushManager","M+ID+ext1"+ message + newsId + targetType);

        Intent intentMainActivity = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared before it is
        // started with these extras.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMainActivity.putExtra("message", message);
        intentMainActivity.putExtra("pushId", newsId);
        intentMainActivity.putExtra("ext1", targetType);

        // 佈建 push 的路徑
        final PendingIntent pendingIntent;
        // A null targetType is switched as "", so it takes the default case.
        // Each category gets its own request code, so its PendingIntent does not replace another
        // category's.
        switch (targetType == null ? "" : targetType) {
            case "product":
                // 配合 ext1 分別建置 PendingIntent
                pendingIntent = PendingIntent.getActivity(context, 8001, intentMainActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case "supplier":
                // 配合 ext1 分別建置 PendingIntent
                pendingIntent = PendingIntent.getActivity(context, 8002, intentMainActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case "tradeshow":
                // 配合 ext1 分別建置 PendingIntent
                pendingIntent = PendingIntent.getActivity(context, 8003, intentMainActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                // 不為上述狀況時，使用預設的 PendingIntent
                pendingIntent = PendingIntent.getActivity(context, 8000, intentMainActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
            String channelId = context.getString(R.string.notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.home_tab_hardware_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android 8.0 and later a notification needs a channel; creating one with
                    // an existing id does not duplicate it, and its user-visible name here is the
                    // message text.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            message,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
                // The fixed id 1001 makes each new push replace the notification already shown
                // rather than add another.
                notificationManager.notify(1001, notificationBuilder.build());
            }

    }
}
