/*
 * Static helpers the screens share: matching a web address to a source entry, building server
 * addresses and download folder paths, and a network check that passes through to Util. Nothing
 * here keeps state.
 */
package zalrarix.reader.mangameow.util;

import android.content.Context;

import zalrarix.reader.mangameow.entry.SourceEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for sources, addresses and folders.
 */
public class CommonUtils {

	public static boolean isConnectingToInternet(Context context) {
		return Util.isConnectionAvailable(context);
	}

	public static boolean isNotBlank(String text) {
		// Text made only of whitespace counts as blank, so "  " gives false.
		return text != null && text.trim().length() > 0;
	}

	/**
	 * Maps each source's url, lower case, to its index in the list. A null list gives an empty map.
	 */
	public static Map<String, Integer> createMapWebsites(List<SourceEntry> sources) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (sources != null) {
			for (int i = 0; i < sources.size(); i++) {
				// A url listed twice keeps the later index, because put overwrites the earlier
				// one.
				map.put(sources.get(i).url.toLowerCase(Locale.US), i);
			}
		}
		return map;
	}

	/**
	 * Returns the index of the source whose site the url belongs to (same host or a sub-domain of
	 * it), or null when none does.
	 */
	public static Integer checkSupportedWebsite(String url, List<SourceEntry> sources) {
		if (url != null && sources != null) {
			String host = getHost(url);
			for (int i = 0; i < sources.size(); i++) {
				String sourceHost = getHost(sources.get(i).url);
				// The dot keeps look-alike hosts out: m.site.example matches site.example, but
				// notsite.example does not. The first matching source in list order wins.
				if (host.equals(sourceHost) || host.endsWith("." + sourceHost)) {
					return i;
				}
			}
		}
		return null;
	}

	// "http://www.site.example:8080/a/b" gives "www.site.example"
	private static String getHost(String url) {
		return url.toLowerCase(Locale.US).replaceFirst("^[a-z]+://", "").split("[/:?#]")[0];
	}

	/**
	 * Full English name of a language code, e.g. en gives English.
	 */
	public static String getFullNameLanguage(String code) {
		return new Locale(code).getDisplayLanguage(Locale.ENGLISH);
	}

	/**
	 * Address under which the server keeps the details and chapters of a source.
	 */
	public static String getHostNameFromSourceId(int sourceId) {
		// Source 3 gives BASE_URL + "/source3", with no slash or file name added.
		return DefUrl.BASE_URL + "/source" + sourceId;
	}

	/**
	 * Folder of a downloaded chapter, as MangaDownloadService and DownloadChapterAsync write it.
	 */
	public static String getChapterFolderPath(String mangaName, int mangaId, int chapterIndex, int chapterId) {
		// Name Moon, manga id 7, chapter index 3 and chapter id 42 give "/Moon_7/Chapter_3_42".
		// The name goes in unchanged.
		return String.format("/%s_%s/Chapter_%s_%s", mangaName, Integer.toString(mangaId),
				Integer.toString(chapterIndex), Integer.toString(chapterId));
	}
}
