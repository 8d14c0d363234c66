/*
 * Shows a bottom navigation bar of rotation actions and passes each pick to the
 * ScanFinshedResultActivity fragment found in the R.id.content container. Left and right call
 * rotateLeft and rotateRight, and undo calls setOriginalRotation. The listener is a field built
 * with the fragment and attached to the bar in onCreateView.
 */
package com.scanlibrary.finalScanActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import renvavel.scanlibrary.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class RotateFragment extends Fragment {


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {

        // The lookup runs on every tap through the manager this fragment belongs to, so the result
        // fragment must occupy R.id.content in that same manager.
        FragmentManager fragmentManager = getFragmentManager();

        if (item.getItemId() == R.id.navigation_left) {

            ScanFinshedResultActivity resultActivity = (ScanFinshedResultActivity) fragmentManager.findFragmentById(R.id.content);
            resultActivity.rotateLeft();

            return true;
        } else if (item.getItemId() == R.id.navigation_right) {

            ScanFinshedResultActivity resultActivity = (ScanFinshedResultActivity) fragmentManager.findFragmentById(R.id.content);
            resultActivity.rotateRight();

            return true;
        } else if (item.getItemId() == R.id.navigation_undo) {

            ScanFinshedResultActivity resultActivity = (ScanFinshedResultActivity) fragmentManager.findFragmentById(R.id.content);
            resultActivity.setOriginalRotation();

            return true;
        }
        // Unknown ids return false, which leaves the item unselected in the bar.
        return false;
    };

    public RotateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rotateView = inflater.inflate(R.layout.rotate_fragment, container, false);

        BottomNavigationView navigation = rotateView.findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        return rotateView;
    }
}
