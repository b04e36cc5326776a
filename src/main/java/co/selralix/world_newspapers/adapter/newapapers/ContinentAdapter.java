/*
 * Shows Continent items as RecyclerView rows with a title and a thumbnail fetched through the
 * shared Volley ImageLoader, without any paging. A tap on a row builds a URL from the newspapers
 * endpoint, the continents segment and the continent code, stores it on the owning
 * ContinentFragment and then asks the fragment to load tabs.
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
import co.selralix.world_newspapers.fragments.newspapers.ContinentFragment;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.Continent;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class ContinentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context CTX;
    private ArrayList<Continent> continents;
    private LayoutInflater layoutInflater;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    /**
     * The fragment that receives the built URL and the tab request when a row is tapped.
     */
    ContinentFragment continentFragment;

    public ContinentAdapter(Context CTX, ArrayList<Continent> continents, ContinentFragment continentFragment) {
        this.CTX = CTX;
        this.layoutInflater = LayoutInflater.from(CTX);
        this.continents = continents;
        this.continentFragment = continentFragment;

        volleySingleton = VolleySingleton.getInstance();
        imageLoader = VolleySingleton.getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the view itself, while parent still supplies
        // layout params for the row's root.
        View view = layoutInflater.inflate(R.layout.single_continent_list_view, parent, false);
        ContinentAdapterViewHolder viewHolder = new ContinentAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            Continent currentItem = continents.get(position);
            final ContinentAdapterViewHolder viewHolder = (ContinentAdapterViewHolder) holder;

            // A null item returns before anything is set, so a recycled row keeps its previous
            // title and image; a null name likewise keeps the old title.
            if (currentItem == null) {
                return;
            }

            if (currentItem.getName() != null) {
                viewHolder.item_title.setText(currentItem.getName());
            }

            // A request still under way for the continent this row showed before is dropped, so
            // its image can't land here. A null thumbnail and the text "null" get the portrait
            // placeholder.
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
            // Any failure while binding is only printed, leaving the row bound as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list each time, since the adapter holds that list itself
        // rather than a copy.
        return continents.size();
    }

    class ContinentAdapterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item_layout;
        private ImageView item_thumbnail;
        private TextView item_title;
        /**
         * The image request from this holder's last bind, kept so the next bind can cancel it;
         * null after a placeholder was shown.
         */
        private ImageLoader.ImageContainer thumbnailRequest;

        public ContinentAdapterViewHolder(View itemView) {
            super(itemView);

            item_layout = itemView.findViewById(R.id.item_layout);
            item_thumbnail = itemView.findViewById(R.id.item_thumbnail);
            item_title = itemView.findViewById(R.id.item_title);

            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition gives -1 when the row no longer maps to an item, as
                        // during a removal; get then throws and the toast is shown.
                        Continent currentItem = continents.get(getAdapterPosition());

                        if (currentItem == null) {
                            return;
                        }

                        // An item without a code is ignored, with no request and no toast.
                        if (currentItem.getCode() != null) {

                            // send a request to continents
                            String URL_TO_REQUEST = UrlEndpoints.URL_NEWSPAPERS + UrlEndpoints.FRONT_SLASH
                                    + UrlEndpoints.CONTINENTS + UrlEndpoints.FRONT_SLASH + currentItem.getCode();

                            // With code C the URL is URL_NEWSPAPERS, CONTINENTS and C joined by
                            // FRONT_SLASH; it is stored before sendRequestToGetTabs runs because
                            // that call takes no URL.
                            continentFragment.setUrlToRequestOnMainActivity(URL_TO_REQUEST);
                            continentFragment.sendRequestToGetTabs();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.danger(CTX, "Please, try again");
                    }

                }
            });

        }
    }
}
