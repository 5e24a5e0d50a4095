/*
 * Collects notification settings through setters and turns them into an Android Notification in
 * buildNotification. On Lollipop and later the small icon comes from two resources looked up by
 * name through DeviceInfo; below Lollipop, or when they are missing, it comes from setSmallIcon.
 * The icon style can then add a large icon from a downloaded file or from a drawable resource.
 * Sound, vibration and LED settings are applied to the built Notification afterwards, so callers
 * set every field before calling buildNotification.
 */
package com.tortetix.firebasesdk.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.tortetix.firebasesdk.download.ImageDownloader;
import com.tortetix.firebasesdk.util.DeviceInfo;

import java.io.File;

public class DefaultNotificationBuilder {

    /**
     * DEFAULT_ICON adds no large icon. NETWORK_ICON loads the image saved at
     * ImageDownloader.localPath. Any positive value is used as a drawable resource id for both the
     * small and the large icon.
     */
    private int mIconStyle;
    private CharSequence mTickerText;
    private CharSequence mContentTitle;
    private CharSequence mContentText;
    private PendingIntent mContentIntent;
    private PendingIntent  mDeleteIntent;
    private boolean isSoundEnable = false;
    private boolean isVibrationEnable = false;
    private boolean isLedEnable = false;
    private int mSmallIcon;
    private Context mContext;
    /**
     * Names passed to DeviceInfo.getResourceId. Both must resolve to non-zero ids before they
     * replace mSmallIcon.
     */
    private String DEFAULT_NOTIFICATION_ICON = "com.google.firebase.messaging.default_notification_icon";
    private String DEFAULT_NOTIFICATION_COLOR = "com.google.firebase.messaging.default_notification_color";
    public static final int DEFAULT_ICON = 0x00;
    /**
     * Negative, so it cannot collide with the positive resource ids handled by the getIconStyle()
     * > 0 branch.
     */
    public static final int NETWORK_ICON = -101;

    public DefaultNotificationBuilder(Context context) {
        mContext = context;
    }

    public void setIconStyle(int iconStyle) {
        this.mIconStyle = iconStyle;
    }

    public int getIconStyle() {
        return mIconStyle;

    }


    public DefaultNotificationBuilder setSmallIcon(int iconres) {
        this.mSmallIcon = iconres;
        return this;
    }

    public void setLedEnbale(boolean ledEnbale) {
        isLedEnable = ledEnbale;
    }

    public void setSoundEnable(boolean soundEnable) {
        isSoundEnable = soundEnable;
    }

    public void setVibrationEnable(boolean vibrationEnable) {
        isVibrationEnable = vibrationEnable;
    }


    public DefaultNotificationBuilder setTicker(CharSequence text) {

        mTickerText = text;
        return this;
    }

    public DefaultNotificationBuilder setContentTitle(CharSequence title) {
        mContentTitle = title;
        return this;
    }

    public DefaultNotificationBuilder setContentText(CharSequence text) {

        mContentText = text;

        return this;
    }


    public DefaultNotificationBuilder setContentIntent(PendingIntent intent) {

        mContentIntent = intent;
        return this;
    }


    public DefaultNotificationBuilder setDeleteIntent(PendingIntent intent) {

        mDeleteIntent = intent;
        return this;
    }


    /**
     * The context argument is used for resource lookups, while the NotificationCompat.Builder is
     * created from the constructor's context.
     */
    public Notification buildNotification(Context context) {
        Notification notification;
        notification = getDefaultsNotification(context);
        return notification;
    }


    private Notification getDefaultsNotification(Context context) {
        // The ticker falls back to the title when none was set, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContentTitle)
                .setTicker(mTickerText != null ? mTickerText : mContentTitle)
                .setContentText(mContentText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(mContentIntent)
                .setDeleteIntent(mDeleteIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int defaultIconResId = DeviceInfo.getResourceId(context, DEFAULT_NOTIFICATION_ICON);
            int defaultColor = DeviceInfo.getResourceId(context, DEFAULT_NOTIFICATION_COLOR);
            // The icon and the color are both required; if either is missing, the explicit small
            // icon is used instead.
            if (defaultIconResId != 0 && defaultColor != 0) {
                builder.setSmallIcon(defaultIconResId);
                builder.setColor(context.getResources().getColor(defaultColor));
            } else {
                builder.setSmallIcon(mSmallIcon);
            }
        } else {
            builder.setSmallIcon(mSmallIcon);
        }

        if (getIconStyle() == NETWORK_ICON) {
            // This is skipped when external storage is not mounted or the file is missing, which
            // leaves no large icon.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&new File(ImageDownloader.localPath).exists()){
                // 第一次解析将inJustDecodeBounds设置为true，来获取预览图图片等信息
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // A bounds-only decode fills outWidth and outHeight without allocating the bitmap.
                BitmapFactory.decodeFile(ImageDownloader.localPath, opt);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                DisplayMetrics dm = mContext
                        .getApplicationContext().getResources().getDisplayMetrics();
                int density = dm.densityDpi;

                // Converts 64 dp to pixels: at densityDpi 480 this is 64 * 480 / 160 = 192.
                int standardWidth = 64 * density / 160;
                int standardHeight = 64 * density / 160;
                // 设置缩放比例
                opt.inSampleSize = calculateInSampleSize(opt, standardWidth, standardHeight);

                // 解析到内存中为bitmap对象；
                opt.inJustDecodeBounds = false;

                // The second decode uses the computed sample size and produces the reduced bitmap.
                builder.setLargeIcon(BitmapFactory.decodeFile(ImageDownloader.localPath, opt));
            }
        } else if (getIconStyle() > 0) {

            // Positive styles replace the small icon chosen above.
            builder.setSmallIcon(getIconStyle());
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext
                    .getResources(), getIconStyle()));
        }


        // Defaults and flags are changed on the built object, so they override whatever the
        // builder set.
        Notification notification = builder.build();

        // When sound or vibration is disabled, the field is cleared rather than left with a
        // builder value.
        if (isSoundEnable)
            notification.defaults |= Notification.DEFAULT_SOUND;
        else
            notification.sound = null;
        if (isVibrationEnable)
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        else
            notification.vibrate = null;
        if (isLedEnable) {
            // The LED shows blue, blinking 300 ms on and 300 ms off.
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 300;
            notification.ledOffMS = 300;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }
        return notification;
    }
    /**
     * Returns the smallest integer factor, raised by one at a time, that brings the width and then
     * the height down to the requested size or less. Example: a 1000x800 image with 192x192 needs
     * 6 for the width (1000/5 = 200, 1000/6 = 166), and 800/6 = 133 already fits, so 6 is
     * returned. Bounds of 0 or less give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // 增大缩放比例，直到宽度不超过目标宽度
        while (width / inSampleSize > reqWidth) {
            inSampleSize++;
        }
        // 继续增大缩放比例，直到高度不超过目标高度
        while (height / inSampleSize > reqHeight) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
