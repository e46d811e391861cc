/*
 * Callback that receives the DownloadResEntry for a chapter whose download has finished.
 */
package zalrarix.reader.mangameow.event;

import zalrarix.reader.mangameow.entry.DownloadResEntry;

public interface OnCompleteChapterDownload {
    void finishDownload(DownloadResEntry downloadResEntry);
}
