/*
 * Callback with no arguments, fired on a tap. It carries no position or view.
 */
package zalrarix.reader.mangameow.event;

public interface OnTappedListener {
    public void onTapped();
}
