// Stands in for Play services' GoogleApiClient: connecting to the stand-in service always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GoogleApiClient {

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addApi(Api api) {
      // The API is not kept, and build accepts a client without any, while the library's build
      // throws when no API was added.
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
      callbacks.add(listener);
      return this;
    }

    /** Connections never fail, so the listener is never called. */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context, callbacks);
    }
  }

  private final Context context;
  private final List<ConnectionCallbacks> callbacks;
  private volatile boolean connected;

  private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
    this.context = context;
    this.callbacks = new ArrayList<>(callbacks);
  }

  /** The context the client was built with; the location stand-ins reach Android through it. */
  public Context getContext() {
    return context;
  }

  /** Connects at once and calls onConnected on the main looper, as the real client does. */
  public void connect() {
    if (connected) {
      return;
    }
    connected = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (connected) {
        notifyConnected();
      }
    });
  }

  /** Connects and calls onConnected on the calling thread before returning. */
  public ConnectionResult blockingConnect() {
    if (!connected) {
      connected = true;
      notifyConnected();
    }
    return new ConnectionResult(ConnectionResult.SUCCESS);
  }

  public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
    // Ignores the timeout, since connecting never waits.
    return blockingConnect();
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  private void notifyConnected() {
    for (ConnectionCallbacks callback : callbacks) {
      callback.onConnected(null);
    }
  }
}
