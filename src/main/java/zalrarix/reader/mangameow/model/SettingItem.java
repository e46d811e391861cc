/*
 * Holds one settings row. The icon and label are fixed at construction; only the text under the
 * label can change, through setSubcription, so a row stays the same object while its text is
 * updated.
 */
package zalrarix.reader.mangameow.model;

/**
 * One row of the settings list: an icon and a label (resource ids) and a line of text under the
 * label, which may change while the screen is shown.
 */
public class SettingItem {
    private int icon;
    private int label;
    /**
     * May be null or empty; nothing here checks it.
     */
    private String subcription;

    /**
     * @param icon        drawable resource id
     * @param label       string resource id
     * @param subcription text shown under the label
     */
    public SettingItem(int icon, int label, String subcription) {
        this.icon = icon;
        this.label = label;
        this.subcription = subcription;
    }

    public int getIcon() {
        return icon;
    }

    public int getLabel() {
        return label;
    }

    public String getSubcription() {
        return subcription;
    }

    public void setSubcription(String subcription) {
        this.subcription = subcription;
    }
}
