package unnamed;

import android.view.View;

/**
 * Click on a view of a weather page; the flag tells whether the click leaves the page.
 */
public interface ViewClickListener {
  void onViewClicked(View view, boolean b);
}
