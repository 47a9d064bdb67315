/*
 * Checks the stored-value helpers of FDriving_Utilities under Robolectric, where each test starts
 * from a fresh application whose values read back as empty. The tests cover read-back after writes
 * and the rule that a null context is ignored on write. They check that a user id is created once
 * and then reused, and cover the second-open flag. They also check the exact encoding of the
 * tracking link, the network check against shadowed connectivity state, and that a campaign is
 * valid only when a UUID leads it before the first underscore.
 */
package com.privotec.furiousdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FDriving_UtilitiesTest {
    /**
     * Campaign tests prefix names with this UUID-shaped value, since validity depends on a UUID
     * standing before the first underscore.
     */
    private static final String UUID = "123e4567-e89b-12d3-a456-426614174000";
    private final Context context = RuntimeEnvironment.getApplication();

    private static void saveAll(Context target) {
        FDriving_Utilities.saveFuriousD_link(target, "link");
        FDriving_Utilities.saveFuriousD_Campaign(target, "campaign");
        FDriving_Utilities.saveFuriousD_GPSADID(target, "gps");
        FDriving_Utilities.saveFuriousD_AdjustAttribute(target, "attribute");
        FDriving_Utilities.saveFuriousD_User_uuid(target, "uuid");
    }

    /**
     * Joins the five stored strings with bars, so an untouched store gives exactly four bars; a
     * null from any getter would show up as the text null.
     */
    private String readAll() {
        return String.join("|", FDriving_Utilities.getFuriousD_link(context), FDriving_Utilities.getFuriousD_Campaign(context),
                FDriving_Utilities.getFuriousD_GPSADID(context), FDriving_Utilities.getFuriousD_AdjustAttribute(context),
                FDriving_Utilities.getFuriousD_User_uuid(context));
    }

    @Test
    public void valuesAreEmptyUntilWrittenAndNullContextWritesNothing() {
        assertEquals("||||", readAll());
        // A null context must be ignored rather than throw, and the read that follows proves
        // nothing was stored.
        saveAll(null);
        assertEquals("||||", readAll());
        saveAll(context);
        assertEquals("link|campaign|gps|attribute|uuid", readAll());
    }

    @Test
    public void userIdIsCreatedOnceAndKept() {
        String id = FDriving_Utilities.createFuriousD_User_UUID(context);
        // The pattern allows only lowercase hex digits, so the created id must carry no dashes.
        assertTrue(id, id.matches("[0-9a-f]+"));
        assertEquals(id, FDriving_Utilities.getFuriousD_User_uuid(context));
        assertEquals(id, FDriving_Utilities.createFuriousD_User_UUID(context));
    }

    @Test
    public void secondOpenIsFalseUntilSaved() {
        assertFalse(FDriving_Utilities.isFuriousD_SecondOpen(context));
        FDriving_Utilities.saveFuriousD_SecondOpen(context, true);
        assertTrue(FDriving_Utilities.isFuriousD_SecondOpen(context));
    }

    @Test
    public void trackingLinkEncodesCampaignDeepLinkAndAttributionOnly() {
        FDriving_Utilities.saveFuriousD_Campaign(context, UUID + "_summer sale & more");
        FDriving_Utilities.saveFuriousD_link(context, "furious://garage/1");
        FDriving_Utilities.saveFuriousD_User_uuid(context, "id/1");
        FDriving_Utilities.saveFuriousD_GPSADID(context, "gps:1");
        FDriving_Utilities.saveFuriousD_AdjustAttribute(context, "tracker: a/b");
        // Campaign, deep link and attribution are form-encoded, with spaces as plus and reserved
        // characters as percent escapes, while click_id and gps_adid pass through raw. The adid
        // value comes from the Adjust SDK, so the expectation reads it at run time.
        assertEquals("https://tracking.example?naming=" + UUID + "_summer+sale+%26+more"
                        + "&deeplink=furious%3A%2F%2Fgarage%2F1&click_id=id/1&gps_adid=gps:1&adid=" + Adjust.getAdid()
                        + "&adjust_attribution=tracker%3A+a%2Fb&package=com.privotec.furiousdriving",
                FDriving_Utilities.myFuriousD_Link(context));
    }

    @Test
    public void connectionNeedsAConnectedActiveNetwork() {
        // Robolectric's default shadow state reports a connected active network, so this holds
        // with no setup.
        assertTrue(FDriving_Utilities.hasFuriousD_InternetConnected(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(FDriving_Utilities.hasFuriousD_InternetConnected(context));
        // Having no active network at all must also count as offline rather than fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(FDriving_Utilities.hasFuriousD_InternetConnected(context));
    }

    @Test
    public void campaignNeedsAUuidBeforeTheFirstUnderscore() {
        // Braces around the UUID are accepted, and so is a campaign with no underscore at all.
        for (String valid : new String[] {UUID + "_summer_sale", "{" + UUID + "}_summer", UUID}) {
            FDriving_Utilities.saveFuriousD_Campaign(context, valid);
            assertTrue(valid, FDriving_Utilities.isValidFuriousD_Campaign(context));
        }
        for (String invalid : new String[] {"", "_" + UUID, "summer_" + UUID}) {
            FDriving_Utilities.saveFuriousD_Campaign(context, invalid);
            assertFalse(invalid, FDriving_Utilities.isValidFuriousD_Campaign(context));
        }
        // A null context yields false instead of throwing.
        assertFalse(FDriving_Utilities.isValidFuriousD_Campaign(null));
    }
}
