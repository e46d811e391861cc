/*
 * Runs an in-app WebView browser that loads an address from the starting intent or the address
 * bar, and checks each finished page against ApplicationParams.supportedSources. On a match it
 * shows an add button and stores the matched entry in ApplicationParams.pendingSource. Pressing
 * that button makes the entry the selected source, appends it to ApplicationParams.sourceData if
 * its URL is new, saves both as JSON in shared preferences, and brings CatalogActivity forward.
 * The address bar switches between an editing mode (cancel shown, back and forward hidden) and a
 * display mode showing currentUrl, driven by focus, touch areas, page loads and onResume.
 * onDestroy dismisses the loading dialog, clears web storage and destroys the WebView.
 */
package zalrarix.reader.mangameow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.Def;

/**
 * simple browser that allows to add current website to the catalog if it is supported
 * 
 */
public class WebBrowserActivity extends BaseActivity {
	private WebView webView;
	private ImageButton btnGoBack;
	private ImageButton btnGoForward;
	private EditText addressBar;
	private TextView btnCancel;
	private ImageView btnAddWebsite;
	private View areaFocus;
	private View areaUnfocus;
	private Animation animationFadeOut;
	private Animation animationFadeIn;
    private ActionBar mActionBar;
    private Toolbar toolbar;
    /**
     * Intent extra read in onCreate: when it is absent nothing is loaded, and when it is empty
     * google.com is loaded.
     */
    public static final String INTENT_EXTRA_WEBSITE_URL_KEY="websiteURL";

	/**
	 * Holds the starting URL and then the last finished page; disableAddressBar puts this text
	 * back into the address bar, discarding any edits that were not submitted.
	 */
	private String currentUrl = "";

	private static final String TAG = WebBrowserActivity.class.getName();

