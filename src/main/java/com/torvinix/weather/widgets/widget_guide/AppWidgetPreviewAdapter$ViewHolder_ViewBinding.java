/*
 * Binds the four views of one widget-preview row into the fields of
 * AppWidgetPreviewAdapter.ViewHolder when constructed, finding each by id in the row view, and
 * clears them again in unbind. A missing or wrongly typed view makes construction throw, and the
 * error message names the field.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class AppWidgetPreviewAdapter$ViewHolder_ViewBinding implements Unbinder
{
  /**
   * unbind sets this to null, and that is how a second unbind call is detected.
   */
  public AppWidgetPreviewAdapter.ViewHolder target;
  
  public AppWidgetPreviewAdapter$ViewHolder_ViewBinding(AppWidgetPreviewAdapter.ViewHolder target, View view)
  {
    this.target = target;
    target.cardView = Utils.findRequiredViewAsType(view, R.id.card_view, "field 'cardView'", CardView.class);
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(view, R.id.iv_background_preview, "field 'ivBackgroundPreview'", AppCompatImageView.class);
    target.ivWidgetPreview = Utils.findRequiredViewAsType(view, R.id.iv_widget_preview, "field 'ivWidgetPreview'", AppCompatImageView.class);
    target.tvWidgetName = Utils.findRequiredViewAsType(view, R.id.tv_widget_name, "field 'tvWidgetName'", TextView.class);
  }
  
  @Override
  public void unbind()
  {
    AppWidgetPreviewAdapter.ViewHolder target = this.target;
    // Calling unbind a second time is an error, not a no-op.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.cardView = null;
    target.ivBackgroundPreview = null;
    target.ivWidgetPreview = null;
    target.tvWidgetName = null;
  }
}
