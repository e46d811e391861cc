/*
 * Lets the user type a website address and either open it in the in-app browser or, when it
 * matches a supported source, add it as a manga source and select it. On creation it restores the
 * selected, added and supported source lists from shared preferences into the static
 * ApplicationParams fields. LoadSources then fetches the supported list from the server behind a
 * blocking dialog. That list becomes listSourcesData and is turned into mapWebsiteWithIndex. The
 * text watcher looks typed text up in that map, enables the add button and records the matching
 * index, which the add click then uses to pick the entry and write the selection and added list
 * back as JSON.
 */
package zalrarix.reader.mangameow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.entry.SourceResponse;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.Def;
import zalrarix.reader.mangameow.util.DefUrl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BrowseWebActivity extends BaseActivity {
	private static final String TAG = BrowseWebActivity.class.getName();

	private EditText inputWebsite;
	private Toolbar toolbar;
	private ActionBar mActionBar;
	private TextView btnOpenWebBrowser;
	private Button btnListSupportedWebsites;
	private TextView btnAddWebsite;
	private LoadSources loadSourcesTask;
	/**
	 * Maps a website string to its position in listSourcesData. It is rebuilt from the fetched
	 * list in onPostExecute and is empty until then, so before loading finishes no typed text
	 * enables the add button.
	 */
	private Map<String, Integer> mapWebsiteWithIndex;
	/**
	 * Refreshed from ApplicationParams.isCatalogCallBrowseWeb on each resume; when true, back and
	 * home return to CatalogActivity instead of the default behaviour.
	 */
	private boolean isCatalogCall = false;

	public static final String EXTRA_INTENT_KEY_CATALOG_CALL = "isCatalogCall";
	
	// entry
	private List<SourceEntry> listSourcesData = new ArrayList<SourceEntry>();
	/**
	 * Index into listSourcesData chosen by the text watcher; it stays -1 until typed text first
	 * matches a key in mapWebsiteWithIndex, and the add listener is attached only after such a
	 * match.
	 */
	private int selectedSourceIndex = -1;

	// Shared Preferences
	private SharedPreferences sharedPreferences;
	
	// Gson
	private Gson gson = new Gson();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_web);

		sharedPreferences = getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
		mapWebsiteWithIndex = new HashMap<String, Integer>();

		// Views must be found before setUpActionBar, which passes toolbar to setSupportActionBar.
		findAllViews();
		setUpActionBar();

		// The cached lists are restored before the fetch starts so that doInBackground can fall
		// back to ApplicationParams.supportedSources when every attempt fails.
		loadSelectedSource();
		loadListAddedSource();
		loadListSupportedSources();

		if (CommonUtils.isConnectingToInternet(this)) {
			loadSourcesTask = new LoadSources();
			loadSourcesTask.execute();
		} else {
			showInternetWarningDialog();
		}
	}

	/**
	 * Reads the stored JSON only when nothing is held in memory yet, so a value already in
	 * ApplicationParams takes precedence over preferences; if neither exists the selection stays
	 * null.
	 */
	private void loadSelectedSource() {
		if (ApplicationParams.selectedSource == null) {
			String selectedSourceJson = sharedPreferences.getString("selectedSource", null);
			if (selectedSourceJson != null) {
				ApplicationParams.selectedSource = gson.fromJson(selectedSourceJson, SourceEntry.class);
			}
		}
	}

	/**
	 * Unlike the other two loaders, this one leaves ApplicationParams.sourceData non-null
	 * afterwards, using an empty list when nothing is stored.
	 */
	private void loadListAddedSource() {
		if (ApplicationParams.sourceData == null) {
			String listAddedSource = sharedPreferences.getString("addedSources", null);
			if (listAddedSource != null) {
				ApplicationParams.sourceData = gson.fromJson(listAddedSource, new TypeToken<List<SourceEntry>>(){}.getType());
			} else {
				ApplicationParams.sourceData = new ArrayList<SourceEntry>();
			}
		}
	}

	/**
	 * May leave ApplicationParams.supportedSources null when nothing is stored; doInBackground
	 * then starts from an empty list.
	 */
	private void loadListSupportedSources() {
		if (ApplicationParams.supportedSources == null) {
			String listSupportedSources = sharedPreferences.getString("supportedSources", null);
			if (listSupportedSources != null) {
				ApplicationParams.supportedSources = gson.fromJson(listSupportedSources, new TypeToken<List<SourceEntry>>(){}.getType());
			}
		}
	}

	private void findAllViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		btnAddWebsite = (TextView) findViewById(R.id.button_add_website);
		btnAddWebsite.setBackgroundColor(Color.parseColor("#757575"));

		inputWebsite = (EditText) findViewById(R.id.input_website);
		// Pressing the keyboard action sends the raw text to the in-app browser whether or not it
		// matches a supported site, the same as the open button.
		inputWebsite.setImeActionLabel("GO", EditorInfo.IME_ACTION_DONE);
		inputWebsite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					openWebBrowser(inputWebsite.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		inputWebsite.addTextChangedListener(inputWebsiteTextChangeListener);


		btnOpenWebBrowser = (TextView) findViewById(R.id.button_open_web_browser);
		btnOpenWebBrowser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebBrowser(inputWebsite.getText().toString());
			}
		});

		btnListSupportedWebsites = (Button) findViewById(R.id.button_list_supported_websites);
		btnListSupportedWebsites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent supportedWebsitesIntent = new Intent(BrowseWebActivity.this, SupportedWebsiteActivity.class);
				startActivity(supportedWebsitesIntent);
			}
		});
	}

	private void setUpActionBar() {
		setSupportActionBar(toolbar);
		setTitle(R.string.menu_browse_web);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		addLeftMenu(this, toolbar);
	}

	private void showInternetWarningDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.message_internet_require))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Passes the text as typed, without checking its form, to WebBrowserActivity under its URL
	 * extra key.
	 */
	private void openWebBrowser(String url) {
		if (url != null) {
			Intent webBrowserIntent = new Intent(this, WebBrowserActivity.class);
			webBrowserIntent.putExtra(WebBrowserActivity.INTENT_EXTRA_WEBSITE_URL_KEY, url);
			startActivity(webBrowserIntent);
		}
	}

	private View.OnClickListener addWebsiteClick = new View.OnClickListener() {
		@SuppressWarnings("ConstantConditions")
		@Override
		public void onClick(View v) {
			if (ApplicationParams.sourceData == null) {
				ApplicationParams.sourceData = new ArrayList<SourceEntry>();
			}

			// The index was stored by the text watcher when the current text matched
			// mapWebsiteWithIndex, which was built from the same list getListSourcesData returns,
			// so it points to the entry for that website.
			int selectedSourceIndex = getSelectedSourceIndex();
			SourceEntry selectedSource = getListSourcesData().get(selectedSourceIndex);

			// Sources are compared by url. Only a change of selection is persisted, and
			// needToRefreshCatalog is raised only in that case.
			if (ApplicationParams.selectedSource == null || !ApplicationParams.selectedSource.url.equals(selectedSource.url)) {
				ApplicationParams.selectedSource = selectedSource;
				Log.v(TAG, "new selected Source = " + ApplicationParams.selectedSource.id);
				SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
				sharedPreferencesEditor.putBoolean("needToRefreshCatalog", true);
				String selectedSourceJson = gson.toJson(selectedSource);
				sharedPreferencesEditor.putString("selectedSource", selectedSourceJson);
				sharedPreferencesEditor.commit();
			}

			// Duplicates are detected by url through a map built from the added list. Adding a
			// site whose url is already a key leaves the list and the stored JSON unchanged and
			// only shows the second toast.
			if (!CommonUtils.createMapWebsites(ApplicationParams.sourceData).containsKey(selectedSource.url)) {
				ApplicationParams.sourceData.add(selectedSource);
				String addedSourcesJson = gson.toJson(ApplicationParams.sourceData);
				SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
				sharedPreferencesEditor.putString("addedSources", addedSourcesJson);
				sharedPreferencesEditor.commit();
				Toast.makeText(BrowseWebActivity.this, "added new manga site", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(BrowseWebActivity.this, "not add existed manga site", Toast.LENGTH_LONG).show();
			}

			// start catalog activity
			Intent catalogIntent = new Intent(BrowseWebActivity.this, CatalogActivity.class);
	        // REORDER_TO_FRONT brings an existing CatalogActivity instance to the top of the task
	        // instead of starting a second one; the catalog opens whether or not the site was
	        // added.
	        catalogIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(catalogIntent);
		}
	};

	private void enableAddWebsite() {
		btnAddWebsite.setOnClickListener(addWebsiteClick);
		// Attaching the listener and switching the color happen together, so the button only
		// reacts while its color shows it enabled.
		btnAddWebsite.setBackgroundColor(getResources().getColor(R.color.browse_web_button_add_manga_background));
	}

	private void disableAddWebsite() {
		// Removing the listener makes the button inert while the text matches no supported site.
		btnAddWebsite.setOnClickListener(null);
		btnAddWebsite.setBackgroundColor(Color.parseColor("#757575"));
	}

	private TextWatcher inputWebsiteTextChangeListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text is lower-cased with Locale.US, so locale-specific case rules do not change
			// the key. Typing "Example.com" looks up "example.com"; if that key maps to 2, the
			// button is enabled and index 2 is selected. Any non-matching edit disables the button
			// again but leaves the old index in place.
			Integer index = mapWebsiteWithIndex.get(s.toString().toLowerCase(Locale.US));
			if (index != null) {
				enableAddWebsite();
				setSelectedSourceIndex(index);
			} else {
				disableAddWebsite();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a value changed while this activity was in the background takes
		// effect when it returns.
		isCatalogCall = ApplicationParams.isCatalogCallBrowseWeb;
		Log.v(TAG, "isCatalogCall = " + isCatalogCall);
		if (isCatalogCall) {
			setActionBarMenuIcon(false);

			setSupportActionBar(toolbar);
		} else {
			setActionBarMenuIcon(true);
		}
		// Clearing the field fires the text watcher, which resets the add button state for the new
		// text.
		inputWebsite.setText("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home returns to the catalog only when this screen was called from it; super is still
			// called afterwards in both cases.
			if (isCatalogCall) {
				getBackToCatalogActivity();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (isCatalogCall) {
			getBackToCatalogActivity();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * finish removes this activity, so going back from the catalog does not return here.
	 */
	private void getBackToCatalogActivity() {
		Intent intent = new Intent(this, CatalogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return R.string.menu_browse_web;
	}

	public List<SourceEntry> getListSourcesData() {
		return listSourcesData;
	}

	public void setListSourcesData(List<SourceEntry> listSourcesData) {
		this.listSourcesData = listSourcesData;
	}

	public int getSelectedSourceIndex() {
		return selectedSourceIndex;
	}

	public void setSelectedSourceIndex(int selectedSourceIndex) {
		this.selectedSourceIndex = selectedSourceIndex;
	}

	/**
	 * Fetches the supported source list off the UI thread. The non-cancelable dialog shown in
	 * onPreExecute blocks the screen until onPostExecute dismisses it.
	 */
	private class LoadSources extends AsyncTask<Void, Void, List<SourceEntry>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(BrowseWebActivity.this, R.style.Theme_Dialog);
			dialog.setContentView(R.layout.custom_dialog);
			dialog.setCancelable(false);
			dialog.show();
		}
	
		@Override
		protected List<SourceEntry> doInBackground(Void... params) {
			// Up to three attempts. A success ends the loop at once, each exception uses one
			// attempt, and after three failures the list loaded before, or else an empty one, is
			// returned.
			int retry = 3;
			List<SourceEntry> listSources = ApplicationParams.supportedSources != null
					? ApplicationParams.supportedSources : new ArrayList<SourceEntry>();
			// Cancellation is checked only between attempts, so an attempt already running
			// finishes first. For example, two exceptions take retry from 3 to 1; a third attempt
			// that succeeds sets retry to 0 and returns the fetched list.
			while (retry > 0 && !isCancelled()) {
				boolean doesStopRetrying = true;
				try {
					InputStream inputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(DefUrl.URL_SOURCE_GET);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					try {
						// The whole response body is parsed into SourceResponse, whose source
						// field becomes the result; the reader is closed in finally even when
						// parsing throws.
						SourceResponse response = gson.fromJson(inputStreamReader, SourceResponse.class);
						listSources = response.source;
					} finally {
						inputStreamReader.close();
					}
					
				} catch (Exception e) {
					Log.e(TAG, "Error occurs while getting sources from URL: " + DefUrl.URL_SOURCE_GET, e);
					retry--;
					doesStopRetrying = false;
				}
				if (doesStopRetrying) {
					retry = 0;
				}
			}
			return listSources;
		}

		@Override
		protected void onPostExecute(List<SourceEntry> result) {
			setListSourcesData(result);

			// The result replaces the cached and stored list. After three failures it is the list
			// loaded before, so nothing stored is lost.
			ApplicationParams.supportedSources = result;

			// store supported sources to Shared Preferences
			String jsonSupportedSources = gson.toJson(result);
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.putString("supportedSources", jsonSupportedSources);
			sharedPreferencesEditor.commit();

			// Positions in this map refer to result, which was set as listSourcesData above, so
			// indices picked by the text watcher match getListSourcesData.
			mapWebsiteWithIndex = CommonUtils.createMapWebsites(result);

			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
