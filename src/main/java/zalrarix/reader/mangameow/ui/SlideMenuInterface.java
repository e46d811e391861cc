/*
 * Wraps a nested listener whose callback receives a clicked item's integer id.
 */
package zalrarix.reader.mangameow.ui;

public interface SlideMenuInterface {
	public interface OnSlideMenuItemClickListener {
		public abstract void onSlideMenuItemClick(int id);
	}
}
