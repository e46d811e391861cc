/*
 * Single-method callback that receives one int progress value. The callers decide its range.
 */
package zalrarix.reader.mangameow.event;

public interface OnManagerDownloadProcess {
    void onProcess(int progress);
}
