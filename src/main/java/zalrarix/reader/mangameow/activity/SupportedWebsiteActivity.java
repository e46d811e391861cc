/*
 * Shows the sources from ApplicationParams.supportedSources grouped under one header per language,
 * and offers to copy a source's URL to the clipboard when its row is tapped. onCreate finds the
 * views and sets up the toolbar, then builds the list only when that shared list is non-null.
 * setUpListViewSources flattens the languages and sources into one list of header entries
 * (isSection true) and source entries, and gives it to the adapter. The click listener reads that
 * flag so header rows do nothing. The Up button behaves like Back.
 */
package zalrarix.reader.mangameow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.SupportedWebsitesAdapter;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display the list of supported websites
 *
 */
public class SupportedWebsiteActivity extends BaseActivity {

	/**
	 * Holds the same list object as ApplicationParams.supportedSources; it is assigned only when
	 * that list is non-null.
	 */
	private List<SourceEntry> listSources;
	/**
	 * Holds the flattened header-plus-source list, so list positions passed to the click listener
	 * index into it directly.
	 */
	private SupportedWebsitesAdapter supportedWebsitesAdapter;

    private Toolbar toolbar;
    private ActionBar mActionBar;

	private ListView listViewSources;
	/**
	 * Registered only in setUpListViewSources, after the adapter exists, so getItem always has a
	 * list to read.
	 */
	private AdapterView.OnItemClickListener onSupportedWebsitesClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SourceEntry sourceEntry = supportedWebsitesAdapter.getItem(position);
			// Header rows are built with only a name and the section flag, so they have no URL to
			// copy.
			if(!sourceEntry.isSection) { //not header
				showDialogToCopyURLToClipboard(sourceEntry);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supported_website);

		findAllViews();		
		initActionBar();
		// When the shared list is null, no adapter or click listener is set and the list stays
		// empty.
		if (ApplicationParams.supportedSources != null) {
			listSources = ApplicationParams.supportedSources;
			setUpListViewSources();
		}
	}

	private void findAllViews() {
        toolbar =(Toolbar)findViewById(R.id.toolbar);
		listViewSources = (ListView) findViewById(R.id.list_sources);
	}

    private void initActionBar() {
        toolbar =(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

	private void setUpListViewSources() {
		// Example: sources with languages "en", "vi", "EN" give the lowercased distinct list
		// ["en", "vi"], in first-seen order.
		List<String> listLanguages = new ArrayList<String>();
		for (int i = 0; i < listSources.size(); i++) {
			String dataLanguage = listSources.get(i).language.toLowerCase(Locale.US);
			// Distinct languages are collected first so that each header appears once, even when
			// sources of the same language are not next to each other or differ in the code's case.
			if (!listLanguages.contains(dataLanguage)) {
				listLanguages.add(dataLanguage);
			}
		}

		List<SourceEntry> sourceEntryWithHeader = new ArrayList<SourceEntry>();
		// Headers follow the first-seen order of languages, and each source keeps its original
		// order under its header; the example above yields [header en, source 0, source 2, header
		// vi, source 1].
		for (int i = 0; i < listLanguages.size(); i++) {
			// add header
			SourceEntry entry = new SourceEntry();
			entry.isSection = true;
			// The header uses the full language name, while grouping compares the language codes,
			// ignoring case.
			entry.name = CommonUtils.getFullNameLanguage(listLanguages.get(i));
			sourceEntryWithHeader.add(entry);
			// Every source list is rescanned once per language, so the work grows as languages
			// times sources.
			for (int j = 0; j < listSources.size(); j++) {
				String sourceLanguage = listSources.get(j).language;
				if (listLanguages.get(i).equalsIgnoreCase(sourceLanguage)) {
					sourceEntryWithHeader.add(listSources.get(j));
				}
			}
		}

		supportedWebsitesAdapter = new SupportedWebsitesAdapter(this,
				sourceEntryWithHeader);
		listViewSources.setAdapter(supportedWebsitesAdapter);
		listViewSources.setOnItemClickListener(onSupportedWebsitesClick);
	}

	/**
	 * Builds a Yes/No dialog around the URL; only Yes copies it and shows a toast, while No just
	 * cancels the dialog.
	 */
	private void showDialogToCopyURLToClipboard(final SourceEntry sourceEntry) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(String.format("Copy '%s' to Clipboard?",
						sourceEntry.url))
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {							
								saveURLToClipboard(
										SupportedWebsiteActivity.this,
										sourceEntry.url);
								Toast.makeText(SupportedWebsiteActivity.this,
										"Copied to Clipboard",
										Toast.LENGTH_LONG).show();
							}
						});

		// show it
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void saveURLToClipboard(Context context, String text) {
		// Before Honeycomb only the android.text clipboard service exists and takes plain text;
		// later versions store a plain-text ClipData labelled "Copied Text" as the primary clip.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
			        getSystemService(Context.CLIPBOARD_SERVICE); 
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The Up arrow acts as Back, and the item is still passed on to the superclass
			// afterwards.
			case android.R.id.home:
				super.onBackPressed();
				break;
		
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getCurrentTitleActivity() {
		return NOT_IN_LEFT_MENU;
	}
}
