package zalrarix.reader.mangameow;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
