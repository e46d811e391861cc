/*
 * Hosts the library screen as a swipeable pager of three LibraryTab pages, which sort the same
 * downloaded list by name, by rank and by newest. The pages go to a ScreenSlidePagerAdapter on the
 * child fragment manager, and a SlidingTabLayout linked to the pager shows their titles. refresh
 * forwards to each page so every tab reloads from the database.
 */
package zalrarix.reader.mangameow.fragment.library;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.ScreenSlidePagerAdapter;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class LibraryScreenContainer extends Fragment {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private List<BaseFragment> fragments;

    private ScreenSlidePagerAdapter screenAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_library_container, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab position gets the same indicator color.
                return getActivity().getResources().getColor(R.color.sliding_tab_bar);
            }

        });

        // These same instances go to the pager adapter, and refresh later iterates over them.
        fragments = new ArrayList<BaseFragment>();

        fragments.add(new LibraryTab(LibraryTab.TAB_NAME_ID));

        fragments.add(new LibraryTab(LibraryTab.TAB_RANK_ID));

        fragments.add(new LibraryTab(LibraryTab.TAB_NEW_ID));

        screenAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(screenAdapter);
        // With only three pages, a limit of 3 keeps every page alive, so no tab's view is
        // destroyed while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // Linked after setAdapter, so the pager already holds its pages when the tab strip
        // attaches.
        mSlidingTabLayout.setViewPager(mViewPager);

        return rootView;
    }

    /**
     * fragments is set only in onCreateView, so calling this earlier throws NullPointerException;
     * the cast holds because every page added is a LibraryTab.
     */
    public void refresh(){
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            ((LibraryTab) fragments.get(i)).refresh();
        }
    }
}
