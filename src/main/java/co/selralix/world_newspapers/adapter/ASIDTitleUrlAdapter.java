/*
 * Shows saved items in a RecyclerView, each row with a title, a URL and a remove button. Tapping a
 * row opens its URL in WebViewActivity. Tapping remove deletes the bookmark row whose id was
 * stored in the button's tag during binding. It then drops the item from the in-memory list and
 * animates its removal. The list passed to the constructor is held and changed directly, so it
 * must support remove.
 */
package co.selralix.world_newspapers.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.selralix.world_newspapers.DB.DB_Newspaper;
import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.WebViewActivity;
import co.selralix.world_newspapers.models.NewsLists;

import java.util.Collections;
import java.util.List;

public class ASIDTitleUrlAdapter extends RecyclerView.Adapter<ASIDTitleUrlAdapter.ASIDTitleUrlAdapterViewHolder> {
    LayoutInflater inflater;
    List<NewsLists> newsLists = Collections.emptyList();
    Context context;
    DB_Newspaper dbNewspaper;
    /**
     * View tag key under which each row's remove button carries the item id from binding to click.
     */
    int itemIdKey = R.id.itemId;

    public ASIDTitleUrlAdapter(Context context, List<NewsLists> newsLists) {
        inflater = LayoutInflater.from(context);
        dbNewspaper = new DB_Newspaper(context);
        this.context = context;

        this.newsLists = newsLists;

    }

    @Override
    public int getItemCount() {
        return newsLists.size();
    }


    @Override
    public void onBindViewHolder(ASIDTitleUrlAdapterViewHolder holder, int position) {

        try {
            NewsLists current = newsLists.get(position);

            holder.titleView.setText(current.title);
            holder.urlView.setText(current.url);
            // The tag is rewritten on every bind because holders are recycled; otherwise a
            // recycled button would remove the item it showed earlier.
            holder.removeButton.setTag(itemIdKey, current.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ASIDTitleUrlAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_list_id_title_url, parent, false);
        ASIDTitleUrlAdapterViewHolder holder = new ASIDTitleUrlAdapterViewHolder(view);
        return holder;
    }

    class ASIDTitleUrlAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, urlView;
        ImageButton removeButton;

        public ASIDTitleUrlAdapterViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.idTitleUrlTitle);
            urlView = itemView.findViewById(R.id.idTitleUrlUrl);
            removeButton = itemView.findViewById(R.id.idTitleUrlImageButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The position is read at click time rather than fixed at bind time, so
                        // the URL still matches the row after earlier removals shift positions.
                        intent.putExtra("url", newsLists.get(getAdapterPosition()).url);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast expects the id stored at bind time to be a String. Any
                        // exception here is printed and the click does nothing.
                        String id = (String) v.getTag(itemIdKey);
                        removeItem(id, getLayoutPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Deletes from the bookmarks table by row id and shows a result toast. On the success path it
     * removes the same position from the list and calls notifyItemRemoved, so only that row
     * animates out and later rows shift up by one. The list removal is guarded: a stale position
     * only prints the exception, after the success toast has already shown.
     */
    public void removeItem(String id, int position) {
        if (dbNewspaper.removeFromBookmark(id) == -1) {
            Toast.makeText(context, context.getResources().getString(R.string.The_system_is_unable_to_remove_the_item), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.Item_has_been_removed_successfully), Toast.LENGTH_SHORT).show();
            try {
                newsLists.remove(position);
                notifyItemRemoved(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
