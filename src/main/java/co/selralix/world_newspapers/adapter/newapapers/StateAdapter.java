/*
 * Shows a paged list of states, each with a name and a thumbnail, and leaves both paging and
 * navigation to its StateFragment. Binding the last row while more pages remain passes that row's
 * next-page URL to the fragment and asks it to load. Tapping a state that has both a code and a
 * country code builds a newspapers-by-state URL and asks the fragment to request tabs for it. The
 * list belongs to the caller, and this class only reads it.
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
import co.selralix.world_newspapers.fragments.newspapers.StateFragment;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.State;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class StateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private Context CTX;
    private LayoutInflater layoutInflater;
    private ArrayList<State> states;
    /**
     * Starts true and turns false once a bound state's next URL is the text "null". Nothing here
     * sets it back, so paging stops for good.
     */
    public Boolean isNextPageAvailable = true;
    private StateFragment stateFragment;

    public StateAdapter(Context ctx, ArrayList<State> states, StateFragment stateFragment) {
        CTX = ctx;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.states = states;
        this.stateFragment = stateFragment;
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = VolleySingleton.getImageLoader();
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            State item = states.get(position);
            final AdapterViewHolder viewHolder = (AdapterViewHolder)holder;
            if(item == null)
                return;

            if(item.getName() != null)
                viewHolder.item_title.setText(item.getName());

            // request for next states
            // if next page url available
            if(isNextPageAvailable){
                // A JSON null next_page_url shows up as the text "null" and marks the last page.
                if(item.getUrl_next().equals("null"))
                    isNextPageAvailable = false;
                else{
                    // if last publisher
                    int last_index_of_states = states.size() - 1;
                    // Each bind of the final row hands the URL over and asks for the page again.
                    // This class does not remember which URL it last asked for.
                    if(last_index_of_states == position){
                        stateFragment.setURL_TO_REQUEST(item.getUrl_next());
                        stateFragment.sendRequestToGetStates();
                    }
                }
            }

            // A request still under way for the state this row showed before is dropped, so its
            // image can't land here. A real null and the text "null" get the landscape placeholder.
            if(viewHolder.thumbnailRequest != null)
                viewHolder.thumbnailRequest.cancelRequest();
            // This is cleared before the check so that a state without a thumbnail leaves no
            // container from an earlier item.
            viewHolder.thumbnailRequest = null;
            if(item.getThumbnail() != null && !item.getThumbnail().equals("null"))
                viewHolder.thumbnailRequest = imageLoader.get(UrlEndpoints.getImageUrl(item.getThumbnail()), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        viewHolder.item_thumbnail.setImageResource(R.drawable.placeholder_landscape);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        viewHolder.item_thumbnail.setImageBitmap(response.getBitmap());
                    }
                });
            else
                viewHolder.item_thumbnail.setImageResource(R.drawable.placeholder_landscape);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // One layout is used for every state row, whatever view type is passed in.
        View view = layoutInflater.inflate(R.layout.single_state_list_view, viewGroup, false);
        StateAdapter.AdapterViewHolder viewHolder = new StateAdapter.AdapterViewHolder(view);
        return viewHolder;
    }

    /**
     * The tap listener is attached once and finds its state through getAdapterPosition at tap
     * time, so it still works after the holder is rebound.
     */
    private class AdapterViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout item_layout;
        private ImageView item_thumbnail;
        private TextView item_title;
        private ImageLoader.ImageContainer thumbnailRequest;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            this.item_layout = itemView.findViewById(R.id.item_layout);
            this.item_thumbnail = itemView.findViewById(R.id.item_thumbnail);
            this.item_title = itemView.findViewById(R.id.item_title);
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition returns -1 while changes are pending. get(-1) then
                        // throws, and the catch shows the retry toast.
                        State clicked_item = states.get(getAdapterPosition());
                        if(clicked_item == null)
                            return;
                        // A state missing either code does nothing when tapped.
                        if(clicked_item.getCode() != null && clicked_item.getCountry_code() != null){
                            // The URL joins URL_NEWSPAPERS, STATES, the country code and the state
                            // code in that order, with FRONT_SLASH between each pair.
                            String url = UrlEndpoints.URL_NEWSPAPERS
                                    +UrlEndpoints.FRONT_SLASH+UrlEndpoints.STATES+UrlEndpoints.FRONT_SLASH
                                    +clicked_item.getCountry_code()+UrlEndpoints.FRONT_SLASH+clicked_item.getCode();
                            // The URL is handed to the fragment before the tab request is made.
                            stateFragment.setUrlToRequestOnMainActivity(url);
                            stateFragment.sendRequestToGetTabs();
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
