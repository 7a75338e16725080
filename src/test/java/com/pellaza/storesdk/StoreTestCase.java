package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pellaza.storesdk.services.CheckService;
import com.pellaza.storesdk.stubs.StoreBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * Starts the store's server stand-in for each test, mounts external storage as a device has it,
 * and waits for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StoreBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StoreBackend();
        backend.start();
        // Set before each test because MainActivity records closes only with storage mounted, and
        // a test may change the state.
        ShadowEnvironment.setExternalStorageState("mounted");
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each is about ten seconds. The looper is idled every round
        // because Volley delivers answers on the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        // Failing here makes a missing answer fail at the wait, not at a later assertion.
        fail("timed out");
    }

    /** Asserts that one alarm starts CheckService every seven days. */
    protected void assertWeeklyCheckScheduledOnce() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The interval is in milliseconds: 7 × 86,400,000 = 604,800,000.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(CheckService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Waits for the next activity the app starts. */
    protected static Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Assigns inside the condition because getNextStartedActivity removes the intent, and a
        // second call would lose it.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String latestDialogMessage() {
        // The latest dialog must be an AlertDialog or the cast throws. String.valueOf turns a null
        // message into "null" instead of failing.
        return String.valueOf(((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage());
    }

    /** What was sent to Unity as "gameObject.method", or null while nothing was. */
    protected static String unityMessage(String gameObjectMethod) {
        // Returns the first match, so an earlier message for the same method wins. For example,
        // "Shop.x: abc" gives "abc", since the length + 2 skips ": ".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            if (item.msg.startsWith(gameObjectMethod + ": "))
                return item.msg.substring(gameObjectMethod.length() + 2);
        return null;
    }

    protected static String awaitUnityMessage(String gameObjectMethod) throws InterruptedException {
        await(() -> unityMessage(gameObjectMethod) != null);
        return unityMessage(gameObjectMethod);
    }
}
