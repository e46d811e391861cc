/*
 * Shows one sort order of the downloaded manga list, picked by currentId, as one page of the
 * library pager. A background task reads all download rows, parses their stored JSON into
 * MangaDetailEntry objects and sorts them for this tab before a new adapter is attached. A tap
 * stores the chosen book in ApplicationParams and opens BookDetailActivity, and refresh reruns the
 * same load.
 */
package zalrarix.reader.mangameow.fragment.library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.BookDetailActivity;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.MangaDownloadDb;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.fragment.BaseFragment;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LibraryTab extends BaseFragment {

    ListView listView;
    FavLibAdapter adapter;

    /**
     * Padded titles that getTitle returns for the tab strip.
     */
    public static final String TAB_NAME_TITLE = "   NAME   ";
    public static final String TAB_RANK_TITLE = "   RANK   ";
    public static final String TAB_NEW_TITLE = "   NEW   ";

    /**
     * Stored under the "id" argument; currentId picks both the sort order and the title from these
     * values.
     */
    public static final int TAB_NAME_ID = 1;
    public static final int TAB_RANK_ID = 2;
    public static final int TAB_NEW_ID = 3;

    private int currentId;

    /**
     * For the system, which re-creates the fragment with its arguments; onCreateView then takes
     * currentId from them.
     */
    public LibraryTab() {
    }

    /**
     * Writes the id into the arguments as well, so the no-arg re-creation path can restore it.
     */
    public LibraryTab(int id) {
        currentId = id;
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_library_tab, container, false);

        // Read from the arguments on every view creation, so a re-created tab keeps its sort
        // order.
        currentId = getArguments().getInt("id");
        listView = (ListView) rootView.findViewById(R.id.list_library);

        LoadDataToListView asyncProgress = new LoadDataToListView();
        asyncProgress.execute();

        return rootView;
    }

    private class LoadDataToListView extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

        @Override
        protected List<MangaDetailEntry> doInBackground(Void... params) {

            MangaDownloadDAO bookLibraryDAO = new MangaDownloadDAO(listView.getContext());
            List<MangaDownloadDb> listData = bookLibraryDAO.getAllMangaDownload();
            List<MangaDetailEntry> listLibraryBook = getListBookDetail(listData);
            // Sorting runs on the background thread along with the database read and parsing.
            listLibraryBook = sortListBookDetail(listLibraryBook);

            return listLibraryBook;
        }

        @Override
        protected void onPostExecute(List<MangaDetailEntry> result) {
            // The user may have left the screen meanwhile; a detached fragment has no activity.
            if (getActivity() == null) {
                return;
            }
            // Each load, refresh included, builds a new adapter and replaces the old one instead
            // of updating it.
            adapter = new FavLibAdapter(getActivity(), result);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
            adapter.notifyDataSetChanged();
        }

        /**
         * Same conversion as LibraryEdit: parse each row as a MangaResponse, keep its mangaDetail,
         * and give an empty list for null input.
         */
        private List<MangaDetailEntry> getListBookDetail(List<MangaDownloadDb> listData) {
            List<MangaDetailEntry> listBookDetail = new ArrayList<MangaDetailEntry>();
            if (listData != null) {

                Gson gson = new Gson();

                int listSize = listData.size();
                for (int i=0; i < listSize; i++) {
                    MangaResponse mangaResponse = gson.fromJson(listData.get(i).getMangaDetail(),
                            MangaResponse.class);
                    MangaDetailEntry bookDetail= mangaResponse.mangaDetail;
                    listBookDetail.add(bookDetail);
                }
            }
            return listBookDetail;
        }

        /**
         * Sorts in place for name and rank; for an id outside the three constants the DAO order is
         * returned unchanged.
         */
        private List<MangaDetailEntry> sortListBookDetail(List<MangaDetailEntry> listToBeSorted) {

            switch (currentId) {
                case TAB_NAME_ID:
                    Collections.sort(listToBeSorted, new Comparator<MangaDetailEntry>() {
                        @Override
                        public int compare(MangaDetailEntry one, MangaDetailEntry two) {
                            // String.compareTo compares UTF-16 code units, so case matters: "Zeta"
                            // sorts before "alpha" because 'Z' (90) is less than 'a' (97).
                            return one.name.compareTo(two.name);
                        }
                    });
                    break;
                case TAB_RANK_ID:
                    Collections.sort(listToBeSorted, new Comparator<MangaDetailEntry>() {
                        @Override
                        public int compare(MangaDetailEntry one, MangaDetailEntry two) {
                            // Compares ranks as Integer values in ascending order, so rank 2 comes
                            // before rank 10.
                            return Integer.valueOf(one.rank).compareTo(Integer.valueOf(two.rank));
                        }
                    });
                    break;
                case TAB_NEW_ID:
                    // No comparator here: the list returned by Util.reverseListManga replaces the
                    // DAO-ordered list.
                    listToBeSorted = Util.reverseListManga(listToBeSorted);
                    break;
            }
            return listToBeSorted;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,final View view,
                         int position, long id) {
            // Copies the tapped entry's fields onto a CatalogEntry and hands both through static
            // ApplicationParams fields, set before startActivity.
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
    };

    /**
     * listView must exist, because the task builds its DAO from listView's context; calling this
     * before onCreateView throws NullPointerException.
     */
    public void refresh(){
        LoadDataToListView asyncProgress = new LoadDataToListView();
        asyncProgress.execute();
    }

    @Override
    public String getTitle() {
        // Returns null for an id outside the three tab constants.
        switch (currentId){
            case TAB_NAME_ID:
                return TAB_NAME_TITLE;
            case TAB_RANK_ID:
                return TAB_RANK_TITLE;
            case TAB_NEW_ID:
                return TAB_NEW_TITLE;
        }
        return null;
    }
}
