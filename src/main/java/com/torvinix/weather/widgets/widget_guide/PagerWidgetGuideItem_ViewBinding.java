/*
 * Binds the guide item's image and description views by id into the fragment's fields, and nulls
 * them in unbind. A missing or wrongly typed view throws at construction, and a second unbind
 * throws IllegalStateException.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder
{
  public PagerWidgetGuideItem target;
  
  public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View view)
  {
    this.target = target;
    target.ivStepOfGuide = Utils.findRequiredViewAsType(view, R.id.iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
    target.tvStepDescription = Utils.findRequiredViewAsType(view, R.id.tv_step_description, "field 'tvStepDescription'", TextView.class);
  }
  
  @Override
  public void unbind()
  {
    PagerWidgetGuideItem target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target first is what lets the check above catch a repeated unbind.
    this.target = null;
    target.ivStepOfGuide = null;
    target.tvStepDescription = null;
  }
}
