/*
 * Runs a three-page swipeable tutorial. A ViewPager backed by TutorialPagerAdapter shows one
 * fragment per page, and a circle indicator tracks the current page. A single action button is
 * rewired on each page change, so it advances to the next page or, on the last page, opens
 * LoginActivity and finishes. A skip link opens LoginActivity from any page. The first page's
 * button label and listener are set directly in onCreate because onPageSelected does not fire for
 * the initial page.
 */
package proj.dray.com.dray.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import proj.dray.com.dray.R;
import proj.dray.com.dray.signup.LoginActivity;
import proj.dray.com.dray.util.DrayActivity;

@Deprecated
public class OldTutorialActivity extends DrayActivity {

    private ViewPager mViewPager;
    private Button mActionButton;
    private TextView mSkipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);


        mViewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);

        mViewPager.setAdapter(new TutorialPagerAdapter(getFragmentManager()));

        // The listener uses mActionButton, which is assigned further down; it only runs on later
        // page changes, by which time the field is set.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Cases 0 to 2 match the adapter's count of 3; any other position leaves the
                // button as it was.
                switch (position){
                    case 0:
                        mActionButton.setText("Next");
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Smooth-scrolls to page 1, and selecting it calls
                                // onPageSelected(1), which rewires the button to go to page 2.
                                mViewPager.setCurrentItem(1, true);
                            }
                        });
                        return;
                    case 1:
                        mActionButton.setText("Next");
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewPager.setCurrentItem(2, true);
                            }
                        });
                        return;
                    case 2:
                        mActionButton.setText("Let's Move!");
                        mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On the last page the button leaves the tutorial, and finish
                                // keeps back from returning to it.
                                Intent signInIntent = new Intent(OldTutorialActivity.this, LoginActivity.class);
                                startActivity(signInIntent);
                                finish();
                            }
                        });
                        return;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CirclePageIndicator circlePageIndicator =
                (CirclePageIndicator)findViewById(R.id.tutorial_circle_page_indicator);
        circlePageIndicator.setViewPager(mViewPager);
        // Fill and stroke use the same colour, so selected and unselected dots differ only by
        // fill.
        circlePageIndicator.setFillColor(ContextCompat.getColor(this, R.color.lighter_gray));
        circlePageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.lighter_gray));
        // Radius is 5 dp converted to pixels, for example 10 px on a screen with density 2.0.
        circlePageIndicator.setRadius(
                5 * getResources().getDisplayMetrics().density
        );

        // This initial setup duplicates case 0 of onPageSelected, because page 0 is shown without
        // a selection event.
        mActionButton = (Button) findViewById(R.id.tutorial_action_button);
        mActionButton.setText("Next");
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1, true);
            }
        });

        mSkipText = (TextView) findViewById(R.id.tutorial_skip);
        mSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = new Intent(OldTutorialActivity.this, LoginActivity.class);
                startActivity(signInIntent);
                finish();
            }
        });
    }

    /**
     * Supplies a new fragment for each page position. FragmentPagerAdapter keeps created fragments
     * in the fragment manager and calls getItem only when it has none for a position.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = new OldTutorialOneFragment();
                    break;
                case 1:
                    fragment = new OldTutorialTwoFragment();
                    break;
                case 2:
                    fragment = new OldTutorialThreeFragment();
                    break;
                // Positions outside 0 to 2 fall back to the first page, although a count of 3
                // never requests them.
                default:
                    fragment = new OldTutorialOneFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
