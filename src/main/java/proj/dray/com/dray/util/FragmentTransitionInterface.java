package proj.dray.com.dray.util;

import android.app.Fragment;

/**
 * FragmentTransitionInterface Interface
 * Interface for use by Activities that host Fragments to move to different fragments and stay
 * on the same activity
 */
public interface FragmentTransitionInterface {

    // Get a list of fragments that can be used in this activity
    Fragment[] getFragmentList();

    // Move to the next fragment
    void moveToNextFragment(int currentIndex);

    // Move to the previous fragment
    void moveToPreviousFragment(int currentIndex);
}
