/*
 * Static helpers with no shared state. One checks for an active network connection, and three
 * build paths under the app folder on external storage. Others return reordered copies of chapter
 * and manga lists, and two start and end the Flurry analytics session for a context.
 */
package zalrarix.reader.mangameow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.flurry.android.FlurryAgent;

import zalrarix.reader.mangameow.entry.ChapterEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Connection, storage folders, list order and analytics helpers.
 */
public class Util {
	private static final String APP_FOLDER = "MangaMeow";

	public static boolean isConnectionAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so the null check makes that
		// case return false instead of throwing.
		return info != null && info.isConnected();
	}

	/**
	 * The app's folder on external storage; it holds the cache files and downloaded chapters.
	 */
	public static File getCacheDir() {
		// Only builds the path; nothing here creates the folder, so code that writes into it has
		// to create it first.
		return new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
	}

	// catalog cache files
	public static File getDataCacheDir() {
		return new File(getCacheDir(), "data");
	}

	// folder of a downloaded chapter, e.g. "/One_12/Chapter_3_456"
	public static File getBookCacheDir(String folder) {
		// File(File, String) treats a leading slash in folder as relative to the parent, so
		// "/One_12/Chapter_3_456" still lands inside the app folder.
		return new File(getCacheDir(), folder);
	}

	public static List<ChapterEntry> reverseListChapters(List<ChapterEntry> chapters) {
		// Reverses a copy, so the caller's list keeps its order; an empty list gives an empty
		// copy, and a null list throws from the ArrayList constructor.
		List<ChapterEntry> list = new ArrayList<ChapterEntry>(chapters);
		Collections.reverse(list);
		return list;
	}

	/**
	 * Highest chapter number first.
	 */
	public static List<ChapterEntry> orderListChaptersByNumber(List<ChapterEntry> chapters) {
		List<ChapterEntry> list = new ArrayList<ChapterEntry>(chapters);
		// Sorts a copy. Comparing two against one puts larger values of n first, and
		// Collections.sort is stable, so entries with equal n keep their input order.
		Collections.sort(list, new Comparator<ChapterEntry>() {
			@Override
			public int compare(ChapterEntry one, ChapterEntry two) {
				return Integer.valueOf(two.n).compareTo(Integer.valueOf(one.n));
			}
		});
		return list;
	}

	public static List<MangaDetailEntry> reverseListManga(List<MangaDetailEntry> mangas) {
		List<MangaDetailEntry> list = new ArrayList<MangaDetailEntry>(mangas);
		Collections.reverse(list);
		return list;
	}

	/**
	 * Opens an analytics session for the context; endFlurryAgent below closes it for the same
	 * context.
	 */
	public static void startFlurryAgent(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void endFlurryAgent(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
