/*
 * Shows the downloaded manga in one list, in either an edit mode or a search mode chosen by
 * isSearch. A background task reads every row from MangaDownloadDAO, parses each stored JSON
 * detail into a MangaDetailEntry, and only then puts in the real adapter and turns on the chosen
 * mode. In edit mode a contextual action mode counts the checked rows and offers select-all and
 * delete; deleting runs in the background and reloads the list from the database. In search mode
 * the hosting activity's search bar filters the adapter as the user types, and a tap opens
 * BookDetailActivity. Ending the action mode or tapping the search bar's close button finishes the
 * whole activity.
 */
package zalrarix.reader.mangameow.fragment.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.BaseActivity;
import zalrarix.reader.mangameow.activity.BookDetailActivity;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.MangaDownloadDb;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.util.ApplicationParams;

import java.util.ArrayList;
import java.util.List;

public class LibraryEdit extends Fragment {

    private ActionBar mActionBar;
    private FavLibAdapter adapter;
    private ActionMode mActionMode;
    private ListView listView;
    /**
     * True selects search mode and false selects edit mode; it comes from the constructor, or from
     * the arguments Bundle after the system re-creates the fragment.
     */
    private boolean isSearch;
    /**
     * Belongs to the hosting activity's layout, not to this fragment's view, so it cannot be saved
     * in the arguments and is null after re-creation until onCreateView looks it up again.
     */
    private RelativeLayout searchBarLayout;
    private EditText inputSearch;

    /**
     * Runs the edit-mode contextual bar: its menu comes from R.menu.edit_mode, and destroying the
     * mode finishes the activity through closeActionMode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu built in onCreateActionMode did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    adapter.selectAllClicked();
                    setTitleActionMode(adapter.getNumItemsChecked());
                    break;
                case R.id.action_delete:
                    deleteSelectedItem();
                    break;
                default:
                    // Ids not handled here return false so the click is reported as unconsumed.
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            closeActionMode();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,final View view,
                                int position, long id) {
            // Edit mode passes the tapped position to the adapter's selection and retitles the bar
            // with the new checked count; search mode opens the tapped book instead.
            if(!isSearch) {
                adapter.selectItem(position);
                setTitleActionMode(adapter.getNumItemsChecked());
            } else {
                // The tapped entry's cover, id, num_chapter, author, name and genre are copied
                // onto a CatalogEntry, and both objects go into static ApplicationParams fields
                // before startActivity, so the selection reaches BookDetailActivity through shared
                // state rather than the Intent.
                CatalogEntry catalog = new CatalogEntry();
                catalog.c = adapter.getItem(position).cover;
                catalog.i = adapter.getItem(position).id;
                catalog.t = adapter.getItem(position).num_chapter;
                catalog.a = adapter.getItem(position).author;
                catalog.n = adapter.getItem(position).name;
                catalog.g = adapter.getItem(position).genre;
                ApplicationParams.selectedManga = adapter.getItem(position);
                ApplicationParams.selectedCatalog = catalog;
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("IsLibrary", true);
                intent.putExtra("IsRecent", true);
                startActivity(intent);
            }
        }
    };

    /**
     * For the system, which re-creates the fragment with its arguments; onCreateView then takes the
     * mode from them and the search bar from the activity.
     */
    public LibraryEdit() {
    }

    /**
     * Keeps both values in fields and also writes isSearch into the arguments, so an instance the
     * system re-creates with the no-arg constructor still knows its mode.
     */
    public LibraryEdit(boolean isSearch, RelativeLayout searchBarLayout) {
        this.isSearch = isSearch;
        this.searchBarLayout = searchBarLayout;
        Bundle args = new Bundle();
        args.putBoolean("isSearch", isSearch);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_library_edit, container, false);

        // A null bar means the no-arg constructor was used, so the mode is read back from the
        // arguments and the bar is found by id in the already attached activity.
        if (searchBarLayout == null) {
            isSearch = getArguments().getBoolean("isSearch");
            searchBarLayout = (RelativeLayout) getActivity().findViewById(R.id.search_bar_layout);
        }
        listView = (ListView) rootView.findViewById(R.id.list_library_edit);
        // Empty placeholder so adapter is never null before loading ends; it is not attached to
        // the list and is replaced in onPostExecute.
        adapter = new FavLibAdapter(getActivity(), new ArrayList<MangaDetailEntry>());

        initActionBar();

        LoadDataToListView asyncProgress = new LoadDataToListView();
        asyncProgress.execute();

