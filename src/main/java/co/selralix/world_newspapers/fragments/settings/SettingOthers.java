/*
 * Every value is read from and written to the default SharedPreferences at once, with no save
 * step. The switch reuses SettingWidget.bindSwitch. The radio group maps its buttons to the stored
 * page numbers in both directions.
 */
package co.selralix.world_newspapers.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;

import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.fragments.dialog.DialogClearCache;

/**
 * Other settings (FavoriteActivity fragment 5): the start-up page SplashActivity opens (0 home,
 * 8 favourites, 9 bookmarks), clearCache (the reader clears the web cache on exit), and a button
 * that clears the web cache now.
 */
public class SettingOthers extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_others, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Defaults to off when never stored.
        SettingWidget.bindSwitch(view, R.id.switchClearCache, preferences, "clearCache", false);

        RadioGroup startUpGroup = view.findViewById(R.id.startUpGroup);
        int startUpPage = preferences.getInt("startUpPage", 0);
        // Stored 8 selects favourites and 9 bookmarks. Anything else, including the default 0 or
        // an unknown number, selects home.
        startUpGroup.check(startUpPage == 8 ? R.id.startUpFavorite : startUpPage == 9 ? R.id.startUpBookmark : R.id.startUpHome);
        startUpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two buttons stores 0.
                int page = checkedId == R.id.startUpFavorite ? 8 : checkedId == R.id.startUpBookmark ? 9 : 0;
                preferences.edit().putInt("startUpPage", page).apply();
            }
        });

        view.findViewById(R.id.btnClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCache(true) also removes the disk cache. The cache belongs to the app, not
                // to one WebView, so a throwaway instance is enough to reach it.
                new WebView(getActivity()).clearCache(true);
                new DialogClearCache().show(getFragmentManager(), "Dialog Clear Cache");
            }
        });
        return view;
    }
}
