package zalrarix.reader.mangameow.util;

/**
 * Names shared across the app.
 */
public class Def {
	// name of the shared preferences file that holds the app's settings and saved choices
	public static final String SHARE_REF_NAME = "MangaMeowPreferences";
}
