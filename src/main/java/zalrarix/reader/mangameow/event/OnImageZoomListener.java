/*
 * Single-method callback that is told, through one boolean, whether an image is zoomed.
 */
package zalrarix.reader.mangameow.event;

public interface OnImageZoomListener {

    public void onImageZoom(boolean isZoom);
}
