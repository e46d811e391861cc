/*
 * Base of the tab pages: each subclass supplies its tab title, and all of them share one network
 * check.
 */
package zalrarix.reader.mangameow.fragment;

import android.support.v4.app.Fragment;

import zalrarix.reader.mangameow.util.CommonUtils;

/**
 * A page shown in a tab: the tab strip shows its title.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The text of this page's tab.
     */
    public abstract String getTitle();

    /**
     * Whether the device has a network connection. Needs the fragment to be attached.
     */
    public boolean isConnectingToInternet() {
        // getActivity is null before attach and after detach.
        return CommonUtils.isConnectingToInternet(getActivity());
    }
}
