/*
 * Each control shows the stored value, or its default, and writes every change back at once
 * through apply.
 */
package co.selralix.world_newspapers.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import co.selralix.world_newspapers.R;

/**
 * Reader options (FavoriteActivity fragment 4), with the defaults WebViewActivity reads them
 * with: textSize 0..4 (60..140 %), stayWake, loadImage and viewPortWide.
 */
public class SettingWidget extends Fragment {
    /**
     * Read by the seek bar listener after onCreateView returns.
     */
    private SharedPreferences preferences;

    /**
     * Shows the stored value of key on the switch and stores each change under key.
     */
    static void bindSwitch(View root, int switchId, final SharedPreferences preferences, final String key, boolean defaultValue) {
        Switch mSwitch = root.findViewById(switchId);
        // defaultValue applies only while the key was never stored.
        mSwitch.setChecked(preferences.getBoolean(key, defaultValue));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_widget, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // These switches default to on.
        bindSwitch(view, R.id.switchStayWake, preferences, "stayWake", true);
        bindSwitch(view, R.id.switchLoadImage, preferences, "loadImage", true);
        bindSwitch(view, R.id.switchViewPortWide, preferences, "viewPortWide", true);

        final TextView textSizeValue = view.findViewById(R.id.textSizeValue);
        SeekBar textSizeSeek = view.findViewById(R.id.textSizeSeek);
        // Stored before the listener is attached, so showing the saved value writes nothing. The
        // default 2 shows as 100 %.
        textSizeSeek.setProgress(preferences.getInt("textSize", 2));
        // Example: progress 0 shows 60 % and progress 4 shows 140 %.
        textSizeValue.setText((60 + 20 * textSizeSeek.getProgress()) + " %");
        textSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step is stored while dragging, not only on release.
                preferences.edit().putInt("textSize", progress).apply();
                textSizeValue.setText((60 + 20 * progress) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
