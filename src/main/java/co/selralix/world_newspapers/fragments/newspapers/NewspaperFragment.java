/*
 * Newspaper pages are fetched and parsed by NewspaperAdapter rather than by the base class.
 * Overriding sendRequest routes the base class's first load and pull-refresh to the adapter, and
 * the request type and current url are copied onto the adapter before each request. Setting a new
 * url also makes it the first page, so a later refresh returns to it.
 */
package co.selralix.world_newspapers.fragments.newspapers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.selralix.world_newspapers.FavoriteActivity;
import co.selralix.world_newspapers.MainActivity;
import co.selralix.world_newspapers.adapter.newapapers.NewspaperAdapter;
import co.selralix.world_newspapers.models.Newspaper;

import org.json.JSONObject;

/**
 * Newspaper rows. NewspaperAdapter fetches and parses every page itself (GET, or POST for the
 * favourites); this fragment hands it the first page's url. In FavoriteActivity the title
 * argument becomes the screen title.
 */
public class NewspaperFragment extends ItemListFragment<Newspaper> {
    private NewspaperAdapter newspaperAdapter;

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        // The adapter is tied to the hosting activity. Any host other than MainActivity or
        // FavoriteActivity makes the cast fail.
        if (getActivity() instanceof MainActivity) {
            newspaperAdapter = new NewspaperAdapter(CTX, items, this, (MainActivity) getActivity());
        } else {
            newspaperAdapter = new NewspaperAdapter(CTX, items, this, (FavoriteActivity) getActivity());
        }
        return newspaperAdapter;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set after the view exists, when getActivity is sure to be attached.
        showTitle();
    }

    @Override
    protected void resetPaging() {
        // Lets the adapter ask for further pages again after a refresh.
        newspaperAdapter.isNextPageAvailable = true;
    }

    /** Not used: the newspaper pages are parsed by NewspaperAdapter. */
    @Override
    protected Newspaper parseItem(JSONObject item, String urlNext) {
        return null;
    }

    @Override
    protected void sendRequest() {
        sendRequestToGetNewspapers();
    }

    public void sendRequestToGetNewspapers() {
        // The adapter is given the type and url before every request, because it does the
        // fetching.
        newspaperAdapter.REQUEST_TYPE = REQUEST_TYPE;
        newspaperAdapter.setURL_TO_REQUEST(URL_TO_REQUEST);
        // A null or any non-POST type is sent as GET.
        if ("POST".equals(REQUEST_TYPE)) {
            newspaperAdapter.sendPostRequestToGetNewspapers();
        } else {
            newspaperAdapter.sendRequestToGetNewspapers();
        }
    }

    /** A new first page, as a new search gives. */
    @Override
    public void setURL_TO_REQUEST(String URL_TO_REQUEST) {
        super.setURL_TO_REQUEST(URL_TO_REQUEST);
        // A refresh now restarts from this url rather than the one the fragment was created with.
        mFirstPageUrl = URL_TO_REQUEST;
    }

    public void clearNewspapers() {
        clearItems();
    }

    public void setFRAGMENT_TITLE(String FRAGMENT_TITLE) {
        this.FRAGMENT_TITLE = FRAGMENT_TITLE;
        showTitle();
    }

    public void setREQUEST_TYPE(String REQUEST_TYPE) {
        this.REQUEST_TYPE = REQUEST_TYPE;
    }

    /**
     * Only FavoriteActivity takes the title, and only once one is set.
     */
    private void showTitle() {
        if (getActivity() instanceof FavoriteActivity && FRAGMENT_TITLE != null) {
            getActivity().setTitle(FRAGMENT_TITLE);
        }
    }
}
