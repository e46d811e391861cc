/*
 * Carries one row of manga_downloading between MangaDownloadingDAO and its callers, one field per
 * column.
 */
package zalrarix.reader.mangameow.entry;

/**
 * Holds one manga of the download queue.
 */
public class MangaDownloadingDb {

    /**
     * The column is UNIQUE; queueing the same id a second time is ignored.
     */
    private int mangaId;

    private int sourceId;

    private String mangaName;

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

    public String getMangaName() {
        return mangaName;
    }

    public void setMangaName(String mangaName) {
        this.mangaName = mangaName;
    }

}
