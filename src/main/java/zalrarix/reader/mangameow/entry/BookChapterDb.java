/*
 * Carries one row of the book_chapter table between the database and the screens, one field per
 * column. It holds data only and checks nothing.
 */
package zalrarix.reader.mangameow.entry;

/**
 * Holds one stored chapter of a book. chapterPage keeps the chapter's pages as JSON, and status is 2
 * once all its pages are downloaded.
 */
public class BookChapterDb {

    /**
     * Matches chapter_id, the primary key of book_chapter, so two objects with the same id stand
     * for the same row.
     */
    private int chapterId;

    private int bookId;

    private String name;

    private String subTitle;

    /**
     * JSON text; parsing it into pages is left to the caller.
     */
    private String chapterPage;

    /**
     * Only the value 2 has a meaning given here; no other value is defined.
     */
    private int status;

    private int chapterIndex;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getChapterPage() {
        return chapterPage;
    }

    public void setChapterPage(String chapterPage) {
        this.chapterPage = chapterPage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

}
