/*
 * Supplies the category-specific parts of ItemListFragment: an adapter built with the first page's
 * url, a JSON-to-Category mapping, and the reset of the adapter's paging flag. Fetching and
 * appending stay in the base class. getCategoryContents starts FavoriteActivity with the extras
 * fragment, url, title and request_type.
 */
package co.selralix.world_newspapers.fragments.newspapers;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import co.selralix.world_newspapers.FavoriteActivity;
import co.selralix.world_newspapers.adapter.newapapers.CategoryAdapter;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.models.Category;

import org.json.JSONObject;

/**
 * Category rows, paged; a tap lists the category's newspapers in FavoriteActivity (fragment 6).
 */
public class CategoryFragment extends ItemListFragment<Category> {
    /**
     * Kept so resetPaging can reach the adapter's flag.
     */
    private CategoryAdapter categoryAdapter;

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        // mFirstPageUrl is set in onCreate, which runs before onCreateView calls this.
        categoryAdapter = new CategoryAdapter(CTX, items, this, mFirstPageUrl);
        return categoryAdapter;
    }

    @Override
    protected void resetPaging() {
        // After a pull-refresh clears the rows, the adapter may ask for page two again.
        categoryAdapter.isNextPageAvailable = true;
    }

    @Override
    protected Category parseItem(JSONObject item, String urlNext) {
        Category category = new Category();
        // A missing field gives null rather than an empty string.
        category.setName(item.optString(UrlEndpoints.NAME, null));
        category.setCode(item.optString(UrlEndpoints.CODE, null));
        category.setThumbnail(item.optString(UrlEndpoints.THUMBNAIL, null));
        // Every row of one page carries that page's next url, or the string "null" on the last
        // page.
        category.setUrl_next(urlNext);
        return category;
    }

    public void sendRequestToGetCategories() {
        sendRequest();
    }

    public void getCategoryContents(String url, String title, String requestType) {
        Intent intent = new Intent(CTX, FavoriteActivity.class);
        intent.putExtra("fragment", 6);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("request_type", requestType);
        startActivity(intent);
    }
}
