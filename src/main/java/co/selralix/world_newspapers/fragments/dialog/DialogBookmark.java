/*
 * Asks the user to confirm or edit a bookmark's title and URL before saving it. newInstance stores
 * the prefill values in static fields rather than in the arguments bundle, and onCreateView copies
 * them into the two inputs. onClick saves through DB_Newspaper and reports the result with a
 * toast. Back press and outside touch cannot cancel the dialog, so it closes only through its
 * buttons.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.selralix.world_newspapers.DB.DB_Newspaper;
import co.selralix.world_newspapers.R;

public class DialogBookmark extends DialogFragment implements View.OnClickListener {
    private static String sTitle;
    private static String sUrl;
    EditText titleInput;
    EditText urlInput;
    Button yesButton;
    Button noButton;
    DB_Newspaper newspaperDb;
    private Context CTX;

    /**
     * The bundle passed to setArguments stays empty; a later newInstance call overwrites the
     * static values that any instance reads in onCreateView.
     */
    public static DialogBookmark newInstance(String sTitle, String sUrl) {
        Bundle args = new Bundle();
        DialogBookmark.sTitle = sTitle;
        DialogBookmark.sUrl = sUrl;
        DialogBookmark fragment = new DialogBookmark();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bDialogBtnYes) {
            if (titleInput.getText() != null && urlInput.getText() != null) {
                //query
                long s = newspaperDb.addToBookmark(titleInput.getText().toString(), urlInput.getText().toString());
                // addToBookmark returns -1 on failure, which shows an error toast; any other value
                // counts as success. The dialog closes either way.
                if (s == -1) {
                    Toast.makeText(getActivity(), CTX.getResources().getString(R.string.system_unable_to_bookmark), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), CTX.getResources().getString(R.string.Item_added), Toast.LENGTH_SHORT).show();
                }
                //on query finishes
                dismiss();
            } else {
                // Reached only when either input reports null text; the dialog stays open so the
                // user can try again.
                Toast.makeText(getActivity(), CTX.getResources().getString(R.string.insert_title_correctly), Toast.LENGTH_LONG).show();
            }
        }
        if (i == R.id.bDialogBtnNo) {
            Toast.makeText(getActivity(), CTX.getResources().getString(R.string.Canceled), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Application context kept for string lookups in onClick, which runs after onCreate.
        CTX = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bookmark, container, false);
        newspaperDb = new DB_Newspaper(getActivity());
        titleInput = v.findViewById(R.id.bDialogTitleInput);
        urlInput = v.findViewById(R.id.bDialogUrlInput);
        titleInput.setText(sTitle);
        urlInput.setText(sUrl);
        yesButton = v.findViewById(R.id.bDialogBtnYes);
        noButton = v.findViewById(R.id.bDialogBtnNo);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        this.setCancelable(false);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }
}
