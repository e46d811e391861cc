/*
 * Carries one row of the chapter_downloading queue, one field per column, so a download can save
 * its progress and resume from it.
 */
package zalrarix.reader.mangameow.entry;

/**
 * Holds one chapter of the download queue with the progress the download writes.
 * pageDownloadedIndex is the index of the last page saved, -1 before the first.
 */
public class ChapterDowloadingDb {

    /**
     * The column is UNIQUE, so a chapter sits in the queue only once.
     */
    private int chapterId;

    private int bookId;

    private String chapterName;

    private String subTitle;

    private int chapterIndex;

    /**
     * A new row starts at 0, the column default.
     */
    private int totalPages;

    /**
     * The number of pages saved so far is pageDownloadedIndex + 1. With totalPages 10, an index of
     * 4 means five pages are done and 9 means all ten are done.
     */
    private int pageDownloadedIndex;

    /**
     * A new row starts at 0, the column default.
     */
    private int status;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageDownloadedIndex() {
        return pageDownloadedIndex;
    }

    public void setPageDownloadedIndex(int pageDownloadedIndex) {
        this.pageDownloadedIndex = pageDownloadedIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
