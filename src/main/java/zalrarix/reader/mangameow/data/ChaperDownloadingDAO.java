/*
 * Keeps the download queue in chapter_downloading through the shared DatabaseHelper. A chapter is
 * queued with only its ids, name, subtitle and index. The update methods then write total pages,
 * pages downloaded and status one column at a time as the download goes on. Reads return rows
 * ordered by rowid.
 */
package zalrarix.reader.mangameow.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zalrarix.reader.mangameow.MangaMeowApplication;
import zalrarix.reader.mangameow.entry.ChapterDowloadingDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the download queue, in the order they were queued, with their progress. It
 * needs no Context, so the download service can make it before anything else.
 */
public class ChaperDownloadingDAO {
	private static final String TABLE = "chapter_downloading";
	/**
	 * query reads each column by its index in this array, so the order matters.
	 */
	private static final String[] COLUMNS = {"chapter_id", "book_id", "chapter_name", "sub_title",
			"chapter_index", "total_pages", "page_downloaded_index", "status"};
	private final DatabaseHelper helper;

	public ChaperDownloadingDAO() {
		helper = DatabaseHelper.getInstance(MangaMeowApplication.getContext());
	}

	/**
	 * Queues the chapter; a chapter already queued is left as it is.
	 */
	public void createChapterDownloading(ChapterDowloadingDb chapter) {
		ContentValues values = new ContentValues();
		values.put("chapter_id", chapter.getChapterId());
		values.put("book_id", chapter.getBookId());
		values.put("chapter_name", chapter.getChapterName());
		values.put("sub_title", chapter.getSubTitle());
		values.put("chapter_index", chapter.getChapterIndex());
		// CONFLICT_IGNORE keeps the existing row, so queuing a chapter again does not reset the
		// progress already stored for it.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public List<ChapterDowloadingDb> getChapterDownloadingByBookId(int bookId) {
		return query("book_id = ?", DatabaseHelper.args(bookId));
	}

	public List<ChapterDowloadingDb> getAllChapterDownloading() {
		return query(null, null);
	}

	public void updateChapterTotalPages(int chapterId, int totalPages) {
		update(chapterId, "total_pages", totalPages);
	}

	public void updateStatus(int chapterId, int status) {
		update(chapterId, "status", status);
	}

	public void updatePageDownloadedIndex(int chapterId, int pageIndex) {
		update(chapterId, "page_downloaded_index", pageIndex);
	}

	/**
	 * Deleting the row takes the chapter off the queue.
	 */
	public void deleteRow(int chapterId) {
		helper.getWritableDatabase().delete(TABLE, "chapter_id = ?", DatabaseHelper.args(chapterId));
	}

	/**
	 * column is put as a column name rather than bound as an argument; its only callers pass the
	 * fixed names above.
	 */
	private void update(int chapterId, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		helper.getWritableDatabase().update(TABLE, values, "chapter_id = ?", DatabaseHelper.args(chapterId));
	}

	private List<ChapterDowloadingDb> query(String selection, String[] selectionArgs) {
		List<ChapterDowloadingDb> chapters = new ArrayList<ChapterDowloadingDb>();
		// Ordered by rowid.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "rowid");
		while (cursor.moveToNext()) {
			ChapterDowloadingDb chapter = new ChapterDowloadingDb();
			chapter.setChapterId(cursor.getInt(0));
			chapter.setBookId(cursor.getInt(1));
			chapter.setChapterName(cursor.getString(2));
			chapter.setSubTitle(cursor.getString(3));
			chapter.setChapterIndex(cursor.getInt(4));
			chapter.setTotalPages(cursor.getInt(5));
			chapter.setPageDownloadedIndex(cursor.getInt(6));
			chapter.setStatus(cursor.getInt(7));
			chapters.add(chapter);
		}
		cursor.close();
		return chapters;
	}
}
