/*
 * Runs InitSDKActivity's start-up check through its cases: no store installed, store logged out,
 * app not paid, paid, free, a token already saved, and no network. Each case installs the store
 * app with a given token, launches the activity, then reads the dialog, toast and started activity
 * that follow, and what the backend recorded.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pellaza.storesdk.stubs.StoreApp;
import com.pellaza.storesdk.utils.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class InitSDKActivityTest extends StoreTestCase {

    private InitSDKActivity launch() {
        InitSDKActivity activity = Robolectric.buildActivity(InitSDKActivity.class).setup().get();
        // Advances the looper clock by 1.5 seconds rather than just idling, so that work the
        // activity posts with a delay has run; right after setup only the first dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    @Test
    public void firstStartSchedulesWeeklyCheckOnceAndChecksStore() {
        // The activity is launched twice, yet only one alarm may exist afterwards, so starting
        // again must not schedule the weekly check a second time.
        Robolectric.buildActivity(InitSDKActivity.class).setup();
        assertEquals("Checking if store is installed", latestDialogMessage());
        Robolectric.buildActivity(InitSDKActivity.class).setup();
        assertWeeklyCheckScheduledOnce();
    }

    @Test
    public void withoutStoreAlertsAndShowsMarketplace() {
        InitSDKActivity activity = launch();

        assertEquals("You must install the store", latestDialogMessage());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Without the store the activity both shows the alert and opens the marketplace page;
        // pressing OK on that alert then finishes the activity.
        assertEquals("http://www.marketplace.example", started.getDataString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutOfStoreOpensStore() throws Exception {
        StoreApp.install(app, "");
        launch();

        // An empty store token leads to a login toast and an intent for the store app's package.
        Intent started = awaitStarted();
        assertEquals("You must to login in the store", ShadowToast.getTextOfLatestToast());
        assertEquals(StoreApp.PACKAGE, started.getPackage());
    }

    @Test
    public void unpaidOpensStoreOnProduct() throws Exception {
        StoreApp.install(app, backend.newToken());
        InitSDKActivity activity = launch();

        Intent started = awaitStarted();
        assertEquals("Product not buyed", ShadowToast.getTextOfLatestToast());
        assertEquals(StoreApp.PACKAGE, started.getPackage());
        // The store is opened with this app's package name in the "package" extra, so it can show
        // the product to buy.
        assertEquals(app.getPackageName(), started.getStringExtra("package"));
        assertEquals("", StoreUtils.getPreferences(app, "token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidStoresTokenSubmitsStartupAndLaunches() throws Exception {
        backend.setPurchased(app.getPackageName());
        String token = backend.newToken();
        StoreApp.install(app, token);
        launch();

        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("Checking payments", latestDialogMessage());
        assertEquals(token, StoreUtils.getPreferences(app, "token"));
        // The startup submission arrives asynchronously, so the test polls until the backend has
        // exactly one.
        await(() -> backend.startups.size() == 1);
    }

    @Test
    public void freeLaunchesAfterGuestCheckAlone() throws Exception {
        backend.setFree(app.getPackageName());
        StoreApp.install(app, backend.newToken());
        launch();

        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("Wait a moment please", latestDialogMessage());
        // A free app launches MainActivity after a single IsPurchased request, counted once among
        // all backend actions.
        assertEquals(1, Collections.frequency(backend.actions, "IsPurchased"));
    }

    @Test
    public void storedTokenLaunchesWithoutPurchaseCheck() throws Exception {
        String token = backend.newToken();
        StoreUtils.setPreferences(app, "token", token);
        StoreApp.install(app, token);
        launch();

        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        await(() -> backend.startups.size() == 1);
        // When the saved token matches the store's, the activity goes straight to MainActivity and
        // submits a startup without asking whether the app is purchased.
        assertFalse(backend.actions.contains("IsPurchased"));
    }

    @Test
    public void newTokenWithoutConnectionAlerts() throws Exception {
        // Removes the active network, so the activity's connection check finds none for the new
        // token.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StoreApp.install(app, backend.newToken());
        launch();

        assertEquals("No connection", latestDialogMessage());
    }
}
