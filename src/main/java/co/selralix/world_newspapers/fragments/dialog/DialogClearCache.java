/*
 * Shows a rotating image while the dialog is open, then closes itself and reports that the cache
 * was cleared. The rotate animation's end callback drives the closing, so the dialog stays up for
 * as long as the animation in R.anim.rotate runs.
 */
package co.selralix.world_newspapers.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import co.selralix.world_newspapers.R;

public class DialogClearCache extends DialogFragment {
    private Context CTX;
    public DialogClearCache(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the animation end callback can look up the toast text.
        CTX = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dialog_clear_cache, container, false);
        ImageView imageView = v.findViewById(R.id.imgClearCache);
        // The title bar is removed before the view is returned, so the dialog shows only this
        // layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Animation myRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        imageView.startAnimation(myRotation);
        myRotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Makes the dialog cancelable just before dismissing it, then shows the toast
                // using the context saved in onCreate.
                getDialog().setCancelable(true);
                getDialog().dismiss();
                Toast.makeText(getContext(), CTX.getResources().getString(R.string.Cache_cleared),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        return v;
    }
}
