/*
 * onCreate copies the arguments and remembers the first page's url. onCreateView then builds the
 * subclass's adapter over the shared items list and either loads the first page or redisplays rows
 * kept from an earlier view. sendRequest fetches URL_TO_REQUEST with Volley, turns each item into
 * a row through parseItem and appends it, and mPendingUrl holds back a second request for the url
 * still awaited. A pull-refresh clears the rows, lets the subclass reset its paging, and starts
 * again from mFirstPageUrl. The public setters and the two MainActivity calls let adapters point
 * the fragment at another page or hand a tap to the hosting activity.
 */
package co.selralix.world_newspapers.fragments.newspapers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selralix.world_newspapers.MainActivity;
import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.helper.NetworkStatus;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of rows built from the arguments url, request_type and title: the rows of the url's
 * reply in a RecyclerView inside a SwipeRefreshLayout (pulling reloads from the first page), or
 * the no-data view when there are none. Reply shape: {status, data: {data: [items], query_info:
 * {next_page_url, prev_page_url}}}; each item is given the page's next_page_url.
 */
public abstract class ItemListFragment<T> extends Fragment {
    protected Context CTX;
    /**
     * The url the next sendRequest fetches. While it is null, sendRequest does nothing.
     */
    protected String URL_TO_REQUEST = null;
    protected String FRAGMENT_TITLE = null;
    protected String REQUEST_TYPE = null;
    /**
     * Kept apart from URL_TO_REQUEST, which may move on to later pages, so a refresh can restart
     * from page one.
     */
    protected String mFirstPageUrl = null;
    /** The url whose reply is still awaited: binding the last row again asks for it no second time. */
    private String mPendingUrl = null;
    /**
     * Shared with the subclass's adapter. It is appended by sendRequest and emptied only by
     * clearItems and onCreate.
     */
    protected ArrayList<T> items = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mNoDataView;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    protected abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter();

    /** Lets the adapter ask for further pages again, as on a new list. */
    protected abstract void resetPaging();

    /**
     * A JSONException stops the page at that item. Items already added stay in the list, but the
     * list is not redrawn.
     */
    protected abstract T parseItem(JSONObject item, String urlNext) throws JSONException;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTX = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            URL_TO_REQUEST = bundle.getString("url");
            FRAGMENT_TITLE = bundle.getString("title");
            REQUEST_TYPE = bundle.getString("request_type");
        }
        mFirstPageUrl = URL_TO_REQUEST;
        items.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newspapers, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mNoDataView = view.findViewById(R.id.no_data_newspaper);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(CTX));
        // Called here, after onCreate, so subclasses can rely on CTX and mFirstPageUrl.
        mAdapter = createAdapter();
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The order matters: rows and paging are reset before the url goes back to page
                // one and is requested. If page one is still awaited, sendRequest returns early
                // and that pending reply fills the emptied list.
                clearItems();
                URL_TO_REQUEST = mFirstPageUrl;
                sendRequest();
            }
        });
        // Items outlive the view, so a recreated view shows them again without a new fetch.
        if (items.isEmpty()) {
            sendRequest();
        } else {
            dataAvailable();
        }
        return view;
    }

    /**
     * Requests URL_TO_REQUEST and appends its rows.
     */
    protected void sendRequest() {
        // Offline, the redirect runs, but the request below is still sent.
        if (!NetworkStatus.isConnected(CTX))
            NetworkStatus.redirectIfNotConnected(CTX);
        // Only a repeat of the url still awaited is dropped. A different url is sent even while
        // another request is pending, and it becomes the one tracked.
        if (URL_TO_REQUEST == null || URL_TO_REQUEST.equals(mPendingUrl))
            return;
        mPendingUrl = URL_TO_REQUEST;
        startRefreshing();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_TO_REQUEST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before parsing, so the next url can be asked for even when this
                        // reply turns out to be bad.
                        mPendingUrl = null;
                        stopRefreshing();
                        try {
                            // A non-success status shows the no-data view only if no rows are
                            // shown yet.
                            if (!UrlEndpoints.STATUS_SUCCESS.equals(response.optString(UrlEndpoints.STATUS))) {
                                dataNotAvailable();
                                return;
                            }
                            JSONObject data = response.getJSONObject(UrlEndpoints.DATA);
                            JSONArray array = data.getJSONArray(UrlEndpoints.DATA);
                            // A missing query_info gives the string "null". getString also returns
                            // "null" for a JSON null next_page_url, so a last page looks the same
                            // either way.
                            String urlNext = "null";
                            if (data.has("query_info")) {
                                urlNext = data.getJSONObject("query_info").getString("next_page_url");
                            }
                            for (int i = 0; i < array.length(); i++) {
                                items.add(parseItem(array.getJSONObject(i), urlNext));
                            }
                            dataAvailable();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared so the same url can be tried again. The rows already loaded are left as
                // they are.
                mPendingUrl = null;
                stopRefreshing();
                Toast.danger(CTX, CTX.getResources().getString(R.string.volley_error_msg));
            }
        });
        VolleySingleton.getRequestQueue().add(request);
    }

    protected void clearItems() {
        items.clear();
        // Paging is reset before notifying, so the adapter sees an empty list that may ask for
        // pages again.
        resetPaging();
        mAdapter.notifyDataSetChanged();
    }

    public void setURL_TO_REQUEST(String URL_TO_REQUEST) {
        this.URL_TO_REQUEST = URL_TO_REQUEST;
    }

    public void startRefreshing() {
        // Null when a reply arrives before onCreateView has run.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);
    }

    public void stopRefreshing() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the rows, or the no-data view while there are none.
     */
    public void dataAvailable() {
        // An empty result shows the no-data view instead of an empty list.
        if (items.isEmpty()) {
            dataNotAvailable();
            return;
        }
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The rows already shown stay; only an empty list gives way to the no-data view.
     */
    public void dataNotAvailable() {
        // The no-data view is hidden again only by dataAvailable once rows exist.
        if (!items.isEmpty() || mNoDataView == null)
            return;
        mNoDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Hands a place's tab url to MainActivity, which hosts the place lists.
     */
    public void setUrlToRequestOnMainActivity(String url) {
        ((MainActivity) getActivity()).setUrlToRequest(url);
    }

    /**
     * Passes this fragment's title to MainActivity with the GET method.
     */
    public void sendRequestToGetTabs() {
        ((MainActivity) getActivity()).sendRequestToGetTabs(FRAGMENT_TITLE, "GET");
    }
}
