/*
 * Lists in-app subscription offers, each row showing the price with its billing period and one
 * action button. At bind time the button's label and the action code in its tag are chosen from
 * two values the caller sets: the active SKU, or failing that, the last purchased SKU. Each row is
 * then compared by its position in the list to the position of that SKU. A click reads the action
 * code back from the tag and hands the row's SkuDetails to BillingActivity to start a purchase,
 * change the plan or cancel. The order of the rows therefore decides which offers count as
 * upgrades.
 */
package co.selralix.world_newspapers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.billing.BillingActivity;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class BillingAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Action codes stored in the button tag at bind time and switched on in the click listener;
     * SUBSCRIBE and RE_SUBSCRIBE start the same billing flow.
     */
    private static final int SUBSCRIBE = 1;
    private static final int UPGRADE = 2;
    private static final int DOWN_UPGRADE = 3;
    private static final int RE_SUBSCRIBE =4;
    private static final int CANCEL = 5;

    private ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context CTX;
    private BillingActivity billingActivity;
    /**
     * Null means there is no active subscription, and binding then falls back to the last
     * purchased SKU. Both values are set only through the setters.
     */
    private String mActiveSku = null;
    private String mLastPurchasedSku = null;
    /**
     * Cached row indexes, -1 until computed. Each bind recomputes them from the SKU strings, so
     * they follow changes to the list.
     */
    private int mActiveSkuPos = -1;
    private int mLastPurchasedSkuPos = -1;


    public BillingAdapter(Context ctx, BillingActivity billingActivity, ArrayList<SkuDetails> skuDetailsList) {
        this.CTX = ctx;
        this.billingActivity = billingActivity;
        layoutInflater = LayoutInflater.from(CTX);
        this.skuDetailsList = skuDetailsList;
    }

    @Override
    public int getItemCount() {
        return skuDetailsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SkuDetails skuDetails = skuDetailsList.get(position);
        // Only subscription SKUs get their row filled in. Any other type returns before the views
        // are touched, so a recycled holder keeps the text of its previous row.
        if (!skuDetails.getType().equalsIgnoreCase("subs")) {
            return;
        } else {
            Log.d("DEBUG", "..........start: Adapter..........");
            Log.d("DEBUG", skuDetailsList.toString());
            Log.d("DEBUG", skuDetails.toString());
            Log.d("DEBUG", getmActiveSku()+"");
            Log.d("DEBUG", getmLastPurchasedSku()+"");
            Log.d("DEBUG", getmActiveSkuPos()+"");
            Log.d("DEBUG", getmLastPurchasedSkuPos()+"");
            Log.d("DEBUG", "..........end: Adapter..........");
        }


        AdapterViewHolder adapterViewHolder = (AdapterViewHolder)holder;
        // With an active SKU, its row shows Cancel, rows above it Downgrade and rows below it
        // Upgrade. For example, with the active SKU at position 2 the labels are Downgrade,
        // Downgrade, Cancel, Upgrade, whatever order the rows are bound in.
        if(getmActiveSku()!=null){
            setmActiveSkuPos(indexOfSku(getmActiveSku()));

            if(getmActiveSkuPos()!=-1 && getmActiveSkuPos()<=position){
                if(getmActiveSkuPos()==position){
                    adapterViewHolder.btn_subscribe.setText("Cancel");
                    adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, CANCEL);
                }else{
                    adapterViewHolder.btn_subscribe.setText("Upgrade");
                    adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, UPGRADE);
                }
            }else{
                adapterViewHolder.btn_subscribe.setText("Downgrade");
                adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, DOWN_UPGRADE);
            }

        }else{
            // With no active SKU, the same layout applies around the last purchased one, with
            // Re-subscribe on its own row. With neither value set, every row offers Subscribe.
            // When the SKU string is not in the list, its index is -1 and every row gets
            // Downgrade.
            if(getmLastPurchasedSku()==null){
                adapterViewHolder.btn_subscribe.setText("Subscribe");
                adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, SUBSCRIBE);
            }else{
                setmLastPurchasedSkuPos(indexOfSku(getmLastPurchasedSku()));

                if(getmLastPurchasedSkuPos()!=-1 && getmLastPurchasedSkuPos()<=position){
                    if(getmLastPurchasedSkuPos()==position){
                        adapterViewHolder.btn_subscribe.setText("Re-subscribe");
                        adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, RE_SUBSCRIBE);
                    }else{
                        adapterViewHolder.btn_subscribe.setText("Upgrade");
                        adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, UPGRADE);
                    }
                }else{
                    adapterViewHolder.btn_subscribe.setText("Downgrade");
                    adapterViewHolder.btn_subscribe.setTag(R.integer.subs_action, DOWN_UPGRADE);
                }
            }
        }



        // Adds a readable period to the price for the ISO 8601 duration codes handled here. For
        // example, price "4.99" with "P3M" becomes "4.99 / 3 month". Any other period leaves only
        // the price.
        String str_billing_desc = skuDetails.getPrice();
        if(skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P1M")) {
            str_billing_desc += " / 1 month";
        }else if(skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P3M")){
            str_billing_desc += " / 3 month";
        }else if(skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P6M")){
            str_billing_desc += " / 6 month";
        }else if(skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P1Y")){
            str_billing_desc += " / 1 year";
        }

        adapterViewHolder.billing_desc.setText(str_billing_desc);


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.single_list_subscription, parent, false);
        AdapterViewHolder holder = new AdapterViewHolder(view);
        return holder;
    }

    private class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView billing_desc, btn_subscribe;

        public AdapterViewHolder(View itemView) {
            super(itemView);

            billing_desc = itemView.findViewById(R.id.billing_desc);
            btn_subscribe = itemView.findViewById(R.id.btn_subscribe);

            btn_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set in onBindViewHolder; the cast unboxes the stored Integer.
                    int subs_action = (int) v.getTag(R.integer.subs_action);
                    SkuDetails skuDetails = skuDetailsList.get(getAdapterPosition());

                    switch (subs_action){
                        case SUBSCRIBE:
                        case RE_SUBSCRIBE:
                            billingActivity.mLaunchBillingFlow(skuDetails, null);
                            break;
                        case UPGRADE:
                        case DOWN_UPGRADE:
                            // For a plan change, the SKU being replaced is the active one, or the
                            // last purchased one when nothing is active; the same rule chose the
                            // label at bind time.
                            if(getmActiveSku()!=null){
                                billingActivity.mLaunchBillingFlow(skuDetails, getmActiveSku());
                            }else{
                                billingActivity.mLaunchBillingFlow(skuDetails, getmLastPurchasedSku());
                            }
                            break;
                        case CANCEL:
                            billingActivity.mCancelSubscription(skuDetails);
                            break;
                    }

                }
            });

        }
    }

    /**
     * A case-insensitive linear search that returns the first matching position, or -1. The sku
     * must not be null, and both callers check for that before calling.
     */
    private int indexOfSku(String sku) {
        for (int i = 0; i < skuDetailsList.size(); i++) {
            if (sku.equalsIgnoreCase(skuDetailsList.get(i).getSku())) {
                return i;
            }
        }
        return -1;
    }

    public String getmActiveSku() {
        return mActiveSku;
    }

    /**
     * Changing this does not redraw any row; labels update only when rows are bound again.
     */
    public void setmActiveSku(String mActiveSku) {
        this.mActiveSku = mActiveSku;
    }

    public String getmLastPurchasedSku() {
        return mLastPurchasedSku;
    }

    public void setmLastPurchasedSku(String mLastPurchasedSku) {
        this.mLastPurchasedSku = mLastPurchasedSku;
    }

    public int getmActiveSkuPos() {
        return mActiveSkuPos;
    }

    public void setmActiveSkuPos(int mActiveSkuPos) {
        this.mActiveSkuPos = mActiveSkuPos;
    }

    public int getmLastPurchasedSkuPos() {
        return mLastPurchasedSkuPos;
    }

    public void setmLastPurchasedSkuPos(int mLastPurchasedSkuPos) {
        this.mLastPurchasedSkuPos = mLastPurchasedSkuPos;
    }
}
