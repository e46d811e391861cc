/*
 * Shows the ranked catalog of the selected source in an indexed list that can be refreshed by
 * swiping, filtered by the status and genres kept in ApplicationParams. On view creation
 * LoadDataAsyncTask shows a progress dialog and fills ApplicationParams.categoryTab2Entries from
 * the cache file or the server. initData then builds the adapter from that shared list and hooks
 * the activity's search box. A swipe runs RefreshListData, which downloads the JSON, rewrites the
 * cache file, parses it into the shared list, narrows it by status and hands a genre-filtered list
 * to a new adapter. Tapping a row stores the entry in ApplicationParams.selectedCatalog and opens
 * BookDetailActivity.
 */
package zalrarix.reader.mangameow.fragment.catalog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.BookDetailActivity;
import zalrarix.reader.mangameow.activity.CatalogActivity;
import zalrarix.reader.mangameow.adapter.CatalogListViewAdapter;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.CatalogResponse;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.ui.IndexableListView;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.DefUrl;
import zalrarix.reader.mangameow.util.FileUtil;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CatalogTabRank extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * The padded text getTitle returns as this tab's title.
	 */
	private static final String RANK = "   RANK   ";
	IndexableListView listCatalogRank;
	RefreshListData taskRefreshList;
	CatalogListViewAdapter adapter;
	SwipeRefreshLayout mSwipeRefreshLayout;
	// the watcher initData put on the activity's search box
	TextWatcher searchWatcher;
	/**
	 * Created in onCreateView and used by loadDataFromFileToSetting to parse the cached catalog.
	 */
	private Gson gson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_tab2, container, false);
		this.gson = new Gson();
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListViewListener);

		listCatalogRank = (IndexableListView) view.findViewById(R.id.listCatalogRank);
		listCatalogRank.setFastScrollEnabled(true);
		// Returning false leaves each touch to the list's own scrolling, fast scroll and item
		// clicks.
		listCatalogRank.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		// The list stays hidden with no adapter until initData runs after LoadDataAsyncTask
		// finishes, or after a refresh once a list is loaded.
		listCatalogRank.setAdapter(null);
		listCatalogRank.setVisibility(View.GONE);

		// This runs on each view creation, but doLoadData loads nothing when a list is already in
		// memory, so a recreated view only rebuilds its adapter.
		LoadDataAsyncTask asyncTask = new LoadDataAsyncTask();
		asyncTask.execute();
		
		return view;
	}

	@SuppressLint("NewApi")
	private SwipeRefreshLayout.OnRefreshListener onRefreshListViewListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Without a connection the spinner is stopped at once, so it does not keep spinning
			// with no task running.
			if (isConnectingToInternet()) {
	            taskRefreshList = new RefreshListData();
	            // From Honeycomb on, execute queues tasks one after another, so the thread pool
	            // lets the refresh run beside other AsyncTasks.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	taskRefreshList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            } else {
	            	taskRefreshList.execute();
	            }
	        } else {
	            Toast.makeText(getActivity(), "No internet connection!", Toast.LENGTH_LONG).show();                    
	            mSwipeRefreshLayout.setRefreshing(false);
	        }
		}
	};
	
	private class RefreshListData extends AsyncTask<Void, Void, List<CatalogEntry>> {

		@Override
		protected List<CatalogEntry> doInBackground(Void... params) {
			// For source id 5 this fetches URL_CATALOG_GET_RANK + "5ar.json" and caches it under
			// FILE_CACHE_CATALOG_GET_RANK + "5".
			int currentSourceId = ApplicationParams.selectedSource.id;
			String catalogRankURL = DefUrl.URL_CATALOG_GET_RANK + currentSourceId + "ar.json";
			String catalogRankFileName = DefUrl.FILE_CACHE_CATALOG_GET_RANK + currentSourceId;
			// Only a null stream counts as a failed attempt. After three null streams the result
			// is null, and onPostExecute keeps the current adapter.
			int retry = 3;
			while (retry > 0) {
				InputStream catalogRankStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(catalogRankURL);
				if (catalogRankStream != null) {
					// The download is written to the cache file first and then parsed back from
					// it, so the cache and the shared list hold the same data. If the parse fails,
					// the shared list keeps its earlier value.
					writeFileToSDCard(catalogRankFileName, catalogRankStream);
					loadDataFromFileToSetting(catalogRankFileName);
					// The status filter overwrites the shared list. The genre filter after it
					// returns a separate list and leaves the shared one as it is.
					filterListDataSettingFollowStatus();
					return getListDataSettingFollowGenres();
				}
				retry--;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<CatalogEntry> result) {
			super.onPostExecute(result);
			// A tab whose screen has closed has no activity to show the list in.
			if (result != null && getActivity() != null) {
				adapter = new CatalogListViewAdapter(getActivity(), result, 0);
				adapter.isShowNumber = false;
				listCatalogRank.setAdapter(adapter);
				// A list still hidden because the first load failed is shown as initData shows it.
				if (listCatalogRank.getVisibility() != View.VISIBLE) {
					initData();
				}
			}
			// The spinner is stopped on success, on failure and when the screen is gone.
			mSwipeRefreshLayout.setRefreshing(false);
		}

		private void writeFileToSDCard(String fileName, InputStream in) {
			FileOutputStream fOut = null;
			try {
				File cacheDirectory = null;
				// External storage is used when it is mounted; otherwise the app's internal cache
				// directory is used.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					cacheDirectory = Util.getDataCacheDir();
				} else {
					cacheDirectory = getActivity().getCacheDir();
				}
				if (!cacheDirectory.exists()) {
					cacheDirectory.mkdirs();
				}
				File myFile = new File(cacheDirectory, fileName);
				// The old file is removed first, so a copy that fails partway leaves no stale
				// catalog under this name.
				if (myFile.exists()) {
					myFile.delete();
				}
				myFile.createNewFile();
				fOut = new FileOutputStream(myFile, false);
				byte[] buffer = new byte[8192];
				int len = 0;
				// The copy goes in 8 KB chunks and stops when read returns 0 or -1.
				while (true) {
					len = in.read(buffer);
					if (len > 0) {
						fOut.write(buffer, 0, len);
					} else
						break;
				}
				fOut.flush();
			} catch (Exception e) {
				Log.e(CatalogTabAll.class.getName(), "Exception occurs during writting file '" + fileName + "': " + e.getMessage());
			} finally {
				// Both streams are closed whether the copy ends or fails.
				try {
					if (fOut != null) {
						fOut.close();
					}
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		private void loadDataFromFileToSetting(String fileName) {
			InputStream inputStream = null;
			try {
				inputStream = FileUtil.readInputStreamFromFile(getActivity(), fileName);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				JsonReader jsonReader = new JsonReader(inputStreamReader);
				// Lenient mode lets Gson accept JSON that strict parsing would reject.
				jsonReader.setLenient(true);
				CatalogResponse catalogResponse = gson.fromJson(jsonReader, CatalogResponse.class);
				// The parsed results replace the shared list that the status filter, the genre
				// filter and initData all read.
				ApplicationParams.categoryTab2Entries = catalogResponse.results;
			} catch (Exception e) {
				Log.e(CatalogTabNew.class.getName(), "Exception occurs durring loading data from cache file '" + fileName + " - Message: " + e);
			} finally {
				// The file is closed whether the parse ends or fails.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
				}
			}
		}
		
		private void filterListDataSettingFollowStatus() {
			List<CatalogEntry> catalogEntries = new ArrayList<CatalogEntry>();
			// A status of 0 keeps every entry, and a list that is not loaded stays null. Any other
			// value keeps only entries whose o equals it and overwrites the shared list.
			if (ApplicationParams.selectedCatalogStatus == 0 || ApplicationParams.categoryTab2Entries == null) {
				return;
			} else {
				for (int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++) {
					if (ApplicationParams.categoryTab2Entries.get(i).o == ApplicationParams.selectedCatalogStatus) {
						catalogEntries.add(ApplicationParams.categoryTab2Entries.get(i));
					}
				}
				ApplicationParams.categoryTab2Entries = catalogEntries;
			}
		}
		
		private List<CatalogEntry> getListDataSettingFollowGenres() {
			List<CatalogEntry> catalogEntries = ApplicationParams.categoryTab2Entries;
			if (ApplicationParams.categoryTab2Entries != null) {
				// With no genre selected, the shared list itself is returned, not a copy.
				if (ApplicationParams.genresFilter.size() > 0) {
					catalogEntries = new ArrayList<CatalogEntry>();
					// Entries keep their shared-list order. The contains check adds an entry once
					// even when several selected genres match. For an entry with genre ids 2 and 7
					// and filters 7 then 2, it is added on filter 7, and filter 2 finds it already
					// present.
					for (int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++) {
						for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
							if (ApplicationParams.categoryTab2Entries.get(i).g != null) {
								for (int h = 0; h < ApplicationParams.categoryTab2Entries.get(i).g.size(); h++) {
									if (ApplicationParams.categoryTab2Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id) {
										if (!catalogEntries.contains(ApplicationParams.categoryTab2Entries.get(i))) {
											catalogEntries.add(ApplicationParams.categoryTab2Entries.get(i));
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			return catalogEntries;
		}
	}
	
	public void initData() {
		try {
			if (ApplicationParams.categoryTab2Entries != null) {
				// The click listener is set only once a list exists, so taps on an empty list open
				// nothing.
				listCatalogRank.setOnItemClickListener(this);
				// This is the same genre filter as getListDataSettingFollowGenres, applied to the
				// shared list as it stands.
				if (ApplicationParams.genresFilter.size() > 0) {
					List<CatalogEntry> catalogEntries = new ArrayList<CatalogEntry>();
					for (int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++) {
						for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
							if (ApplicationParams.categoryTab2Entries.get(i).g != null) {
								for (int h = 0; h < ApplicationParams.categoryTab2Entries.get(i).g.size(); h++) {
									if (ApplicationParams.categoryTab2Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id) {
										if (!catalogEntries.contains(ApplicationParams.categoryTab2Entries.get(i))) {
											catalogEntries.add(ApplicationParams.categoryTab2Entries.get(i));
											break;
										}
									}
								}
							}
						}	
					}
					adapter = new CatalogListViewAdapter(getActivity(), catalogEntries, 1);
				} else {
					adapter = new CatalogListViewAdapter(getActivity(), ApplicationParams.categoryTab2Entries, 1);
				}
				adapter.isShowNumber = false;
				listCatalogRank.setAdapter(adapter);
				listCatalogRank.setVisibility(View.VISIBLE);
				((CatalogActivity) getActivity()).inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// Each keystroke cancels any filter still running before afterTextChanged
						// starts a new one.
						if (adapter != null)
							adapter.setCancelFilter(true);
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}
					
					@Override
					public void afterTextChanged(Editable s) {
						adapter.setCancelFilter(true);
						try {
							// The search text is lowercased before it is passed to adapter.filter.
							String search = ((CatalogActivity) getActivity()).inputSearch
									.getText().toString().toLowerCase();
							// Cancelling and then re-enabling right before filter lets only the
							// newest query run.
							adapter.setCancelFilter(false);
							adapter.filter(search);
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (Exception e) {
			Log.w("Error Source fillter", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is looked up in the adapter's list, which may be genre-filtered and so differ in
		// index from the shared list.
		List<CatalogEntry> catalogEntries = adapter.getCatalogEntries();
		if (catalogEntries != null) {
			CatalogEntry selectedCatalog = catalogEntries.get(position);
			ApplicationParams.selectedCatalog = selectedCatalog;

			Intent intent = new Intent(getActivity(),
					BookDetailActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The search box is the activity's: this view's watcher is taken off it, and initData adds
		// a new one when the view is created again.
		if (searchWatcher != null) {
			((CatalogActivity) getActivity()).inputSearch.removeTextChangedListener(searchWatcher);
			searchWatcher = null;
		}
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return RANK;
	}
	
	private class LoadDataAsyncTask extends
	AsyncTask<Void, Void, Void> {
		/**
		 * Shown from onPreExecute until onPostExecute.
		 */
		Dialog mProgressDialog;
		TextView tvPercent;
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				// Dismissing before initData shows the list without the dialog covering it.
				mProgressDialog.dismiss();
				doShowData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void doShowData() {
			try {
				initData();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(getActivity(),
					R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog
					.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			// No progress is reported, so the percentage field stays hidden.
			tvPercent.setVisibility(View.INVISIBLE);

			// Backing out closes the dialog but does not stop the load.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}

		private void doLoadData() {
			// With no list in memory, the list is read from the source's cache file, or else loaded
			// from the server as a refresh does.
			if (ApplicationParams.categoryTab2Entries == null && ApplicationParams.selectedSource != null) {
				RefreshListData loader = new RefreshListData();
				loader.loadDataFromFileToSetting(DefUrl.FILE_CACHE_CATALOG_GET_RANK + ApplicationParams.selectedSource.id);
				if (ApplicationParams.categoryTab2Entries == null) {
					// A direct call runs the download on this task's background thread instead of
					// starting another task. Its returned list is dropped, because initData
					// filters the shared list by genre again.
					loader.doInBackground();
				} else {
					// A list read from the cache is narrowed by status, just as a fresh download
					// is.
					loader.filterListDataSettingFollowStatus();
				}
			}
		}
	}
}
