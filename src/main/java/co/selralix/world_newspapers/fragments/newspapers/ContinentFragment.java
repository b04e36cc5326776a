/*
 * Continent rows come from a single page, so the adapter has no paging flag. resetPaging does
 * nothing, and parsed rows carry no next url.
 */
package co.selralix.world_newspapers.fragments.newspapers;

import android.support.v7.widget.RecyclerView;

import co.selralix.world_newspapers.adapter.newapapers.ContinentAdapter;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.models.Continent;

import org.json.JSONObject;

/**
 * Continent rows (one page); a tap loads the continent's tabs in MainActivity.
 */
public class ContinentFragment extends ItemListFragment<Continent> {

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        return new ContinentAdapter(CTX, items, this);
    }

    @Override
    protected void resetPaging() {
    }

    @Override
    protected Continent parseItem(JSONObject item, String urlNext) {
        Continent continent = new Continent();
        continent.setName(item.optString(UrlEndpoints.NAME, null));
        continent.setCode(item.optString(UrlEndpoints.CODE, null));
        continent.setThumbnail(item.optString(UrlEndpoints.THUMBNAIL, null));
        return continent;
    }
}
