/*
 * Checks the upcoming and completed load lists, which group loads under day headers. open starts
 * LoadListActivity for a list type and waits until the list's visible texts contain a given row,
 * because loads arrive asynchronously. Expected headers are computed from each load's first stop
 * by dayOf, so they match whatever dates the seed holds.
 */
package proj.dray.com.dray.main;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadListActivityTest extends DrayTestCase {

    /** The day header the list shows for a load: its first stop's day in the device time zone. */
    private String dayOf(String loadId) throws Exception {
        // The first entry of loadaction_set is the load's first stop.
        String utc = server.load(loadId).getAsJsonObject("offer").getAsJsonArray("loadaction_set")
                .get(0).getAsJsonObject().get("datetime_utc").getAsString();
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The output formatter keeps the JVM's default time zone, which is the device's zone here,
        // and prints the weekday, month and two-digit day in English.
        return new SimpleDateFormat("EEE MMM dd", Locale.ENGLISH).format(in.parse(utc));
    }

    private LoadListActivity open(LoadListActivity.LoadListType type, final String shownText) throws Exception {
        Intent intent = new Intent(context(), LoadListActivity.class)
                .putExtra(LoadListActivity.LOAD_LIST_TYPE_KEY, type);
        final LoadListActivity activity = Robolectric.buildActivity(LoadListActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textsOf(activity.findViewById(R.id.load_list_view)).contains(shownText);
            }
        });
        return activity;
    }

    @Test
    public void upcomingListShowsTheAcceptedLoadUnderItsDay() throws Exception {
        signIn(DRIVER_ID);
        String texts = textsOf(open(LoadListActivity.LoadListType.UPCOMING, "L#: 102").findViewById(R.id.load_list_view));
        // A row's texts come before those of the day header above it.
        assertTrue(texts, texts.contains("Trenton, NJ\n→\nPhiladelphia, PA\nL#: 102\n" + dayOf("102")));
        // The current load 101 and any "Needs Docs" mark must stay out of the upcoming list.
        assertFalse(texts, texts.contains("L#: 101") || texts.contains("Needs Docs"));
    }

    @Test
    public void completedListMarksNeedsDocsAndOpensTheDetails() throws Exception {
        signIn(DRIVER_ID);
        LoadListActivity activity = open(LoadListActivity.LoadListType.PREVIOUS, "L#: 103");
        String texts = textsOf(activity.findViewById(R.id.load_list_view));
        // Load 104 comes before 103, and only 104 carries the "Needs Docs" mark.
        assertTrue(texts, texts.contains("Trenton, NJ\n→\nCamden, NJ\nL#: 104\nNeeds Docs\n" + dayOf("104")
                + "\nNewark, NJ\n→\nJersey City, NJ\nL#: 103\n" + dayOf("103")));

        // Item clicks go to the ListView wrapped by StickyListHeadersListView; position 0 is the
        // first row, load 104 in the order above.
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.load_list_view)).getWrappedList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = nextStartedActivity();
        assertEquals(LoadDetailListActivity.class.getName(), details.getComponent().getClassName());
        LoadDetailListActivity detail = Robolectric.buildActivity(LoadDetailListActivity.class, details).setup().get();
        // The decor view covers the whole window, so the check reads every text the detail screen
        // shows.
        String rows = textsOf(detail.getWindow().getDecorView());
        assertTrue(rows, rows.contains("EXT-104") && rows.contains("Needs documents"));
    }
}
