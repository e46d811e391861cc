package zalrarix.reader.mangameow.event;

public interface OnCompletePageDownload {
    /**
     * Called when a page download ends, with the id of its chapter, the page's index and the
     * percentage of the chapter downloaded so far.
     */
    void onCompletePageDownload(int chapterId, int pageIndex, int percent);
}
