/*
 * Reads and writes whole text files by name in one data folder, which is chosen on every call by
 * whether external storage is mounted. A file written while storage was mounted is therefore not
 * found once it is unmounted. The folder helpers walk trees recursively: one sums file sizes and
 * the others delete.
 */
package zalrarix.reader.mangameow.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Scanner;

/**
 * Reads and writes the cache files, in the folder where the catalog tabs write them, and measures
 * and deletes folders.
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getName();

	// Util.getDataCacheDir() when external storage is mounted, else the app's cache dir
	private static File getDataDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Util.getDataCacheDir();
		}
		return context.getCacheDir();
	}

	public static InputStream readInputStreamFromFile(Context context, String fileName) throws IOException {
		// Throws FileNotFoundException, an IOException, when the file is missing; the caller
		// closes the stream.
		return new FileInputStream(new File(getDataDir(context), fileName));
	}

	/**
	 * The file's text, or null when the file does not exist or cannot be read.
	 */
	public static String readDataFromFileSDcard(Context context, String fileName) {
		try {
			// \A matches only at the start of the input, so the whole file is one token. An empty
			// file has no token and gives "".
			Scanner scanner = new Scanner(readInputStreamFromFile(context, fileName), "UTF-8").useDelimiter("\\A");
			String data = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeStringToSDCard(Context context, String fileName, String data) {
		File dir = getDataDir(context);
		dir.mkdirs();
		try {
			// Replaces any file of that name rather than appending to it.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "UTF-8");
			writer.write(data);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot write file " + fileName, e);
		}
	}

	public static long getFolderSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// Null for a path that does not exist or cannot be listed, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public static boolean deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are deleted first because a folder must be empty before it can be
				// deleted. Only the top folder's result is returned.
				deleteDirectory(child);
			}
		}
		return dir.delete();
	}

	/**
	 * Deletes the app folder and the app's cache dir, which holds the cache files when external
	 * storage is not mounted.
	 */
	public static void deleteAppFolder(Context context) {
		deleteDirectory(Util.getCacheDir());
		deleteDirectory(context.getCacheDir());
	}
}
