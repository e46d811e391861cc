/*
 * Callback with no arguments, so implementers learn only that a selection happened.
 */
package zalrarix.reader.mangameow.event;

public interface OnItemClickSelected {
    void onItemClickSelected();
}
