package com.gallevo.sdk;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

public interface GallevoNotificationProvider {

    /**
     * This must never return null. It supplies the notification shown while a drive is in
     * progress.
     */
    @NonNull
    GallevoNotificationContainer getInDriveNotificationContainer(@NonNull Context context);

    /**
     * On Api 26 and above, provides the notification for the state in which a drive is
     * possibly in progress.
     */
    @NonNull
    @RequiresApi(Build.VERSION_CODES.O)
    GallevoNotificationContainer getMaybeInDriveNotificationContainer(@NonNull Context context);
}
