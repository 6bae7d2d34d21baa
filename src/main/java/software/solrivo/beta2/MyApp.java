/*
 * Application subclass that, once per process, sets up crash reporting, networking, Joda time zone
 * data, analytics and the two local databases, and exposes itself through getInstance. It also
 * owns a single upload progress notification. startUploadNotification builds it, and
 * updateNotificationBar moves its bar and, at 100, closes it and hands off to the one registered
 * onUploadComplete listener. Screens register and drop that listener with setOnUploadComplete and
 * removeOnUploadComplete.
 */
package software.solrivo.beta2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.androidnetworking.AndroidNetworking;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import software.solrivo.beta2.API.CallBack.onUploadComplete;
import software.solrivo.beta2.Favorite.FavoriteDB;
import software.solrivo.beta2.Utils.LocalDB;

public class MyApp extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static MyApp mInstance;
    public FavoriteDB favoriteDB;
    public LocalDB localDB;
    /**
     * Non-null only from startUploadNotification until the update with 100.
     */
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Holds one listener at a time; a later setOnUploadComplete replaces an earlier one.
     */
    private onUploadComplete onUploadComplete;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first, so a failure in the setup steps after it can be
        // reported.
        Fabric.with(this, new Crashlytics());

        AndroidNetworking.initialize(getApplicationContext());
        mInstance = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        JodaTimeAndroid.init(this);

        favoriteDB = new FavoriteDB(this);
        localDB = new LocalDB(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }


    public void setOnUploadComplete(software.solrivo.beta2.API.CallBack.onUploadComplete onUploadComplete) {
        this.onUploadComplete = onUploadComplete;
    }

    // Drops the registration only if it is still the given one, so a newer screen keeps its own.
    public void removeOnUploadComplete(software.solrivo.beta2.API.CallBack.onUploadComplete onUploadComplete) {
        if (this.onUploadComplete == onUploadComplete) this.onUploadComplete = null;
    }

    /**
     * Each call builds a fresh builder, dropping any earlier upload's progress. It posts under
     * notification id 1, the id updateNotificationBar also uses, so both update one entry instead
     * of adding new ones. On API 26 and up the upload channel is created first; creating it again
     * with the same id does not add a second channel.
     */
    public void startUploadNotification(String contentTitle, String contentText) {
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("upload", "رفع الاعلانات", NotificationManager.IMPORTANCE_LOW));
            notificationBuilder = new Notification.Builder(this, "upload");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        notificationBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setProgress(100, 0, false)
                .setOngoing(true);
        notificationManager.notify(1, notificationBuilder.build());
    }

    public void updateNotificationBar(int Total) {
        // Works with or without a started notification. At 100 the notification is marked done
        // and let go, and the registered onUploadComplete is called after the current message.
        if (notificationBuilder != null) {
            notificationBuilder.setProgress(100, Total, false);
            if (Total == 100) {
                notificationBuilder.setContentTitle("تم الرفع بنجاح")
                        .setProgress(0, 0, false)
                        .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                        .setOngoing(false);
            }
            notificationManager.notify(1, notificationBuilder.build());
        }
        // Only exactly 100 ends the upload, so 99 followed by 100 completes it but a jump to 101
        // would not. Clearing the builder makes later calls leave the bar alone until
        // startUploadNotification runs again.
        if (Total == 100) {
            notificationBuilder = null;
            // Posted, so the caller's own answer handling (the upload row's) runs before the reload.
            if (onUploadComplete != null) new Handler(Looper.getMainLooper()).post(onUploadComplete::onComplete);
        }
    }

    /**
     * Forwards to Firebase Analytics; usable only after onCreate has set mFirebaseAnalytics.
     */
    public void addAnalytics(String Name, Bundle bundle) {
        mFirebaseAnalytics.logEvent(Name, bundle);
    }

    public static synchronized MyApp getInstance() {
        return mInstance;
    }

}
