/*
 * Keeps the recent-reads table, with one row per manga_id holding the last chapter, page and read
 * time. createMangaRecent replaces the manga's row on every read, and getAllMangaRecent lists the
 * rows by that time.
 */
package zalrarix.reader.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zalrarix.reader.mangameow.entry.RecentMangaDb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The manga read lately: one row per manga with the chapter and page last read and when.
 */
public class MangaRecentDAO {
	private static final String TABLE = "manga_recent";
	private final DatabaseHelper helper;

	public MangaRecentDAO(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Records a read, replacing the manga's earlier one.
	 */
	public void createMangaRecent(RecentMangaDb recent) {
		ContentValues values = new ContentValues();
		values.put("manga_id", recent.getMangaId());
		values.put("manga_detail", recent.getMangaDetail());
		values.put("chapter_recent_id", recent.getChapterRecentId());
		values.put("page_recent_index", recent.getPageRecentIndex());
		// Stored as milliseconds since the epoch; readDate must not be null.
		values.put("read_date", recent.getReadDate().getTime());
		// REPLACE deletes the old row for this manga_id and inserts a new one, so the row gets a
		// new, larger id along with the new values.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The reads, newest first.
	 */
	public List<RecentMangaDb> getAllMangaRecent() {
		List<RecentMangaDb> recents = new ArrayList<RecentMangaDb>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"id", "manga_id", "manga_detail",
				"chapter_recent_id", "page_recent_index", "read_date"}, null, null, null, null, "read_date DESC, id DESC");
		while (cursor.moveToNext()) {
			RecentMangaDb recent = new RecentMangaDb();
			recent.setColumnId(cursor.getInt(0));
			recent.setMangaId(cursor.getInt(1));
			recent.setMangaDetail(cursor.getString(2));
			recent.setChapterRecentId(cursor.getInt(3));
			recent.setPageRecentIndex(cursor.getInt(4));
			recent.setReadDate(new Date(cursor.getLong(5)));
			recents.add(recent);
		}
		cursor.close();
		return recents;
	}

	public void deleteAllRecord() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}
}
