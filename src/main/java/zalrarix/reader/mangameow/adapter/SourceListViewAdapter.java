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
import zalrarix.reader.mangameow.util.ApplicationParams;

import java.util.List;

/**
 * Sources grouped under language headers. Header rows (isSection) are bold, shaded and cannot be
 * tapped; source rows show the source name. One source row is marked as the selected source: at
 * first the one of ApplicationParams.selectedSource, later the one given to selectRow.
 */
public class SourceListViewAdapter extends ArrayAdapter<SourceEntry> {
    private static final int ROW_LAYOUT = android.R.layout.simple_list_item_1;
    private final LayoutInflater inflater;
    private final List<SourceEntry> entries;
    private int selectedPosition;

    public SourceListViewAdapter(Context context, List<SourceEntry> entries) {
        super(context, ROW_LAYOUT, entries);
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
        this.selectedPosition = findSelectedSource();
    }

    /**
     * Marks the row at position as the selected one.
     */
    public void selectRow(int position) {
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
            if (!entry.isSection && entry.id == ApplicationParams.selectedSource.id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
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
            row = (TextView) inflater.inflate(ROW_LAYOUT, parent, false);
        }
        SourceEntry entry = getItem(position);
        row.setText(entry.name);
        if (entry.isSection) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setBackgroundResource(R.color.section_header);
        } else {
            row.setTypeface(Typeface.DEFAULT);
            if (position == selectedPosition) {
                row.setBackgroundResource(R.color.left_menu_checked);
            } else {
                row.setBackgroundResource(0);
            }
        }
        return row;
    }
}
