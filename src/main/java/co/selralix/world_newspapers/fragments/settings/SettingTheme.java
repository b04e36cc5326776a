/*
 * themeNo is read to select the matching radio button, and each new choice is stored before the
 * activity is recreated to apply it.
 */
package co.selralix.world_newspapers.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import co.selralix.world_newspapers.R;

/**
 * Theme choice (FavoriteActivity fragment 3): stores themeNo 1..6, which every activity applies
 * in onCreate, and recreates the activity so the choice shows at once.
 */
public class SettingTheme extends Fragment {
    private static final int[] THEME_BUTTONS = {R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4, R.id.theme5, R.id.theme6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_theme, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // -1 when no theme has been stored yet.
        int themeNo = preferences.getInt("themeNo", -1);
        RadioGroup themeGroup = view.findViewById(R.id.themeGroup);
        // Out-of-range or unset values select the first button. Example: themeNo 4 gives index 3,
        // which is theme4. Checking before the listener is attached keeps this from storing a
        // value or recreating the activity.
        themeGroup.check(THEME_BUTTONS[themeNo >= 1 && themeNo <= 6 ? themeNo - 1 : 0]);
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < THEME_BUTTONS.length; i++) {
                    if (THEME_BUTTONS[i] == checkedId) {
                        // Example: picking the third button stores 3.
                        preferences.edit().putInt("themeNo", i + 1).apply();
                        getActivity().recreate();
                    }
                }
            }
        });
        return view;
    }
}
