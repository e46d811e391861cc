/*
 * Keeps the download queue of manga in manga_downloading. Rows are added without replacing, read
 * back in rowid order and removed one manga at a time.
 */
package zalrarix.reader.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zalrarix.reader.mangameow.entry.MangaDownloadingDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The manga of the download queue, in the order they were queued.
 */
public class MangaDownloadingDAO {
	private static final String TABLE = "manga_downloading";
	private final DatabaseHelper helper;

	public MangaDownloadingDAO(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Queues the manga; a manga already queued is left as it is.
	 */
	public void createMangaDownloading(MangaDownloadingDb manga) {
		ContentValues values = new ContentValues();
		values.put("manga_id", manga.getMangaId());
		values.put("source_id", manga.getSourceId());
		values.put("manga_name", manga.getMangaName());
		// CONFLICT_IGNORE keeps the first row for a manga_id, so that manga's place in the queue,
		// its source and its name stay unchanged. A manga that is removed and queued again gets a
		// new rowid and goes to the end.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public List<MangaDownloadingDb> getAllMangaDownloading() {
		List<MangaDownloadingDb> mangas = new ArrayList<MangaDownloadingDb>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"manga_id", "source_id", "manga_name"},
				null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			MangaDownloadingDb manga = new MangaDownloadingDb();
			manga.setMangaId(cursor.getInt(0));
			manga.setSourceId(cursor.getInt(1));
			manga.setMangaName(cursor.getString(2));
			mangas.add(manga);
		}
		cursor.close();
		return mangas;
	}

	/**
	 * Removing a manga that is not in the queue changes nothing.
	 */
	public void deleteRow(int mangaId) {
		helper.getWritableDatabase().delete(TABLE, "manga_id = ?", DatabaseHelper.args(mangaId));
	}
}
