/*
 * Shows the settings list: a storage row whose subtitle is set to the measured size of the cache
 * folder, plus rows that send feedback, open the about page, open the store listing and reset the
 * app. ReadDataAsyncTask measures the size off the main thread and writes it into the first
 * SettingItem before telling the adapter to redraw; it is started from onCreate and again from
 * each onResume. Reset runs in ResetAppAsyncTask, which clears the shared catalog state in
 * ApplicationParams, empties the four DAO tables and deletes the app folder, then closes the
 * catalog screen and this one. The row order built in getListSettingItem is what both the click
 * switch and listItem[0] rely on.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.SettingAdapter;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.BookFavoriteDAO;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.data.MangaRecentDAO;
import zalrarix.reader.mangameow.model.SettingItem;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.DefUrl;
import zalrarix.reader.mangameow.util.FileUtil;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;

public class SettingActivity extends BaseActivity {
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private ListView mListView;
    private SettingAdapter mAdapter;
    /**
     * The same array is handed to the adapter, so changing an element here and then calling
     * notifyDataSetChanged updates the shown row.
     */
    private SettingItem[] listItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Util.startFlurryAgent(this);

        initActionBar();
        initSettingItems();

        // Runs after initSettingItems so that listItem and mAdapter are already set when the
        // task's onPostExecute uses them.
        ReadDataAsyncTask asyncTask = new ReadDataAsyncTask();
        asyncTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow acts like Back; the base implementation is called directly.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        addLeftMenu(this, mToolbar);

        setTitle(R.string.menu_setting);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    private void initSettingItems() {
        mListView = (ListView) findViewById(R.id.list_settings);
        listItem = getListSettingItem();

        mAdapter = new SettingAdapter(this, listItem);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(onClickListSettings);
    }

    private SettingItem[] getListSettingItem() {
        // Order is a contract: index 0 is the storage row that ReadDataAsyncTask updates, and
        // indexes 1 to 4 must match the cases in onClickListSettings. The storage row reads "0 Kb"
        // until the first measurement finishes.
        SettingItem[] list = {
                new SettingItem(R.drawable.setting_tab_storage, R.string.storage_used_label, "0 Kb"),
                new SettingItem(R.drawable.setting_tab_send_feedback, R.string.send_feedback_label, ""),
                new SettingItem(R.drawable.setting_tab_about_us, R.string.about_us_label, ""),
                new SettingItem(R.drawable.setting_tab_rate_review, R.string.rate_review_label, ""),
                new SettingItem(R.drawable.setting_tab_reset_app, R.string.reset_app_label, "")
        };
        return list;
    }

    private AdapterView.OnItemClickListener onClickListSettings = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0, the storage row, has no case, so tapping it does nothing.
            switch (position) {
                case 1:
                    sendFeedback();
                    break;
                case 2:
                    aboutUs();
                    break;
                case 3:
                    rateReview();
                    break;
                case 4:
                    resetApp();
                    break;
            }
        }
    };

    private void sendFeedback() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@reader.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for manga meow android");
        email.putExtra(Intent.EXTRA_TEXT, "");
        // The message/rfc822 type targets apps that handle email messages, and the chooser lets
        // the user pick one each time.
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    private void aboutUs() {
        if (DefUrl.URL_ABOUT != "") {
            Uri uri = Uri.parse(DefUrl.URL_ABOUT);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void rateReview() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.couldnt_launch_market), Toast.LENGTH_LONG).show();
        }
    }

    private void resetApp() {
        ResetAppAsyncTask resetAppAsyncTask = new ResetAppAsyncTask();
        resetAppAsyncTask.execute();
    }

    /**
     * Runs the reset on a background thread behind a progress dialog; onPreExecute and
     * onPostExecute run on the main thread before and after doInBackground.
     */
    private class ResetAppAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;

        @Override
        protected void onPostExecute(Void v) {
            mProgressDialog.dismiss();
            doCloseScreens();
        }

        /**
         * Closes the catalog screen through CatalogActivity.finishedCatalog and then this
         * activity; any exception is swallowed so the task ends quietly.
         */
        private void doCloseScreens() {
            try {
                CatalogActivity.finishedCatalog();
                finish();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(SettingActivity.this, R.style.Theme_Dialog);
            mProgressDialog.setContentView(R.layout.custom_dialog);
            tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            // No progress is ever published, so the percent label stays hidden and the dialog
            // serves only as a busy indicator.
            tvPercent.setVisibility(View.INVISIBLE);
            // Cancelling only dismisses the dialog; the task is not cancelled and keeps running.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            doResetData();
            return null;
        }

        /**
         * Each step has its own try so that a failure in one does not stop the later deletes. The
         * outer try around the in-memory part returns early only if something escapes the inner
         * catches.
         */
        private void doResetData() {

            // clear cached catalog data in memory
            try {
                // Clearing before setting to null also empties the list for any code still holding
                // the same reference.
                if (ApplicationParams.categoryTab1Entries != null) {
                    try {
                        ApplicationParams.categoryTab1Entries.clear();
                        ApplicationParams.categoryTab1Entries = null;
                    } catch (Exception e) {
                    }
                }
                if (ApplicationParams.categoryTab2Entries != null) {
                    try {
                        ApplicationParams.categoryTab2Entries.clear();
                        ApplicationParams.categoryTab2Entries = null;
                    } catch (Exception e) {
                    }
                }
                if (ApplicationParams.categoryTab3Entries != null) {
                    try {
                        ApplicationParams.categoryTab3Entries.clear();
                        ApplicationParams.categoryTab3Entries = null;
                    } catch (Exception e) {
                    }
                }
                if (ApplicationParams.selectedManga != null) {
                    try {
                        ApplicationParams.selectedManga = null;
                    } catch (Exception e) {
                    }
                }
                // genresFilter is only cleared, not set to null, so it remains usable as an empty
                // list.
                if (ApplicationParams.genresFilter != null) {
                    try {
                        ApplicationParams.genresFilter.clear();
                    } catch (Exception e) {
                    }
                }
                if (ApplicationParams.selectedSource != null) {
                    try {
                        ApplicationParams.selectedSource = null;
                    } catch (Exception e) {
                    }
                }
                if (ApplicationParams.selectedCatalog != null) {
                    try {
                        ApplicationParams.selectedCatalog = null;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception ex) {
                return;
            }

            // delete all chapter records
            try {
                // Each DAO is built with the activity as its Context, and each delete runs on this
                // background thread.
                BookChapterDAO bookChapterDAO = new BookChapterDAO(SettingActivity.this);
                bookChapterDAO.deleteAllRecord();
            } catch (Exception ex) {
            }

            // delete all favorite manga
            try {
                BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(SettingActivity.this);
                bookFavoriteDAO.deleteAllRecord();
            } catch (Exception ex) {
            }

            // delete all download manga
            try {
                MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(SettingActivity.this);
                mangaDownloadDAO.deleteAllRecord();
            } catch (Exception ex) {
            }

            // delete all recent manga
            try {
                MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(SettingActivity.this);
                mangaRecentDAO.deleteAllRecord();
            } catch (Exception ex) {
            }

            // delete app folder
            try {
                // Runs last; a failure here is ignored like the others.
                FileUtil.deleteAppFolder(SettingActivity.this);
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Measures the cache folder in the background. size is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards on the main thread, so no extra locking is
     * needed.
     */
    private class ReadDataAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;
        String size = "";

        @Override
        protected void onPostExecute(Void v) {
            mProgressDialog.dismiss();

            // Index 0 is the storage row created in getListSettingItem.
            listItem[0].setSubcription(size);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(SettingActivity.this, R.style.Theme_Dialog);
            mProgressDialog.setContentView(R.layout.custom_dialog);
            tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            tvPercent.setVisibility(View.INVISIBLE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            size = getAppFolderSize();
            return null;
        }
    }

    /**
     * Divides by 1024 at each step and formats with two decimals. For example, 1536 bytes gives
     * "1.50 Kb", and 3145728 bytes gives 3072 Kb and then "3.00 Mb". Exactly 1024 bytes is not
     * above the threshold, so it reads "1024 bytes", and a size of 0 keeps "0 byte".
     */
    private String getAppFolderSize() {
        String folderSize = "0 byte";

        // get folder size
        File file = Util.getCacheDir();
        long folderBytes = FileUtil.getFolderSize(file);
        if (folderBytes > 1024) {
            // Float division keeps the fraction. String.format uses the default locale, so the
            // decimal separator follows the device language.
            float tempSize = folderBytes / 1024.0F;
            if (tempSize > 1024) {
                tempSize = tempSize / 1024;
                if (tempSize > 1024) {
                    tempSize = tempSize / 1024;
                    folderSize = String.format("%.02f Gb", tempSize);
                } else {
                    folderSize = String.format("%.02f Mb", tempSize);
                }
            } else {
                folderSize = String.format("%.02f Kb", tempSize);
            }
        } else if (folderBytes != 0) {
            folderSize = Long.toString(folderBytes) + " bytes";
        }

        return folderSize;
    }

    @Override
    protected void onResume() {
        // Measures again each time the screen comes to the front, so the storage row reflects
        // files changed while the user was away.
        super.onResume();

        try {
            ReadDataAsyncTask asyncTask = new ReadDataAsyncTask();
            asyncTask.execute();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the startFlurryAgent call in onCreate.
        Util.endFlurryAgent(this);
        super.onDestroy();
    }

    /**
     * Returns the same string resource that initActionBar passes to setTitle.
     */
    @Override
    protected int getCurrentTitleActivity() {
        return R.string.menu_setting;
    }
}
