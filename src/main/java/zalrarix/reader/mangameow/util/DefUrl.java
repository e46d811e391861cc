/*
 * Every server address is built once, when the class loads, from BASE_URL. The system property
 * therefore has to be set before first use; changing it later has no effect.
 */
package zalrarix.reader.mangameow.util;

/**
 * Addresses of the catalog server and names of the cache files. Every address is built from
 * BASE_URL, which the system property mangameow.server sets.
 */
public class DefUrl {
	// base address of the catalog server
	public static final String BASE_URL = System.getProperty("mangameow.server", "http://localhost:8089");

	public static final String URL_SOURCE_GET = BASE_URL + "/source.json";
	// prefixes: callers append "<sourceId>an.json", "<sourceId>ar.json" or "<sourceId>a.json"
	public static final String URL_CATALOG_GET_ALL = BASE_URL + "/catalog/";
	/**
	 * Same prefix as the ALL list; only the suffix the caller appends tells the three lists apart.
	 */
	public static final String URL_CATALOG_GET_RANK = BASE_URL + "/catalog/";
	public static final String URL_CATALOG_GET_NEW = BASE_URL + "/catalog/";
	public static final String URL_ABOUT = BASE_URL + "/about.html";

	// cache file name prefixes: callers append the source id
	public static final String FILE_CACHE_CATALOG_GET_ALL = "catalog_all_";
	public static final String FILE_CACHE_CATALOG_GET_RANK = "catalog_rank_";
	public static final String FILE_CACHE_CATALOG_GET_UPDATE = "catalog_new_";
	public static final String FILE_CACHE_SELECTED_SOURCE = "selected_source";

	/**
	 * Always returns the same name, unlike the prefixes above, which take a source id.
	 */
	public static String getFileCacheSources() {
		return "sources";
	}
}
