/*
 * Shows an introduction screen whose confirm button reports RESULT_OK to the activity that
 * launched it and then closes.
 */
package proj.dray.com.dray.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

public class IntroActivity extends DrayActivity {

    private Button mConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mConfirmButton = (Button) findViewById(R.id.intro_confirm_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so the caller receives RESULT_OK; leaving
                // by back instead gives the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
