/*
 * Renders the navigation drawer rows from an array of LeftMenuItem, each row an icon and a title,
 * with at most one row highlighted as checked.
 */
package zalrarix.reader.mangameow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.model.LeftMenuItem;

/**
 * Rows of the left navigation drawer, each an icon and a title. The row of the current screen,
 * set with setItemChecked, is highlighted.
 */
public class LeftMenuAdapter extends ArrayAdapter<LeftMenuItem> {
    private final LayoutInflater inflater;
    private final int layoutRes;
    /**
     * -1 means no row is highlighted, which is the state until setItemChecked is first called.
     */
    private int checkedPosition = -1;

    /**
     * @param layoutRes row layout holding ImageView menu_icon and TextView menu_label
     */
    public LeftMenuAdapter(Context context, int layoutRes, LeftMenuItem[] items) {
        super(context, layoutRes, items);
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
    }

    /**
     * Highlights the row at position and no other.
     */
    public void setItemChecked(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(layoutRes, parent, false);
        }
        LeftMenuItem item = getItem(position);
        // The row views are looked up again on every bind, since no holder is stored in the row.
        ImageView icon = (ImageView) row.findViewById(R.id.menu_icon);
        TextView label = (TextView) row.findViewById(R.id.menu_label);
        icon.setImageResource(item.getIcon());
        label.setText(item.getTitle());
        if (position == checkedPosition) {
            row.setBackgroundResource(R.color.left_menu_checked);
        } else {
            // Resource 0 clears the background; without it, a recycled row that was once the
            // checked one would keep the highlight.
            row.setBackgroundResource(0);
        }
        return row;
    }
}
