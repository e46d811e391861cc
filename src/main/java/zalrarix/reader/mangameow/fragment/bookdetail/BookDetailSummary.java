/*
 * Shows the details of the book in ApplicationParams.selectedManga as one tab, and lets the user
 * mark it as a favorite or open its web page. onCreateView binds the views and then calls
 * setValues. setValues copies the book's fields into the views and asks BookFavoriteDAO whether a
 * row exists for the book's id, setting isOnFavorite and the icon to match. onClick flips that
 * state through the same DAO. Adding goes through saveBookFavorite and is capped at
 * ApplicationParams.totalFavoriteItem rows; past the cap a purchase dialog opens instead.
 * isOnFavorite and the icon must always change together, since the next click trusts the flag.
 */
package zalrarix.reader.mangameow.fragment.bookdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.BookDetailActivity;
import zalrarix.reader.mangameow.activity.PurchaseActivity;
import zalrarix.reader.mangameow.data.BookFavoriteDAO;
import zalrarix.reader.mangameow.data.lazyloading.ImageLoader;
import zalrarix.reader.mangameow.entry.BookFavoriteDb;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.util.ApplicationParams;

public class BookDetailSummary extends BaseFragment implements View.OnClickListener {

	/**
	 * Returned by getTitle as the tab caption, with the surrounding spaces kept.
	 */
	private static final String SUMMARY = "   SUMMARY   ";
	LinearLayout box_description;
	ListView listChapter;
	TextView tv_category, tv_titile, label_author, tv_total_chapter, tv_rank_number, tv_description, tv_status;		
	ImageView img_bookdetail_thumb, img_link_website, img_link_favorite;
	public ImageLoader imageLoader;
	String urlLinkWebsite = "";
	/**
	 * Turns true only when setValues finds a stored row or saveBookFavorite succeeds, and onClick
	 * reads it to choose between adding and removing.
	 */
	boolean isOnFavorite = false;

