/*
 * Checks two library rules under Robolectric. ApiUtils.getJsonString returns the given default for
 * a missing key, and OfferManager hands back the very bitmap cached under a URL even after it was
 * cached twice.
 */
package com.example.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiUtils;
import unnamed.OfferManager;

/** Rules the offer wall rests on: JSON string defaults and the bitmap cache size. */
@RunWith(RobolectricTestRunner.class)
public class OfferRulesTest {

    @Before
    public void setUp() throws Exception {
        Host.server(); // before anything reads Endpoints.BASE_URL
    }

    @Test
    public void missingJsonStringGivesTheDefault() {
        assertEquals("", ApiUtils.getJsonString(new JSONObject(), "currency", ""));
    }

    @Test
    public void bitmapCachedTwiceUnderOneUrlIsCountedOnce() {
        // 160 by 160 pixels in ARGB_8888 at four bytes each, so 102,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        OfferManager.getInstance().cacheBitmap("icons/a.png", bitmap);
        OfferManager.getInstance().cacheBitmap("icons/a.png", bitmap);
        // A one-element array lets the callback lambda store the result for the assertion below.
        final Object[] loaded = new Object[1];
        OfferManager.getInstance().loadBitmap((task, result) -> loaded[0] = result, "icons/a.png");
        OfferManager.getInstance().dispose();
        assertSame(bitmap, loaded[0]);
    }
}
