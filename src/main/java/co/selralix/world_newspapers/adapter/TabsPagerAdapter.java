/*
 * Supplies the fragments behind a set of pager tabs. It picks the fragment class from each tab's
 * type string and passes the tab's URL, request type and title as arguments. A null tab, an
 * unknown type or any exception during creation falls back to NoDataFragment, and an exception
 * also shows a toast. Because every position is reported as changed, a data set change makes the
 * pager rebuild all its pages.
 */
package co.selralix.world_newspapers.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.selralix.world_newspapers.fragments.NoDataFragment;
import co.selralix.world_newspapers.fragments.newspapers.CategoryFragment;
import co.selralix.world_newspapers.fragments.newspapers.ContinentFragment;
import co.selralix.world_newspapers.fragments.newspapers.CountryFragment;
import co.selralix.world_newspapers.fragments.newspapers.NewspaperFragment;
import co.selralix.world_newspapers.fragments.newspapers.StateFragment;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.Tab;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Tab> tabs = new ArrayList<>();
    private Context CTX;
    /**
     * Compared with case-sensitive equals against Tab.getType(), so a type that differs in
     * spelling or case gets NoDataFragment.
     */
    private static String TAB_TYPE_NEWSPAPERS = "Newspapers";
    private static String TAB_TYPE_CONTINENTS = "Continents";
    private static String TAB_TYPE_COUNTRIES = "Countries";
    private static String TAB_TYPE_STATES = "States";
    private static String TAB_TYPE_CATEGORIES = "Categories";

    public TabsPagerAdapter(FragmentManager fm, Context ctx, ArrayList<Tab> tabs) {
        super(fm);
        this.CTX = ctx;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size(); // number of tabs
    }

    @Override
    public Fragment getItem(int index) {
        try {
            Tab currentTab = tabs.get(index);
            if (currentTab == null) {
                return new NoDataFragment();
            } else {
                // Every fragment type receives the same three keys, so supporting a new type only
                // needs a fragment class and one more branch below.
                Bundle bundle = new Bundle();
                bundle.putString("url", currentTab.getUrl());
                bundle.putString("request_type", currentTab.getRequest_type());
                bundle.putString("title", currentTab.getTitle());

                if (currentTab.getType().equals(TAB_TYPE_NEWSPAPERS)) {
                    Fragment f = new NewspaperFragment();
                    f.setArguments(bundle);
                    return f;
                } else if (currentTab.getType().equals(TAB_TYPE_CONTINENTS)) {
                    Fragment f = new ContinentFragment();
                    f.setArguments(bundle);
                    return f;
                } else if (currentTab.getType().equals(TAB_TYPE_COUNTRIES)) {
                    Fragment f = new CountryFragment();
                    f.setArguments(bundle);
                    return f;
                } else if (currentTab.getType().equals(TAB_TYPE_STATES)) {
                    Fragment f = new StateFragment();
                    f.setArguments(bundle);
                    return f;
                } else if (currentTab.getType().equals(TAB_TYPE_CATEGORIES)) {
                    CategoryFragment f = new CategoryFragment();
                    f.setArguments(bundle);
                    return f;
                }
            }
        } catch (Exception e) {
            // A null type or an index out of range lands here; the toast shows, and the fallback
            // below is returned.
            e.printStackTrace();
            Toast.danger(CTX, "Please, allow few seconds to load contents!");
        }
        return new NoDataFragment();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so after
        // notifyDataSetChanged every fragment is destroyed and rebuilt from the current tabs list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns the tab's own title, the same value passed to its fragment under "title".
        return tabs.get(position).getTitle();
    }
}
