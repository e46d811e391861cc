/*
 * Declares the Fragment lifecycle callbacks plus a click handler, so a page object can be driven
 * with the same calls, in the same order, that a Fragment receives from its activity.
 */
package zalrarix.reader.mangameow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * This interface is used to support fragment callback method.
 * 
 */
public interface IBasePage {
	/**
	 * As an interface field, TAG is implicitly public, static and final.
	 */
	String TAG = "IBasePage";

	/**
	 * FRAGMENT callback method
	 * @param activity This is the activity which owns this fragment
	 */
	void onAttach(Activity activity);

	/**
	 * FRAGMENT callback method
	 * @param savedInstanceState saved event
	 */
	void onCreate(Bundle savedInstanceState);

	/**
	 * FRAGMENT callback method
	 * @param savedInstanceState saved event
	 */
	void onActivityCreated(Bundle savedInstanceState);

	/**
	 * FRAGMENT callback method
	 */
	void onDestroyView();

	/**
	 * FRAGMENT callback method
	 */
	void onDetach();

	/**
	 * FRAGMENT callback method
	 * @param view view clicked
	 */
	void onClick(View view);

}
