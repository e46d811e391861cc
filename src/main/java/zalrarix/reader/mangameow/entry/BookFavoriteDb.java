/*
 * Holds one favorite-book row: a column id, the book id, the book's content as a string and an int
 * status. Accessors store and return values without checks, so null content and any int pass
 * through.
 */
package zalrarix.reader.mangameow.entry;

public class BookFavoriteDb {

    private int columnId;

    private int bookId;

    private String bookContent;

    private int status;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
