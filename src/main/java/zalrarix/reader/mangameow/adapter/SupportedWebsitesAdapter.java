/*
 * Lists source entries in the platform one-line row. Entries flagged isSection are styled as
 * headers that cannot be clicked, and the others show their name and url.
 */
package zalrarix.reader.mangameow.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.entry.SourceEntry;

import java.util.List;

/**
 * Supported websites grouped under language headers. Header rows (isSection) are bold, shaded and
 * cannot be tapped; website rows show the source name with its url on the next line.
 */
public class SupportedWebsitesAdapter extends ArrayAdapter<SourceEntry> {
    private static final int ROW_LAYOUT = android.R.layout.simple_list_item_1;
    private final LayoutInflater inflater;

    public SupportedWebsitesAdapter(Context context, List<SourceEntry> entries) {
        super(context, ROW_LAYOUT, entries);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, so header rows take no
        // clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            // The platform simple_list_item_1 layout has a TextView as its root, so the inflated
            // view can be cast directly.
            row = (TextView) inflater.inflate(ROW_LAYOUT, parent, false);
        }
        SourceEntry entry = getItem(position);
        // Both branches set the text, typeface and background, because a recycled row may have
        // shown the other kind of entry.
        if (entry.isSection) {
            row.setText(entry.name);
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setBackgroundResource(R.color.section_header);
        } else {
            row.setText(entry.name + "\n" + entry.url);
            row.setTypeface(Typeface.DEFAULT);
            row.setBackgroundResource(0);
        }
        return row;
    }
}
