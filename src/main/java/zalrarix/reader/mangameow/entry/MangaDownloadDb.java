package zalrarix.reader.mangameow.entry;

/**
 * Holds one stored download row. mangaDetail keeps the manga's data as text, and status is an int
 * whose values are set by callers.
 */
public class MangaDownloadDb {

    private int columnId;

    private int mangaId;

    private String mangaDetail;

    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
