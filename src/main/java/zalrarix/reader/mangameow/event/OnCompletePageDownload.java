package zalrarix.reader.mangameow.event;

public interface OnCompletePageDownload {
    /**
     * Called when a page download ends, with the columId, bookId and chapterRecentId it belongs
     * to.
     */
    void onCompletePageDownload(int columId, int bookId, int chapterRecentId);
}
