/*
 * Inflates its own layout and fills a ListView with entries read from a compiled menu XML
 * resource, then opens an activity when an entry is tapped. The two-argument constructor, which
 * runs when the view is inflated from XML, calls showMenu. The one-argument constructor only
 * inflates, so its caller must call showMenu before the list fills. showMenu parses the menu into
 * menuItems, and onItemClick indexes that same list by position, so rows and clicks stay in step.
 */
package zalrarix.reader.mangameow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.CatalogActivity;
import zalrarix.reader.mangameow.activity.DownloadingActivity;
import zalrarix.reader.mangameow.activity.FavoriteActivity;
import zalrarix.reader.mangameow.activity.LibraryActivity;
import zalrarix.reader.mangameow.activity.PurchaseActivity;
import zalrarix.reader.mangameow.activity.RecentActivity;
import zalrarix.reader.mangameow.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends LinearLayout implements AdapterView.OnItemClickListener {
	private List<SlideMenuItem> menuItems;
	private Context act;
	View view;
	private ListView listMenu;
	/**
	 * Passed as is to the adapter, which keeps the row layout's default typeface while this is
	 * null.
	 */
	private Typeface font = null;



	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = context;
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			// Attaches the layout to this view. If inflation fails, view stays null and showMenu
			// later fails quietly, leaving the menu empty.
			view = inflater.inflate(R.layout.main_menu, this, true);
		} catch (Exception ex) {

		}

		showMenu();
	}

	public MainMenu(Context context) {
		super(context);
		act = context;
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			view = inflater.inflate(R.layout.main_menu, this, true);
		} catch (Exception ex) {

		}

	}

	public void showMenu() {
		int menuResource = R.menu.main;
		// Any failure here, including a null view, is swallowed, so the menu simply shows no
		// entries.
		try {
			parseXml(menuResource);
			listMenu = (ListView) view.findViewById(R.id.listMenu);
			final MainMenuAdapter adapter = new MainMenuAdapter(act, menuItems,
					font);
			listMenu.setAdapter(adapter);
			listMenu.setOnItemClickListener(this);
		} catch (Exception ex) {
		}
	}

	private void parseXml(int menuResource) {
		menuItems = new ArrayList<SlideMenuItem>();
		if (menuResource != 0) {
			XmlResourceParser xpp = null;
			try {

				xpp = act.getResources().getXml(menuResource);
				xpp.next();
				int eventType = xpp.getEventType();
				while (eventType != XmlResourceParser.END_DOCUMENT) {

					if (eventType == XmlResourceParser.START_TAG) {

						String tag = xpp.getName();
						if (tag.equals("item")) {
							// In a compiled XML resource a reference attribute comes back as @
							// followed by its decimal resource id, so the @ is stripped below and
							// the rest is parsed as an integer.
							String textId = xpp
									.getAttributeValue(
											"http://schemas.android.com/apk/res/android",
											"title");
							String iconId = xpp
									.getAttributeValue(
											"http://schemas.android.com/apk/res/android",
											"icon");
							String resId = xpp
									.getAttributeValue(
											"http://schemas.android.com/apk/res/android",
											"id");
							SlideMenuItem item = new SlideMenuItem();
							// A missing id attribute yields null here. The exception ends parsing,
							// and the items read so far are kept.
							item.setId(Integer.valueOf(resId
									.replace("@", "")));
							if (iconId != null)
								item.setIcon(act.getResources().getDrawable(
										Integer.valueOf(iconId.replace("@", ""))));

							item.setLabel(resourceIdToString(textId));

							menuItems.add(item);
						}
					}

					eventType = xpp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (xpp != null) {
					xpp.close();
				}
			}
		}
	}

	/**
	 * A reference title becomes the string resource with that id, and a literal title is returned
	 * unchanged.
	 */
	private String resourceIdToString(String text) {
		if (text.contains("@")) {
			int id;
			String stringId = text.replace("@", "");
			id = Integer.valueOf(stringId);
			text = act.getResources().getString(id);
		}
		return text;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Dispatches on the item's resource id rather than its position, so reordering the menu
		// XML keeps each mapping. Ids with no case do nothing.
		switch (menuItems.get(position).getId()) {

		case R.id.menu_catalog:

			final Intent intentCatalog = new Intent(act,
					CatalogActivity.class);
			// REORDER_TO_FRONT brings a running instance of the activity forward instead of
			// stacking a new one. Here the flag is added, while the later cases set it, which
			// replaces any other flags.
			intentCatalog
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(intentCatalog);

			break;

		case R.id.menu_favorite:

			final Intent intentFavorite = new Intent(act,
					FavoriteActivity.class);
			// Started without flags, so each tap can push a new instance.
			act.startActivity(intentFavorite);

			break;


		case R.id.menu_library:

			final Intent intentLibrary = new Intent(act,
					LibraryActivity.class);
			intentLibrary.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(intentLibrary);

			break;

		case R.id.menu_recent:

			final Intent intentRecent = new Intent(act,
					RecentActivity.class);
			intentRecent
					.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			act.startActivity(intentRecent);

			break;

		case R.id.menu_downloading:

			final Intent intent = new Intent(act,
					DownloadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(intent);

			break;

		case R.id.menu_setting:

			final Intent intentSetting = new Intent(act, SettingActivity.class);
			intentSetting.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(intentSetting);

			break;

		case R.id.menu_purchase:

			final Intent intentPurchase = new Intent(act,
					PurchaseActivity.class);
			intentPurchase.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			act.startActivity(intentPurchase);

			break;



		default:
			break;
		}
	}

}
