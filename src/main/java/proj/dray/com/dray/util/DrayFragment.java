/*
 * Base fragment whose onCreate gives each subclass a pretty-printing Gson, a NetworkRequestManager
 * tied to the hosting activity and the application's analytics tracker. It also logs a content
 * view and user metadata through FabricWrapper, and sends one screen view named after the concrete
 * subclass.
 */
package proj.dray.com.dray.util;

import android.app.Fragment;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import proj.dray.com.dray.main.DrayApplication;

public abstract class DrayFragment extends Fragment {
    protected NetworkRequestManager mRequestManager;
    protected Gson mGson;
    protected Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new GsonBuilder().setPrettyPrinting().create();
        mRequestManager = new NetworkRequestManager(getActivity());

        FabricWrapper.logContentView(getClass().getCanonicalName(),
                getClass().getSimpleName());
        FabricWrapper.setUserMetaData(getActivity(), mGson);

        // The cast throws ClassCastException unless the manifest's application class is
        // DrayApplication.
        DrayApplication application = (DrayApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }


}
