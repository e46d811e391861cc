/*
 * Holds one recently read manga: its id, its detail kept as text, the id of the chapter and the
 * index of the page last read, the read time and a column id. The accessors store and return
 * values without checks.
 */
package zalrarix.reader.mangameow.entry;

import java.util.Date;

public class RecentMangaDb {

    private int columnId;

    private int mangaId;

    private String mangaDetail;

    private int chapterRecentId;

    /**
     * Reads as 0 until setPageRecentIndex is called.
     */
    private int pageRecentIndex;

    /**
     * Date is mutable, and both the getter and the setter pass the same object along, so a caller
     * that changes it changes this field too.
     */
    private Date readDate;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public int getMangaId() {
        return mangaId;
    }

    public void setMangaId(int mangaId) {
        this.mangaId = mangaId;
    }

    public String getMangaDetail() {
        return mangaDetail;
    }

    public void setMangaDetail(String mangaDetail) {
        this.mangaDetail = mangaDetail;
    }

    public int getChapterRecentId() {
        return chapterRecentId;
    }

    public void setChapterRecentId(int chapterRecentId) {
        this.chapterRecentId = chapterRecentId;
    }

    public int getPageRecentIndex() {
        return pageRecentIndex;
    }

    public void setPageRecentIndex(int pageRecentIndex) {
        this.pageRecentIndex = pageRecentIndex;
    }

    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

}
