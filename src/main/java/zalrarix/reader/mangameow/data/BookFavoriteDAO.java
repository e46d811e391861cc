/*
 * Stores favorite books in book_favorite through the shared DatabaseHelper, keeping each book's
 * content as a string column. Every read goes through query, which orders rows by id and maps them
 * in COLUMNS order.
 */
package zalrarix.reader.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import zalrarix.reader.mangameow.entry.BookFavoriteDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite books, one row per book, holding its MangaResponse as JSON.
 */
public class BookFavoriteDAO {
	private static final String TABLE = "book_favorite";
	/**
	 * query reads each value by its index, so this order must match the getter order there.
	 */
	private static final String[] COLUMNS = {"id", "book_id", "book_content", "status"};
	private final DatabaseHelper helper;

	public BookFavoriteDAO(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	public void createBookFavorite(BookFavoriteDb favorite) {
		ContentValues values = new ContentValues();
		values.put("book_id", favorite.getBookId());
		values.put("book_content", favorite.getBookContent());
		values.put("status", favorite.getStatus());
		// No id is put, and a conflicting row is replaced rather than kept.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteRow(int bookId) {
		helper.getWritableDatabase().delete(TABLE, "book_id = ?", DatabaseHelper.args(bookId));
	}

	public void deleteAllRecord() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * The favorite row of the book, or null when the book is not a favorite.
	 */
	public BookFavoriteDb getBookFavoriteByBookId(int bookId) {
		List<BookFavoriteDb> favorites = query("book_id = ?", DatabaseHelper.args(bookId));
		// When several rows hold the book, the one with the lowest id is returned.
		return favorites.isEmpty() ? null : favorites.get(0);
	}

	public int getCountFavorites() {
		// Counts every row of the table, with no filter.
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
	}

	/**
	 * All favorites, in the order they were added.
	 */
	public List<BookFavoriteDb> getAllBookFavorite() {
		return query(null, null);
	}

	private List<BookFavoriteDb> query(String selection, String[] selectionArgs) {
		List<BookFavoriteDb> favorites = new ArrayList<BookFavoriteDb>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "id");
		while (cursor.moveToNext()) {
			BookFavoriteDb favorite = new BookFavoriteDb();
			favorite.setColumnId(cursor.getInt(0));
			favorite.setBookId(cursor.getInt(1));
			favorite.setBookContent(cursor.getString(2));
			favorite.setStatus(cursor.getInt(3));
			favorites.add(favorite);
		}
		cursor.close();
		return favorites;
	}
}
