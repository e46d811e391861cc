package zalrarix.reader.mangameow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;
import zalrarix.reader.mangameow.entry.ChapterDowloadingDb;

import java.util.List;

/**
 * The download queue: each chapter with the pages saved of its total. While shown it reads the
 * queue again every second, so it follows MangaDownloadService.
 */
public class DownloadingActivity extends BaseActivity {
	private static final long REFRESH_INTERVAL = 1000;

	private ListView listView;
	private final Handler handler = new Handler();
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			showQueue();
			handler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		addLeftMenu(this, toolbar);
		setTitle(TYPE_DOWNLOADING);
		listView = (ListView) findViewById(R.id.list_items);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh.run();
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	private void showQueue() {
		List<ChapterDowloadingDb> chapters = new ChaperDownloadingDAO().getAllChapterDownloading();
		listView.setAdapter(new ArrayAdapter<ChapterDowloadingDb>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, chapters) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ChapterDowloadingDb chapter = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(chapter.getChapterName());
				((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.downloading_progress,
						chapter.getPageDownloadedIndex() + 1, chapter.getTotalPages()));
				return row;
			}
		});
	}

	@Override
	protected int getCurrentTitleActivity() {
		return TYPE_DOWNLOADING;
	}
}
