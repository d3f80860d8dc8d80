/*
 * Hosts the signup flow. On creation it records a screen view with the application's shared
 * analytics tracker. The first time the activity is created, it also places a
 * SignupWelcomeFragment into the signup container.
 */
package proj.dray.com.dray.signup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import proj.dray.com.dray.R;
import proj.dray.com.dray.main.DrayApplication;

public class SignupActivity extends AppCompatActivity {

    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Obtain the shared Tracker instance.
        DrayApplication application = (DrayApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is set on the tracker before the send, so the screen-view hit built on
        // the next line is reported under this name.
        mTracker.setScreenName("SignupActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new fragment is built on every creation, but it is only added when savedInstanceState
        // is null, so a recreated activity does not stack a second copy.
        Fragment welcomeFragment = new SignupWelcomeFragment();

        // On recreation the fragment manager restores the one already added.
        if (savedInstanceState == null) {
            ft.add(R.id.signup_container, welcomeFragment);
        }
        ft.commit();
    }
}
