/*
 * Shows the full catalog of the selected source as a list, filtered by status and genre, with
 * search and pull-to-refresh. The catalog lives in the shared static
 * ApplicationParams.categoryTab1Entries. LoadDataAsyncTask fills it behind a progress dialog, from
 * the source's cache file or the server. RefreshListData downloads it again, rewrites the cache
 * file and parses that file back in. Status filtering replaces the shared list, while genre
 * filtering builds a separate list for the adapter. initData turns the shared list into the
 * adapter, makes the list visible and hooks the activity's search box, and onDestroyView unhooks
 * it.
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

/**
 * @description: All book
 */
public class CatalogTabAll extends BaseFragment  {

	private static final String TAG = CatalogTabAll.class.getName();
	private static final String ALL = "   ALL   ";
	IndexableListView listCatalogAll;
	CatalogListViewAdapter adapter;	
	SwipeRefreshLayout mSwipeRefreshLayout;
	RefreshListData taskRefreshList;
	// the watcher initData put on the activity's search box
	TextWatcher searchWatcher;

	/**
	 * Set in onCreateView before either background task starts; the parsing in RefreshListData
	 * depends on it.
	 */
	private Gson gson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_tab1, container, false);
		gson = new Gson();
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListViewListener);
		listCatalogAll = (IndexableListView) view.findViewById(R.id.listCatalogAll);		
		listCatalogAll.setFastScrollEnabled(true);
		// Returning false leaves every touch to the list's own handling, including fast scroll.
		listCatalogAll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// The list stays hidden and without an adapter until initData fills it after the loading
		// dialog closes, or after a refresh once a list is loaded.
		listCatalogAll.setAdapter(null);
		listCatalogAll.setVisibility(View.GONE);
		// A load starts with each view creation, but doLoadData fetches only when the shared list
		// is null, so a recreated view reuses the list in memory.
		LoadDataAsyncTask asyncTask = new LoadDataAsyncTask();
		asyncTask.execute();
		return view;
	}

	//on item click on catalog list
	AdapterView.OnItemClickListener onCatalogItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// Positions index the adapter's own list, which genre or search filtering may narrow,
			// so the entry picked is the one shown in that row.
			List<CatalogEntry> catalogEntries = adapter.getCatalogEntries(); 
			if (catalogEntries != null) {
				ApplicationParams.selectedCatalog = catalogEntries.get(position);
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);		
				startActivity(intent);
			}
    	}        		
    };
    
	@SuppressLint("NewApi")
	private SwipeRefreshLayout.OnRefreshListener onRefreshListViewListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// With no connection no task runs, so the spinner must be stopped here.
			if (isConnectingToInternet()) {
				taskRefreshList = new RefreshListData();
				// From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets
				// a refresh start even while another task is still running.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	taskRefreshList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            } else {
	            	taskRefreshList.execute();
	            }								
			}else {
				Toast.makeText(getActivity(), "No internet connection!", Toast.LENGTH_LONG).show();
				mSwipeRefreshLayout.setRefreshing(false);
			}
			
		}
	};

	private class RefreshListData extends AsyncTask<Void, Void, List<CatalogEntry>> {

		@Override
		protected List<CatalogEntry> doInBackground(Void... params) {
			// The source id is read once, so the URL and the cache file always belong to the same
			// source. For id 3 the URL ends in "3an.json" and the file name is
			// FILE_CACHE_CATALOG_GET_ALL followed by 3.
			int currentSourceId = ApplicationParams.selectedSource.id;
			// Get data from server
			String catalogAllURL = DefUrl.URL_CATALOG_GET_ALL+currentSourceId+"an.json";
			String catalogAllFileName = DefUrl.FILE_CACHE_CATALOG_GET_ALL+currentSourceId;
			// Only a null stream counts as a failed attempt, and three nulls end the loop with a
			// null result. Once a stream arrives, the loop ends after that one pass whether or not
			// parsing works.
			int retry = 3;
			List<CatalogEntry> listDataSettingFollowGenres=null;
			while (retry > 0) {
				InputStream catalogAllInputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(catalogAllURL);
				if (catalogAllInputStream == null) {
					retry--;
				}else {
					//write data to file
					writeFileToSDCard(catalogAllFileName, catalogAllInputStream);
					// Set data to Application source
					loadDataFromFileToSetting(catalogAllFileName);
					// filter by status
					filterListDataSettingFollowStatus();
					// Filter by genres
					listDataSettingFollowGenres = getListDataSettingFollowGenres();
					break;
				}
			}
			// The adapter gets this genre-filtered list, while categoryTab1Entries keeps only the
			// status filter.
			return listDataSettingFollowGenres;
		}

		@Override
		protected void onPostExecute(List<CatalogEntry> result) {
			super.onPostExecute(result);
			// A null result means every attempt failed or no list could be read, and a tab whose
			// screen has closed has no activity. The list then keeps its current adapter, but the
			// spinner still stops.
			if (result !=null && getActivity() != null) {
				//re-fresh list
				adapter = new CatalogListViewAdapter(getActivity(), result, 0);
				listCatalogAll.setAdapter(adapter);
				// A list still hidden because the first load failed is shown as initData shows it.
				if (listCatalogAll.getVisibility() != View.VISIBLE) {
					initData();
				}
			}
			mSwipeRefreshLayout.setRefreshing(false);
		}

		private void writeFileToSDCard(String pathFile, InputStream inputStream){
			FileOutputStream fOut = null;
			try {
				File baseDir;
				// With external storage mounted the file goes under Util.getDataCacheDir;
				// otherwise it goes into the activity's internal cache directory.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					baseDir = Util.getDataCacheDir();
				} else {
					baseDir = CatalogTabAll.this.getActivity().getCacheDir();
				}
				if (!baseDir.exists()) {
					baseDir.mkdirs();
				}				
				File targetFile = new File(baseDir, pathFile);
				// The old file is deleted and recreated, so a new download replaces the cached
				// catalog rather than appending to it.
				if (targetFile.exists()) {
					targetFile.delete();
				}
				targetFile.createNewFile();
				fOut = new FileOutputStream(targetFile, false);
				byte[] buffer = new byte[8192];
				int len;
				// Copies in 8192-byte chunks until read reports the end of the stream.
				while ((len = inputStream.read(buffer)) > 0) {
					fOut.write(buffer, 0, len);
				}
				fOut.flush();
			} catch (Exception e) {
				Log.e(CatalogTabAll.class.getName(), "Exception occurs during writting file '" + pathFile + "': " + e.getMessage());
			} finally {
				// Both streams are closed whether the copy ends or fails.
				try {
					if (fOut != null) {
						fOut.close();
					}
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Set categoryTab1Entries
		 * @param fileName
		 */
		private void loadDataFromFileToSetting(String fileName) {
			InputStream inputStream = null;
			try {
				inputStream = FileUtil.readInputStreamFromFile(getActivity(), fileName);
				InputStreamReader reader = new InputStreamReader(inputStream);
				JsonReader jsonReader = new JsonReader(reader);
				// Lenient mode lets Gson accept JSON that strict reading rejects, such as unquoted
				// names.
				jsonReader.setLenient(true);
				CatalogResponse catalogSetting = gson.fromJson(jsonReader, CatalogResponse.class);			
				// A failed read or parse throws before this line, so categoryTab1Entries keeps its
				// previous list. A response without results sets it to null.
				ApplicationParams.categoryTab1Entries = catalogSetting.results;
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
		
		/**
		 * A status of 0 means no filter and leaves the list untouched, as does a list that is not
		 * loaded (null). Any other value keeps only entries whose o equals it. The result replaces
		 * categoryTab1Entries itself, so every later reader sees the filtered list.
		 */
		private void filterListDataSettingFollowStatus(){
			List<CatalogEntry> listDataSetting = new ArrayList<CatalogEntry>();
			int filterWithStatus = ApplicationParams.selectedCatalogStatus;
			if (filterWithStatus != 0 && ApplicationParams.categoryTab1Entries != null) {
				for (int i = 0; i < ApplicationParams.categoryTab1Entries.size(); i++) {
					if (ApplicationParams.categoryTab1Entries.get(i).o == filterWithStatus) {
						listDataSetting.add(ApplicationParams.categoryTab1Entries.get(i));
					}
				}
			}else {
				return;
			}
			ApplicationParams.categoryTab1Entries=listDataSetting;
		}
		
		/**
		 * With no genre filter this returns the shared list itself, not a copy. Otherwise it
		 * keeps, in catalog order, each entry with at least one genre whose i equals any filter
		 * id. Example: an entry with genres {2, 5} and a filter of {2, 5} matches at id 2 and
		 * again at id 5. The break only leaves the genre loop, and list.contains keeps the second
		 * match from adding the entry twice.
		 */
		private List<CatalogEntry> getListDataSettingFollowGenres() {
			List<CatalogEntry> list = ApplicationParams.categoryTab1Entries;
			if (ApplicationParams.categoryTab1Entries == null) {
				return list;
			}else if (ApplicationParams.genresFilter.size() > 0) {
				list = new ArrayList<CatalogEntry>();
				for (int i = 0; i < ApplicationParams.categoryTab1Entries.size(); i++) {
					for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
						// Filter genres into list
						if (ApplicationParams.categoryTab1Entries.get(i).g != null) {
							for (int h = 0; h < ApplicationParams.categoryTab1Entries.get(i).g.size(); h++) {
								if (ApplicationParams.categoryTab1Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id) {
									if (!list.contains(ApplicationParams.categoryTab1Entries.get(i))) {
										list.add(ApplicationParams.categoryTab1Entries.get(i));
										break;
									}
								}
							}
						}
					}
				}
			}		
			return list;
		}
		
	}
	
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void>{
		Dialog mProgressDialog;
		TextView tvPercent;
		private void doLoadData(){
			// With no list in memory, the list is read from the source's cache file, or else loaded
			// from the server as a refresh does.
			if (ApplicationParams.categoryTab1Entries == null && ApplicationParams.selectedSource != null) {
				// RefreshListData is never executed as a task here; its methods run directly on
				// this task's background thread.
				RefreshListData loader = new RefreshListData();
				loader.loadDataFromFileToSetting(DefUrl.FILE_CACHE_CATALOG_GET_ALL + ApplicationParams.selectedSource.id);
				if (ApplicationParams.categoryTab1Entries == null) {
					// The download runs synchronously, and its returned list is dropped because
					// initData filters categoryTab1Entries by genre again.
					loader.doInBackground();
				} else {
					// A list read from cache gets only the status filter here, and initData
					// applies the genre filter.
					loader.filterListDataSettingFollowStatus();
				}
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Any exception while dismissing or showing is printed, and the list keeps its current
			// state.
			try {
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
			//Show progressdialog
			mProgressDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent= (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			// The counter reads "0 kb" but stays hidden, so no size is shown during this load.
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			// Cancelling only closes the dialog. The load still finishes, and onPostExecute still
			// calls initData.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}
		
	}

	public void initData() {
		try {	
			// With no list loaded nothing is shown: the list stays hidden and no search watcher is
			// added.
			if (ApplicationParams.categoryTab1Entries != null) {
				listCatalogAll.setOnItemClickListener(onCatalogItemClick);
				Log.v(TAG, "ApplicationParams.categoryTab1Entries size: " + ApplicationParams.categoryTab1Entries.size() + " contents: " + (ApplicationParams.categoryTab1Entries.isEmpty() ? "" : ApplicationParams.categoryTab1Entries.get(0).n));
				// if filter by genres
				if (ApplicationParams.genresFilter.size() > 0) {
					List<CatalogEntry> list = new ArrayList<CatalogEntry>();
					for (int i = 0; i < ApplicationParams.categoryTab1Entries.size(); i++) {
						for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
							// Filter genres into list
							if (ApplicationParams.categoryTab1Entries.get(i).g != null) {
								for (int h = 0; h < ApplicationParams.categoryTab1Entries.get(i).g.size(); h++) {
									if (ApplicationParams.categoryTab1Entries.get(i).g.get(h).i == ApplicationParams.genresFilter.get(j).id) {
										if (!list.contains(ApplicationParams.categoryTab1Entries.get(i))) {
											list.add(ApplicationParams.categoryTab1Entries.get(i));
											break;
										}
									}
								}
							}
						}
					}
					adapter = new CatalogListViewAdapter(getActivity(), list, 0);
				}else {
					adapter = new CatalogListViewAdapter(getActivity(), ApplicationParams.categoryTab1Entries, 0);
				}				
				listCatalogAll.setAdapter(adapter);
				listCatalogAll.setVisibility(View.VISIBLE);
				// Filter box
				((CatalogActivity)getActivity()).inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (adapter != null) {
							adapter.setCancelFilter(true);
						}
					}	
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}	
					@Override
					public void afterTextChanged(Editable s) {
						// Each change sets the cancel flag on the adapter, and it is cleared just
						// before the lowercased text is passed to adapter.filter. Any exception
						// during filtering is ignored.
						adapter.setCancelFilter(true);
						try {
							String string = ((CatalogActivity)getActivity()).inputSearch.getText().toString().toLowerCase();
							adapter.setCancelFilter(false);
							adapter.filter(string);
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
		return ALL;
	}
}
