/*
 * RecyclerView holder base whose binding ignores the position and only asks the subclass to redraw
 * its content.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseWeatherViewHolder extends RecyclerView.ViewHolder {

  public BaseWeatherViewHolder(View itemView) {
    super(itemView);
  }

  public void bindItem(int position) {
    refreshContent();
  }

  public abstract void refreshContent();
}
