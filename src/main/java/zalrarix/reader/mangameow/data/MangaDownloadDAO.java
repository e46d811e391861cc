/*
 * Keeps the library table, where each manga appears once, keyed by manga_id, with its detail text
 * and status. Writes use an update-or-insert, so a manga added twice keeps one row. Every read
 * goes through query, which orders by the autoincrement id, so the list stays in the order the
 * manga first entered.
 */
package zalrarix.reader.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zalrarix.reader.mangameow.entry.MangaDownloadDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The library: one row per downloaded manga, holding its MangaResponse as JSON, in the order they
 * were added.
 */
public class MangaDownloadDAO {
	private static final String TABLE = "manga_download";
	private static final String[] COLUMNS = {"id", "manga_id", "manga_detail", "status"};
	private final DatabaseHelper helper;

	public MangaDownloadDAO(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Adds the manga, or updates its detail when it is already in the library.
	 */
	public void createMangaDownload(MangaDownloadDb manga) {
		ContentValues values = new ContentValues();
		values.put("manga_detail", manga.getMangaDetail());
		values.put("status", manga.getStatus());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Updating first leaves id unchanged, so a manga added again keeps its old place in the
		// list. Only when no row matched is manga_id put into the values and a new row inserted.
		if (db.update(TABLE, values, "manga_id = ?", DatabaseHelper.args(manga.getMangaId())) == 0) {
			values.put("manga_id", manga.getMangaId());
			db.insert(TABLE, null, values);
		}
	}

	public List<MangaDownloadDb> getAllMangaDownload() {
		return query(null, null);
	}

	/**
	 * The library row of the manga, or null when it is not in the library.
	 */
	public MangaDownloadDb getMangaDownloadByBookId(int mangaId) {
		List<MangaDownloadDb> mangas = query("manga_id = ?", DatabaseHelper.args(mangaId));
		// manga_id is UNIQUE, so at most one row can match.
		return mangas.isEmpty() ? null : mangas.get(0);
	}

	public void deleteRow(int mangaId) {
		helper.getWritableDatabase().delete(TABLE, "manga_id = ?", DatabaseHelper.args(mangaId));
	}

	public void deleteAllRecord() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	private List<MangaDownloadDb> query(String selection, String[] selectionArgs) {
		List<MangaDownloadDb> mangas = new ArrayList<MangaDownloadDb>();
		// Cursor positions 0 to 3 follow COLUMNS, so reordering that array means changing the
		// getters below as well.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "id");
		while (cursor.moveToNext()) {
			MangaDownloadDb manga = new MangaDownloadDb();
			manga.setColumnId(cursor.getInt(0));
			manga.setMangaId(cursor.getInt(1));
			manga.setMangaDetail(cursor.getString(2));
			manga.setStatus(cursor.getInt(3));
			mangas.add(manga);
		}
		cursor.close();
		return mangas;
	}
}
