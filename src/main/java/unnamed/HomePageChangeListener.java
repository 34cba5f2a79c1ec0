package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.torvinix.weather.models.location.Address;

import java.util.ArrayList;

/**
 * Shows the place of each page the home pager comes to, and keeps the pager looping: once it rests on
 * one of the two repeated pages at the ends, it jumps to the page of the same place.
 */
public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    public HomePagerAdapter pagerAdapter;
    public ArrayList<Address> addresses;

    public HomePageChangeListener(ViewPager viewPager, HomePagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pagerAdapter.loadWeather(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE || addresses.size() <= 1) {
            return;
        }
        int last = pagerAdapter.getCount() - 1;
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(last - 1, false);
        } else if (viewPager.getCurrentItem() == last) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
