/*
 * Fills the platform two-line list row with a SettingItem's label, left icon and subcription.
 */
package zalrarix.reader.mangameow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zalrarix.reader.mangameow.model.SettingItem;

/**
 * Rows of the settings list: the label with its icon on the left, and the subcription text under
 * it. The adapter reads the caller's array, so a changed subcription shows after
 * notifyDataSetChanged.
 */
public class SettingAdapter extends ArrayAdapter<SettingItem> {
    private static final int ROW_LAYOUT = android.R.layout.simple_list_item_2;
    private final LayoutInflater inflater;
    private final int iconPadding;

    public SettingAdapter(Context context, SettingItem[] items) {
        super(context, ROW_LAYOUT, items);
        this.inflater = LayoutInflater.from(context);
        // Turns 8 dp into pixels: a density of 2.0 gives 16 px and 1.5 gives 12. The int cast
        // drops any fraction.
        this.iconPadding = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The platform simple_list_item_2 layout has text1 and text2, which hold the label and
            // the subcription.
            row = inflater.inflate(ROW_LAYOUT, parent, false);
        }
        SettingItem item = getItem(position);
        TextView label = (TextView) row.findViewById(android.R.id.text1);
        TextView subcription = (TextView) row.findViewById(android.R.id.text2);
        label.setText(item.getLabel());
        // The icon goes on the left; the zeros leave the other sides without a drawable.
        label.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        label.setCompoundDrawablePadding(iconPadding);
        subcription.setText(item.getSubcription());
        return row;
    }
}
