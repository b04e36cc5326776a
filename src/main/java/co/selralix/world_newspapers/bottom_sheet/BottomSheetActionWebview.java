/*
 * Shows a bottom sheet of action rows over a WebViewActivity and hands every tap back to that
 * activity. onCreate caches the host activity, onCreateView inflates the layout, and onViewCreated
 * attaches this fragment as the click listener of all six rows. onClick passes the tapped view to
 * the activity's onBsiClick, which tells the rows apart by the view. The viewport row is labelled
 * with the mode the page would switch to, read from the activity's isMobileView.
 */
package co.selralix.world_newspapers.bottom_sheet;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.WebViewActivity;

public class BottomSheetActionWebview extends BottomSheetDialogFragment implements View.OnClickListener {
    private Context CTX;
    private View mRootView;
    private WebViewActivity mWebViewActivity;
    LinearLayout shareButton, bookmarkButton, viewPortButton, zoomInButton, zoomOutButton, homeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTX = getContext();
        // The cast requires the sheet to be shown from a WebViewActivity, since any other host
        // throws ClassCastException here; onViewCreated and onClick both use this reference.
        mWebViewActivity = (WebViewActivity) getActivity();
        if (mWebViewActivity == null) {
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootView is kept so that onViewCreated can look up the rows. attachToRoot is false
        // because the dialog adds the view itself.
        mRootView = inflater.inflate(R.layout.bottom_sheet_action_webview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no attached activity the rows get no listeners, so taps do nothing.
        if (getActivity() == null) {
            return;
        }

        // Each id must exist in bottom_sheet_action_webview. A missing id gives null, and the
        // setOnClickListener call below would then throw.
        shareButton = mRootView.findViewById(R.id.btnWebViewShare);
        bookmarkButton = mRootView.findViewById(R.id.btnWebViewBookmark);
        viewPortButton = mRootView.findViewById(R.id.btnWebViewViewPort);
        zoomInButton = mRootView.findViewById(R.id.btnWebViewZoomIn);
        zoomOutButton = mRootView.findViewById(R.id.btnWebViewZoomOut);
        homeButton = mRootView.findViewById(R.id.btnWebViewHome);

        // All six rows share one listener, so this class never decides which action runs.
        shareButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        viewPortButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // The icon and label are looked up inside the viewport row, not the whole sheet.
        ImageView viewPortIcon = viewPortButton.findViewById(R.id.btnWebViewViewPortIcon);
        TextView viewPortText = viewPortButton.findViewById(R.id.btnWebViewViewPortText);

        // The row keeps its layout defaults unless both children are present.
        if (viewPortIcon != null && viewPortText != null) {
            String text = null;
            // The row offers the opposite mode: a page in mobile view shows the desktop icon and
            // "Desktop View", otherwise the smartphone icon and "Mobile View".
            if (mWebViewActivity.isMobileView) {
                viewPortIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_mac_24dp));
                text = "Desktop View";
            } else {
                viewPortIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_smartphone_24dp));
                text = "Mobile View";
            }
            viewPortText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet does not dismiss itself here; anything after the tap is left to the activity.
        mWebViewActivity.onBsiClick(v);
    }
}
