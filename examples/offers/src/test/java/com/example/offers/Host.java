/*
 * Holds the helpers that the tests and OffersStart share. server() creates the OfferWallServer
 * once per JVM, resets it on every call and makes the library's AsyncTasks run inline, and idle()
 * then delivers the results they queued on the main looper. nextStarted() and follow() turn the
 * app's startActivity calls into running activities, while find, findText and rows search a view
 * tree depth first.
 */
package com.example.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import offerwall.OfferWallServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests and OffersStart share: the stand-in offer server, the looper, found views. */
final class Host {
    private static OfferWallServer server;

    private Host() {
    }

    /**
     * The stand-in offer server on 127.0.0.1, one per JVM (Endpoints.BASE_URL is read once), reset.
     * The library's AsyncTasks run on the calling thread; their results wait on the main looper.
     */
    static OfferWallServer server() throws IOException {
        if (server == null) {
            server = new OfferWallServer(OffersDemoActivity.API_KEY);
            // Set only when the server is created, because the base URL is read once; later calls
            // reuse the same server.
            System.setProperty("offers.base_url", server.baseUrl());
        }
        // The server outlives each test, so whatever the previous test left on it is cleared here.
        server.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for last, as Android would. */
    static Activity follow() throws ClassNotFoundException {
        Intent intent = nextStarted();
        // setup() takes the activity through create, start and resume, with the app's own intent
        // so its extras reach it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs what the new activity queued on the main looper, such as the results of its first
        // loads.
        idle();
        return activity;
    }

    /**
     * Depth first, with the view itself checked before its children, so the first match in layout
     * order wins; null when none matches.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Same walk as find, but matching the whole text exactly; a TextView whose text only contains
     * the string does not match.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each row of the list as its texts joined with "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build each row fresh, including
            // rows that are not on screen.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts add no separator: the texts "Star Garden", "" and "100" give "Star
            // Garden|100"; a view that is neither a TextView nor a ViewGroup gives "".
            s.append(s.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
        }
        return s.toString();
    }
}
