package zalrarix.reader.mangameow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.data.lazyloading.ImageLoader;
import zalrarix.reader.mangameow.entry.CatalogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog rows: cover, name (numbered while isShowNumber is true), authors and chapter count.
 * filter narrows the rows to the entries whose name holds a text; getCatalogEntries is the list
 * now shown, so a row position indexes it.
 */
public class CatalogListViewAdapter extends BaseAdapter {
    /**
     * When true each name is prefixed with its row number, e.g. "3. ".
     */
    public boolean isShowNumber = true;

    private final Activity context;
    private final List<CatalogEntry> allEntries;
    private List<CatalogEntry> catalogEntries;
    private final ImageLoader imageLoader;
    private volatile boolean cancelFilter = false;

    static class ViewHolder {
        ImageView img_thumb;
        TextView tv_titile;
        TextView tv_author;
        TextView tv_total_chapter;
    }

    /**
     * @param catalogEntries the rows; the adapter shows this list itself until filter narrows it
     * @param type           the kind of list the caller shows; rows look the same for every kind
     */
    public CatalogListViewAdapter(Activity context, List<CatalogEntry> catalogEntries, int type) {
        this.context = context;
        this.allEntries = catalogEntries;
        this.catalogEntries = catalogEntries;
        this.imageLoader = new ImageLoader(context.getApplicationContext(), true);
    }

    /**
     * The list now shown: all entries, or those the last filter kept.
     */
    public List<CatalogEntry> getCatalogEntries() {
        return catalogEntries;
    }

    /**
     * Set to true to stop a filter under way; it then leaves the shown list as it was.
     */
    public void setCancelFilter(boolean cancelFilter) {
        this.cancelFilter = cancelFilter;
    }

    /**
     * Shows the entries whose lower-cased name contains text (expected in lower case), or all of
     * them when text is empty.
     */
    public void filter(String text) {
        List<CatalogEntry> result;
        if (text.length() == 0) {
            result = allEntries;
        } else {
            result = new ArrayList<CatalogEntry>();
            for (CatalogEntry entry : allEntries) {
                if (cancelFilter) {
                    return;
                }
                if (entry.n != null && entry.n.toLowerCase().contains(text)) {
                    result.add(entry);
                }
            }
        }
        catalogEntries = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return catalogEntries.size();
    }

    @Override
    public CatalogEntry getItem(int position) {
        return catalogEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = context.getLayoutInflater().inflate(R.layout.catalog_item, parent, false);
            holder = new ViewHolder();
            holder.img_thumb = (ImageView) row.findViewById(R.id.img_thumb);
            holder.tv_titile = (TextView) row.findViewById(R.id.tv_titile);
            holder.tv_author = (TextView) row.findViewById(R.id.tv_author);
            holder.tv_total_chapter = (TextView) row.findViewById(R.id.tv_total_chapter);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        CatalogEntry entry = catalogEntries.get(position);
        String name = entry.n == null ? "" : entry.n;
        if (isShowNumber) {
            name = (position + 1) + ". " + name;
        }
        holder.tv_titile.setText(name);

        StringBuilder authors = new StringBuilder();
        if (entry.a != null) {
            for (int i = 0; i < entry.a.size(); i++) {
                if (i > 0) {
                    authors.append(", ");
                }
                authors.append(entry.a.get(i).name);
            }
        }
        holder.tv_author.setText(authors.toString());
        holder.tv_total_chapter.setText(Integer.toString(entry.t));
        imageLoader.DisplayImage(entry.c, holder.img_thumb);
        return row;
    }
}
