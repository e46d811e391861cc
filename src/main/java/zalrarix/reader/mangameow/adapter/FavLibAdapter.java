/*
 * Shows manga as library rows with cover, title, author and chapter count, and in edit mode with
 * checkboxes for picking rows. Rows come from catalogEntries, which starts as the full list and is
 * replaced by the name filter with matches taken from allEntries. The selection lives in
 * selectedId as manga ids, so it does not depend on positions and survives filtering. Checkbox
 * taps, selectItem and selectAllClicked all edit selectedId, and getView rebinds every row from
 * these fields, so each change needs notifyDataSetChanged to show.
 */
package zalrarix.reader.mangameow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.data.lazyloading.ImageLoader;
import zalrarix.reader.mangameow.entry.IdEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.List;

/**
 * Library row adapter. In edit mode each row shows a checkbox, and its state is mirrored into
 * selectedId as IdEntry objects.
 * The library and favorites screens use it; getFilter narrows the rows shown to the manga whose
 * name holds a text.
 */
public class FavLibAdapter extends ArrayAdapter<MangaDetailEntry> {

	private final Activity context;
	// The rows shown; the filter replaces it with the matches among allEntries.
	private List<MangaDetailEntry> catalogEntries;
	/**
	 * The unfiltered list. The filter searches it and getAllSelectedItems reads it, so both ignore
	 * what the filter currently hides.
	 */
	private List<MangaDetailEntry> allEntries;
	private Filter nameFilter;
	public ImageLoader imageLoader;
	public boolean isEdit = false;
	/**
	 * Public and mutable, so callers can read or change the selection directly. An id can appear
	 * more than once, since the checkbox listener appends without checking.
	 */
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();
	private OnItemClickSelected itemClickSelected;

	static class ViewHolder {
		public ImageView img_thumb;
		public TextView tv_titile;
		public TextView tv_author;
		public TextView tv_published;
		public TextView tv_total_chapter;
		public CheckBox chkSelected;

	}

