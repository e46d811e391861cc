/*
 * Builds one row per menu item, with its label, icon and optional typeface, and hides the final
 * row once the stored purchase flag is true.
 */
package zalrarix.reader.mangameow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.util.Def;

import java.util.List;

public class MainMenuAdapter extends ArrayAdapter<SlideMenuItem> {
	List<SlideMenuItem> menuItems;
	Context act;
	Typeface itemFont;

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and MainMenu dispatches on the item's own id instead.
		return 0;
	}

	@Override
	public SlideMenuItem getItem(int position) {
		return menuItems.get(position);
	}

	public MainMenuAdapter(Context context, List<SlideMenuItem> items,
			Typeface font) {
		super(context, R.id.menu_label, items);
		act = context;
		menuItems = items;
		itemFont = font;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, or this cast throws.
		LayoutInflater inflater = ((Activity) act).getLayoutInflater();
		// A fresh row is inflated on each call, and convertView is not reused.
		View row = inflater.inflate(R.layout.slidemenu_listitem, null);

		TextView label = (TextView) row.findViewById(R.id.menu_label);
		if (itemFont != null) {
			label.setTypeface(itemFont);
		}
		ImageView icon = (ImageView) row.findViewById(R.id.menu_icon);

		row.setTag("MenuItem" + position);
		String s = menuItems.get(position).getLabel();
		label.setText(s);
		icon.setImageDrawable(menuItems.get(position).getIcon());
		final SharedPreferences prefsget = act.getSharedPreferences(
				Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
		// Read on every bind, so a change to the flag shows the next time rows are rebuilt.
		boolean isPurchased = prefsget.getBoolean("HAS_USER_PAID", false);
		if (isPurchased) {
			// Paid users don't see the last menu entry
			int lastItem = menuItems.size() - 1;
			if (position == lastItem) {
				row.setVisibility(View.GONE);
			}
		}

		return (row);

	}

}
