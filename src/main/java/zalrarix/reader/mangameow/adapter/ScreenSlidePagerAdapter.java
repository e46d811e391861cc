/*
 * Feeds a ViewPager from a fixed list of BaseFragment, giving each position its fragment and its
 * tab title.
 */
package zalrarix.reader.mangameow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import zalrarix.reader.mangameow.fragment.BaseFragment;

import java.util.List;

/**
 * Pages of a ViewPager, one a fragment, in list order; each page is titled by its fragment's
 * getTitle().
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private final List<BaseFragment> fragments;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance rather than building a new one, so the list must keep
        // every fragment, and its size is the page count.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