        return rootView;
    }

    private void initActionBar() {
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        mActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
    }

    private class LoadDataToListView extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

        @Override
        protected List<MangaDetailEntry> doInBackground(Void... params) {

            // The DAO is built from the list view's context, so onCreateView must have set
            // listView before this task runs.
            MangaDownloadDAO bookLibraryDAO = new MangaDownloadDAO(listView.getContext());
            List<MangaDownloadDb> listData = bookLibraryDAO.getAllMangaDownload();
            return getListBookDetail(listData);
        }

        @Override
        protected void onPostExecute(List<MangaDetailEntry> result) {
            // The user may have left the screen meanwhile; a detached fragment has no activity.
            if (getActivity() == null) {
                return;
            }
            // The list gets its adapter and click listener only here, so taps never reach the
            // empty placeholder.
            adapter = new FavLibAdapter(getActivity(), result);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
            // The mode is switched on only once the data is loaded, so select-all and filtering
            // work on the full list.
            if(isSearch) {
                enableSearchMode();
            } else {
                enableEditMode();
            }
        }
    }

    private void enableEditMode() {
        adapter.enableEditMode();
        // The returned mode is kept for setTitleActionMode and closeActionMode; the title starts
        // at a count of 0.
        mActionMode = ((BaseActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        setTitleActionMode(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void enableSearchMode() {
        // Both views are looked up inside the activity's search bar, not inside this fragment's
        // layout.
        inputSearch = (EditText) searchBarLayout.findViewById(R.id.search_bar);
        ImageView closeBtn = (ImageView) searchBarLayout.findViewById(R.id.close_button);

        // Swallow touches so they don't reach views behind the search bar
        searchBarLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });

        /**
         * Enabling Search Filter
         * */
        inputSearch.addTextChangedListener(new TextWatcher() {

            // Each change sends the current text to the adapter's Filter, which filters in the
            // background and publishes its results afterwards.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The field is made focusable and focused before showSoftInput, because the input method
        // is shown for the view that has focus.
        inputSearch.setFocusable(true);
        inputSearch.setFocusableInTouchMode(true);
        inputSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputSearch, 0);

        searchBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds titles such as 3 followed by a space and the R.string.selected text; mActionMode is
     * set only in enableEditMode, so this is called only from edit-mode paths.
     */
    private void setTitleActionMode(int number) {
        mActionMode.setTitle(number + " " + getResources().getString(R.string.selected));
    }

    private void closeActionMode() {
        // Ends the contextual bar and then finishes the host activity, so leaving edit mode also
        // leaves the screen.
        mActionMode.finish();
        getActivity().finish();
    }

    private void deleteSelectedItem() {
        DeleteSelectedBook process = new DeleteSelectedBook();
        process.execute();
    }

    /**
     * Deletes the checked rows and returns the list that remains in the database, all off the main
     * thread.
     */
    private class DeleteSelectedBook extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

        @Override
        protected List<MangaDetailEntry> doInBackground(Void... params) {

            List<MangaDetailEntry> listItem = adapter.getAllSelectedItems();
            MangaDownloadDAO bookLibraryDAO = new MangaDownloadDAO(listView.getContext());

            // If every row is checked, one deleteAllRecord call clears the table; otherwise rows
            // are deleted one id at a time. For example, with 5 shown and 5 checked it clears all,
            // and with 2 checked it makes two deleteRow calls.
            if (adapter.getCount() == listItem.size()) {
                bookLibraryDAO.deleteAllRecord();
            } else {
                int size = listItem.size();
                for (int i = 0; i < size; i++) {
                    bookLibraryDAO.deleteRow(listItem.get(i).id);
                }
            }

            // The list is read back from the database instead of dropping rows locally, so the
            // screen matches what is stored.
            return getListBookDetail(bookLibraryDAO.getAllMangaDownload());
        }

        @Override
        protected void onPostExecute(List<MangaDetailEntry> result) {
            adapter.setNewData(result);
            if (getActivity() == null) {
                return;
            }
            // Nothing stays checked after the reload, so the count goes back to 0.
            setTitleActionMode(0);
        }
    }

    /**
     * Parses each row's stored detail string as a MangaResponse and keeps its mangaDetail, keeping
     * DAO order; a null input list gives an empty list.
     */
    private List<MangaDetailEntry> getListBookDetail(List<MangaDownloadDb> listData) {
        List<MangaDetailEntry> listBookDetail = new ArrayList<MangaDetailEntry>();
        if (listData != null) {

            Gson gson = new Gson();

            int listSize = listData.size();
            for (int i=0; i < listSize; i++) {
                MangaResponse response = gson.fromJson(listData.get(i).getMangaDetail(),
                        MangaResponse.class);
                MangaDetailEntry bookDetail= response.mangaDetail;
                listBookDetail.add(bookDetail);
            }
        }
        return listBookDetail;
    }
}
