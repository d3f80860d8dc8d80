/*
 * Builds the support screen. A custom action bar carries a back control and a message-composer
 * button. Two rows open the terms and privacy pages in WebviewActivity, one line shows the
 * installed version name, and three text views each turn their whole text into a tappable link for
 * email, dialling or SMS. Everything is wired once in onCreate, and each listener only starts
 * another activity or finishes this one, so the activity keeps no state beyond its view
 * references.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.IntercomWrapper;

public class SupportActivity extends DrayActivity {
    private FrameLayout mBackContainer;
    private ImageView mBackButton;

    private FrameLayout mIntercomContainer;
    private ImageView mIntercomButton;

    private TextView mActionBarTitle;

    private RelativeLayout mTermsRow;
    private RelativeLayout mPrivacyPolicyRow;

    private TextView mEmailText;
    private TextView mCallPhoneText;
    private TextView mTextPhoneText;
    private TextView mAppVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        // The custom bar is inflated with no parent; it only gets one when setCustomView attaches
        // it to the action bar's Toolbar.
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.action_bar_layout, null);

        actionBar.setCustomView(v);

        // This lookup must follow setCustomView, because before that call the view has no parent.
        // Zeroing the insets lets the custom layout span the full bar width instead of starting
        // after the default start inset.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Support");

        mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
        mBackButton.setVisibility(View.VISIBLE);

        mIntercomButton = (ImageView) v.findViewById(R.id.action_bar_intercom_button);
        mIntercomButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) v.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with RESULT_OK tells a caller that started this screen for a result
                // that the user left through the back control.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        mIntercomContainer = (FrameLayout) v.findViewById(R.id.action_bar_intercom_container);
        mIntercomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app message composer through IntercomWrapper; this screen does
                // nothing after the call.
                IntercomWrapper.displayMessageComposer();
            }
        });

        mEmailText = (TextView) findViewById(R.id.support_email);
        mCallPhoneText = (TextView) findViewById(R.id.support_call_phone);
        mTextPhoneText = (TextView) findViewById(R.id.support_text_phone);
        mTermsRow = (RelativeLayout) findViewById(R.id.support_terms_row);
        mPrivacyPolicyRow = (RelativeLayout) findViewById(R.id.support_privacy_policy_row);
        mAppVersionText = (TextView) findViewById(R.id.support_app_version);

        mTermsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsOfServiceIntent = new Intent(SupportActivity.this, WebviewActivity.class);
                // Both rows give WebviewActivity a URL from string resources and the NORMAL type,
                // so the page loads directly rather than through the PDF viewer path.
                termsOfServiceIntent.putExtra(WebviewActivity.WEB_VIEW_URL_EXTRA, getResources().getString(R.string.terms_of_service_url));
                termsOfServiceIntent.putExtra(WebviewActivity.WEB_VIEW_TYPE_EXTRA, WebviewActivity.WebsiteType.NORMAL);
                startActivity(termsOfServiceIntent);
            }
        });

        mPrivacyPolicyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyPolicyIntent = new Intent(SupportActivity.this, WebviewActivity.class);
                privacyPolicyIntent.putExtra(WebviewActivity.WEB_VIEW_URL_EXTRA, getResources().getString(R.string.privacy_policy_url));
                privacyPolicyIntent.putExtra(WebviewActivity.WEB_VIEW_TYPE_EXTRA, WebviewActivity.WebsiteType.NORMAL);
                startActivity(privacyPolicyIntent);
            }
        });

        // Retrieve current build
        try {
            // Flag 0 requests no extra package details, since only versionName is read. The catch
            // keeps the label filled if the lookup of this app's own package name fails.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            mAppVersionText.setText("App version: " + version);
        } catch (PackageManager.NameNotFoundException nfe) {
            mAppVersionText.setText("App version: Not found");
        }

        // Make the support email linkable
        SpannableString ssEmail = new SpannableString(getResources().getString(R.string.dray_email));
        ClickableSpan clickableSpanEmail = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                // EXTRA_EMAIL expects a String array of recipients, here a single entry holding
                // the same resource string as the displayed text.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dray_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Dray Android");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello Dray team,\n\n");
                startActivity(Intent.createChooser(emailIntent, "Send email using..."));
            }
        };

        // The span runs from offset 0 to length, so the entire address is the link; a 20-character
        // string gets a span over [0, 20).
        ssEmail.setSpan(clickableSpanEmail, 0, ssEmail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mEmailText.setText(ssEmail);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so the
        // text would render but do nothing.
        mEmailText.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString ssCallPhone = new SpannableString(getResources().getString(R.string.dray_phone));
        ClickableSpan clickableSpanCallPhone = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.dray_phone)));
                startActivity(callIntent);
            }
        };

        ssCallPhone.setSpan(clickableSpanCallPhone, 0, ssCallPhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mCallPhoneText.setText(ssCallPhone);
        mCallPhoneText.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString ssTextPhone = new SpannableString(getResources().getString(R.string.dray_text_phone));
        ClickableSpan clickableSpanTextPhone = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to this
                // number with an empty body.
                Uri uri = Uri.parse("smsto:" + getResources().getString(R.string.dray_text_phone));
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            }
        };

        ssTextPhone.setSpan(clickableSpanTextPhone, 0, ssTextPhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextPhoneText.setText(ssTextPhone);
        mTextPhoneText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
