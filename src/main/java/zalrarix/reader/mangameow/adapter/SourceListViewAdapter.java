/*
 * Turns the supported-websites list into a picker for the current source. It reuses that list's
 * header rows and enabled states and marks one source row as selected. The mark is a position,
 * computed from ApplicationParams.selectedSource at construction and on refresh, or set directly
 * by selectRow.
 */
package zalrarix.reader.mangameow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;

import java.util.List;

/**
 * Sources grouped under language headers, with the header rows of SupportedWebsitesAdapter;
 * source rows show the source name. One source row is marked as the selected source: at first the
 * one of ApplicationParams.selectedSource, later the one given to selectRow.
 */
public class SourceListViewAdapter extends SupportedWebsitesAdapter {
    private final List<SourceEntry> entries;
    /**
     * A position in entries, or -1 when no row is marked.
     */
    private int selectedPosition;

    public SourceListViewAdapter(Context context, List<SourceEntry> entries) {
        super(context, entries);
        this.entries = entries;
        this.selectedPosition = findSelectedSource();
    }

    /**
     * Marks the row at position as the selected one.
     */
    public void selectRow(int position) {
        // Only the mark moves here; ApplicationParams.selectedSource is not changed, and refresh
        // moves the mark back onto it.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Marks again the row of ApplicationParams.selectedSource.
     */
    public void refresh() {
        selectedPosition = findSelectedSource();
        notifyDataSetChanged();
    }

    /**
     * Position of the source row whose id is the selected source's, or -1 when no source is
     * selected or it is not listed.
     */
    private int findSelectedSource() {
        if (ApplicationParams.selectedSource == null) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            SourceEntry entry = entries.get(i);
            // Header rows are skipped, so only a source row can be marked.
            if (!entry.isSection && entry.id == ApplicationParams.selectedSource.id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or recycles the row, styles headers, and gives source rows a plain
        // typeface and a cleared background. That cleared background removes any highlight left on
        // a recycled row.
        TextView row = (TextView) super.getView(position, convertView, parent);
        SourceEntry entry = getItem(position);
        if (!entry.isSection) {
            // Replaces the parent's name-and-url text with the name alone.
            row.setText(entry.name);
            if (position == selectedPosition) {
                row.setBackgroundResource(R.color.left_menu_checked);
            }
        }
        return row;
    }
}
