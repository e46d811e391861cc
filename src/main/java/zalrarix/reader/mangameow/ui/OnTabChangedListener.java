/*
 * Single-method callback reporting the newly selected tab by its index.
 */
package zalrarix.reader.mangameow.ui;

public interface OnTabChangedListener {
    void onTabChanged(int selectedIndex);
}
