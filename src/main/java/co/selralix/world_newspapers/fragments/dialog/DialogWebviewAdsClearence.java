/*
 * Shows a non-cancelable notice dialog whose only wired control is the No button, which dismisses
 * it. onCreateView binds that button and removes the title bar, while onViewCreated only defers to
 * the superclass.
 */
package co.selralix.world_newspapers.fragments.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import co.selralix.world_newspapers.R;

public class DialogWebviewAdsClearence extends DialogFragment implements View.OnClickListener {

    private Button no;
    private Button yes;
    public DialogWebviewAdsClearence(){}


    @Override
    public void onClick(View v) {
       int id = v.getId();
        // Clicks from any other view id are ignored here.
        if(id == R.id.bDialogBtnNo){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_webview_ads_clearence, container, false);
        no = view.findViewById(R.id.bDialogBtnNo);
        no.setOnClickListener(DialogWebviewAdsClearence.this);
        // Back press and outside taps cannot close it, which leaves the No button as the way out.
        this.setCancelable(false);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
