/*
 * Shows Category items as RecyclerView rows with a title and a thumbnail fetched through the
 * shared Volley ImageLoader. Binding also drives paging: while isNextPageAvailable holds, binding
 * the last row hands that item's url_next to the owning CategoryFragment and asks it for the next
 * page. A tap on a row asks the same fragment for that category's contents, at a URL built from
 * the constructor's base URL and the category code.
 */
package co.selralix.world_newspapers.adapter.newapapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.fragments.newspapers.CategoryFragment;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.Category;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts true and goes false the first time any bound item, not only the last, has url_next
     * equal to "null"; nothing in this class sets it back, so binding then never asks for another
     * page.
     */
    public Boolean isNextPageAvailable = true;

    private Context CTX;
    private ArrayList<Category> categories;
    private LayoutInflater layoutInflater;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private CategoryFragment categoryFragment;
    /**
     * Base URL that a tap extends with FRONT_SLASH and the category code.
     */
    private String URL_TO_REQUEST;

    public CategoryAdapter(Context CTX, ArrayList<Category> categories, CategoryFragment categoryFragment, String URL_TO_REQUEST) {
        this.CTX = CTX;
        this.layoutInflater = LayoutInflater.from(CTX);
        this.categories = categories;
        this.categoryFragment = categoryFragment;
        this.URL_TO_REQUEST = URL_TO_REQUEST;

        volleySingleton = VolleySingleton.getInstance();
        imageLoader = VolleySingleton.getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.single_category_list_view, parent, false);
        AdapterViewHolder viewHolder = new AdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            Category currentItem = categories.get(position);

            final AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

            // A null item returns before anything is set, so a recycled row keeps its previous
            // title and image; a null name likewise keeps the old title.
            if (currentItem == null) {
                return;
            }

            if (currentItem.getName() != null) {
                viewHolder.item_title.setText(currentItem.getName());
            }

            if (isNextPageAvailable) {

                // A null url_next makes equals throw, and the catch below then skips the thumbnail
                // steps for this row.
                if (currentItem.getUrl_next().equals("null")) {
                    isNextPageAvailable = false;
                } else {

                    // load more items- pass parameters accordingly
                    if (categories.size() - 1 == position) {
                        // Only the last row requests its url_next. It goes through the setter
                        // because sendRequestToGetCategories takes no URL.
                        categoryFragment.setURL_TO_REQUEST(currentItem.getUrl_next());
                        // Every bind of the last row while the flag holds sends this again, so
                        // rebinding it after scrolling away and back repeats the request.
                        categoryFragment.sendRequestToGetCategories();
                    }

                }

            }

            // A request still under way for the category this row showed before is dropped, so
            // its image can't land here. A null thumbnail and the text "null" get the placeholder.
            if (viewHolder.thumbnailRequest != null) {
                viewHolder.thumbnailRequest.cancelRequest();
            }
            viewHolder.thumbnailRequest = null;

            // Image
            if (currentItem.getThumbnail() != null && !currentItem.getThumbnail().equals("null")) {
                viewHolder.thumbnailRequest = imageLoader.get(UrlEndpoints.getImageUrl(currentItem.getThumbnail()), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley calls this at once with isImmediate true; on a cache miss the
                        // bitmap is null, which blanks the old image, and it calls again with the
                        // bitmap once that arrives.
                        viewHolder.item_thumbnail.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        viewHolder.item_thumbnail.setImageResource(R.drawable.placeholder_portrait);
                    }
                });
            } else {
                viewHolder.item_thumbnail.setImageResource(R.drawable.placeholder_portrait);
            }

        } catch (Exception e) {
            // A failure is only printed, leaving the row bound as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    private class AdapterViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout item_layout;
        private ImageView item_thumbnail;
        private TextView item_title;
        /**
         * The image request from this holder's last bind, kept so the next bind can cancel it;
         * null after a placeholder was shown.
         */
        private ImageLoader.ImageContainer thumbnailRequest;

        public AdapterViewHolder(View itemView) {
            super(itemView);

            item_layout = itemView.findViewById(R.id.item_layout);
            item_thumbnail = itemView.findViewById(R.id.item_thumbnail);
            item_title = itemView.findViewById(R.id.item_title);

            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition gives -1 when the row no longer maps to an item, as
                        // during a removal; get then throws and the toast below is shown.
                        Category currentItem = categories.get(getAdapterPosition());

                        // With base B and code C this is B, FRONT_SLASH and C joined; the title
                        // sent along is the Category string, " - " and the name.
                        String urlToRequest = URL_TO_REQUEST + UrlEndpoints.FRONT_SLASH + currentItem.getCode();

                        categoryFragment.getCategoryContents(urlToRequest, CTX.getResources().getString(R.string.Category) + " - " + currentItem.getName(), "GET");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.danger(CTX, "Please, try again!");
                    }

                }
            });

        }
    }
}