	/**
	 * One loading dialog shared by the page start, finish and error callbacks and by onDestroy.
	 */
	private ProgressDialog progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);
		animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
		animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);

        // Views must be found first because the action bar and WebView setup use them, and the
        // WebView client must be installed before the first load so that page gets the dialog and
        // the support check.
        findAllViews();
        setUpActionBar();
        setUpWebview();
		
		String url = getIntent().getStringExtra(INTENT_EXTRA_WEBSITE_URL_KEY);
		Log.v(TAG, "URL to load: " + url);
		if (url != null){
			if(url.isEmpty()){
				url = "google.com";
			}
			currentUrl = url;
			loadUrlToWebView(url);
		}
	}
	
	@SuppressLint("NewApi")
	private void findAllViews(){
		webView = (WebView) findViewById(R.id.web_browser);
		btnGoBack = (ImageButton) findViewById(R.id.go_back);
		btnGoForward = (ImageButton) findViewById(R.id.go_forward);
		addressBar = (EditText) findViewById(R.id.address_bar);
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnAddWebsite = (ImageView) findViewById(R.id.add_website);
		areaFocus = findViewById(R.id.area_focus_edittext);
		areaUnfocus = findViewById(R.id.area_unfocus_edittext);
		
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
				
			}
		});
		
		btnGoForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}
				
			}
		});
		
		addressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					focusAddressBar();
				}else{
					unfocusAddressBar();
				}
			}
		});
		
		// Labels the keyboard's done key "GO"; only that action loads the typed text, and other
		// actions return false so the system handles them.
		addressBar.setImeActionLabel("GO", EditorInfo.IME_ACTION_DONE);
		addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
		             loadUrlToWebView(addressBar.getText().toString());
		             result = true;
		         }
		         return result;
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unfocusAddressBar();
			}
		});
		
		btnAddWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add button is only visible after onPageFinished matched a supported source
				// and set pendingSource.
				Gson gson = new Gson(); 
				SharedPreferences sharedPreferences = getSharedPreferences(Def.SHARE_REF_NAME, MODE_PRIVATE);				
				SourceEntry pendingSource = ApplicationParams.pendingSource;
				
				// update the selected source (if necessary)
				if (ApplicationParams.selectedSource == null
						|| !ApplicationParams.selectedSource.url.equals(pendingSource.url)) {
					ApplicationParams.selectedSource = pendingSource;
					SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
					sharedPreferencesEditor.putBoolean(
							"needToRefreshCatalog", true);
					String selectedSourceJson = gson.toJson(pendingSource);
					sharedPreferencesEditor.putString("selectedSource", selectedSourceJson);
					sharedPreferencesEditor.commit();
				}
				
				//check if the added source already existed or not, before add new
				if (!CommonUtils.createMapWebsites(ApplicationParams.sourceData).containsKey(
						pendingSource.url)) {
					ApplicationParams.sourceData.add(pendingSource);
					String addedSourcesJson = gson.toJson(ApplicationParams.sourceData);
					SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
					sharedPreferencesEditor.putString("addedSources",
							addedSourcesJson);
					sharedPreferencesEditor.commit();
					
					Toast.makeText(WebBrowserActivity.this, "added new manga site", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(WebBrowserActivity.this, "not add existed manga site", Toast.LENGTH_LONG).show();
				}
				
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running catalog screen to the
				// front instead of stacking a new one.
				Intent intent = new Intent(WebBrowserActivity.this, CatalogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		
		// Both touch listeners return false, so the touch is not consumed and still reaches the
		// view's normal handling.
		areaFocus.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				focusAddressBar();
				return false;
			}
		});
		
		areaUnfocus.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				unfocusAddressBar();
				return false;
			}
		});
		
	}

	private void setUpActionBar(){
        toolbar =(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebview(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
	
	    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
		        //when click link, prevent create new browser, load the url in current UI
		    	Log.v(TAG, "shouldOverrideUrlLoading ================== url:" + url);
		    	// Loading the link here and returning true keeps navigation inside this WebView
		    	// instead of handing the URL to another app.
		    	view.loadUrl(url);
		        return true;
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	// Redirects call onPageStarted again, and this check stops a second dialog from
		    	// being stacked over one that is already showing; it can be cancelled, and nothing
		    	// here stops the page load when it is.
		    	if(progressBar == null || !progressBar.isShowing()){
			    	progressBar = ProgressDialog.show(WebBrowserActivity.this, "Web browser", "Loading...");
	                progressBar.setCancelable(true);
		    	}
	        	
	        	Log.v(TAG, "onPageStarted ==== url: " + url);
		    }

		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	if(progressBar != null && progressBar.isShowing()){
		    		progressBar.dismiss();
		    	}

	        	Log.v(TAG, "finished loading url: " + url);
		    
		    	//determine if the current url is supported, enable 'add to catalog' function if it is, then update the UI not matter it is a supported website or not
	        	Integer index = CommonUtils.checkSupportedWebsite(url, ApplicationParams.supportedSources);
	        	Log.v(TAG, "current matched source index : " + index);
	        	if(index != null){
	        		enableAddingWebsite(true, index);
	        	}else{
	        		enableAddingWebsite(false, -1);
	        	}
	        	// Runs after every finished page so the back and forward images match the current
	        	// history and the bar shows the WebView's own URL.
	        	updateButtonsWebsiteBar();
	        	
	        	// currentUrl is updated before unfocusing, so disableAddressBar writes the new
	        	// page's address into the bar.
	        	currentUrl = url;
	        	unfocusAddressBar();
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	if(progressBar != null && progressBar.isShowing()){
		    		progressBar.dismiss();
		    	}
		        Log.e(TAG, String.format("Webview loaded failed with ErrorCode: %d -- Description: %s -- FailingUrl: %s", errorCode, description, failingUrl));
		    }
		});
	}
	
	private void updateButtonsWebsiteBar(){
		// Each button's image depends on whether the WebView has history in that direction.
		btnGoBack.setImageResource(webView.canGoBack() ? R.drawable.btn_website_go_back : R.drawable.icon_website_go_back_hover);
		btnGoForward.setImageResource(webView.canGoForward() ? R.drawable.btn_website_go_forward : R.drawable.icon_website_go_forward_hover);
		addressBar.setText(webView.getUrl());
	}
	
	private void focusAddressBar(){
		enableAddressBar();
		btnCancel.setVisibility(View.VISIBLE);
		btnGoBack.setVisibility(View.GONE);
		btnGoForward.setVisibility(View.GONE);
	}
	
	private void unfocusAddressBar(){		
		disableAddressBar();
		btnCancel.setVisibility(View.GONE);
		btnGoBack.setVisibility(View.VISIBLE);
		btnGoForward.setVisibility(View.VISIBLE);
		
		//this code: force close the keyboard when unfocus address bar
		InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);
	}
	
	private void enableAddressBar(){
		// The focusable test makes this a no-op when the bar is already editable; requestFocus
		// triggers the focus listener, which calls focusAddressBar again and stops here.
		if(!addressBar.isFocusable()){
			addressBar.setFocusableInTouchMode(true);
			addressBar.setFocusable(true);
			addressBar.requestFocus();
		}
	}
	
	private void disableAddressBar(){
		// Only a bar that is still focusable gets its text reset to currentUrl, so repeated calls
		// leave the text alone.
		if(addressBar.isFocusable()){
			addressBar.setFocusable(false);
			addressBar.setText(currentUrl);
		}
	}
	
	private void loadUrlToWebView(String url){
		// Blank input is ignored and the current page stays.
		if(CommonUtils.isNotBlank(url)){
			//add default protocol if needed
			url = url.startsWith("http") ? url : "http://" + url;
			webView.loadUrl(url);
		}		
	}
	
	private void enableAddingWebsite(boolean status, Integer index){
		if(status){
			btnAddWebsite.setVisibility(View.VISIBLE);
			
			//find name of matched source with the current url
			ApplicationParams.pendingSource = ApplicationParams.supportedSources.get(index); 
			setTitle(ApplicationParams.pendingSource.name);
		}else{
			// INVISIBLE hides the button but keeps its space, so the bar's layout does not shift
			// between pages.
			btnAddWebsite.setVisibility(View.INVISIBLE);
			setTitle("");
		}		
	}
	
	private void checkSupportedWebsite(String url){
		Integer index = 0;
		setTitle("");
		enableAddingWebsite(true, index);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Coming back to this screen always returns the address bar to display mode and closes the
		// keyboard.
		unfocusAddressBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// The Up arrow acts as Back, and the item is still passed on to the superclass
				// afterwards.
				super.onBackPressed();
				break;
		
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected int getCurrentTitleActivity() {
		return NOT_IN_LEFT_MENU;
	}
	
	@Override
	protected void onDestroy(){
		// a page still loading leaves its dialog showing, and it must not outlive this window
		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
		}
		if(webView != null){
			// WebStorage is a process-wide singleton, so this clears Web Storage data for all of
			// the app's WebViews, not just this one.
			WebStorage.getInstance().deleteAllData();
			webView.destroy();
		}
		
		super.onDestroy();
	}
}
