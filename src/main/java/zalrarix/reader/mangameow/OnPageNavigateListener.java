package zalrarix.reader.mangameow;

/**
 * This interface helps chapter reader fragment notify the container activity 
 * if the user wants to view next or previous page in the chapter
 * 
 */
public interface OnPageNavigateListener {
	/**
	 * Listener to notify the new page is selected
	 * @param position position of the new page
	 */
	void onGotoPage(int position);

	/**
	 * go to next chapter
	 */
	void onNextPage();

	/**
	 * close top page activity
	 */
	void onTopPage();
}