	// new instance
	public static BookDetailSummary newInstance(Bundle args) {
		BookDetailSummary fragment = new BookDetailSummary();
		// The index is written into the caller's own Bundle before it becomes the arguments, so
		// args must not be null and the caller also sees the key.
		args.putInt("index", 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_detail_tab1, container,
				false);

		tv_titile = (TextView) view.findViewById(R.id.tv_titile);
		label_author = (TextView) view.findViewById(R.id.label_author);
		tv_total_chapter = (TextView) view.findViewById(R.id.tv_total_chapter);
		tv_rank_number = (TextView) view.findViewById(R.id.tv_rank_number);
		tv_description = (TextView) view.findViewById(R.id.tv_description);
		img_link_website = (ImageView) view.findViewById(R.id.img_link_website);
		tv_category = (TextView) view.findViewById(R.id.tv_category);
		box_description = (LinearLayout) view.findViewById(R.id.box_description);
		img_link_favorite= (ImageView) view.findViewById(R.id.img_link_favorite);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		img_bookdetail_thumb = (ImageView) view.findViewById(R.id.img_bookdetail_thumb);	
		// Create imageloader
		imageLoader = new ImageLoader(getActivity(), false);
		// Both icons send clicks to onClick, which tells them apart by view id. The loader above
		// must exist before setValues, which hands it the cover.
		img_link_website.setOnClickListener(this);
		img_link_favorite.setOnClickListener(this);
		// set values for controls 
		setValues();
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_link_favorite:
              BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			if (!isOnFavorite) {
				// The check is strictly less-than. With a limit of 10 and 10 rows stored, the
				// dialog opens and nothing is saved.
				if (bookFavoriteDAO.getCountFavorites() < ApplicationParams.totalFavoriteItem) {
					// The icon and flag change only when saving reports success. On false both
					// stay as they were, so the next click tries to add again.
					if (saveBookFavorite(bookFavoriteDAO)) {
						img_link_favorite.setImageResource(R.drawable.btn_link_is_favorite_bg);
						isOnFavorite = true;
					}
				}else {
					// Show dialog
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.dialog_purchase_request);
					dialog.setTitle(R.string.full_version_required);
					TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
					tvMessage.setText(R.string.message_max_favorite);
					Button btnCancel= (Button) dialog.findViewById(R.id.btnCancel);
					Button btnBuyNow= (Button) dialog.findViewById(R.id.btnBuyNow);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();							
						}
					});
					btnBuyNow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), PurchaseActivity.class);
							// FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running
							// PurchaseActivity forward instead of starting a second one.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);							
							dialog.dismiss();
							
						}
					});
					dialog.show();
				}
			}else {
				// The row is removed by selectedManga.id, and then the icon, toast and flag all
				// switch back to the unfavorited state.
				bookFavoriteDAO.deleteRow(ApplicationParams.selectedManga.id);
				img_link_favorite.setImageResource(R.drawable.btn_link_un_favorite_bg);
				Toast.makeText(getActivity(), getResources().getString(R.string.message_unfavorite_success), Toast.LENGTH_LONG).show();
				isOnFavorite = false;
			}
			break;
		case R.id.img_link_website:
			// urlLinkWebsite stays "" unless setValues ran with a book, and the book's url may be
			// null or empty; in each of these cases the click does nothing.
			if (urlLinkWebsite != null && !urlLinkWebsite.isEmpty()) {
				Uri uri = Uri.parse(urlLinkWebsite);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Stores the book as JSON under selectedManga.id. Library opens and non-recent opens serialize
	 * the activity's mangaResponse. Recent opens serialize selectedManga, wrapped in a
	 * "manga-detail" object. Returns whether it was stored; only then is the success shown.
	 */
	private boolean saveBookFavorite(BookFavoriteDAO bookFavoriteDAO) {
		try {
			Gson gson = new Gson();
			String bookJson="";
			// Both extras come from the hosting activity's launch intent and default to false when
			// absent.
			boolean isLibrary = getActivity().getIntent().getBooleanExtra("IsLibrary", false);
			boolean isRecent = getActivity().getIntent().getBooleanExtra("IsRecent", false);
			if (!isLibrary) {
				if (isRecent) {
					bookJson = gson.toJson(ApplicationParams.selectedManga);
					bookJson = "{\"manga-detail\":" + bookJson;
					bookJson += "}";
				}else {
					// The cast requires a BookDetailActivity host. Any other host throws
					// ClassCastException, which the catch turns into false.
					bookJson = gson.toJson(((BookDetailActivity)getActivity()).mangaResponse);
				}
				BookFavoriteDb bookFavoriteDb = new BookFavoriteDb();
				bookFavoriteDb.setBookContent(bookJson);
				bookFavoriteDb.setStatus(1);
				bookFavoriteDb.setBookId(ApplicationParams.selectedManga.id);
				bookFavoriteDb.setStatus(0);
				bookFavoriteDAO.createBookFavorite(bookFavoriteDb);
			}else {
				bookJson = gson.toJson(((BookDetailActivity)getActivity()).mangaResponse);
				BookFavoriteDb bookFavoriteDb = new BookFavoriteDb();
				bookFavoriteDb.setBookContent(bookJson);
				bookFavoriteDb.setStatus(1);
				bookFavoriteDb.setBookId(ApplicationParams.selectedManga.id);
				bookFavoriteDb.setStatus(0);
				bookFavoriteDAO.createBookFavorite(bookFavoriteDb);
			}
			// Reached only if createBookFavorite returned without throwing.
			Toast.makeText(getActivity(), getResources().getString(R.string.message_add_favorite_success), Toast.LENGTH_SHORT).show();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// set values
	private void setValues() {
		// With no selected book, every view keeps its layout text and the favorite state stays
		// false.
		if (ApplicationParams.selectedManga != null) {
			try {
				// A null or empty author list throws here. The catch leaves the author label as
				// laid out, and the remaining fields still fill.
				label_author.setText(ApplicationParams.selectedManga.author.get(0).name);
			} catch (Exception e) {
			}
			tv_rank_number.setText(Integer.toString(ApplicationParams.selectedManga.rank));
			tv_titile.setText(ApplicationParams.selectedManga.name);
			tv_total_chapter.setText(Integer.toString(ApplicationParams.selectedManga.num_chapter));
			// Load image				
			imageLoader.DisplayImage(ApplicationParams.selectedManga.cover,	img_bookdetail_thumb);
			// This reads selectedCatalog, set by the catalog list's item click, not selectedManga.
			// Only an o of 1 sets the status text; any other value leaves the layout's text.
			if (ApplicationParams.selectedCatalog.o == 1) {
				tv_status.setText(getResources().getString(R.string.completed_label_status));
			}
			tv_description.setText(ApplicationParams.selectedManga.summary);
			urlLinkWebsite = ApplicationParams.selectedManga.url;
			String strGenres = "";
			// Joins genre names with ", " and no trailing separator. For example, Action, Drama,
			// Comedy gives "Action, Drama, Comedy"; no genre gives "".
			for (int i = 0; i < ApplicationParams.selectedManga.genre.size()-1; i++) {
				strGenres += ApplicationParams.selectedManga.genre.get(i).name + ", ";
			}
			if (!ApplicationParams.selectedManga.genre.isEmpty()) {
				strGenres += ApplicationParams.selectedManga.genre.get(ApplicationParams.selectedManga.genre.size()-1).name;
			}
			tv_category.setText(strGenres);
			// Get information from db to check if on favorite
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			// A non-null row means the book is already stored, and only then do the icon and flag
			// change.
			if (bookFavoriteDAO.getBookFavoriteByBookId(ApplicationParams.selectedManga.id) != null) {
				img_link_favorite.setImageResource(R.drawable.btn_link_is_favorite_bg);
				isOnFavorite = true;

			}
		}
	}
	
	@Override
	public String getTitle() {		
		return SUMMARY;
	}

}
