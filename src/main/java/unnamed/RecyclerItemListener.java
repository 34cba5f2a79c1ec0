package unnamed;

import android.view.View;

/**
 * Click on a list row, with the row's position.
 */
public interface RecyclerItemListener {
  void onItemClick(View view, int position, boolean isLongClick);
}
