package zalrarix.reader.mangameow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.fragment.library.LibraryEdit;
import zalrarix.reader.mangameow.fragment.library.LibraryScreenContainer;

/**
 * The library: the downloaded manga in NAME, RANK and NEW tabs. Its search and edit modes each run
 * in a LibraryActivity of their own, which LibraryEdit finishes when done; the tabs reload each
 * time the screen comes back to the front.
 */
public class LibraryActivity extends BaseActivity {
	public static final String EXTRA_MODE = "LibraryMode";
	public static final int MODE_SEARCH = 1;
	public static final int MODE_EDIT = 2;

	private LibraryScreenContainer screenContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		addLeftMenu(this, toolbar);
		setTitle(TYPE_LIBRARY);

		int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
		Fragment fragment;
		if (mode == 0) {
			screenContainer = new LibraryScreenContainer();
			fragment = screenContainer;
		} else {
			setActionBarMenuIcon(false);
			fragment = new LibraryEdit(mode == MODE_SEARCH, (RelativeLayout) findViewById(R.id.search_bar_layout));
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.library_container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (screenContainer != null) {
			getMenuInflater().inflate(R.menu.library, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (screenContainer == null) {
					finish();
					return true;
				}
				break;
			case R.id.action_search:
				startMode(MODE_SEARCH);
				return true;
			case R.id.action_edit:
				startMode(MODE_EDIT);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void startMode(int mode) {
		Intent intent = new Intent(this, LibraryActivity.class);
		intent.putExtra(EXTRA_MODE, mode);
		startActivity(intent);
	}

	/**
	 * Back in front (a mode done, a book deleted or downloaded meanwhile): the tabs reload.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (screenContainer != null) {
			screenContainer.refresh();
		}
	}

	@Override
	protected int getCurrentTitleActivity() {
		return TYPE_LIBRARY;
	}
}
