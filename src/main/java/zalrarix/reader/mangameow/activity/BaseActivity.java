/*
 * Base activity that wraps each subclass's screen in a left navigation drawer. A subclass calls
 * addLeftMenu once its content is in the window. That call lifts the window's current content into
 * a drawer layout, hooks an ActionBarDrawerToggle to the given toolbar and fills the menu list
 * from a fixed seven-item array. Menu clicks map list positions to activities, and the highlighted
 * row comes from the subclass's getCurrentTitleActivity. The drawer and toggle fields stay null
 * until addLeftMenu runs, so the other drawer methods depend on it having been called first.
 */
package zalrarix.reader.mangameow.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.LeftMenuAdapter;
import zalrarix.reader.mangameow.model.LeftMenuItem;

public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Resource ids are positive, so returning this from getCurrentTitleActivity matches no menu
     * title and the highlight falls back to index 0.
     */
    protected static final int NOT_IN_LEFT_MENU         = -1;
    /**
     * Each type is a string resource id, so it compares directly with a LeftMenuItem title.
     * TYPE_BROWSE_WEB and TYPE_BOOKMARK match no item in getMenuItems, so they also fall back to
     * index 0.
     */
    protected static final int TYPE_FAVORITE            = R.string.menu_favorite;
    protected static final int TYPE_CATALOG             = R.string.menu_catalog;
    protected static final int TYPE_LIBRARY             = R.string.menu_library;
    protected static final int TYPE_RECENT              = R.string.menu_recent;
    protected static final int TYPE_DOWNLOADING         = R.string.menu_downloading;
    protected static final int TYPE_SETTING             = R.string.menu_setting;
    protected static final int TYPE_PURCHASE            = R.string.menu_purchase;
    protected static final int TYPE_BROWSE_WEB          = R.string.menu_browse_web;
    protected static final int TYPE_BOOKMARK            = R.string.menu_bookmark;

    /**
     * Subclasses return the string resource id of their own title, usually one of the TYPE
     * constants above.
     */
    protected abstract int getCurrentTitleActivity();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;


    private ListView mMenuListView;
    private LeftMenuAdapter mLeftMenuAdapter;

    private Context context;

    /**
     * Scans a freshly built menu array for the subclass's title. For example, TYPE_RECENT matches
     * index 3, and any unmatched value returns 0 (Catalog).
     */
    private int getCurrentHighlightedItem(){
        LeftMenuItem[] listMenu = getMenuItems();
        for(int i = 0, length = listMenu.length; i < length; i++)
            if(getCurrentTitleActivity() == listMenu[i].getTitle())
                return i;

        return 0;
    }

    /**
     * The context is kept so menuClick can start activities from it.
     */
    protected void addLeftMenu(Context context, Toolbar toolbar) {
        this.context = context;
        // This must run before the findViewById calls below, because the drawer views only enter
        // the window when this reparenting happens.
        moveDrawerToTop();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuListView = (ListView) findViewById(R.id.left_drawer_menu);
        // createDrawerToggle reads mDrawerLayout, so the assignment above has to come first.
        mDrawerLayout.setDrawerListener(createDrawerToggle(toolbar));
        // set up the drawer's list view with items and click listener
        mLeftMenuAdapter = new LeftMenuAdapter(this, R.layout.left_menu_item, getMenuItems());
        mMenuListView.setAdapter(mLeftMenuAdapter);
        mMenuListView.setOnItemClickListener(menuClick);
        mLeftMenuAdapter.setItemChecked(getCurrentHighlightedItem());
    }

    @SuppressLint("InflateParams")
    private void moveDrawerToTop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        DrawerLayout drawer = (DrawerLayout) inflater.inflate(R.layout.left_menu_layout, null);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View child = decor.getChildAt(0);
        decor.removeView(child);
        RelativeLayout container = (RelativeLayout) drawer.findViewById(R.id.drawer_content);
        container.addView(child, 0);
        // The menu list sits under the status bar, so it is padded down by the status bar's height
        // to keep its first row visible.
        drawer.findViewById(R.id.left_drawer_menu).setPadding(0, getStatusBarHeight(), 0, 0);
        decor.addView(drawer);
    }

    /**
     * The toggle is also stored in mDrawerToggle, which the enable, disable, icon and onPostCreate
     * methods use.
     */
    private DrawerLayout.DrawerListener createDrawerToggle(Toolbar toolbar) {
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,  /* Toolbar wrap mActionBar */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
        return mDrawerToggle;
    }

    /**
     * Looks up the platform dimension by name. If the lookup returns 0 the result stays 0, so no
     * padding is applied.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * The array order sets the list positions that menuClick's switch relies on, so both must
     * change together. A new array is built on every call.
     */
    private LeftMenuItem[] getMenuItems(){
        LeftMenuItem[] listMenu = new LeftMenuItem[7];
        listMenu[0] = new LeftMenuItem(R.drawable.menu_tab_catalog, R.string.menu_catalog);
        listMenu[1] = new LeftMenuItem(R.drawable.menu_tab_favorite, R.string.menu_favorite);
        listMenu[2] = new LeftMenuItem(R.drawable.menu_tab_library, R.string.menu_library);
        listMenu[3] = new LeftMenuItem(R.drawable.menu_tab_recent, R.string.menu_recent);
        listMenu[4] = new LeftMenuItem(R.drawable.menu_tab_downloading, R.string.menu_downloading);
        listMenu[5] = new LeftMenuItem(R.drawable.menu_tab_setting, R.string.menu_setting);
        listMenu[6] = new LeftMenuItem(R.drawable.menu_tab_purchase, R.string.menu_purchase);
        return listMenu;
    }

    /**
     * The list view is the drawer child, so it is the view that gets closed.
     */
    public void closeMenu(){
        mDrawerLayout.closeDrawer(mMenuListView);
    }



    public void enableLeftMenu(){
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Unlock left drawer (enabling open)
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void disableLeftMenu(){
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Lock left drawer closed (disabling open)
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Positions 0 to 6 follow getMenuItems. Any other position only closes the drawer.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target forward instead of
     * stacking a new one.
     */
    private AdapterView.OnItemClickListener menuClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            closeMenu();
            Intent i;

            switch (position) {
                case 0: // Catalog
                    i = new Intent(context, CatalogActivity.class);
                    // addFlags on a fresh Intent gives the same flags as the setFlags calls in the
                    // other cases.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
                case 1: // Favorite
                    i = new Intent(context, FavoriteActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
                case 2: //Library
                    i = new Intent(context, LibraryActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
                case 3: //Recent
                    i = new Intent(context, RecentActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
                case 4: //Downloading
                    i = new Intent(context, DownloadingActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
                case 5: //Setting
                    i = new Intent(context, SettingActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
                case 6: //Purchase
                    i = new Intent(context, PurchaseActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                    break;
            }
        }
    };

    /**
     * The toggle must sync only after state restore, so its icon matches whether the drawer was
     * left open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    /**
     * True shows the drawer icon and unlocks the drawer. False shows the theme's up arrow and
     * locks the drawer closed.
     */
    protected void setActionBarMenuIcon(boolean isMenuIcon) {
        if (isMenuIcon) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            enableLeftMenu();
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            // show back button
            mDrawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
            disableLeftMenu();
        }
    }

    /**
     * Returns null until addLeftMenu has run.
     */
    protected ListView getMenuListView() {
        return mMenuListView;
    }

    /**
     * Also null before addLeftMenu. Subclasses can use it to change the checked row.
     */
    protected LeftMenuAdapter getLeftMenuAdapter() {
        return mLeftMenuAdapter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
