package zalrarix.reader.mangameow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.MangaBroadcastReceiver;
import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.ScreenSlidePagerAdapter;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.data.MangaDownloadingDAO;
import zalrarix.reader.mangameow.entry.ChapterDowloadingDb;
import zalrarix.reader.mangameow.entry.ChapterEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.MangaDownloadDb;
import zalrarix.reader.mangameow.entry.MangaDownloadingDb;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.fragment.bookdetail.BookDetailChapters;
import zalrarix.reader.mangameow.fragment.bookdetail.BookDetailSummary;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.view.SlidingTabLayout;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Summary and chapters of a manga. Opened from the catalog (ApplicationParams.selectedCatalog) it
 * fetches the manga from the server; opened with IsLibrary or IsRecent it shows
 * ApplicationParams.selectedManga as it is.
 */
public class BookDetailActivity extends BaseActivity {
	public MangaResponse mangaResponse;
	private boolean isLibrary;
	private ViewPager viewPager;
	private SlidingTabLayout slidingTabLayout;
	private BookDetailChapters chaptersTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		addLeftMenu(this, toolbar);
		setActionBarMenuIcon(false);
		findViewById(R.id.input_search).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		isLibrary = getIntent().getBooleanExtra("IsLibrary", false);
		if (isLibrary || getIntent().getBooleanExtra("IsRecent", false)) {
			mangaResponse = new MangaResponse();
			mangaResponse.mangaDetail = ApplicationParams.selectedManga;
			showManga();
		} else {
			setTitle(ApplicationParams.selectedCatalog.n);
			new LoadMangaAsyncTask().execute();
		}
	}

	private void showManga() {
		setTitle(mangaResponse.mangaDetail.name);
		chaptersTab = BookDetailChapters.newInstance(new Bundle());
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(BookDetailSummary.newInstance(new Bundle()));
		fragments.add(chaptersTab);
		viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments));
		slidingTabLayout.setViewPager(viewPager);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Fetches the selected catalog entry's manga from the server of the selected source.
	 */
	private class LoadMangaAsyncTask extends AsyncTask<Void, Void, MangaResponse> {
		@Override
		protected MangaResponse doInBackground(Void... params) {
			String url = CommonUtils.getHostNameFromSourceId(ApplicationParams.selectedSource.id)
					+ "/manga" + ApplicationParams.selectedCatalog.i + ".json";
			InputStream inputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(url);
			if (inputStream == null) {
				return null;
			}
			return new Gson().fromJson(new InputStreamReader(inputStream), MangaResponse.class);
		}

		@Override
		protected void onPostExecute(MangaResponse result) {
			if (result == null || result.mangaDetail == null) {
				Toast.makeText(BookDetailActivity.this, R.string.message_cannot_load_manga, Toast.LENGTH_LONG).show();
				return;
			}
			mangaResponse = result;
			ApplicationParams.selectedManga = result.mangaDetail;
			showManga();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.book_detail, menu);
		menu.findItem(R.id.action_download).setVisible(!isLibrary && mangaResponse != null);
		menu.findItem(R.id.action_edit).setVisible(isLibrary);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_download:
				downloadManga();
				return true;
			case R.id.action_edit:
				chaptersTab.enableEdit();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Puts the manga into the library, queues its chapters that are neither stored nor queued,
	 * and starts the download.
	 */
	private void downloadManga() {
		MangaDetailEntry manga = mangaResponse.mangaDetail;
		MangaDownloadDb libraryRow = new MangaDownloadDb();
		libraryRow.setMangaId(manga.id);
		libraryRow.setMangaDetail(new Gson().toJson(mangaResponse));
		new MangaDownloadDAO(this).createMangaDownload(libraryRow);

		BookChapterDAO bookChapterDAO = new BookChapterDAO(this);
		ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
		int queued = chaperDownloadingDAO.getChapterDownloadingByBookId(manga.id).size();
		for (int i = 0; i < manga.chapters.size(); i++) {
			ChapterEntry chapter = manga.chapters.get(i);
			if (bookChapterDAO.getBookChapterByChapterId(chapter.i) == null) {
				ChapterDowloadingDb downloading = new ChapterDowloadingDb();
				downloading.setChapterId(chapter.i);
				downloading.setBookId(manga.id);
				downloading.setChapterName(chapter.name);
				downloading.setSubTitle(chapter.s);
				downloading.setChapterIndex(i);
				chaperDownloadingDAO.createChapterDownloading(downloading);
			}
		}
		queued = chaperDownloadingDAO.getChapterDownloadingByBookId(manga.id).size() - queued;

		// a manga is queued only with chapters, as the service takes the first manga's chapters
		if (queued > 0) {
			MangaDownloadingDb mangaDownloading = new MangaDownloadingDb();
			mangaDownloading.setMangaId(manga.id);
			mangaDownloading.setSourceId(manga.source);
			mangaDownloading.setMangaName(manga.name);
			new MangaDownloadingDAO(this).createMangaDownloading(mangaDownloading);
			sendBroadcast(new Intent(this, MangaBroadcastReceiver.class));
		}
		Toast.makeText(this, getString(R.string.message_download_queued, queued), Toast.LENGTH_LONG).show();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return NOT_IN_LEFT_MENU;
	}
}
