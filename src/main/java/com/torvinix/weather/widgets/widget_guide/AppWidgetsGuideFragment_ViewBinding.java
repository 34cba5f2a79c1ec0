/*
 * Binds the guide fragment's pager, next text, indicator and next icon by id. It also wires two
 * clickable views to the fragment's onNextGuide and fakeClick handlers. Both clickable views are
 * kept in fields so unbind can remove their listeners as well as null the bound fields. A missing
 * or wrongly typed view throws at construction, and the message names the field or method.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.indicator.CirclePageIndicatorLockScreen;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder
{
  public AppWidgetsGuideFragment target;
  /**
   * Held only so unbind can detach this view's click listener.
   */
  public View viewNextPage;
  public View viewContainer;
  
  public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View view)
  {
    this.target = target;
    target.pagerWidgetGuide = Utils.findRequiredViewAsType(view, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
    target.tvNextGuide = Utils.findRequiredViewAsType(view, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
    target.circlePager = Utils.findRequiredViewAsType(view, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
    target.ivNextGuide = Utils.findRequiredViewAsType(view, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
    View nextPage = Utils.findRequiredView(view, R.id.ll_next_page, "method 'onNextGuide'");
    this.viewNextPage = nextPage;
    // DebouncingOnClickListener drops clicks that arrive before the first one is handled, so a
    // fast double tap moves one page, not two.
    nextPage.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onNextGuide();
      }
    });
    View container = Utils.findRequiredView(view, R.id.rl_container, "method 'fakeClick'");
    this.viewContainer = container;
    container.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.fakeClick();
      }
    });
  }
  
  @Override
  public void unbind()
  {
    AppWidgetsGuideFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.pagerWidgetGuide = null;
    target.tvNextGuide = null;
    target.circlePager = null;
    target.ivNextGuide = null;
    // Listeners are removed before the references are dropped, so the views no longer hold a
    // callback into the fragment.
    this.viewNextPage.setOnClickListener(null);
    this.viewNextPage = null;
    this.viewContainer.setOnClickListener(null);
    this.viewContainer = null;
  }
}
