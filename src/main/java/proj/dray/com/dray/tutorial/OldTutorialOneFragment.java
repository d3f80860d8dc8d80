/*
 * Supplies the first tutorial page's view by inflating its layout without attaching it, since the
 * fragment manager adds it to the container.
 */
package proj.dray.com.dray.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import proj.dray.com.dray.R;

@Deprecated
public class OldTutorialOneFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_tutorial_one, container, false);
    }
}
