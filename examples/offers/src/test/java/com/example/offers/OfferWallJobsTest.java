/*
 * Runs the example host under Robolectric against the local OfferWallServer and checks each job of
 * the offer wall by what the user would see. The jobs covered are the logon at start, the tab
 * lists and their paging, reloading after a failed page, accepting an offer, credit queries,
 * cancelling, and the error dialog. Every test starts from a reset server and a freshly set up
 * OffersDemoActivity, and each click is followed by Host.idle() so that queued results arrive
 * before the assertions.
 */
package com.example.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvedex.offer.OfferDetailActivity;
import com.jalvedex.offer.OfferListActivity;
import com.jalvedex.offer.OfferMainActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import offerwall.OfferWallServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import unnamed.FormatUtils;

/** The offer wall's jobs, driven through the example host app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallJobsTest {
    private OfferWallServer server;
    private OffersDemoActivity demo;

    @Before
    public void setUp() throws Exception {
        // The server comes first so that the base URL is set before the activity's onCreate starts
        // the library.
        server = Host.server();
        demo = Robolectric.buildActivity(OffersDemoActivity.class).setup().get();
        Host.idle();
    }

    private void tap(String text) {
        Host.findText(demo.getWindow().getDecorView(), text).performClick();
        Host.idle();
    }

    private String answer() {
        ViewGroup layout = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        // Child 4 of the content layout is the answer text, which comes after the four buttons
        // OffersDemoActivity adds first.
        return ((TextView) layout.getChildAt(4)).getText().toString();
    }

    /** Show offers, then the wall's tab activity as TabHost would start it. */
    private ActivityController<OfferListActivity> tab(String tag) throws Exception {
        tap("Show offers");
        OfferMainActivity main = (OfferMainActivity) Host.follow();
        // The spec's content intent is what TabHost would start for this tab; the test builds that
        // OfferListActivity itself.
        Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<OfferListActivity> tab = Robolectric.buildActivity(OfferListActivity.class, content).setup();
        Host.idle();
        return tab;
    }

    private static ListView list(ActivityController<OfferListActivity> tab) {
        return Host.find(tab.get().getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void initLogsOn() {
        // Exactly one logon, made by initWithConfig during setUp, carrying the device id and the
        // host's package name.
        assertEquals(Arrays.asList(FormatUtils.getDeviceId(demo) + " com.example.offers"), server.logons());
    }

    @Test
    public void tabsListTheServersOffersWithMorePaging() throws Exception {
        tap("Show offers");
        OfferMainActivity main = (OfferMainActivity) Host.follow();
        // The user id reaches the wall under the extra key "uesr_id".
        assertEquals(OffersDemoActivity.USER_ID, main.getIntent().getStringExtra("uesr_id"));
        ShadowTabHost host = shadowOf(main.getTabHost());
        assertEquals("tab1", main.getTabHost().getCurrentTabTag());
        String[] labels = {"Applications", "Offers", "Status"};
        for (int i = 0; i < 3; i++) {
            TabHost.TabSpec spec = host.getSpecByTag("tab" + (i + 1));
            assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
            assertNotNull(((BitmapDrawable) shadowOf(spec).getIndicatorIcon()).getBitmap());
        }

        ListView apps = list(tab("tab1"));
        assertEquals(Arrays.asList("Star Garden|Grow a garden of stars|100", "Word Ladder|Climb from word to word|150",
                "Tide Tables|Know when the sea comes in|80", "More..."), Host.rows(apps));
        // Position 3 is the More... row; clicking it loads the next page, whose offer then takes
        // that row's place.
        apps.performItemClick(null, 3, 3);
        Host.idle();
        assertEquals(4, Host.rows(apps).size());
        assertEquals("Pocket Chess|Chess puzzles for the bus|120", Host.rows(apps).get(3));
        // Each call builds its tab anew from its spec, so the Offers tab lists its own first page
        // and the Status tab starts empty.
        assertEquals("Weekly Quiz|Answer five questions|50", Host.rows(list(tab("tab2"))).get(0));
        assertEquals(Collections.emptyList(), Host.rows(list(tab("tab3"))));
    }

    @Test
    public void aTabWhosePageFailedReloadsFromItsFirstPageOnReturn() throws Exception {
        ActivityController<OfferListActivity> apps = tab("tab1");
        ListView list = list(apps);
        View row = list.getChildAt(0);
        // The centre of the first row, taken while the list is laid out, is where the later touch
        // lands.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        server.failWith("Offers are closed today");
        list.performItemClick(null, 3, 3); // More...
        Host.idle();
        server.failWith(null);
        List<Runnable> replies = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(replies::add); // the reply comes later, as over a network
        // Pausing and resuming the tab starts the reload of its first page, and that reply is held
        // in replies.
        apps.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)); // a row, meanwhile
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
        // The held replies run only now, after the touch, and their results reach the list on the
        // next idle.
        replies.forEach(Runnable::run);
        Host.idle();
        // The list shows the first page again, with More..., not the page that failed.
        assertEquals(Arrays.asList("Star Garden|Grow a garden of stars|100", "Word Ladder|Climb from word to word|150",
                "Tide Tables|Know when the sea comes in|80", "More..."), Host.rows(list));
    }

    @Test
    public void acceptOpensTheUrlAndTheStatusTabReloadsWithIt() throws Exception {
        // Built before the offer is accepted, so resuming it later has to fetch again to show the
        // new status.
        ActivityController<OfferListActivity> status = tab("tab3");
        // Clicking row 0 of the Applications tab opens that offer's OfferDetailActivity.
        list(tab("tab1")).performItemClick(null, 0, 0);
        OfferDetailActivity detail = (OfferDetailActivity) Host.follow();
        assertEquals("Please remember to LAUNCH the app to get your Coins", ShadowToast.getTextOfLatestToast());
        Button open = Host.find(detail.getWindow().getDecorView(), Button.class);
        assertEquals("Open in Android Market", open.getText().toString());

        open.performClick();
        Host.idle();
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.app1", view.getDataString());
        // Once the URL has been opened, the button is hidden.
        assertEquals(View.GONE, open.getVisibility());
        status.pause().resume();
        Host.idle();
        assertEquals(Arrays.asList("Star Garden|Grow a garden of stars|Ongoing"), Host.rows(list(status)));
    }

    @Test
    public void queryUserCreditAnswersThroughTheDelegate() throws Exception {
        // Opening this server URL records a finished offer for u1, which gives the credit of 70
        // asserted below.
        new URL(server.baseUrl() + "go/web2?user=u1").openStream().close(); // u1 finished an offer
        tap("Query credit");
        assertEquals("Credit of u1: 70", answer());
    }

    @Test
    public void failingQueryGoesToOnQueryFailed() {
        tap("Failing query");
        assertEquals("Query no_such_api failed", answer());
    }

    @Test
    public void cancelQueriesDropsTheAnswer() {
        // Clicked without idling, so the credit reply is still waiting on the main looper when the
        // queries are cancelled.
        Host.findText(demo.getWindow().getDecorView(), "Query credit").performClick();
        tap("Cancel queries");
        assertEquals("Queries cancelled", answer());
    }

    @Test
    public void serverErrorShowsTheErrorDialog() throws Exception {
        // From here on the server answers with this error until failWith(null) is called.
        server.failWith("Offers are closed today");
        tab("tab2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed to load offers!", shadowOf(dialog).getTitle().toString());
        assertEquals("Offers are closed today", shadowOf(dialog).getMessage().toString());
    }
}
