/*
 * Reads and writes the book_chapter table through the shared DatabaseHelper instance, one row per
 * chapter with its book, name, subtitle, page data, status and index. Writes use
 * getWritableDatabase and lookups use getReadableDatabase. Each query copies the cursor rows into
 * entry objects and closes the cursor before returning.
 */
package zalrarix.reader.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.ChapterEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters stored on the device, one row per chapter.
 */
public class BookChapterDAO {
	private static final String TABLE = "book_chapter";
	private final DatabaseHelper helper;

	public BookChapterDAO(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Saves the chapter, replacing an earlier row of the same chapter.
	 */
	public void createBookChapter(BookChapterDb chapter) {
		ContentValues values = new ContentValues();
		values.put("chapter_id", chapter.getChapterId());
		values.put("book_id", chapter.getBookId());
		values.put("name", chapter.getName());
		values.put("sub_title", chapter.getSubTitle());
		values.put("chapter_page", chapter.getChapterPage());
		values.put("status", chapter.getStatus());
		values.put("chapter_index", chapter.getChapterIndex());
		// Rows are written whole: with CONFLICT_REPLACE the conflicting row is deleted and this
		// one inserted, so the earlier row's values are not merged in.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateStatus(int chapterId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// When no row has that chapter id, nothing changes and no error is raised.
		helper.getWritableDatabase().update(TABLE, values, "chapter_id = ?", DatabaseHelper.args(chapterId));
	}

	public void deleteRow(int chapterId) {
		helper.getWritableDatabase().delete(TABLE, "chapter_id = ?", DatabaseHelper.args(chapterId));
	}

	public void deleteAllRecord() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * The chapters stored for a book: i is the chapter id, n the chapter index, name its name.
	 */
	public List<ChapterEntry> getAllChapterDownloadByBookId(int bookId) {
		List<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
		// Sorted by chapter_index ascending; a book with no stored chapters gives an empty list.
		// Cursor columns are read by position, in the order of this projection.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"chapter_id", "chapter_index", "name"},
				"book_id = ?", DatabaseHelper.args(bookId), null, null, "chapter_index");
		while (cursor.moveToNext()) {
			ChapterEntry chapter = new ChapterEntry();
			chapter.i = cursor.getInt(0);
			chapter.n = cursor.getInt(1);
			chapter.name = cursor.getString(2);
			chapters.add(chapter);
		}
		cursor.close();
		return chapters;
	}

	/**
	 * The stored chapter, or null when it is not stored.
	 */
	public BookChapterDb getBookChapterByChapterId(int chapterId) {
		BookChapterDb chapter = null;
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"chapter_id", "book_id", "name",
				"sub_title", "chapter_page", "status", "chapter_index"}, "chapter_id = ?",
				DatabaseHelper.args(chapterId), null, null, null);
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			chapter = new BookChapterDb();
			chapter.setChapterId(cursor.getInt(0));
			chapter.setBookId(cursor.getInt(1));
			chapter.setName(cursor.getString(2));
			chapter.setSubTitle(cursor.getString(3));
			// chapter_page is read as text, not as a number.
			chapter.setChapterPage(cursor.getString(4));
			chapter.setStatus(cursor.getInt(5));
			chapter.setChapterIndex(cursor.getInt(6));
		}
		cursor.close();
		return chapter;
	}
}