	/**
	 * Counts and items come from catalogEntries rather than from the list given to the
	 * ArrayAdapter superclass, so the filtered list decides which rows exist.
	 */
	@Override
	public int getCount() {
		return catalogEntries.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public MangaDetailEntry getItem(int position) {
		return catalogEntries.get(position);
	}

	public FavLibAdapter(Activity context,
			List<MangaDetailEntry> catalogEntries) {
		super(context, R.layout.catalog_item, catalogEntries);
		this.context = context;
		this.catalogEntries = catalogEntries;
		this.allEntries = catalogEntries;
		// One loader per adapter; every row's cover goes through it.
		imageLoader = new ImageLoader(context.getApplicationContext(), true);

	}

	/**
	 * Rows are recycled through the ViewHolder stored in the view tag, so every field must be
	 * rebound here, including the checkbox visibility and listener.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		final ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.book_downloading_item, null);
			holder = new ViewHolder();
			holder.tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
			holder.tv_author = (TextView) rowView.findViewById(R.id.tv_author);
			holder.tv_published = (TextView) rowView
					.findViewById(R.id.tv_published);
			holder.tv_total_chapter = (TextView) rowView
					.findViewById(R.id.tv_total_chapter);
			holder.img_thumb = (ImageView) rowView
					.findViewById(R.id.img_thumb);
			holder.chkSelected = (CheckBox) rowView
					.findViewById(R.id.chkSelected);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// With no author the author line is left empty; any exception in this block skips the rest
		// of the binding, and the row is still returned.
		try {
			String name = catalogEntries.get(position).name;
			name = name.toUpperCase();

			holder.tv_titile.setText(name);
			// Titles longer than 60 characters are cut to 60 plus "...". For example, a
			// 75-character name shows as 63 characters.
			if (name.length() > 60) {
				holder.tv_titile.setText(name.subSequence(0, 60) + "...");
			}
			holder.tv_author.setText(catalogEntries.get(position).author.isEmpty() ? ""
					: catalogEntries.get(position).author.get(0).name);

			holder.tv_total_chapter.setText(Integer
					.toString(catalogEntries.get(position).num_chapter));

			imageLoader.DisplayImage(catalogEntries.get(position).cover, holder.img_thumb);
			// Outside edit mode the selection is emptied on every bind, so leaving edit mode drops
			// every selected id at the next redraw.
			if (!isEdit) {
				holder.chkSelected.setVisibility(View.GONE);
				holder.chkSelected.setChecked(isEdit);
				selectedId.clear();
			} else {
				holder.chkSelected.setVisibility(View.VISIBLE);
				// The old listener is removed first, so showing the selection does not report a
				// change.
				holder.chkSelected.setOnCheckedChangeListener(null);
				holder.chkSelected.setChecked(isSelected(catalogEntries.get(position).id));
			}
			// The listener is replaced on each bind so it captures this row's position; otherwise
			// a recycled view would report the id of the row it showed before.
			holder.chkSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							IdEntry idEntry = new IdEntry();
							idEntry.setId(catalogEntries.get(position).id);
							// Unchecking removes only the first matching id. Checking appends
							// without looking for duplicates.
							if (!isChecked) {
								for (int i = 0; i < selectedId.size(); i++) {
									if (selectedId.get(i).getId() == idEntry.getId()) {
										selectedId.remove(i);
										break;
									}
								}
							} else {
								selectedId.add(idEntry);
							}
							// Only checkbox changes reach this callback; selectItem and
							// selectAllClicked do not call it.
							if (itemClickSelected != null) {
								itemClickSelected.onItemClickSelected();
							}
						}
					});

		} catch (Exception ex) {

		}

		return rowView;
	}

	public void setOnItemClickSelected(OnItemClickSelected itemClickSelected) {
		this.itemClickSelected = itemClickSelected;
	}

	/**
	 * Shows a checkbox on each row from now on.
	 */
	public void enableEditMode() {
		isEdit = true;
		notifyDataSetChanged();
	}

	/**
	 * Selects the row at position, or unselects it when it was selected.
	 */
	public void selectItem(int position) {
		// The selection is keyed by manga id, so toggling position 2 selects that manga wherever
		// it appears after filtering.
		int id = catalogEntries.get(position).id;
		if (isSelected(id)) {
			removeSelectedId(id);
		} else {
			IdEntry idEntry = new IdEntry();
			idEntry.setId(id);
			selectedId.add(idEntry);
		}
		notifyDataSetChanged();
	}

	/**
	 * Selects every row shown, or none when every one was already selected.
	 */
	public void selectAllClicked() {
		boolean allSelected = true;
		for (int i = 0; i < catalogEntries.size(); i++) {
			if (!isSelected(catalogEntries.get(i).id)) {
				allSelected = false;
				break;
			}
		}
		// Clearing first also drops the ids of rows the filter hides. With 4 rows shown and 3
		// selected, the result is exactly the 4 shown ids; with all 4 selected, it is empty. An
		// empty list counts as all selected and leaves the selection empty.
		selectedId.clear();
		if (!allSelected) {
			for (int i = 0; i < catalogEntries.size(); i++) {
				IdEntry idEntry = new IdEntry();
				idEntry.setId(catalogEntries.get(i).id);
				selectedId.add(idEntry);
			}
		}
		notifyDataSetChanged();
	}

	public int getNumItemsChecked() {
		// Counts the entries of selectedId, so an id added twice counts twice and ids hidden by
		// the filter still count.
		return selectedId.size();
	}

	/**
	 * The selected manga, in list order.
	 */
	public List<MangaDetailEntry> getAllSelectedItems() {
		List<MangaDetailEntry> items = new ArrayList<MangaDetailEntry>();
		// Walks allEntries, so selected manga hidden by the current filter are returned too, in
		// the order of the full list.
		for (int i = 0; i < allEntries.size(); i++) {
			if (isSelected(allEntries.get(i).id)) {
				items.add(allEntries.get(i));
			}
		}
		return items;
	}

	/**
	 * Shows newData instead of the rows before, with nothing selected.
	 */
	public void setNewData(List<MangaDetailEntry> newData) {
		// Both lists now point at newData, so a filter applied earlier no longer narrows the rows
		// until the filter runs again.
		catalogEntries = newData;
		allEntries = newData;
		selectedId.clear();
		notifyDataSetChanged();
	}

	/**
	 * Filters by name, ignoring case: the rows shown become the manga whose name contains the
	 * text, or all of them for an empty text.
	 */
	@Override
	public Filter getFilter() {
		// One filter for the adapter, so its requests run one after the other.
		if (nameFilter == null) {
			nameFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// The text is lowercased with the default locale. A null constraint becomes
					// empty, and every string contains the empty string, so then every named manga
					// matches.
					String text = constraint == null ? "" : constraint.toString().toLowerCase();
					// performFiltering runs off the UI thread, so allEntries is read once into a
					// local and one run works on one list even if setNewData replaces it
					// meanwhile.
					List<MangaDetailEntry> entries = allEntries;
					List<MangaDetailEntry> matches = new ArrayList<MangaDetailEntry>();
					for (int i = 0; i < entries.size(); i++) {
						String name = entries.get(i).name;
						// A null name never matches, so such a manga is left out even for empty
						// text.
						if (name != null && name.toLowerCase().contains(text)) {
							matches.add(entries.get(i));
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread and replaces the rows shown with the matches; the
					// selection is left as it is.
					catalogEntries = (List<MangaDetailEntry>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return nameFilter;
	}

	/**
	 * Linear scan comparing int ids; the cost grows with the number of selected entries.
	 */
	private boolean isSelected(int id) {
		for (int i = 0; i < selectedId.size(); i++) {
			if (selectedId.get(i).getId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first matching entry, so an id that was added twice stays selected once.
	 */
	private void removeSelectedId(int id) {
		for (int i = 0; i < selectedId.size(); i++) {
			if (selectedId.get(i).getId() == id) {
				selectedId.remove(i);
				break;
			}
		}
	}

}
