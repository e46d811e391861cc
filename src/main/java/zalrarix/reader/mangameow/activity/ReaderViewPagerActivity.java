package zalrarix.reader.mangameow.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.data.MangaRecentDAO;
import zalrarix.reader.mangameow.data.lazyloading.ImageLoader;
import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.ChapterEntry;
import zalrarix.reader.mangameow.entry.ChapterReaderResponse;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.entry.Pager;
import zalrarix.reader.mangameow.entry.RecentMangaDb;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the pages of a chapter of ApplicationParams.selectedManga, one a page. Extras: ChapterIndex
 * (into selectedManga.chapters) and TotalChapter. A downloaded chapter is read from its files, any
 * other from the server. Each page shown is recorded as the manga's recent read.
 */
public class ReaderViewPagerActivity extends BaseActivity {
	private MangaDetailEntry manga;
	private ChapterEntry chapter;
	private ViewPager viewPager;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		addLeftMenu(this, toolbar);
		setActionBarMenuIcon(false);

		manga = ApplicationParams.selectedManga;
		int chapterIndex = getIntent().getIntExtra("ChapterIndex", 0);
		int totalChapter = getIntent().getIntExtra("TotalChapter", manga.chapters.size());
		chapter = manga.chapters.get(chapterIndex);
		setTitle(chapter.name + " (" + (chapterIndex + 1) + "/" + totalChapter + ")");
		imageLoader = new ImageLoader(this, false);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				recordRecentRead(position);
			}
		});
		new LoadPagesAsyncTask().execute();
	}

	/**
	 * The pages' addresses: files of the downloaded chapter, or the server's urls.
	 */
	private class LoadPagesAsyncTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			Gson gson = new Gson();
			BookChapterDb stored = new BookChapterDAO(ReaderViewPagerActivity.this).getBookChapterByChapterId(chapter.i);
			ChapterReaderResponse response;
			File folder = null;
			if (stored != null && stored.getStatus() == 2) {
				response = gson.fromJson(stored.getChapterPage(), ChapterReaderResponse.class);
				// where MangaDownloadService saved the pages
				String chapterFolder = CommonUtils.getChapterFolderPath(manga.name, manga.id,
						stored.getChapterIndex(), chapter.i);
				folder = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
						? Util.getBookCacheDir(chapterFolder) : new File(getCacheDir(), chapterFolder);
			} else {
				InputStream inputStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(
						CommonUtils.getHostNameFromSourceId(manga.source) + "/chapter" + chapter.i + ".json");
				if (inputStream == null) {
					return null;
				}
				response = gson.fromJson(new InputStreamReader(inputStream), ChapterReaderResponse.class);
			}
			List<String> pages = new ArrayList<String>();
			for (Pager pager : response.chapterPager.page) {
				pages.add(folder == null ? pager.u
						: new File(folder, pager.u.substring(pager.u.lastIndexOf('/') + 1)).getPath());
			}
			return pages;
		}

		@Override
		protected void onPostExecute(List<String> pages) {
			if (pages == null) {
				Toast.makeText(ReaderViewPagerActivity.this, R.string.message_cannot_connect_internet, Toast.LENGTH_LONG).show();
				return;
			}
			viewPager.setAdapter(new PagesAdapter(pages));
			recordRecentRead(0);
		}
	}

	private void recordRecentRead(int page) {
		MangaResponse mangaResponse = new MangaResponse();
		mangaResponse.mangaDetail = manga;
		RecentMangaDb recent = new RecentMangaDb();
		recent.setMangaId(manga.id);
		recent.setMangaDetail(new Gson().toJson(mangaResponse));
		recent.setChapterRecentId(chapter.i);
		recent.setPageRecentIndex(page);
		recent.setReadDate(new Date());
		new MangaRecentDAO(this).createMangaRecent(recent);
	}

	/**
	 * One ImageView a page.
	 */
	private class PagesAdapter extends PagerAdapter {
		private final List<String> pages;

		PagesAdapter(List<String> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(ReaderViewPagerActivity.this);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.DisplayImage(pages.get(position), page);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getCurrentTitleActivity() {
		return NOT_IN_LEFT_MENU;
	}
}
