/*
 * Runs CheckService and BootCompleteReceiver under Robolectric, then checks the stored "token"
 * preference and how the weekly check is scheduled. The check tests store a token issued by
 * backend and run the service until it stops itself. The boot tests deliver ACTION_BOOT_COMPLETED
 * and then call the inherited assertWeeklyCheckScheduledOnce.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pellaza.storesdk.receiver.BootCompleteReceiver;
import com.pellaza.storesdk.services.CheckService;
import com.pellaza.storesdk.utils.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeeklyCheckTest extends StoreTestCase {

    private CheckService runCheck() throws InterruptedException {
        CheckService service = Robolectric.buildService(CheckService.class).create().startCommand(0, 1).get();
        // The service counts as finished only once it has stopped itself, so the assertions read
        // the preference after the check is done.
        await(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void unpaidClearsToken() throws Exception {
        // The token was issued by backend, so the answer depends on the purchase state and is not
        // an invalid-token error. Nothing is marked purchased, so the package counts as unpaid.
        StoreUtils.setPreferences(app, "token", backend.newToken());
        runCheck();

        assertEquals("", StoreUtils.getPreferences(app, "token"));
    }

    @Test
    public void paidKeepsToken() throws Exception {
        // With a token, IsPurchased looks the package name up in the purchased set, so this makes
        // the check succeed.
        backend.setPurchased(app.getPackageName());
        String token = backend.newToken();
        StoreUtils.setPreferences(app, "token", token);
        runCheck();

        assertEquals(token, StoreUtils.getPreferences(app, "token"));
    }

    @Test
    public void bootSchedulesCheckOnce() {
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receiving the broadcast a second time must not add a second alarm.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertWeeklyCheckScheduledOnce();
    }

    @Test
    public void rebootSchedulesCheckAgain() {
        // scheduled before the reboot, which cleared the alarm
        StoreUtils.setPreferences(app, "service", "enabled");
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertWeeklyCheckScheduledOnce();
    }
}
