package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Draws views over a host group through the group's overlay, above its children.
 */
public class BaseOverlay {
  public ViewGroupOverlay overlayGroup;

  public BaseOverlay(Context context, ViewGroup hostView, View requestingView) {
    this.overlayGroup = hostView.getOverlay();
  }

  public static BaseOverlay createFrom(ViewGroup group) {
    return new LockScreenBannerHolder(group.getContext(), group, group);
  }
}
