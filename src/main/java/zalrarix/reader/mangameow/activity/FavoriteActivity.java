package zalrarix.reader.mangameow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.data.BookFavoriteDAO;
import zalrarix.reader.mangameow.entry.BookFavoriteDb;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.util.ApplicationParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite manga. A tap opens the manga's detail as it was stored, without fetching it.
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private FavLibAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		addLeftMenu(this, toolbar);
		setTitle(getCurrentTitleActivity());
		listView = (ListView) findViewById(R.id.list_items);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadMangasAsyncTask().execute();
	}

	/**
	 * The stored manga, each a MangaResponse as JSON, in the order to show.
	 */
	protected List<String> loadMangaResponses() {
		List<String> responses = new ArrayList<String>();
		for (BookFavoriteDb favorite : new BookFavoriteDAO(this).getAllBookFavorite()) {
			responses.add(favorite.getBookContent());
		}
		return responses;
	}

	private class LoadMangasAsyncTask extends AsyncTask<Void, Void, List<MangaDetailEntry>> {
		@Override
		protected List<MangaDetailEntry> doInBackground(Void... params) {
			Gson gson = new Gson();
			List<MangaDetailEntry> mangas = new ArrayList<MangaDetailEntry>();
			for (String response : loadMangaResponses()) {
				mangas.add(gson.fromJson(response, MangaResponse.class).mangaDetail);
			}
			return mangas;
		}

		@Override
		protected void onPostExecute(List<MangaDetailEntry> result) {
			adapter = new FavLibAdapter(FavoriteActivity.this, result);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MangaDetailEntry manga = adapter.getItem(position);
		CatalogEntry catalog = new CatalogEntry();
		catalog.c = manga.cover;
		catalog.i = manga.id;
		catalog.t = manga.num_chapter;
		catalog.a = manga.author;
		catalog.n = manga.name;
		catalog.g = manga.genre;
		ApplicationParams.selectedManga = manga;
		ApplicationParams.selectedCatalog = catalog;
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("IsRecent", true);
		startActivity(intent);
	}

	@Override
	protected int getCurrentTitleActivity() {
		return TYPE_FAVORITE;
	}
}
