/*
 * Shows an offline screen whose whole layout acts as a retry button. Each tap rechecks
 * connectivity through NetworkStatus and then either moves on to MainActivity or shows a danger
 * toast.
 */
package co.selralix.world_newspapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import co.selralix.world_newspapers.helper.NetworkStatus;
import co.selralix.world_newspapers.helper.Toast;

public class NoNetworkActivity extends AppCompatActivity {

    private LinearLayout activity_no_network;
    private Context CTX;

    public void handleNetworkStatus () {
        // On success MainActivity is started and this screen is finished, so Back does not bring
        // it back.
        if (NetworkStatus.isConnected(CTX)) {
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            // While still offline the screen stays open so the user can tap again, and only the
            // toast reports the failure.
            Toast.danger(CTX, getResources().getString(R.string.No_internet_connection));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the transition animations
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        // Inflate the XML views
        setContentView(R.layout.activity_no_network);

        // Initialize the Context
        CTX = this;

        activity_no_network = findViewById(R.id.activity_no_network);
        // The listener is set on the root layout, so a tap anywhere on the screen runs the retry
        // check.
        activity_no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNetworkStatus();
            }
        });

    }

}
