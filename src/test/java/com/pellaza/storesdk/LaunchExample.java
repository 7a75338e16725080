package com.pellaza.storesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.pellaza.storesdk.stubs.StoreApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: does the host's part, with the stand-ins of stubs/, and launches the SDK as the
 * launcher. Run by `mvn -q test -Dtest=LaunchExample` (plain `mvn test` leaves it out); prints each
 * dialog, toast and started activity as a user meets them.
 */
public class LaunchExample extends StoreTestCase {

    @Test
    public void launch() throws Exception {
        StoreApp.install(app, backend.newToken());
        // Is null when the manifest declares no launcher activity, and the next line then throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launcher.getComponent().getClassName());
        Robolectric.buildActivity(InitSDKActivity.class, launcher).setup();

        Set<Dialog> seen = new HashSet<>();
        int toasts = 0;
        // 100 steps of 100 ms looper time plus a 20 ms sleep each give about 10 s of app time. The
        // sleeps leave the server thread time to answer.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The set makes each dialog print once, since getShownDialogs lists every dialog shown
            // so far.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (seen.add(dialog))
                    System.out.println("Dialog: " + ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage());
            // toasts holds how many were already printed. Each new one is printed with the latest
            // toast's text.
            for (; toasts < ShadowToast.shownToastCount(); toasts++)
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            Intent started;
            // getNextStartedActivity removes each intent it returns, so this drains the ones
            // started during the step.
            while ((started = shadowOf(app).getNextStartedActivity()) != null)
                System.out.println("Started: " + started + " " + started.getExtras());
            Thread.sleep(20);
        }
    }
}
