package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torvinix.weather.fragments.HomeFragment;
import com.torvinix.weather.models.location.Address;

import java.util.ArrayList;

/**
 * The home screen's pages, one HomeFragment per place. With two or more places the pager loops: page 0
 * repeats the last place and the page after the last place repeats the first, so page i shows place
 * i - 1 (HomePageChangeListener jumps from the repeats to the places they repeat). A single place is
 * shown on page 0 alone.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Address> addresses;
    public SparseArray<HomeFragment> fragments = new SparseArray<>();
    /** The page whose weather is to be shown once its fragment has its view, or -1. */
    public int pendingPage = -1;
    /** The page whose weather was last asked for. */
    public int shownPage = -1;

    public HomePagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size() <= 1 ? addresses.size() : addresses.size() + 2;
    }

    /** The index in the list of places of the place shown on the given page. */
    public int getRealPosition(int page) {
        int size = addresses.size();
        return size <= 1 ? page : (page - 1 + size) % size;
    }

    @Override
    public Fragment getItem(int page) {
        return HomeFragment.newInstance(addresses.get(getRealPosition(page)), false);
    }

    /** Every page is made again when the list of places changed, since a page may show another place. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        HomeFragment fragment = (HomeFragment) super.instantiateItem(container, page);
        fragments.put(page, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        if (fragments.get(page) == object) {
            fragments.remove(page);
        }
        super.destroyItem(container, page, object);
    }

    /** The pages' fragments are in place now: a page waiting for its place loads it once the pager is laid out. */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (pendingPage >= 0) {
            container.post(() -> {
                if (pendingPage >= 0) loadWeather(pendingPage);
            });
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The shown page gets a new fragment, which loads its place again.
        if (pendingPage < 0) {
            pendingPage = shownPage;
        }
        super.notifyDataSetChanged();
    }

    /** Shows the place of the page, from the cache or the server; waits until its fragment has a view. */
    public void loadWeather(int page) {
        if (page < 0 || page >= getCount()) {
            pendingPage = -1;
            return;
        }
        shownPage = page;
        HomeFragment fragment = fragments.get(page);
        if (fragment == null || fragment.getView() == null) {
            pendingPage = page;
            return;
        }
        pendingPage = -1;
        fragment.loadAddress(addresses.get(getRealPosition(page)), false);
    }

    /** The screen is shown again: the current page shows its place again, fetching it if the cache is old. */
    public void onPageResumed(int page) {
        loadWeather(page);
    }
}
