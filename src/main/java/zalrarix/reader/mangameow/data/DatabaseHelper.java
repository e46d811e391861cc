/*
 * Creates and opens the app's single SQLite database and hands one shared helper to every DAO
 * through getInstance. The DAOs ask it for readable or writable databases and build their
 * selection arguments with args, so all tables share one file and one connection. A version change
 * never migrates data: onUpgrade drops every listed table and runs onCreate again.
 */
package zalrarix.reader.mangameow.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: stored chapters, the download queue, the library, favorites and recent
 * reads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "mangameow.db";
	/**
	 * Raising this makes onUpgrade run on existing installs, which wipes every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Must name every table that onCreate makes. Otherwise onUpgrade leaves that table in place
	 * and the following CREATE TABLE fails because the table already exists.
	 */
	private static final String[] TABLES = {"book_chapter", "chapter_downloading", "manga_downloading",
			"manga_download", "book_favorite", "manga_recent"};

	private static DatabaseHelper instance;
	/**
	 * The application context the helper was built with; getInstance compares against it.
	 */
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One helper for the application, so every DAO shares one connection.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Because application contexts are compared, every activity or service of one process gets
		// the same instance.
		if (instance == null || instance.context != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE book_chapter (chapter_id INTEGER PRIMARY KEY, book_id INTEGER, name TEXT,"
				+ " sub_title TEXT, chapter_page TEXT, status INTEGER, chapter_index INTEGER)");
		// the queue tables keep their ids UNIQUE, not PRIMARY KEY, so rowid stays the order of queueing
		db.execSQL("CREATE TABLE chapter_downloading (chapter_id INTEGER UNIQUE, book_id INTEGER,"
				+ " chapter_name TEXT, sub_title TEXT, chapter_index INTEGER, total_pages INTEGER DEFAULT 0,"
				+ " page_downloaded_index INTEGER DEFAULT -1, status INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE manga_downloading (manga_id INTEGER UNIQUE, source_id INTEGER, manga_name TEXT)");
		db.execSQL("CREATE TABLE manga_download (id INTEGER PRIMARY KEY AUTOINCREMENT, manga_id INTEGER UNIQUE,"
				+ " manga_detail TEXT, status INTEGER)");
		db.execSQL("CREATE TABLE book_favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER UNIQUE,"
				+ " book_content TEXT, status INTEGER)");
		db.execSQL("CREATE TABLE manga_recent (id INTEGER PRIMARY KEY AUTOINCREMENT, manga_id INTEGER UNIQUE,"
				+ " manga_detail TEXT, chapter_recent_id INTEGER, page_recent_index INTEGER, read_date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/**
	 * SQLite selection arguments are strings, so 42 becomes {"42"} for a clause such as manga_id =
	 * ?.
	 */
	static String[] args(int value) {
		return new String[]{String.valueOf(value)};
	}
}
