/*
 * Holds the icon and title resource ids of a drawer row, fixed at construction. There are no
 * setters, so changing a row means building a new one.
 */
package zalrarix.reader.mangameow.model;

/**
 * One row of the left navigation drawer: an icon and a title, both resource ids.
 */
public class LeftMenuItem {
    private int icon;
    private int title;

    /**
     * @param icon  drawable resource id
     * @param title string resource id, also used to tell which screen the row opens
     */
    public LeftMenuItem(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
