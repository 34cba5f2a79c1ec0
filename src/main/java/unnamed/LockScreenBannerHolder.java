/*
 * Wraps a view group as an overlay and mirrors item attach and detach events into the inherited
 * overlayGroup, adding each attached view and removing each detached one; fromGroup casts the
 * result of BaseOverlay.createFrom to this type.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LockScreenBannerHolder extends BaseOverlay implements ViewAttachListener{

    public LockScreenBannerHolder(Context context, ViewGroup viewGroup, View view) {
        super(context, viewGroup, view);
    }

    public static LockScreenBannerHolder fromGroup(ViewGroup group) {
        return  (LockScreenBannerHolder) BaseOverlay.createFrom(group);
    }

    @Override
    public void onItemAttached(View itemView) {
        overlayGroup.add(itemView);
    }

    @Override
    public void onItemDetached(View itemView) {
        overlayGroup.remove(itemView);
    }
}
