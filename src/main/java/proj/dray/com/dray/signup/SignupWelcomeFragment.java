/*
 * Shows the first signup screen, whose returning-user button leaves signup for LoginActivity. It
 * also exposes a fixed position number for this fragment through getFragmentOrder.
 */
package proj.dray.com.dray.signup;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import proj.dray.com.dray.R;

public class SignupWelcomeFragment extends Fragment {

    /**
     * Position of this fragment in the signup sequence, returned unchanged by getFragmentOrder.
     */
    private static final int SIGNUP_FRAGMENT_ORDER = 0;

    private Button mLoginText;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Holds the host activity captured once in onCreate, when the fragment is already attached
        // so getActivity returns its host.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
                             ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View rootView = inflater.inflate(
                R.layout.fragment_signup_welcome,
                container,
                false
        );

        mLoginText = (Button) rootView.findViewById(R.id.signup_welcome_returning_user);
        mLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(signInIntent);
                // Finishing the host removes the signup screen from the back stack, so pressing
                // back from login does not return here.
                getActivity().finish();
            }
        });
        return rootView;
    }

    public static int getFragmentOrder(){
        return SIGNUP_FRAGMENT_ORDER;
    }
}
