/*
 * Covers MainActivity's demo buttons and its pause handling. The first test seeds the backend with
 * two items and a pack, marks one item bought, and checks each button's Unity result and the item
 * or pack id put in the started purchase intent. The other two check that pausing sends a close
 * matching the startup recorded earlier, and that pausing without external storage writes no
 * closes file.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pellaza.storesdk.interfaces.ISubmitAppStartupCallback;
import com.pellaza.storesdk.utils.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class MainActivityTest extends StoreTestCase {

    @Test
    public void buttonsCallTheUnityBridge() throws Exception {
        String pkg = app.getPackageName();
        backend.addItem(pkg, "sword", "1.99");
        backend.addItem(pkg, "prueba1cent", "0.01");
        backend.addPack("prueba1centcol", "sword", "prueba1cent");
        // setPurchased takes an item id here, so only sword is bought, and the pack holding both
        // items reads as not bought.
        backend.setPurchased("sword");
        StoreUtils.setPreferences(app, "token", backend.newToken());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText itemId = activity.findViewById(R.id.etItemId);

        itemId.setText("sword");
        activity.findViewById(R.id.btCheckItemStatus).performClick();
        // The expected names start with a dot, so these buttons send to Unity with an empty game
        // object name.
        assertEquals("true", awaitUnityMessage(".isItemPurchasedsResult"));
        itemId.setText("prueba1centcol");
        activity.findViewById(R.id.btCheckPackItemStatus).performClick();
        assertEquals("false", awaitUnityMessage(".isPackItemsPurchasedResult"));
        activity.findViewById(R.id.btProductPackItems).performClick();
        String packItems = awaitUnityMessage(".getListPackItemsResult");
        assertTrue(packItems.contains("\"sword\"") && packItems.contains("\"prueba1cent\""));
        activity.findViewById(R.id.btProductItems).performClick();
        String productItems = awaitUnityMessage(".getProductItemsResult");
        assertTrue(productItems.contains("\"0.01\"") && productItems.contains("\"1.99\""));
        activity.findViewById(R.id.btRestoreTransactions).performClick();
        String bought = awaitUnityMessage(".getUserProductItemsResult");
        assertTrue(bought.contains("\"sword\"") && !bought.contains("prueba1cent"));

        // The item button starts a purchase for prueba1cent while the field still holds
        // prueba1centcol, so this button does not read the field.
        activity.findViewById(R.id.btBuyItemIndirect).performClick();
        assertEquals("prueba1cent", awaitStarted().getStringExtra(Constants.ITEM_ID));
        activity.findViewById(R.id.btBuyPackItemsIndirect).performClick();
        assertEquals("prueba1centcol", awaitStarted().getStringExtra(Constants.PACK_ID));
    }

    @Test
    public void pauseSubmitsCloseOfLastStartup() throws Exception {
        StoreUtils.setPreferences(app, "token", backend.newToken());
        // createTimesFile records a startup and submits it; the test waits until the backend has
        // it before pausing.
        StoreUtils.createTimesFile(app, new ISubmitAppStartupCallback() {
            public void onCompleteSubmitAppStartupOK() {
            }

            public void onCompleteSubmitAppStartupWithError() {
            }
        }, "100");
        await(() -> backend.startups.size() == 1);
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        await(() -> backend.closes.size() == 1);
        // Example: a startup recorded as "abc":... gives startupKey "abc" with its quotes, and the
        // close must then begin with "abc":" followed by a quoted value, tying the close to that
        // startup.
        String startupKey = backend.startups.get(0).split("\":")[0] + "\"";
        assertEquals(startupKey + ":\"", backend.closes.get(0).substring(0, startupKey.length() + 2));
    }

    @Test
    public void pauseWithoutExternalStorageRecordsNothing() {
        ShadowEnvironment.setExternalStorageState("removed");
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        assertFalse(new File(app.getFilesDir(), "storemvr_closes.txt").exists());
    }
}
