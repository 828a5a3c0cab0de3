// Stands in for Branch's client: link parameters come from the URI that opened the app.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

  public interface BranchReferralInitListener {
    void onInitFinished(JSONObject referringParams, BranchError error);
  }

  private static final Branch INSTANCE = new Branch();

  private Branch() {
  }

  public static Branch getAutoInstance(Context context) {
    return INSTANCE;
  }

  public static Branch getInstance() {
    return INSTANCE;
  }

  /**
   * Posts to the main looper the URI's query parameters plus "+clicked_branch_link", true when
   * the URI has any.
   */
  public boolean initSession(final BranchReferralInitListener listener, Uri data,
      Activity activity) {
    // Parameters come only from the query string, with no server lookup as Branch makes.
    final JSONObject params = new JSONObject();
    try {
      boolean clicked = false;
      if (data != null && data.isHierarchical()) {
        for (String name : data.getQueryParameterNames()) {
          params.put(name, data.getQueryParameter(name));
          clicked = true;
        }
      }
      params.put("+clicked_branch_link", clicked);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
    return true;
  }
}
