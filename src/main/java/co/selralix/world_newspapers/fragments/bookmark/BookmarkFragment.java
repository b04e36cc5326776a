/*
 * Lists the user's saved bookmarks in a grid. onCreate reads three parallel string columns (ids,
 * titles, urls) from the database into static arrays, and getData joins them by index into
 * NewsLists items. onActivityCreated runs after onCreate, so it can then show either the list or
 * the empty-state layout and bind the items to an adapter. The arrays are static, so they hold the
 * most recent load across instances.
 */
package co.selralix.world_newspapers.fragments.bookmark;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.selralix.world_newspapers.DB.DB_Newspaper;
import co.selralix.world_newspapers.DB.SingleFavorite;
import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.adapter.ASIDTitleUrlAdapter;
import co.selralix.world_newspapers.helper.ItemOffsetDecoration;
import co.selralix.world_newspapers.models.NewsLists;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment {

    private ArrayList<NewsLists> data = new ArrayList<NewsLists>();
    DB_Newspaper newspaperDb;
    private static String[] titles;
    private static String[] urls;
    private static String[] ids;
    RecyclerView recyclerBookmarks;
    LinearLayout noDataLayout;

    /**
     * Pairs entry i of each array into one item, looping over titles.length, so ids and urls must
     * be at least as long as titles; three titles give three items. It returns an ArrayList, which
     * the cast in onCreate relies on.
     */
    public static List<NewsLists> getData(){
        List<NewsLists> data = new ArrayList<>();
        for (int i = 0; i<titles.length;i++){
            NewsLists news = new NewsLists();
            news.id = ids[i];
            news.title = titles[i];
            news.url = urls[i];
            data.add(news);
        }
        return data;
    }


    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        recyclerBookmarks = getActivity().findViewById(R.id.listBookmark);
        noDataLayout = getActivity().findViewById(R.id.no_data_newspaper);

        // With zero bookmarks the recycler is hidden and the no_data_newspaper layout is shown;
        // the adapter is still attached below.
        if (data.size()>0){
            noDataLayout.setVisibility(View.GONE);
            recyclerBookmarks.setVisibility(View.VISIBLE);
        }else {
            recyclerBookmarks.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }

        ASIDTitleUrlAdapter adapter = new ASIDTitleUrlAdapter(getActivity(), data);
        recyclerBookmarks.setAdapter(adapter);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(),R.dimen.item_offset_1_5);

        // Portrait uses one column, and any other orientation uses two.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            recyclerBookmarks.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        }else {
            recyclerBookmarks.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        recyclerBookmarks.addItemDecoration(itemDecoration);

    }
    @Override
    public void onCreate(@Nullable Bundle saveInstanceState){
        super.onCreate(saveInstanceState);

        newspaperDb = new DB_Newspaper(getActivity());
        // Expects at least three columns, in the order ids, titles, urls; each toArray fills a
        // presized array of that column's length.
        ArrayList<SingleFavorite> bookmarkColumns = newspaperDb.getBookmarks();
        ids = new String[bookmarkColumns.get(0).getArray().size()];
        ids = bookmarkColumns.get(0).getArray().toArray(ids);
        titles = new String[bookmarkColumns.get(1).getArray().size()];
        titles = bookmarkColumns.get(1).getArray().toArray(titles);
        urls = new String[bookmarkColumns.get(2).getArray().size()];
        urls = bookmarkColumns.get(2).getArray().toArray(urls);

        // The list is built here so it is ready before onActivityCreated decides which view is
        // visible.
        data = (ArrayList<NewsLists>)getData();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

}
