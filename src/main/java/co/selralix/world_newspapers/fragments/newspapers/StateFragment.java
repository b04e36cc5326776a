/*
 * Maps state JSON, including the parent country code, to State rows for ItemListFragment, which
 * does the fetching and appending. It also lets StateAdapter page again after a refresh.
 */
package co.selralix.world_newspapers.fragments.newspapers;

import android.support.v7.widget.RecyclerView;

import co.selralix.world_newspapers.adapter.newapapers.StateAdapter;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.models.State;

import org.json.JSONObject;

/**
 * State rows, paged; a tap loads the state's tabs in MainActivity.
 */
public class StateFragment extends ItemListFragment<State> {
    private StateAdapter stateAdapter;

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        stateAdapter = new StateAdapter(CTX, items, this);
        return stateAdapter;
    }

    @Override
    protected void resetPaging() {
        // Lets the adapter ask for page two again once a refresh has emptied the list.
        stateAdapter.isNextPageAvailable = true;
    }

    @Override
    protected State parseItem(JSONObject item, String urlNext) {
        State state = new State();
        state.setName(item.optString(UrlEndpoints.NAME, null));
        state.setCode(item.optString(UrlEndpoints.CODE, null));
        state.setCountry_code(item.optString(UrlEndpoints.COUNTRY_CODE, null));
        state.setThumbnail(item.optString(UrlEndpoints.THUMBNAIL, null));
        // Every row of a page carries that page's next url, or the string "null" on the last page.
        state.setUrl_next(urlNext);
        return state;
    }

    public void sendRequestToGetStates() {
        sendRequest();
    }
}
