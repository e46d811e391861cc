/*
 * Adds no behaviour to ListView. The three constructors only pass their arguments through, so the
 * view can be built in code or inflated from XML layouts, with or without a style.
 */
package zalrarix.reader.mangameow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of the catalog tabs. It is a plain ListView; the tabs turn on its fast scroll.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
