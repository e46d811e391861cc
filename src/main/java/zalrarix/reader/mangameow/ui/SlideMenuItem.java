/*
 * A plain holder filled through setters with an int id, a drawable icon and a string label;
 * nothing is checked or derived.
 */
package zalrarix.reader.mangameow.ui;

import android.graphics.drawable.Drawable;

/**
 * One entry of the slide menu, as MainMenu reads it from the menu resource: the item's resource
 * id, its icon (null when the item has none) and its title.
 */
public class SlideMenuItem {
	/**
	 * Zero until setId is called.
	 */
	private int id;
	private Drawable icon;
	private String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
