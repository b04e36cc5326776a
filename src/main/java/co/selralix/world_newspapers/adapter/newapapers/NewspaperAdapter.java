/*
 * Shows a growing, paged list of newspapers and loads further pages from the server as the user
 * reaches the end of the list. Binding a row fills in its title, favorite star and thumbnail.
 * Binding the final row with a new next-page URL sends a GET or a POST request, chosen by
 * REQUEST_TYPE. Both request methods turn the reply into Newspaper items, mark favorites against
 * the ids read from the local database at construction, append them to the shared list and refresh
 * the adapter, while telling the owning fragment to show or hide its refresh indicator and whether
 * data arrived. Row taps go to whichever activity the adapter was built with, and star taps toggle
 * the favorite in the database.
 */
package co.selralix.world_newspapers.adapter.newapapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selralix.world_newspapers.DB.DB_Newspaper;
import co.selralix.world_newspapers.FavoriteActivity;
import co.selralix.world_newspapers.MainActivity;
import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.fragments.newspapers.NewspaperFragment;
import co.selralix.world_newspapers.helper.HelperFunctions;
import co.selralix.world_newspapers.helper.NetworkStatus;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.Newspaper;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private DB_Newspaper dbNewspaper;
    private Context CTX;
    private LayoutInflater layoutInflater;
    /**
     * The list being shown. Each constructor replaces this empty list with the caller's list
     * object, so the pages appended by the request methods also appear in the caller's list.
     */
    private ArrayList<Newspaper> newspapers = new ArrayList<>();
    /**
     * Starts true and turns false once a bound item's next URL is the text "null". Nothing in this
     * class sets it back, so paging stops for the life of the adapter.
     */
    public Boolean isNextPageAvailable = true;
    private NewspaperFragment newspaperFragment;
    /**
     * Ids read once from the database at construction. Star taps change the database and the item
     * but not this list, so later pages are marked, and POST requests are sent, using this list as
     * it was first read.
     */
    private ArrayList<Integer> favoriteNewspaperIds = null;
    /**
     * The page URL most recently asked for. Binding checks it so the same page is not requested
     * twice, the request methods read it as their target, and a failed request clears it.
     */
    private String URL_TO_REQUEST = null;
    /**
     * "GET" or "POST" selects how further pages are fetched. Any other value, including this empty
     * default, loads no further page.
     */
    public String REQUEST_TYPE = "";
    /**
     * Set only by the first constructor and left null by the second. Row taps use whichever of the
     * two activity fields is non-null.
     */
    private FavoriteActivity mFavoriteActivity;
    private MainActivity mMainActivity;

    /**
     * Builds the adapter for the favorites screen, leaving mMainActivity null. It needs a context
     * that can open the database, because the favorite ids are read here at once.
     */
    public NewspaperAdapter(Context ctx, ArrayList<Newspaper> newspapers, NewspaperFragment newspaperFragment, FavoriteActivity mFavoriteActivity) {
        this.CTX = ctx;
        this.mFavoriteActivity = mFavoriteActivity;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.newspapers = newspapers;
        this.newspaperFragment = newspaperFragment;
        this.volleySingleton = VolleySingleton.getInstance();
        this.requestQueue = VolleySingleton.getRequestQueue();
        this.imageLoader = VolleySingleton.getImageLoader();
        this.dbNewspaper = new DB_Newspaper(ctx);
        favoriteNewspaperIds = dbNewspaper.getFavoriteIds();
    }

    /**
     * Does the same setup as the constructor above, but for the main screen, so only mMainActivity
     * is set.
     */
    public NewspaperAdapter(Context ctx, ArrayList<Newspaper> newspapers, NewspaperFragment newspaperFragment, MainActivity mMainActivity) {
        this.CTX = ctx;
        this.mMainActivity = mMainActivity;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.newspapers = newspapers;
        this.newspaperFragment = newspaperFragment;
        this.volleySingleton = VolleySingleton.getInstance();
        this.requestQueue = VolleySingleton.getRequestQueue();
        this.imageLoader = VolleySingleton.getImageLoader();
        this.dbNewspaper = new DB_Newspaper(ctx);
        favoriteNewspaperIds = dbNewspaper.getFavoriteIds();
    }

    @Override
    public int getItemCount() {
        return newspapers.size();
    }

    /**
     * Lets the owner set the first page to fetch. If this is set to the next-page URL held by the
     * last item, binding that item sends nothing, because the two URLs already match.
     */
    public void setURL_TO_REQUEST(String URL_TO_REQUEST) {
        this.URL_TO_REQUEST = URL_TO_REQUEST;
    }

    /**
     * An exception anywhere in binding is printed and the rest of the row is skipped, so the row
     * keeps whatever it showed when the exception was thrown.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            final Newspaper item = newspapers.get(position);
            final AdapterViewHolder itemHolder = (AdapterViewHolder) holder;
            // A null entry leaves the recycled row showing the previous item's content.
            if (item == null)
                return;

            // When the name is null, the recycled row keeps the title it showed before.
            if (item.getName() != null)
                itemHolder.item_title.setText(item.getName());

            // The else belongs to the inner if. A null favorite flag leaves the star image
            // untouched.
            if (item.getFavorite() != null)
                if (item.getFavorite())
                    itemHolder.item_btn_favorite.setImageResource(R.drawable.ic_grade_light_24dp);
                else itemHolder.item_btn_favorite.setImageResource(R.drawable.ic_grade_gray_24dp);

            // request for next arrays
            // if next page url available
            if (isNextPageAvailable) {
                // A JSON null next_page_url reaches this point as the text "null", because
                // org.json's getString turns null into that text. This marks the last page.
                if (item.getUrl_next().equals("null"))
                    isNextPageAvailable = false;
                else {
                    // if last publisher
                    int last_index_of_items = newspapers.size() - 1;
                    // Loading fires only when the final row is bound, that is, when the user has
                    // scrolled to the end. Every item of a page carries the same next URL, so the
                    // last item always holds the URL of the following page. Binding it again while
                    // that page is under way (URL_TO_REQUEST already holds it) asks for nothing.
                    if (last_index_of_items == position && !item.getUrl_next().equals(URL_TO_REQUEST)) {
                        // This is stored before either request method runs, because both methods
                        // read the URL from this field instead of taking it as an argument.
                        URL_TO_REQUEST = item.getUrl_next();
                        // If REQUEST_TYPE is null, or is anything other than "GET" or "POST",
                        // URL_TO_REQUEST is still updated but no request is sent.
                        if (REQUEST_TYPE != null) {
                            if (REQUEST_TYPE.equals("GET"))
                                sendRequestToGetNewspapers();
                            else if (REQUEST_TYPE.equals("POST"))
                                sendPostRequestToGetNewspapers();
                        }
                    }
                }
            }

            // A request still under way for the item this holder showed before is dropped, so its
            // image can't land on this row. A real null and the text "null" get the placeholder.
            if (itemHolder.thumbnailRequest != null)
                itemHolder.thumbnailRequest.cancelRequest();
            // This is cleared before the check below, so a row whose new item has no thumbnail
            // holds no container left over from before.
            itemHolder.thumbnailRequest = null;
            if (item.getThumbnail() != null && !item.getThumbnail().equals("null"))
                itemHolder.thumbnailRequest = imageLoader.get(UrlEndpoints.getImageUrl(item.getThumbnail()), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        itemHolder.item_thumbnail.setImageResource(R.drawable.placeholder_portrait);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        itemHolder.item_thumbnail.setImageBitmap(response.getBitmap());
                    }
                });
            else
                itemHolder.item_thumbnail.setImageResource(R.drawable.placeholder_portrait);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One layout is used for every row, so the int argument, which RecyclerView passes as the view
     * type, does not affect the result.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = layoutInflater.inflate(R.layout.single_newspaper_list_view, viewGroup, false);
        AdapterViewHolder viewHolder = new AdapterViewHolder(view);
        return viewHolder;
    }

    /**
     * The listeners are attached once, when the holder is created. They find their item through
     * getAdapterPosition at tap time, so they still work after the holder is bound to another row.
     */
    private class AdapterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_layout;
        private ImageView item_thumbnail;
        private TextView item_title;
        private ImageButton item_btn_favorite;
        /**
         * The image load last started for this row, kept so that the next bind can cancel it.
         */
        private ImageLoader.ImageContainer thumbnailRequest;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            this.item_layout = itemView.findViewById(R.id.item_layout);
            this.item_thumbnail = itemView.findViewById(R.id.item_thumbnail);
            this.item_title = itemView.findViewById(R.id.item_title);
            this.item_btn_favorite = itemView.findViewById(R.id.item_btn_favorite);
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition returns -1 while the row is being removed or changes
                        // are pending. get(-1) then throws, and the catch shows the retry toast.
                        Newspaper clicked_item = newspapers.get(getAdapterPosition());
                        // The newspaper's URL goes to the activity passed to the constructor in
                        // use. The other activity field is null, so its call is skipped.
                        if(mMainActivity != null)
                            mMainActivity.triggerInterstitialAds(clicked_item.getUrl());
                        if(mFavoriteActivity != null)
                            mFavoriteActivity.triggerInterstitialAds(clicked_item.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.danger(CTX, "Please, try again!");
                    }
                }
            });
            item_btn_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Newspaper clicked_item = newspapers.get(getAdapterPosition());
                        if (clicked_item == null)
                            return;
                        // The database decides whether this tap adds or removes the favorite; the
                        // item's flag does not.
                        if(!dbNewspaper.isFavoriteExist(clicked_item.getId())) {
                            dbNewspaper.addToFavorite(clicked_item.getId());
                            Toast.success(CTX, CTX.getResources().getString(R.string.Added_to_favorite_list));
                            // The flag is set first so that notifyItemChanged re-runs
                            // onBindViewHolder, which draws the star from this flag.
                            clicked_item.setFavorite(true);
                            try {
                                notifyItemChanged(getAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            dbNewspaper.removeFromFavorite(clicked_item.getId());
                            Toast.success(CTX, CTX.getResources().getString(R.string.Removed_to_favorite_list));
                            // Turns the item's flag off to match the removal, so the rebind below
                            // draws the gray star.
                            clicked_item.setFavorite(false);
                            try {
                                notifyItemChanged(getAdapterPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Send POST request with data and get next arrays
     */
    public void sendPostRequestToGetNewspapers() {
        if(!NetworkStatus.isConnected(CTX))
            NetworkStatus.redirectIfNotConnected(CTX);
        // A null URL, either never set or cleared by a failed request, sends nothing and also
        // never starts the refresh indicator.
        if(URL_TO_REQUEST == null)
            return;
        // The current favorite ids are sent as one JSON array string. For example, ids 3 and 7
        // become the form field favorite_ids=[3,7]. The array is final so that getParams below can
        // read it.
        final JSONArray favoriteIdsArray = new JSONArray();
        for (int i = 0; i < favoriteNewspaperIds.size(); i++) {
            favoriteIdsArray.put(favoriteNewspaperIds.get(i));
        }
        // Both listeners stop the indicator as their first step, so every path through a reply,
        // including the early returns, hides it again.
        newspaperFragment.startRefreshing();
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_TO_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        newspaperFragment.stopRefreshing();
                        // StringRequest passes the raw body, so an empty body counts as no reply
                        // and shows the connection error.
                        if (res == null || res.length() == 0) {
                            Toast.danger(CTX, CTX.getResources().getString(R.string.Could_not_connect_with_server));
                            return;
                        }

                        try {
                            JSONObject response = new JSONObject(res);
                            // A reply with no status returns without calling dataAvailable or
                            // dataNotAvailable, so the fragment hears nothing about this page.
                            if (!response.has(UrlEndpoints.STATUS)) {
                                return;
                            }
                            try {
                                String status = response.getString(UrlEndpoints.STATUS);
                                // Any status other than success is reported to the fragment as no
                                // data.
                                if (!status.equals(UrlEndpoints.STATUS_SUCCESS)) {
                                    newspaperFragment.dataNotAvailable();
                                    return;
                                }

                                // OK, Data is available
                                if (!response.has("data")) {
                                    return;
                                }
                                // The expected reply looks like {status, "data":
                                // {UrlEndpoints.DATA: [items], "query_info": {...}}}. Here the
                                // outer key is the literal "data".
                                JSONObject jsonObject = response.getJSONObject("data");
                                // getJSONObject throws JSONException when the key does not hold an
                                // object. A malformed reply therefore ends in the catch below
                                // rather than at this check.
                                if (jsonObject == null) {
                                    return;
                                }
                                if (!jsonObject.has(UrlEndpoints.DATA)) {
                                    return;
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray(UrlEndpoints.DATA);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                                    Newspaper new_item = new Newspaper();
                                    // This stays -1 when the item has no id, so the favorite check
                                    // below gives false without a lookup.
                                    long item_id = -1;
                                    if (jsonObjectItem.has(UrlEndpoints.NEWS_ID)) {
                                        new_item.setId(jsonObjectItem.getLong(UrlEndpoints.NEWS_ID));
                                        item_id = jsonObjectItem.getInt(UrlEndpoints.NEWS_ID);
                                    }
                                    if (jsonObjectItem.has(UrlEndpoints.NEWS_NAME))
                                        new_item.setName(jsonObjectItem.getString(UrlEndpoints.NEWS_NAME));
                                    if (jsonObjectItem.has(UrlEndpoints.NEWS_DESCRIPTION))
                                        new_item.setDescription(jsonObjectItem.getString(UrlEndpoints.NEWS_DESCRIPTION));
                                    if (jsonObjectItem.has(UrlEndpoints.NEWS_URL))
                                        new_item.setUrl(jsonObjectItem.getString(UrlEndpoints.NEWS_URL));
                                    if (jsonObjectItem.has(UrlEndpoints.NEWS_THUMBNAIL))
                                        new_item.setThumbnail(jsonObjectItem.getString(UrlEndpoints.NEWS_THUMBNAIL));
                                    // query_info belongs to the whole page but is copied into
                                    // every item. That is why each item of a page carries the same
                                    // next URL, which binding then reads from the last row.
                                    if (jsonObject.has("query_info")) {
                                        JSONObject jsonQueryInfoObject = jsonObject.getJSONObject("query_info");
                                        if (jsonQueryInfoObject.has("next_page_url"))
                                            new_item.setUrl_next(jsonQueryInfoObject.getString("next_page_url"));
                                        if (jsonQueryInfoObject.has("prev_page_url"))
                                            new_item.setUrl_prev(jsonQueryInfoObject.getString("prev_page_url"));
                                    }
                                    // For example, with favorites [4, 9], an item with id 9 is
                                    // marked true and one with id 5 false. An id of 0 or a missing
                                    // id gives false without calling the helper.
                                    new_item.setFavorite(item_id > 0 ? HelperFunctions.isItemExist(favoriteNewspaperIds, item_id) : false);
                                    // New items are appended after those already shown, so earlier
                                    // pages stay in the list.
                                    newspapers.add(new_item);
                                }

                                // After all, data is available
                                newspaperFragment.dataAvailable();
                                try {
                                    // The whole list is refreshed rather than just the appended
                                    // range.
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                newspaperFragment.stopRefreshing();
                // Cleared so that binding the last row again asks for the failed page again.
                URL_TO_REQUEST = null;
                // The toast shows the VolleyError's own text.
                Toast.danger(CTX, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("favorite_ids", favoriteIdsArray.toString());
                return postParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> postParams = new HashMap<>();
                // Asks the server to answer in JSON.
                postParams.put("Accept", "application/json");

                return postParams;
            }
        };
        // Queuing sends the request in the background. Volley delivers both listeners on the main
        // thread, where they can touch views and the adapter.
        requestQueue.add(strReq);
    }

    /**
     * Send GET request and get next arrays
     */
    public void sendRequestToGetNewspapers() {
        if(!NetworkStatus.isConnected(CTX))
            NetworkStatus.redirectIfNotConnected(CTX);
        // This works the same way as in the POST method: a null URL neither sends a request nor
        // starts the indicator.
        if(URL_TO_REQUEST == null)
            return;
        newspaperFragment.startRefreshing();
        // JsonObjectRequest parses the body itself. A body that is not valid JSON goes to the
        // error listener, not to onResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL_TO_REQUEST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        newspaperFragment.stopRefreshing();
                        // length() counts keys, so a reply of {} is treated like no reply at all.
                        if (response == null || response.length() == 0) {
                            Toast.danger(CTX, CTX.getResources().getString(R.string.Could_not_connect_with_server));
                            return;
                        }

                        try {
                            if (!response.has(UrlEndpoints.STATUS)) {
                                return;
                            }

                            String status = response.getString(UrlEndpoints.STATUS);
                            if (!status.equals(UrlEndpoints.STATUS_SUCCESS)) {
                                newspaperFragment.dataNotAvailable();
                                return;
                            }
                            // OK, Data is available
                            if (!response.has(UrlEndpoints.DATA)) {
                                return;
                            }
                            // Here the outer key and the inner array key are both
                            // UrlEndpoints.DATA.
                            JSONObject jsonObject = response.getJSONObject(UrlEndpoints.DATA);
                            if (jsonObject == null) {
                                return;
                            }
                            if (!jsonObject.has(UrlEndpoints.DATA)) {
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray(UrlEndpoints.DATA);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                                Newspaper new_item = new Newspaper();
                                // As in the POST path, -1 marks an item without an id and makes
                                // the favorite check below give false.
                                long item_id = -1;
                                if (jsonObjectItem.has(UrlEndpoints.NEWS_ID)){
                                    new_item.setId(jsonObjectItem.getLong(UrlEndpoints.NEWS_ID));
                                    item_id = jsonObjectItem.getLong(UrlEndpoints.NEWS_ID);
                                }
                                if (jsonObjectItem.has(UrlEndpoints.NEWS_NAME))
                                    new_item.setName(jsonObjectItem.getString(UrlEndpoints.NEWS_NAME));
                                if (jsonObjectItem.has(UrlEndpoints.NEWS_DESCRIPTION))
                                    new_item.setDescription(jsonObjectItem.getString(UrlEndpoints.NEWS_DESCRIPTION));
                                if (jsonObjectItem.has(UrlEndpoints.NEWS_URL))
                                    new_item.setUrl(jsonObjectItem.getString(UrlEndpoints.NEWS_URL));
                                if (jsonObjectItem.has(UrlEndpoints.NEWS_THUMBNAIL))
                                    new_item.setThumbnail(jsonObjectItem.getString(UrlEndpoints.NEWS_THUMBNAIL));
                                // The page's next and previous URLs are copied into each item,
                                // just as in the POST path.
                                if (jsonObject.has("query_info")) {
                                    JSONObject jsonQueryInfoObject = jsonObject.getJSONObject("query_info");
                                    if (jsonQueryInfoObject.has("next_page_url"))
                                        new_item.setUrl_next(jsonQueryInfoObject.getString("next_page_url"));
                                    if (jsonQueryInfoObject.has("prev_page_url"))
                                        new_item.setUrl_prev(jsonQueryInfoObject.getString("prev_page_url"));
                                }
                                // Items are marked against the favorite ids read at construction.
                                new_item.setFavorite(item_id > 0 ? HelperFunctions.isItemExist(favoriteNewspaperIds, item_id): false);
                                newspapers.add(new_item);
                            }

                            // After all, data is available
                            newspaperFragment.dataAvailable();
                            try {
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                newspaperFragment.stopRefreshing();
                // Clearing this lets a later bind of the last row retry the page. Unlike the POST
                // path, the toast shows a fixed message instead of the error text.
                URL_TO_REQUEST = null;
                Toast.danger(CTX, CTX.getResources().getString(R.string.volley_error_msg));
            }
        });

        requestQueue.add(jsonObjectRequest);
    }
}
