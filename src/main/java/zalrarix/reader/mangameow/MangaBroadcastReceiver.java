/*
 * Starts MangaDownloadService for every broadcast it receives, without checking the action. If the
 * service is already running, its onCreate is not run again, so no second download begins.
 */
package zalrarix.reader.mangameow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is used to receive a broadcast intent to start the downloading service 
 * 
 */
public class MangaBroadcastReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i=new Intent(context, MangaDownloadService.class);
		context.startService(i);
	}

}
