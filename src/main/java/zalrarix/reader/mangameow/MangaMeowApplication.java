package zalrarix.reader.mangameow;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the parts that are made without one, such as
 * ChaperDownloadingDAO.
 */
public class MangaMeowApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
