/*
 * Describes one downloaded chapter: the manga, source and chapter ids, the chapter and manga
 * names, a subtitle and the chapter's index. It is the value
 * OnCompleteChapterDownload.finishDownload receives. The setters and getters store and return
 * fields without checks.
 */
package zalrarix.reader.mangameow.entry;

public class DownloadResEntry {
    private int mangaId;

    private int sourceId;

    private int chapterId;

    private String chapterName;

    private String subTitle;

    private String mangaName;

    /**
     * Like the other int fields, this reads as 0 until its setter is called, so a 0 cannot be told
     * apart from a value that was never set.
     */
    private int chapterIndex;

    public int getMangaId() {
        return mangaId;
    }

    public void setMangaId(int mangaId) {
        this.mangaId = mangaId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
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

    public String getMangaName() {
        return mangaName;
    }

    public void setMangaName(String mangaName) {
        this.mangaName = mangaName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

}
