/*
 * Drives MainActivity through TestSupport.launch and checks the ad banner, the Ads preferences
 * menu item and the Remove ads item against values kept in the default shared preferences. The
 * start count "numstartwithoutads" and the IABTCF strings are written before launch, because the
 * activity reads them while it starts. AdsManager's static startCount and adsHidden are set or
 * read directly, and the start count carries over from one launch to the next within a test.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the banner, the ads preferences and Remove ads, through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Gives a 755-character string of '0' with the given character in the last place, index 754;
     * for example, vendorString('1') ends in "1".
     */
    static String vendorString(char at755) {
        return "0".repeat(754) + at755;
    }

    @Test
    public void theBannerShowsFromTheSecondStart() {
        // On the first launch the banner is gone and both ad menu items are hidden; the second
        // launch in the same test is expected to show the banner, so the count kept by the first
        // launch counts.
        MainActivity first = TestSupport.launch();
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());
        assertFalse(TestSupport.preparedMenu(first).findItem(R.id.adspreferences).isVisible());
        assertFalse(first.optionsMenu.findItem(R.id.hideads).isVisible());

        MainActivity second = TestSupport.launch();
        assertEquals(View.VISIBLE, second.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void nonPersonalizedAdsReadTheStoredStartCount() {
        FolderTest.prefs().edit().putInt("numstartwithoutads", 1).commit();
        MainActivity activity = TestSupport.launch();
        // Resetting the static count makes the new AdsManager depend on the value 1 stored in
        // preferences, not on launches already counted in this process.
        AdsManager.startCount = 0; // as in a newly started process
        new AdsManager(activity, false, "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adsPreferencesShowTheStoredChoicesAndTheFormsResult() {
        // These strings are stored before launch so the dialog can report them; the test expects
        // them to read as personalized FALSE and non-personalized TRUE.
        FolderTest.prefs().edit().putInt("numstartwithoutads", 1)
                .putString("IABTCF_PurposeConsents", "1000000000")
                .putString("IABTCF_PurposeLegitimateInterests", "0100001011")
                .putString("IABTCF_VendorConsents", vendorString('1'))
                .putString("IABTCF_VendorLegitimateInterests", vendorString('1')).commit();
        MainActivity activity = TestSupport.launch();
        assertTrue(TestSupport.preparedMenu(activity).findItem(R.id.adspreferences).isVisible());

        shadowOf(activity).clickMenuItem(R.id.adspreferences);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Current ads preferences:\nShow Personalized Ads: FALSE\nShow Non Personalized Ads: TRUE"
                + "\n\nDo you want to edit your ads preferences?", shadowOf(ask).getMessage().toString());
        // Yes goes on to the form; its result comes back as a toast, and the banner stays visible
        // afterwards.
        TestSupport.click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Personalized Ads: FALSE\nNon Personalized Ads: TRUE", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void removeAdsFindsNoInterstitialSoAdsStay() {
        FolderTest.prefs().edit().putInt("numstartwithoutads", 1).commit();
        MainActivity activity = TestSupport.launch();
        assertTrue(TestSupport.preparedMenu(activity).findItem(R.id.hideads).isVisible());

        shadowOf(activity).clickMenuItem(R.id.hideads);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("REMOVE ADS?"));
        // After Yes, adsHidden stays false, and the pause and resume below check that the banner
        // is still shown afterwards.
        TestSupport.click(ask, AlertDialog.BUTTON_POSITIVE);
        assertFalse(AdsManager.adsHidden);
        TestSupport.controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
