/*
 * Fills country rows through ItemListFragment, which fetches and appends each page. This class
 * maps JSON to Country, builds CountryAdapter, and reopens paging after a refresh.
 */
package co.selralix.world_newspapers.fragments.newspapers;

import android.support.v7.widget.RecyclerView;

import co.selralix.world_newspapers.adapter.newapapers.CountryAdapter;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.models.Country;

import org.json.JSONObject;

/**
 * Country rows, paged; a tap loads the country's tabs in MainActivity.
 */
public class CountryFragment extends ItemListFragment<Country> {
    private CountryAdapter countryAdapter;

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        countryAdapter = new CountryAdapter(CTX, items, this);
        return countryAdapter;
    }

    @Override
    protected void resetPaging() {
        // Lets the adapter ask for page two again once a refresh has emptied the list.
        countryAdapter.isNextPageAvailable = true;
    }

    @Override
    protected Country parseItem(JSONObject item, String urlNext) {
        Country country = new Country();
        country.setName(item.optString(UrlEndpoints.NAME, null));
        country.setCode(item.optString(UrlEndpoints.CODE, null));
        country.setThumbnail(item.optString(UrlEndpoints.THUMBNAIL, null));
        // The page's next url, or the string "null" on the last page.
        country.setUrl_next(urlNext);
        return country;
    }

    public void sendRequestToGetCountries() {
        sendRequest();
    }
}
