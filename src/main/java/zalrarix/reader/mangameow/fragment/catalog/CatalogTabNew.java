/*
 * Shows one tab of a catalog list that is kept in the shared static
 * ApplicationParams.categoryTab3Entries and filtered by the selected status, the selected genres
 * and the activity's search text. On each view creation LoadDataAsyncTask fills the shared list,
 * from the source's cache file or else from a download, and then calls initData to build the
 * adapter and attach the search watcher. A swipe refresh runs RefreshListData, which downloads the
 * JSON, writes it to the cache file, parses that file with Gson into the shared list, narrows it
 * by status and returns it narrowed by genres. Tapping a row stores the entry in
 * ApplicationParams.selectedCatalog and opens BookDetailActivity.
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
import zalrarix.reader.mangameow.entry.CatalogResponseNew;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.ui.IndexableListView;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.DefUrl;
import zalrarix.reader.mangameow.util.FileUtil;
import zalrarix.reader.mangameow.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CatalogTabNew extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String NEW = "   NEW   ";

	IndexableListView listCatalogNew;

	/**
	 * Replaced by initData and by RefreshListData.onPostExecute; the search watcher and
	 * onItemClick always use whichever adapter is current.
	 */
	CatalogListViewAdapter adapter;

	/**
	 * Created in onCreateView and used by loadDataFromFileToSetting, so no loader may parse before
	 * the view has been created.
	 */
	private Gson gson;

	SwipeRefreshLayout mSwipeRefreshLayout;

	// the watcher initData put on the activity's search box
	TextWatcher searchWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.catalog_tab3, container, false);

		gson = new Gson();

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(
				R.id.refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListViewListener);
		listCatalogNew = (IndexableListView) view.findViewById(R.id.listCatalogNew);
		listCatalogNew.setFastScrollEnabled(true);
		listCatalogNew.setOnTouchListener(onListViewTouchListener);
		// Until initData runs, the list has no adapter and stays hidden;
		// RefreshListData.onPostExecute reads this visibility to tell whether initData still has
		// to run.
		listCatalogNew.setAdapter(null);
		listCatalogNew.setVisibility(View.GONE);

		// Runs on every view creation. When the shared list is already loaded, the background step
		// does nothing and onPostExecute only rebuilds the adapter from the list in memory.
		LoadDataAsyncTask asyncTask = new LoadDataAsyncTask();
		asyncTask.execute();

		return view;
	}

	public void initData() {
		try {
			if (ApplicationParams.categoryTab3Entries != null) {
				listCatalogNew.setOnItemClickListener(this);
				if (ApplicationParams.genresFilter.size() > 0) {
					// Keep only entries that have at least one of the selected genres
					List<CatalogEntry> list = new ArrayList<CatalogEntry>();
					for (int i = 0; i < ApplicationParams.categoryTab3Entries.size(); i++) {
						for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
							if (ApplicationParams.categoryTab3Entries.get(i).g != null) {
								for (int h = 0; h < ApplicationParams.categoryTab3Entries.get(i).g.size(); h++) {
									if (ApplicationParams.categoryTab3Entries.get(i).g
											.get(h).i == ApplicationParams.genresFilter
											.get(j).id) {
										// The contains check adds each entry once even when
										// several filter ids match it. Example: filter ids 3 and 7
										// and an entry whose g items have i 3 and 7: it is added
										// for id 3 and skipped for id 7.
										if(!list.contains(ApplicationParams.categoryTab3Entries.get(i))){
										list.add(ApplicationParams.categoryTab3Entries.get(i));
										break;}
									}
								}
							}
						}
					}
					adapter = new CatalogListViewAdapter(
							getActivity(), list, 1);
				} else {
					// With no genre filter the adapter gets the shared list itself, not a copy.
					adapter = new CatalogListViewAdapter(
							getActivity(),
							ApplicationParams.categoryTab3Entries,
							1);
				}
				adapter.isShowNumber = false;
				listCatalogNew.setAdapter(adapter);
				listCatalogNew.setVisibility(View.VISIBLE);

				((CatalogActivity) getActivity()).inputSearch
						.addTextChangedListener(searchWatcher = new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								// Every change sets the cancel flag; afterTextChanged clears it
								// just before filtering with the new text.
								if (adapter != null) {
									adapter.setCancelFilter(true);
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								adapter.setCancelFilter(true);
								try {
									// The query is lowercased before it is passed to filter. Any
									// exception here is ignored, and the list keeps its last
									// filter.
									String text = ((CatalogActivity) getActivity()).inputSearch
											.getText().toString().toLowerCase();
									adapter.setCancelFilter(false);
									adapter.filter(text);
								} catch (Exception ex) {
								}
							}
						});
			}
		} catch (Exception e) {
			// Any failure while building the adapter is only logged, and the list keeps its
			// earlier state.
			Log.w("Error Source fillter", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * First load for a new view: it shows a progress dialog, fills the shared list on a background
	 * thread and then calls initData on the UI thread.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Dismissing comes first, so the dialog closes even if showing the data throws;
				// errors from either step are only printed.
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
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog
					.findViewById(R.id.tvPercent);

			// The percent text is set and then hidden, so the dialog shows no size figure.
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			mProgressDialog.setCancelable(true);

			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The result goes into the static field, not the return value, so the task returns
			// null.
			doLoadData();

			return null;
		}

		private void doLoadData() {
			// With no list in memory, the list is read from the source's cache file, or else loaded
			// from the server as a refresh does.
			if (ApplicationParams.categoryTab3Entries == null && ApplicationParams.selectedSource != null) {
				RefreshListData loader = new RefreshListData();
				loader.loadDataFromFileToSetting(DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + ApplicationParams.selectedSource.id);
				// The loader is not executed as a task: its methods run directly on this
				// background thread. When the cache gives no list, doInBackground downloads
				// synchronously and its genre-filtered result is dropped, because initData applies
				// the genre filter again. With a null selectedSource nothing loads and the list
				// stays hidden.
				if (ApplicationParams.categoryTab3Entries == null) {
					loader.doInBackground();
				} else {
					loader.filterListDataSettingFollowStatus();
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The null check skips a tap when the adapter holds no list.
		List<CatalogEntry> list = adapter.getCatalogEntries();
		if (list != null) {			
			// position indexes the adapter's current list, which may be filtered, so the
			// entry is looked up there and not in categoryTab3Entries.
			ApplicationParams.selectedCatalog = list.get(position);
			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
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
		return NEW;
	}

	@SuppressLint("NewApi")
	private SwipeRefreshLayout.OnRefreshListener onRefreshListViewListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Without a connection the spinner is stopped here, because no task will run to stop
			// it.
			if (isConnectingToInternet()) {
				taskRefreshList = new RefreshListData();
				// From Honeycomb on, execute runs tasks one at a time, so the thread pool is used
				// to keep the refresh from waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					taskRefreshList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					taskRefreshList.execute();
				}
			} else {
				Toast.makeText(getActivity(), "No internet connection!",
						Toast.LENGTH_LONG).show();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * Holds the latest refresh task; each refresh replaces it.
	 */
	RefreshListData taskRefreshList;

	private class RefreshListData extends
			AsyncTask<Void, Void, List<CatalogEntry>> {

		@Override
		protected List<CatalogEntry> doInBackground(Void... params) {
			int source = ApplicationParams.selectedSource.id;
			// Example: source id 5 gives URL_CATALOG_GET_NEW + "5a.json" and the cache name
			// FILE_CACHE_CATALOG_GET_UPDATE + "5".
			String url_update = DefUrl.URL_CATALOG_GET_NEW + source + "a.json";
			String fileName_update = DefUrl.FILE_CACHE_CATALOG_GET_UPDATE
					+ source;
			InputStream in_update = null;
			// Try the download up to three times
			int count = 3;
			// Attempts follow each other with no delay. After three null streams the method
			// returns null, and the shared list and the cache file are left as they were.
			while (count > 0) {
				in_update = JSONfunctions
						.getJSONInputStreamfromURLMethodGet(url_update);
				if (in_update != null) {
					// The list is parsed from the written file, not from the stream, so memory and
					// the cache match. The status filter then narrows the shared list before the
					// genre filter builds the returned list.
					writeFileToSDCard(fileName_update, in_update);
					loadDataFromFileToSetting(fileName_update);
					filterListDataSettingFollowStatus();
					return getListDataSettingFollowGenres();
				}
				count--;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CatalogEntry> res) {
			super.onPostExecute(res);
			// A tab whose screen has closed has no activity to show the list in.
			if (res != null && getActivity() != null) {
				Log.v("NewTab","added to adapter");
				adapter = new CatalogListViewAdapter(getActivity(), res, 0);
				listCatalogNew.setAdapter(adapter);
				// A list still hidden because the first load failed is shown as initData shows it.
				if (listCatalogNew.getVisibility() != View.VISIBLE) {
					initData();
				}
			}
			// The spinner stops in every case, including when the result is null.
			mSwipeRefreshLayout.setRefreshing(false);
		};

		private void writeFileToSDCard(String fileName, InputStream in) {
			FileOutputStream fOut = null;
			try {
				File fileDir = null;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The file goes to Util.getDataCacheDir when external storage is mounted and
					// to the activity's cache directory otherwise.
					fileDir = Util.getDataCacheDir();
				} else {
					fileDir = getActivity().getCacheDir();
				}
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File myFile = new File(fileDir, fileName);
				// The old file is deleted and recreated, so it holds only the new download.
				if (myFile.exists()) {
					myFile.delete();
				}
				myFile.createNewFile();

				fOut = new FileOutputStream(myFile, false);

				byte[] buffer = new byte[8192];
				int bufferLength = 0;
				// Copies in 8192-byte chunks until read returns no more bytes.
				while ((bufferLength = in.read(buffer)) > 0) {
					fOut.write(buffer, 0, bufferLength);
				}
				fOut.flush();
			} catch (Exception e) {
				Log.e(CatalogTabAll.class.getName(),
						"Exception occurs during writting file '" + fileName
								+ "': " + e.getMessage());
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

		private void loadDataFromFileToSetting(final String fileName) {
			InputStream is = null;
			try {
				is = FileUtil.readInputStreamFromFile(
						getActivity(), fileName);
				InputStreamReader inputStreamReader = new InputStreamReader(is);
				JsonReader reader = new JsonReader(inputStreamReader);
				// Lenient mode lets Gson accept JSON that strict parsing rejects.
				reader.setLenient(true);
				CatalogResponseNew catalogs = gson.fromJson(reader,
						CatalogResponseNew.class);
				// On any failure this assignment is skipped and the shared list keeps its old
				// value; doLoadData checks that value to decide whether to download.
				ApplicationParams.categoryTab3Entries = catalogs.response.results;

			} catch (Exception e) {
				Log.e(CatalogTabNew.class.getName(),
						"Exception occurs durring loading data from cache file '"
								+ fileName + " - Message: " + e);
			} finally {
				// The file is closed whether the parse ends or fails.
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}

		private void filterListDataSettingFollowStatus() {
			// The new list replaces the shared one, so entries of other statuses are gone until
			// the list is loaded again. Example: status 2 and entries with o 1, 2, 2 leave two
			// entries.
			List<CatalogEntry> list = new ArrayList<CatalogEntry>();
			// A status of 0 leaves the list unchanged, as does a list that is not loaded (null).
			// Otherwise only entries whose o equals the selected status are kept.
			if (ApplicationParams.selectedCatalogStatus != 0 && ApplicationParams.categoryTab3Entries != null) {
				for (int i = 0; i < ApplicationParams.categoryTab3Entries.size(); i++) {
					if (ApplicationParams.categoryTab3Entries.get(i).o == ApplicationParams.selectedCatalogStatus) {
						list.add(ApplicationParams.categoryTab3Entries.get(i));
					}
				}
				ApplicationParams.categoryTab3Entries = list;
			}
		}

		private List<CatalogEntry> getListDataSettingFollowGenres() {
			// With no genre filter the shared list itself is returned. Otherwise a new list is
			// built and the shared list is left whole, so initData can apply the genre filter
			// again.
			List<CatalogEntry> list = ApplicationParams.categoryTab3Entries;
			if (ApplicationParams.categoryTab3Entries != null
					&& ApplicationParams.genresFilter.size() > 0) {
				list = new ArrayList<CatalogEntry>();
				for (int i = 0; i < ApplicationParams.categoryTab3Entries
						.size(); i++) {
					for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
						if (ApplicationParams.categoryTab3Entries.get(i).g != null) {
							for (int h = 0; h < ApplicationParams.categoryTab3Entries
									.get(i).g.size(); h++) {

								if (ApplicationParams.categoryTab3Entries.get(i).g
										.get(h).i == ApplicationParams.genresFilter.get(j).id) {
									if(!list.contains(ApplicationParams.categoryTab3Entries.get(i))){
									list.add(ApplicationParams.categoryTab3Entries.get(i));
									break;}
								}
							}
						}
					}
				}
			}
			return list;
		}
	}

	/**
	 * Returning false leaves each touch unconsumed, so scrolling, fast scroll and clicks work as
	 * usual.
	 */
	private View.OnTouchListener onListViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			return false;
		}
	};

	/**
	 * Each line is appended with '\n', so the result ends with a newline. An IOException stops
	 * reading, and the text read so far is returned.
	 */
	private String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

}
