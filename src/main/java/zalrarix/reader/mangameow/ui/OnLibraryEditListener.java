/*
 * Listener contract with two no-argument callbacks: open edit mode, delete selection.
 */
package zalrarix.reader.mangameow.ui;

public interface OnLibraryEditListener {
    public void onOpenEditMode();

    public void onDeleteSelected();
}
