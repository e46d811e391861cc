/*
 * Lists the available manga sources grouped under language headers and lets the user pick one as
 * ApplicationParams.selectedSource, which is also saved to a cache file. LoadSourceAsyncTask fills
 * ApplicationParams.sourceData from the cache file when it has content, or else from the network,
 * writing the network reply back to the cache. It then builds sourceEntryWithHeader, whose
 * positions match the ListView rows. Tapping a source row or using the refresh action sets
 * isRefresh, and leaving through Back or the up arrow then returns RESULT_SOURCE_CHANGED to the
 * caller. Sources already loaded earlier in the process are reused without reading the file or the
 * network.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.SourceListViewAdapter;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.entry.SourceResponse;
import zalrarix.reader.mangameow.ui.MainMenu;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.DefUrl;
import zalrarix.reader.mangameow.util.FileUtil;
import zalrarix.reader.mangameow.util.Util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SourceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = SourceActivity.class.getName();
    private Toolbar mToolbar;
    private ActionBar mActionBar;

    /**
     * Set when the selection may have changed; onBackPressed reads it to choose the result code.
     */
    boolean isRefresh = false;

    MainMenu mainMenu;
    RelativeLayout menuMeow;
    ListView listSource;
    LinearLayout boxBody;
    LinearLayout areaClick;
    SourceListViewAdapter adapter;
    /**
     * Rows as shown: a header entry with isSection true followed by that language's sources.
     * ListView positions index this list directly.
     */
    List<SourceEntry> sourceEntryWithHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);

        Util.startFlurryAgent(this);

        // Must be found before initData, which attaches the click listener to it.
        listSource = (ListView) findViewById(R.id.listSource);
        initData();
        initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls this class's onBackPressed, so the up arrow also sets the result code.
                onBackPressed();
                break;

            case R.id.action_refresh:
                refreshFilter();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        setTitle(R.string.source_label);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    public void initData() {
        LoadSourceAsyncTask loadSourceAsyncTask = new LoadSourceAsyncTask();
        loadSourceAsyncTask.execute();
        listSource.setOnItemClickListener(this);
    }

    /**
     * Resets the selection to the source whose name matches ApplicationParams.defaultSource,
     * ignoring case; with no match, index stays 0 and the first source is chosen. Does nothing
     * until sourceData is loaded. Unlike a row tap, this choice is not written to the
     * selected-source cache file.
     */
    private void refreshFilter() {
        if (ApplicationParams.sourceData != null) {
            //set default selected
            int index = 0;

            for (int i = 0; i < ApplicationParams.sourceData.size(); i++) {
                if (ApplicationParams.sourceData.get(i).name.toLowerCase().equals(ApplicationParams.defaultSource.toLowerCase())) {
                    index = i;
                    break;
                }
            }

            ApplicationParams.selectedSource = ApplicationParams.sourceData.get(index);

            // refresh listview
            if (adapter != null) {
                // adapter is still null if the load failed or has not finished; the selection
                // changes either way.
                adapter.refresh();
            }
            isRefresh = true;
        }
    }

    /**
     * Loads in doInBackground and builds rows in onPostExecute on the main thread; isLostInternet
     * carries the failure from one to the other.
     */
    private class LoadSourceAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;
        boolean isLostInternet = false;

        @Override
        protected void onPostExecute(Void v) {
            mProgressDialog.dismiss();
            doShowData();
        }

        private void doShowData() {
            if (isLostInternet) {
                Toast.makeText(SourceActivity.this, SourceActivity.this.getResources().getString(R.string.message_cannot_connect_internet), Toast.LENGTH_LONG).show();
            } else {
                try {
                    if (ApplicationParams.sourceData != null) {
                        List<SourceEntry> listSourceData = ApplicationParams.sourceData;
                        List<String> listLanguages = new ArrayList<String>();

                        //get all language type
                        for (int i = 0; i < listSourceData.size(); i++) {
                            // codes differing only in case are one language, under one header
                            String dataLanguage = listSourceData.get(i).language.toLowerCase(Locale.US);

                            // Languages keep the order in which they first appear, and that order
                            // sets the header order.
                            if (!listLanguages.contains(dataLanguage)) {
                                listLanguages.add(dataLanguage);
                            }
                        }

                        //group data source with header
                        sourceEntryWithHeader = new ArrayList<SourceEntry>();
                        // For sources with languages "en", "VI", "en", the rows become: header for
                        // en, source 0, source 2, header for vi, source 1.
                        for (int i = 0; i < listLanguages.size(); i++) {
                            //add header
                            SourceEntry entry = new SourceEntry();
                            entry.isSection = true;
                            //get fullname of language
                            entry.name = CommonUtils.getFullNameLanguage(listLanguages.get(i));
                            sourceEntryWithHeader.add(entry);

                            //add source
                            for (int j = 0; j < listSourceData.size(); j++) {
                                String sourceLanguage = listSourceData.get(j).language;

                                if (listLanguages.get(i).equalsIgnoreCase(sourceLanguage)) {
                                    sourceEntryWithHeader.add(listSourceData.get(j));
                                }
                            }
                        }

                        // A new adapter is built on each load; onItemClick and refreshFilter work
                        // through this field.
                        adapter = new SourceListViewAdapter(SourceActivity.this, sourceEntryWithHeader);
                        listSource.setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    // Errors while grouping are only logged; the list is not filled and no toast
                    // is shown.
                    Log.e(TAG, "there is an exception occurs while getting source data", ex);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(SourceActivity.this, R.style.Theme_Dialog);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setContentView(R.layout.custom_dialog);
            tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            tvPercent.setVisibility(View.INVISIBLE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            doLoadData();
            return null;
        }

        /**
         * Runs on the background thread and writes the shared ApplicationParams.sourceData; when
         * that is already set, nothing is read.
         */
        private void doLoadData() {

            try {
                if (ApplicationParams.sourceData == null) {
                    Gson gson = new Gson();

                    //get data from file cache
                    String sourceStr = FileUtil.readDataFromFileSDcard(SourceActivity.this, DefUrl.getFileCacheSources());

                    // A null or empty cache string falls through to the network branch.
                    if (sourceStr != null && !sourceStr.equals("")) {
                        SourceResponse response = gson.fromJson(sourceStr, SourceResponse.class);

                        ApplicationParams.sourceData = response.source;
                    } else if (ApplicationParams.sourceData == null) {
                        if (Util.isConnectionAvailable(SourceActivity.this)) {
                            InputStream source = JSONfunctions.getJSONInputStreamfromURLMethodGet(DefUrl.URL_SOURCE_GET);
                            // The reader uses the platform default charset, which is UTF-8 on
                            // Android.
                            InputStreamReader reader = new InputStreamReader(source);

                            SourceResponse response;
                            try {
                                response = gson.fromJson(reader, SourceResponse.class);
                            } finally {
                                // Closed in finally so the stream is released even when parsing
                                // throws.
                                reader.close();
                            }

                            ApplicationParams.sourceData = response.source;

                            //save to cache
                            try {
                                // Writes the parsed response back as JSON so the next load reads
                                // it from the cache. A failed write is ignored because the data is
                                // already in memory.
                                FileUtil.writeStringToSDCard(SourceActivity.this, DefUrl.getFileCacheSources(), gson.toJson(response));
                            } catch (Exception ex) {

                            }
                        } else {
                            // Offline with no cached data; doShowData reports this with a toast.
                            isLostInternet = true;
                        }
                    }
                }
            } catch (Exception e) {
                //reset selected source
                ApplicationParams.selectedSource = null;
                // Any failure, including a malformed cache file or a bad reply, is reported to the
                // user as a connection problem.
                isLostInternet = true;
                Log.d("read http", "cannot load the sources", e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows and the already selected source are ignored. selectedSource is null when the
        // screen is restored in a new process; then any source can be picked.
        if (sourceEntryWithHeader != null && !sourceEntryWithHeader.get(position).isSection
                && (ApplicationParams.selectedSource == null
                || sourceEntryWithHeader.get(position).id != ApplicationParams.selectedSource.id)) {
            // Stores the choice in memory and in the cache file, then highlights the tapped row.
            saveSourceCache(sourceEntryWithHeader.get(position));

            adapter.selectRow(position);

            isRefresh = true;
        }
    }

    /**
     * The cache file holds only the chosen entry as JSON. Write errors are not caught here and
     * propagate to the click handler.
     */
    private void saveSourceCache(SourceEntry entry) {
        ApplicationParams.selectedSource = entry;

        Gson gson = new Gson();
        FileUtil.writeStringToSDCard(this, DefUrl.FILE_CACHE_SELECTED_SOURCE, gson.toJson(ApplicationParams.selectedSource));
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that the source changed; without a change, the default result is
        // returned.
        if (isRefresh) {
            setResult(CatalogActivity.RESULT_SOURCE_CHANGED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the startFlurryAgent call in onCreate.
        Util.endFlurryAgent(this);
        super.onDestroy();
    }

    /**
     * Returns NOT_IN_LEFT_MENU in place of a title resource.
     */
    @Override
    protected int getCurrentTitleActivity() {
        //don't show title
        return NOT_IN_LEFT_MENU;
    }
}
