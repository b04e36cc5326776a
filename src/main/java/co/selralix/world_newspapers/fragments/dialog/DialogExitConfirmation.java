/*
 * Confirms whether the user wants to leave the app. Tapping yes finishes the hosting activity and
 * then starts the home-screen intent, so the launcher comes to the front; tapping no only closes
 * the dialog. Back press and outside taps are disabled, so one of the two buttons must be used.
 */
package co.selralix.world_newspapers.fragments.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import co.selralix.world_newspapers.R;

public class DialogExitConfirmation extends DialogFragment implements View.OnClickListener {
    private Button yes;
    private Button no;
    public DialogExitConfirmation(){}



    @Override
    public void onClick(View v) {
       int id = v.getId();
        if(id == R.id.bDialogBtnYes){
            getActivity().finish();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory( Intent.CATEGORY_HOME );
            // FLAG_ACTIVITY_NEW_TASK starts the home screen in its own task rather than on top of
            // this app's task.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            dismiss();
        }
        if(id == R.id.bDialogBtnNo){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_exit_confirmation, container, false);
        yes = view.findViewById(R.id.bDialogBtnYes);
        no = view.findViewById(R.id.bDialogBtnNo);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        yes.setOnClickListener(DialogExitConfirmation.this);
        no.setOnClickListener(DialogExitConfirmation.this);
        this.setCancelable(false);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
