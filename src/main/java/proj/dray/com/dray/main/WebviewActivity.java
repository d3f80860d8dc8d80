/*
 * Displays one web page inside the app. The caller passes a URL and a WebsiteType as intent
 * extras, and onCreate loads the URL directly for NORMAL or through a hosted document viewer for
 * PDF. The back control in the custom action bar only finishes, without setting a result.
 */
package proj.dray.com.dray.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

public class WebviewActivity extends DrayActivity {

    /**
     * The document URL is appended, encoded, after url=, so the viewer fetches it whole and renders
     * it as a web page.
     */
    private static final String GOOGLE_PDF_VIEWER_PREFIX = "https://docs.google.com/gview?embedded=true&url=";

    public static final String WEB_VIEW_URL_EXTRA = "url";
    public static final String WEB_VIEW_TYPE_EXTRA = "type";

    private FrameLayout mBackContainer;
    private ImageView mBackButton;

    private TextView mActionBarTitle;

    private WebView mWebViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.action_bar_layout, null);

        actionBar.setCustomView(v);

        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Document");

        mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) v.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebViewContainer = (WebView) findViewById(R.id.pdf_container);

        String url = getIntent().getStringExtra(WEB_VIEW_URL_EXTRA);
        // The enum travels as a Serializable extra, and a deserialized enum value resolves to the
        // same constant, so the == checks below work. If the extra is absent, neither branch runs
        // and the WebView stays blank.
        WebsiteType type = (WebsiteType) getIntent().getSerializableExtra(WEB_VIEW_TYPE_EXTRA);

        if (type == WebsiteType.NORMAL) {
            // Supplying a WebViewClient keeps link navigation inside this WebView instead of
            // handing it to an external browser.
            mWebViewContainer.setWebViewClient(new WebViewClient());
            mWebViewContainer.loadUrl(url);
        } else if (type == WebsiteType.PDF) {
            mWebViewContainer.setWebViewClient(new WebViewClient());
            // JavaScript is enabled for the viewer page. Overview mode with a wide viewport fits
            // the page to the screen width, and the zoom controls allow pinching in.
            mWebViewContainer.getSettings().setJavaScriptEnabled(true);
            mWebViewContainer.getSettings().setLoadWithOverviewMode(true);
            mWebViewContainer.getSettings().setUseWideViewPort(true);
            mWebViewContainer.getSettings().setBuiltInZoomControls(true);
            mWebViewContainer.loadUrl(GOOGLE_PDF_VIEWER_PREFIX + Uri.encode(url));
        }
    }

    /**
     * Callers choose a value to pick the loading path above; SupportActivity passes NORMAL for its
     * pages.
     */
    public enum WebsiteType { NORMAL, PDF }
}
