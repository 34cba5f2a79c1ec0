/*
 * Adds callbacks for a child view's attach and detach to Attachable.
 */
package unnamed;

import android.view.View;

public interface ViewAttachListener extends Attachable {
  void onItemDetached(View childView);

  void onItemAttached(View childView);
}
