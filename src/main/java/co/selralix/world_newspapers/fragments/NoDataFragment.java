/*
 * Shows a fixed placeholder screen: the fragment only inflates the fragment_no_data layout,
 * without attaching it to the container, and holds no state or logic.
 */
package co.selralix.world_newspapers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selralix.world_newspapers.R;

public class NoDataFragment extends Fragment{
    public NoDataFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_no_data, container, false);
    }
}
