package zalrarix.reader.mangameow.fragment.bookdetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.BaseActivity;
import zalrarix.reader.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.reader.mangameow.adapter.ChapterListViewAdapter;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.entry.ChapterEntry;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.FileUtil;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;
import java.util.List;

/**
 *
 * A Fragment represent for detail chapter list of a book.
 *
 * @see BaseFragment
 */
public class BookDetailChapters extends BaseFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = BookDetailChapters.class.getName();

    private static final String CHAPTER = "   CHAPTER   ";

    /**
     *
     * Returns a new instance of this fragment for the given section
     *
     * @param args Bundle used to pass data
     * @return a instance of detail of a book
     */
    public static BookDetailChapters newInstance(Bundle args) {
        // Writes index 1 into the caller's Bundle before attaching it. args must be non-null, and
        // the caller's Bundle is changed.
        BookDetailChapters fragment = new BookDetailChapters();
        args.putInt("index", 1);
        fragment.setArguments(args);
        return fragment;
    }

    ListView listChapter;
    List<ChapterEntry> chapters;
    ChapterListViewAdapter adapter = null;
    BookChapterDAO bookChapterDAO = null;
    private ActionMode mActionMode;


    /**
     *
     * Inflates the view from XML
     *
     * @param inflater inflater of this fragment
     * @param container the container layout that will include this fragment
     * @param savedInstanceState the previous application state (if this fragment is being recreated)
     * @return the view to be embedded in activity
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_detail_tab2, container, false);
        listChapter = (ListView)view.findViewById(R.id.list_chapter);
        listChapter.setFastScrollEnabled(true);
        // initData uses listChapter, so it must run after the lookup above.
        initData();
        return view;
    }

    /**
     *
     * Initialize the data to show on UI.
     *
     */
    public void initData(){
        // Any exception here is logged and swallowed, which leaves the list as it was before the
        // call.
        try{
            // With no selectedManga, nothing is loaded and edit mode is left as it is.
            if(ApplicationParams.selectedManga != null){
                boolean isLibrary = getActivity().getIntent().getBooleanExtra("IsLibrary", false);
                if(!isLibrary){
                    // Server chapters are reversed for display while selectedManga.chapters keeps
                    // its order. onItemClick depends on this pairing.
                    chapters = ApplicationParams.selectedManga.chapters;
                    if(chapters != null){
                        chapters = Util.reverseListChapters(chapters);
                        adapter = new ChapterListViewAdapter(getActivity(), chapters);
                    }else{
                        Log.w(BookDetailChapters.class.getName(),"list chapters null while init data");
                    }
                }else{
                    bookChapterDAO = new BookChapterDAO(getActivity());
                    // Library mode lists only the chapters stored for this book.
                    chapters = bookChapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
                    if(chapters != null){
                        chapters = Util.orderListChaptersByNumber(chapters);
                        // Stores the reverse of the displayed list back on selectedManga, which
                        // keeps the pairing onItemClick expects: display order is the reverse of
                        // selectedManga.chapters.
                        ApplicationParams.selectedManga.chapters = Util.reverseListChapters(chapters);
                        adapter = new ChapterListViewAdapter(getActivity(), chapters);
                    }else{
                        Log.w(BookDetailChapters.class.getName(),"list chapters null while init data");
                    }
                }
                listChapter.setAdapter(adapter);
                listChapter.setOnItemClickListener(this);
                // Every reload also ends edit mode, including the reload after a deletion.
                closeActionMode();
            }

        } catch (Exception ex){
            Log.e(BookDetailChapters.class.getName(), "Exception occurs while initData() - Message:" +
                    ex.getMessage());
        }
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so chapters changed elsewhere show up. On first start, initData
        // runs twice, once here and once from onCreateView.
        initData();
    }

    /**
     *
     * Enable edit mode all items of a book
     *
     */
    public void enableEdit(){
        openActionMode();
    }

    /**
     *
     * Disable edit mode of a book
     */
    public void disableEdit(){
        closeActionMode();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_mode, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    adapter.selectAllCheckBoxes();
                    setTitleActionMode(adapter.getNumItemsChecked());
                    return true;
                case R.id.action_delete:
                    deleteSelectedItem();
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Keeps the adapter in step when the user dismisses the bar, for example with back.
            closeActionMode();
        }
    };

    private void openActionMode(){
        // mActionMode must be set before setTitleActionMode, which dereferences it.
        mActionMode = ((BaseActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        adapter.enableEdit();
        setTitleActionMode(0);
    }

    private void closeActionMode(){
        if(mActionMode != null)
            mActionMode.finish();
        adapter.disableEdit();
    }

    private void deleteSelectedItem(){
        DeleteMangaDownloadAsyncTask deleteMangaDownloadAsyncTask =
                new DeleteMangaDownloadAsyncTask();
        // Deletion does file and database work, so it runs off the UI thread.
        deleteMangaDownloadAsyncTask.execute();
    }

    private class DeleteMangaDownloadAsyncTask extends AsyncTask<Void, Void, Void>{
        ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(),"", "Removing data...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            doDeleteData();
            return null;
        }

        /**
         * For each chapter, this drops the download-manager row, deletes the chapter folder, then
         * deletes the library row. It relies on bookChapterDAO, which initData creates only in
         * library mode. An exception outside the folder step stops the remaining chapters.
         */
        private void doDeleteData(){

            try {
                ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
                List<ChapterEntry> selectedChapter = adapter
                        .getSelectedChapter();
                    for (int i = 0; i < adapter.getSelectedChapter().size(); i++) {
                        ChapterEntry currentChapter = selectedChapter.get(i);
                        //remove in Library
                        String bookFolder = CommonUtils.getChapterFolderPath(ApplicationParams.selectedManga.name, ApplicationParams.selectedManga.id,
                                currentChapter.n, currentChapter.i);

                        Log.v("delete Row ===== ", "id = " + String.valueOf(currentChapter.i));
                        //remove in Download process Manager
                        chaperDownloadingDAO.deleteRow(currentChapter.i);


                        // External storage is used only when it is mounted. Otherwise the chapter
                        // folder inside the app cache directory is the target.
                        File cacheDir = null;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            cacheDir = Util.getBookCacheDir(bookFolder);
                        } else {
                            cacheDir = new File(getActivity().getCacheDir(), bookFolder);
                        }

                        // A failed folder delete is only logged and the loop goes on, so the
                        // database row is still removed.
                        try {
                            Log.v("======delete folder======",cacheDir.getAbsolutePath()+" deleting");
                            FileUtil.deleteDirectory(cacheDir);
                        } catch (Exception e) {
                            Log.e(TAG, "Cannot delete the directory : " + cacheDir);
                        }
                        //remove in database
                        bookChapterDAO.deleteRow(currentChapter.i);
                    }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so dismissing the dialog and reloading here is
            // allowed.
            mProgressDialog.dismiss();
            doShowData();
        }

        private void doShowData(){
            try {
                List<ChapterEntry> storedChapters = bookChapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
                // When no stored chapter is left, the book's download row is removed and the
                // screen closes. Errors here are ignored.
                if(storedChapters.size()== 0){
                    MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(getActivity());
                    mangaDownloadDAO.deleteRow(ApplicationParams.selectedManga.id);
                    getActivity().finish();
                }else{
                    initData();
                }
            }catch (Exception ex){

            }

        }
    }

    private void setTitleActionMode(int number){

        // Requires an open action mode. For example, 3 selected items give the title "3 " followed
        // by the selected string.
        mActionMode.setTitle(String.valueOf(number) + " " + getResources().getString(R.string.selected));
    }



    /**
     *
     * Handle user click event to open a specific chapter of a book
     *
     * @param parent the adapter view that triggered the event
     * @param view the view that was clicked at
     * @param position a position of item click in list
     * @param id a resource id of the view of which parent is ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // In edit mode a tap selects the item instead of opening the reader.
        if(!adapter.isEditMode()){
            if(ApplicationParams.selectedManga != null){
                Intent intent = new Intent(getActivity(), ReaderViewPagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                // Display order is the reverse of selectedManga.chapters, so the position is
                // counted back from the end: with 10 chapters, position 0 gives index 9.
                int chapterIndex = ApplicationParams.selectedManga.chapters.size()-1-position;
                intent.putExtra("ChapterIndex", chapterIndex);
                intent.putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());
                getActivity().startActivity(intent);
            }
        } else {
            adapter.selectItem(position);
            setTitleActionMode(adapter.getNumItemsChecked());
        }


    }

    @Override
    public String getTitle() {
        return CHAPTER;
    }
}
