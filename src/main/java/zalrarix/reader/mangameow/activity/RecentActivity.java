package zalrarix.reader.mangameow.activity;

import zalrarix.reader.mangameow.data.MangaRecentDAO;
import zalrarix.reader.mangameow.entry.RecentMangaDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The manga read lately, newest first; a tap opens the manga's detail as it was read.
 */
public class RecentActivity extends FavoriteActivity {

	@Override
	protected List<String> loadMangaResponses() {
		List<String> responses = new ArrayList<String>();
		for (RecentMangaDb recent : new MangaRecentDAO(this).getAllMangaRecent()) {
			responses.add(recent.getMangaDetail());
		}
		return responses;
	}

	@Override
	protected int getCurrentTitleActivity() {
		return TYPE_RECENT;
	}
}
