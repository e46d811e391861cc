/*
 * Backs a list of one book's chapters, with an edit mode in which rows can be ticked. The
 * selection is a boolean array indexed by row position and sized once from the chapter list, so
 * the list and the array line up only while the list keeps its size. Every method that changes the
 * mode or the selection calls notifyDataSetChanged, and getView then redraws each checkbox from
 * that array.
 */
package zalrarix.reader.mangameow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.entry.ChapterEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter rows of a book, each showing the chapter name. In edit mode each row also shows a
 * checkbox that is ticked while the row is selected; selectItem toggles a row.
 */
public class ChapterListViewAdapter extends BaseAdapter {
    private final Activity context;
    private final List<ChapterEntry> chapters;
    /**
     * One flag per row, at the row's position; all false at first.
     */
    private final boolean[] selected;
    private boolean isEdit = false;

    static class ViewHolder {
        TextView tv_titile;
        CheckBox chkSelected;
    }

    public ChapterListViewAdapter(Activity context, List<ChapterEntry> chapters) {
        this.context = context;
        this.chapters = chapters;
        this.selected = new boolean[chapters.size()];
    }

    /**
     * The selection is not cleared here, so rows ticked earlier stay ticked when edit mode starts.
     */
    public void enableEdit() {
        isEdit = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and drops the selection.
     */
    public void disableEdit() {
        isEdit = false;
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEdit;
    }

    /**
     * Selects the row at position, or unselects it when it was selected.
     */
    public void selectItem(int position) {
        selected[position] = !selected[position];
        notifyDataSetChanged();
    }

    /**
     * Selects every row, or none when every row was already selected.
     */
    public void selectAllCheckBoxes() {
        // Compares the count rather than each flag. With 5 rows and 3 ticked, 3 < 5, so all become
        // ticked; with 5 of 5 ticked, all are cleared. An empty list gives 0 < 0, and nothing
        // changes.
        boolean select = getNumItemsChecked() < selected.length;
        for (int i = 0; i < selected.length; i++) {
            selected[i] = select;
        }
        notifyDataSetChanged();
    }

    public int getNumItemsChecked() {
        int count = 0;
        for (boolean isSelected : selected) {
            if (isSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * The selected chapters, in list order.
     */
    public List<ChapterEntry> getSelectedChapter() {
        // Walks the flags by index, so the result follows the chapter list's order and is empty
        // when nothing is ticked.
        List<ChapterEntry> result = new ArrayList<ChapterEntry>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                result.add(chapters.get(i));
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public ChapterEntry getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so the view lookups run once per
        // inflated row.
        if (row == null) {
            row = context.getLayoutInflater().inflate(R.layout.chapter_item, parent, false);
            holder = new ViewHolder();
            holder.tv_titile = (TextView) row.findViewById(R.id.tv_titile);
            holder.chkSelected = (CheckBox) row.findViewById(R.id.chkSelected);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.tv_titile.setText(chapters.get(position).name);
        // Visibility and checked state are set on every bind because a recycled row keeps whatever
        // its previous position left; the checked state is set even while the box is hidden.
        holder.chkSelected.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        holder.chkSelected.setChecked(selected[position]);
        return row;
    }
}
