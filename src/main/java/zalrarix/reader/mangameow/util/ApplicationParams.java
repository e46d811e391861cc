/*
 * Static fields that screens read and write directly to pass the current source, catalog, manga
 * and filters between them. They have no locking and are never saved, so they last only while the
 * process lives and return to their initial values after a restart.
 */
package zalrarix.reader.mangameow.util;

import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.entry.SourceGenre;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens of the app while it runs.
 */
public class ApplicationParams {
	// catalog lists of the ALL, RANK and NEW tabs; null until loaded
	public static List<CatalogEntry> categoryTab1Entries;
	public static List<CatalogEntry> categoryTab2Entries;
	public static List<CatalogEntry> categoryTab3Entries;

	// genres the catalog lists are narrowed to; empty means no filter
	public static List<SourceGenre> genresFilter = new ArrayList<SourceGenre>();
	// catalog status the lists are narrowed to; 0 means no filter
	public static int selectedCatalogStatus = 0;

	public static SourceEntry selectedSource;
	// supported source of the page shown in the web browser
	public static SourceEntry pendingSource;
	// sources the user has added
	public static List<SourceEntry> sourceData;
	// sources the server supports
	public static List<SourceEntry> supportedSources;
	// name of the source chosen by the source list's refresh
	public static String defaultSource = "Kitty Manga";

	/**
	 * selectedSource, selectedCatalog and selectedManga all start as null, so readers must check
	 * them before use.
	 */
	public static CatalogEntry selectedCatalog;
	public static MangaDetailEntry selectedManga;
	public static boolean isCatalogCallBrowseWeb = false;

	// limits of the free version; the full version raises them
	public static int maxDownloadItem = 5;
	public static int totalFavoriteItem = 5;
	public static int totalRecentItem = 5;
}
