/*
 * Carries a single int id between callers and has no other state.
 */
package zalrarix.reader.mangameow.entry;

/**
 * Holds the id of a selected item.
 */
public class IdEntry {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
