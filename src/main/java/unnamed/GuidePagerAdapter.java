/*
 * Feeds the widget guide pager, making a fresh PagerWidgetGuideItem for the step at each position.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torvinix.weather.widgets.widget_guide.PagerWidgetGuideItem;

import java.util.List;

/**
 * One PagerWidgetGuideItem page per step of the widget guide.
 */
public class GuidePagerAdapter extends FragmentStatePagerAdapter {
    private final List<WidgetGuideStep> steps;

    public GuidePagerAdapter(FragmentManager fragmentManager, List<WidgetGuideStep> steps) {
        // Only the shown page's fragment is resumed; the other pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        // May be called again for the same position after its fragment was destroyed, so it always
        // builds a new one.
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
