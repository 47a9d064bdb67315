/*
 * Runs the library once as a host app would, inside a Robolectric application context. It stores
 * four attribution values read from system properties, creates the user id and marks the second
 * open. It then prints the id, the stored flag, the connection check, the campaign check and the
 * built link. Missing properties become empty strings, so the run also works with no arguments.
 */
package com.privotec.furiousdriving;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host app's part, with Robolectric standing in for the device: stores the attribution
 * values given as system properties, then prints what the library answers.
 * mvn -q test -Dtest=FDrivingExample -Dcampaign=... -Dlink=... -DgpsAdid=... -Dattribution=...
 */
@RunWith(RobolectricTestRunner.class)
public class FDrivingExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        FDriving_Utilities.saveFuriousD_Campaign(context, System.getProperty("campaign", ""));
        FDriving_Utilities.saveFuriousD_link(context, System.getProperty("link", ""));
        FDriving_Utilities.saveFuriousD_GPSADID(context, System.getProperty("gpsAdid", ""));
        FDriving_Utilities.saveFuriousD_AdjustAttribute(context, System.getProperty("attribution", ""));
        // Created after the four saves so the link printed below sees all stored values; per the
        // unit tests, a second call would return this same id.
        String userId = FDriving_Utilities.createFuriousD_User_UUID(context);
        FDriving_Utilities.saveFuriousD_SecondOpen(context, true);

        System.out.println("user id: " + userId);
        System.out.println("second open: " + FDriving_Utilities.isFuriousD_SecondOpen(context));
        System.out.println("connected: " + FDriving_Utilities.hasFuriousD_InternetConnected(context));
        System.out.println("campaign valid: " + FDriving_Utilities.isValidFuriousD_Campaign(context));
        System.out.println("tracking link: " + FDriving_Utilities.myFuriousD_Link(context));
    }
}
