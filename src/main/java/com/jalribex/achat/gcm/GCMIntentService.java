/*
 * Turns each incoming Firebase data push into one status-bar notification. onMessageReceived
 * copies the data map into a Bundle and runs onHandleIntent, which stores the large-icon size in
 * pixels. It then routes the push to setPushTypeAchat or setPushTypeMessage. Each of those raises
 * its own counter in SessionManager and builds a PendingIntent to PushLandingActivity. It then
 * builds the notification with a round profile icon from cropBitmap, calls onPushAlram for sound
 * and vibration, and posts it. onNewToken only stores the new token; the static audio and vibrator
 * handles are fetched once and then shared by every instance.
 */
package com.jalribex.achat.gcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.PushLandingActivity;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class GCMIntentService extends FirebaseMessagingService {

    private static final String PACKAGE_NAME = "com.jalribex.achat";
    /**
     * Large-icon size in pixels that cropBitmap scales to. These fields stay zero until
     * onHandleIntent has run, so it must come before any builder.
     */
    private int mLargeIconWidth;
    private int mLargeIconHeight;
    /**
     * Each push type is used three ways: as the notification id, as the PendingIntent request code
     * and as the isPushCount extra. So each type shows at most one notification, and a newer push
     * of that type replaces it.
     */
    public static final int PUSH_TYPE_ACHAT = 1;
    public static final int PUSH_TYPE_MASSEGE = 2;
    public static final int PUSH_TYPE_STATUS = 3;

    /**
     * Static and filled in lazily by onPushAlram, so every service instance reuses the first
     * system handle it got.
     */
    public static AudioManager mAudioManager;
    public static Vibrator vibe;


    /**
     * A push carrying a chat room (groupId) is a chat push, any other a message push; each posts
     * only while its push setting is on.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle box = new Bundle();
        // Each data value is a String, so a Bundle of strings holds the whole payload; the later
        // steps read fields from it by key.
        for (Map.Entry<String, String> e : remoteMessage.getData().entrySet()) box.putString(e.getKey(), e.getValue());
        // Runs before either builder because it fills the icon size that cropBitmap needs.
        onHandleIntent(new Intent().putExtras(box));
        if (box.containsKey("groupId")) {
            if (SessionManager.getInstance().getAchatPushStatus()) setPushTypeAchat(this, box);
        } else if (SessionManager.getInstance().getPushStatus()) setPushTypeMessage(this, box);
    }

    @Override
    public void onNewToken(String token) {
        SessionManager.getInstance().setPushToken(token);
    }

    protected void onHandleIntent(Intent intent) {
        if(intent == null) return;
        intent.getExtras();
        Constants.IS_APPLICATION_END = false;
        // getDimension returns float pixels and the cast truncates them. For example, a 64dp icon
        // at density 1.5 gives 96.0, stored as 96.
        mLargeIconWidth = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
        mLargeIconHeight = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
    }

    private void setPushTypeAchat(Context context, Bundle box) {
        String alert_message = "";
        String nickname = "";
        String profileUrl = "";
        // The count rises before the notification is built, so setNumber already includes this
        // push; a stored 2 shows as 3. The count still goes up if building later fails.
        SessionManager.getInstance().setGCMAchatCount(SessionManager.getInstance().getGCMAchatCount()+1);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {

            Intent intent = new Intent(context, PushLandingActivity.class);
            // With NO_HISTORY the landing activity is left off the back stack. With CLEAR_TOP an
            // existing instance of it is brought forward rather than stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Bundle.getString gives null for a missing key, so absent fields arrive as null
            // extras. The push key "type" is passed on under the name messageType.
            intent.putExtra("messageId", box.getString("messageId"));
            intent.putExtra("messageType", box.getString("type"));
            intent.putExtra("groupId", box.getString("groupId"));
            intent.putExtra("isPushCount", PUSH_TYPE_ACHAT);
            alert_message = box.getString("alert_message");
            nickname = box.getString("nickname");
            // A null profileUrl becomes the text "null.thumb" once ".thumb" is appended below.
            profileUrl = box.getString("profileUrl");


            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            // Asks for only the single top task, so index 0 is the foreground one; the list is
            // empty when the app has no task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;

            // FLAG_UPDATE_CURRENT with the fixed request code overwrites the extras of the earlier
            // PendingIntent. Tapping an older chat notification then opens the newest groupId.
            // FLAG_IMMUTABLE stops other apps from changing the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, PUSH_TYPE_ACHAT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Below Lollipop the builder is made without a channel id. From Lollipop on, channel()
            // supplies one, and the channel itself is created only on Oreo and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {


                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentTitle(nickname)
                        .setContentText(alert_message)
                        .setTicker(alert_message)
                        .setSmallIcon(R.drawable.push_chat)
                        .setLargeIcon(cropBitmap(ImageUtil.getImageLoadProfile(profileUrl + ".thumb"),  mLargeIconWidth, mLargeIconHeight, PUSH_TYPE_ACHAT))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setNumber(SessionManager.getInstance().getGCMAchatCount());
                builder.setColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR));

				// The alarm plays before the post, and it is the only sound the user hears, since
				// the channel has no sound.
				onPushAlram(context, PUSH_TYPE_ACHAT);
                notificationManager.notify(PUSH_TYPE_ACHAT, builder.build());

            } else {
                // channel() runs on every push. Creating a channel again with the same id does not
                // reset settings the user has changed.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel(notificationManager))
                        .setContentTitle(nickname)
                        .setContentText(alert_message)
                        .setTicker(alert_message)
                        .setSmallIcon(R.drawable.push_chat)
                        .setLargeIcon(cropBitmap(ImageUtil.getImageLoadProfile(profileUrl + ".thumb"),  mLargeIconWidth, mLargeIconHeight, PUSH_TYPE_ACHAT))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setNumber(SessionManager.getInstance().getGCMAchatCount());
                builder.setColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR));

                onPushAlram(context, PUSH_TYPE_ACHAT);
                notificationManager.notify(PUSH_TYPE_ACHAT, builder.build());

            }




        } catch (Exception e) {
            // Any failure drops this notification after the counter was already raised.
            e.printStackTrace();
            return;
        }

    }

    /**
     * Follows the same steps as the chat push but with the message counter, icon and settings, and
     * with id and request code 2. The landing intent carries only isPushCount.
     */
    private synchronized void setPushTypeMessage(Context context, Bundle box) {
        String alert_message = "";
        String nickname = "";
        String profileUrl = "";
        String gender = "";
        // Counts only message pushes, apart from the chat count, and the number appears as the
        // badge of notification id 2.
        SessionManager.getInstance().setGCMMessageCount(SessionManager.getInstance().getGCMMessageCount()+1);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = null;

        try {
            Intent intent = new Intent(context, PushLandingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            alert_message = box.getString("alert_message");
            nickname = box.getString("nickname");
            profileUrl = box.getString("profileUrl");
            gender = box.getString("gender");
            intent.putExtra("isPushCount", PUSH_TYPE_MASSEGE);



            ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);

            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;

            // Request code 2 keeps this PendingIntent apart from the chat one, so neither
            // overwrites the other's extras.
            pendingIntent = PendingIntent.getActivity(context, PUSH_TYPE_MASSEGE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);




            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentTitle(nickname)
                        .setContentText(alert_message)
                        .setTicker(alert_message)
                        .setSmallIcon(R.drawable.push_message)
                        .setLargeIcon(cropBitmap(ImageUtil.getImageLoadProfile(profileUrl + ".thumb"),  mLargeIconWidth, mLargeIconHeight, PUSH_TYPE_MASSEGE))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setNumber(SessionManager.getInstance().getGCMMessageCount());
                builder.setColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR));

				onPushAlram(context, PUSH_TYPE_MASSEGE);
                notificationManager.notify(PUSH_TYPE_MASSEGE, builder.build());

            } else {
                // The builder is the same as the chat one on these versions, so changes there
                // usually belong here too.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel(notificationManager))
                        .setContentTitle(nickname)
                        .setContentText(alert_message)
                        .setTicker(alert_message)
                        .setSmallIcon(R.drawable.push_message)
                        .setLargeIcon(cropBitmap(ImageUtil.getImageLoadProfile(profileUrl + ".thumb"),  mLargeIconWidth, mLargeIconHeight, PUSH_TYPE_MASSEGE))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setNumber(SessionManager.getInstance().getGCMMessageCount());
                builder.setColor(getResources().getColor(R.color.ACTIONBAR_BACKGROUND_COLOR));

                onPushAlram(context, PUSH_TYPE_MASSEGE);
                notificationManager.notify(PUSH_TYPE_MASSEGE, builder.build());

            }




        } catch (Exception e) {
            // Same as the chat path: the raised message count stays even though nothing is shown.
            e.printStackTrace();
            return;
        }

    }

    /**
     * The app's one notification channel; it makes no sound of its own, since onPushAlram plays
     * the sound and vibration the user's settings allow.
     */
    private String channel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package name serves as the channel id, so both push types share one channel at
            // default importance.
            NotificationChannel channel = new NotificationChannel(PACKAGE_NAME, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound mutes the channel itself, so the notification cannot play a second
            // sound on top of onPushAlram.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        return PACKAGE_NAME;
    }

    /**
     * Reacts to the ringer mode. In normal mode it plays sound and vibration as each setting
     * allows, in vibrate mode only vibration, and in silent mode nothing. Chat pushes read the
     * Achat sound and vibrate settings, and message pushes read the general ones.
     */
    private void onPushAlram(Context context, int pushType){
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Normal ringer: sound and/or vibration depending on settings
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            switch (pushType) {
                case PUSH_TYPE_ACHAT:
                    if(SessionManager.getInstance().getAchatPushSound()){
                        // The default notification ringtone is looked up fresh on each push, so a
                        // change the user made in system settings takes effect at once.
                        Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ring = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                        ring.play();
                    }
                    if(SessionManager.getInstance().getAchatPushVibrate()){
                        if (vibe == null) {
                            vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        // Vibrates for 1000 ms, which is one second, with the single-duration form
                        // of the call.
                        vibe.vibrate(1000);
                    }
                    break;
                case PUSH_TYPE_MASSEGE:
                    if(SessionManager.getInstance().getPushSound()){
                        Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ring = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                        ring.play();
                    }
                    if(SessionManager.getInstance().getPushVibrate()){
                        if (vibe == null) {
                            vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        vibe.vibrate(1000);
                    }
                    break;
            }

        }
        // Vibrate-only ringer
        else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            switch (pushType) {
                case PUSH_TYPE_ACHAT:
                    if(SessionManager.getInstance().getAchatPushVibrate()){
                        if (vibe == null) {
                            vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        vibe.vibrate(1000);
                    }
                    break;
                case PUSH_TYPE_MASSEGE:
                    if(SessionManager.getInstance().getPushVibrate()){
                        if (vibe == null) {
                            vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        vibe.vibrate(1000);
                    }
                    break;
            }
        }
        else if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
        }
    }


    /**
     * Scales the source to width × height without filtering and draws a filled oval over the whole
     * area. It then draws the scaled image through that oval, giving a round icon; 96×96 yields a
     * circle 96 pixels across. On any exception, for example a null source or a zero size, it
     * returns the small icon drawable for the push type instead.
     */
    public Bitmap cropBitmap(Bitmap sourceBitmap, int width, int height, int pushType) {
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
            // ARGB_8888 keeps an alpha channel, so the corners outside the oval can stay
            // transparent.
            Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(dstBmp);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent before the oval mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawOval(rectF, paint);

            // SRC_IN keeps the image's pixels only where the oval has already been drawn;
            // everything else stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resizedBitmap, rect, rect, paint);

            // Only the masked copy dstBmp is returned, so the scaled copy is recycled here.
            resizedBitmap.recycle();
            sourceBitmap = dstBmp;

        } catch(Exception e) {
            // The fallback icon matches the push type, so a chat push never shows the message
            // icon.
            if(pushType == PUSH_TYPE_ACHAT){
                sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push_chat);
            }else {
                sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push_message);

            }
        }

        return sourceBitmap;
    }

}
