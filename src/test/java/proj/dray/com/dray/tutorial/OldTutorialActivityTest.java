/*
 * Drives the old tutorial screen under Robolectric. It checks that the pager holds three pages
 * with "Get loads" on the first, and that each tap of the action button moves one page on. It also
 * checks that the last page relabels the button and that a further tap starts LoginActivity.
 */
package proj.dray.com.dray.tutorial;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.signup.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OldTutorialActivityTest extends DrayTestCase {

    @Test
    public void threePagesThenLogin() throws Exception {
        OldTutorialActivity activity = Robolectric.buildActivity(OldTutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_view_pager);
        Button action = (Button) activity.findViewById(R.id.tutorial_action_button);
        assertEquals(3, pager.getAdapter().getCount());
        String firstPage = textsOf(pager);
        assertTrue(firstPage, firstPage.contains("Get loads"));

        // Each tap moves the pager on by one page. On the last page (index 2) the same button
        // opens the login screen instead.
        action.performClick();
        assertEquals(1, pager.getCurrentItem());
        action.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Let's Move!", action.getText().toString());
        action.performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
