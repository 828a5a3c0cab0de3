package com.gallevo.sdk;

import android.app.Notification;
import android.support.annotation.NonNull;

public class GallevoNotificationContainer {
  private final int id;
  private final Notification notification;

  /**
   * A container wrapping a notification together with its id.
   * @param id id of the notification
   * @param notification the notification to display
   */
  public GallevoNotificationContainer(int id, @NonNull Notification notification) {
    // The id and the notification are kept together so the same id can update or cancel the
    // notification shown for it.
    this.id = id;
    this.notification = notification;
  }

  public int getId() {
    return id;
  }

  public Notification getNotification() {
    return notification;
  }
}
