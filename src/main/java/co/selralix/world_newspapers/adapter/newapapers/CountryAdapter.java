/*
 * Shows Country items as RecyclerView rows with a title and a thumbnail from the shared Volley
 * ImageLoader, using the landscape placeholder wherever no image is shown. Binding also drives
 * paging: while isNextPageAvailable holds, binding the last position passes that item's url_next
 * to the owning CountryFragment and asks it for more countries. A tap builds a URL from the
 * newspapers endpoint, the countries segment and the country code, stores it on the fragment and
 * then asks it to load tabs.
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
import co.selralix.world_newspapers.fragments.newspapers.CountryFragment;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.Country;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts true and goes false the first time any bound item, not only the last, has url_next
     * equal to "null"; nothing in this class sets it back, so binding then never asks for another
     * page.
     */
    public Boolean isNextPageAvailable = true;

    private Context CTX;
    private ArrayList<Country> countries;
    private LayoutInflater layoutInflater;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private CountryFragment countryFragment;

    public CountryAdapter(Context CTX, ArrayList<Country> countries, CountryFragment countryFragment) {
        this.CTX = CTX;
        this.layoutInflater = LayoutInflater.from(CTX);
        this.countries = countries;
        this.countryFragment = countryFragment;

        volleySingleton = VolleySingleton.getInstance();
        imageLoader = VolleySingleton.getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.single_country_list_view, parent, false);
        AdapterViewHolder viewHolder = new AdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            Country currentItem = countries.get(position);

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
                    if (countries.size() - 1 == position) {
                        // Only the last position requests its url_next. It goes through the
                        // setter because sendRequestToGetCountries takes no URL.
                        countryFragment.setURL_TO_REQUEST(currentItem.getUrl_next());
                        // Every bind of the last position while the flag holds sends this again,
                        // so rebinding it after scrolling away and back repeats the request.
                        countryFragment.sendRequestToGetCountries();
                    }

                }

            }

            // A request still under way for the country this row showed before is dropped, so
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
                        viewHolder.item_thumbnail.setImageResource(R.drawable.placeholder_landscape);
                    }
                });
            } else {
                viewHolder.item_thumbnail.setImageResource(R.drawable.placeholder_landscape);
            }

        } catch (Exception e) {
            // A failure is only printed, leaving the row bound as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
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
                        // during a removal; get then throws and the toast is shown.
                        Country currentItem = countries.get(getAdapterPosition());

                        if (currentItem == null) {
                            return;
                        }

                        // An item without a code is ignored, with no request and no toast.
                        if (currentItem.getCode() != null) {

                            // send a request to countries
                            String URL_TO_REQUEST = UrlEndpoints.URL_NEWSPAPERS + UrlEndpoints.FRONT_SLASH
                                    + UrlEndpoints.COUNTRIES + UrlEndpoints.FRONT_SLASH + currentItem.getCode();

                            // With code C the URL is URL_NEWSPAPERS, COUNTRIES and C joined by
                            // FRONT_SLASH; it is stored before sendRequestToGetTabs runs because
                            // that call takes no URL.
                            countryFragment.setUrlToRequestOnMainActivity(URL_TO_REQUEST);
                            countryFragment.sendRequestToGetTabs();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.danger(CTX, "Please, try again!");
                    }

                }
            });

        }
    }
}
