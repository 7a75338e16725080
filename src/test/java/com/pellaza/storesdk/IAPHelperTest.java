/*
 * Drives IAPHelper's static calls against the local backend and reads their results back from the
 * UnityPlayer log, where each arrives as a message named "gameObject.method". One test follows a
 * purchase launch with the user's order list and a toast. The other sends unknown ids and a token
 * the backend never issued, and expects each answer on that call's error or KO method.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pellaza.storesdk.utils.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IAPHelperTest extends StoreTestCase {

    @Test
    public void userOrdersAndToastReachUnity() throws Exception {
        backend.addItem(app.getPackageName(), "sword", "1.99");
        StoreUtils.setPreferences(app, "token", backend.newToken());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The order list is read only after this launch has started an activity, and is expected
        // to hold the transaction T1 for sword.
        IAPHelper.launchPurchaseItemWeb(activity, "Shop", "sword");
        awaitStarted();
        IAPHelper.getUserOrders(activity, "Shop");
        String orders = awaitUnityMessage("Shop.getUserOrdersResultOK");
        assertTrue(orders.contains("\"transaction_id\":\"T1\"") && orders.contains("\"item_id\":\"sword\""));

        IAPHelper.ShowToast(activity, "Hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorsGoToErrorMethods() throws Exception {
        StoreUtils.setPreferences(app, "token", backend.newToken());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        IAPHelper.isItemPurchased(activity, "Shop", "none");
        // Each unknown id reaches the error method of its own call, with the server's text naming
        // the missing item or pack.
        assertTrue(awaitUnityMessage("Shop.isItemPurchasedsResultError").contains("Unknown item none"));
        IAPHelper.isPackItemsPurchased(activity, "Shop", "none");
        assertTrue(awaitUnityMessage("Shop.isPackItemsPurchasedResultError").contains("Unknown pack none"));
        IAPHelper.launchPurchaseItemWeb(activity, "Shop", "none");
        assertEquals("Unknown item none", awaitUnityMessage("Shop.launchPurchaseItemWebResultError"));
        IAPHelper.launchPurchasePackItemsWeb(activity, "Shop", "none");
        assertEquals("Unknown pack none", awaitUnityMessage("Shop.launchPurchasePackItemsWebResultError"));

        // With a token the backend never issued, getUserOrders answers on its KO method, and the
        // message carries the server's errno 4.
        StoreUtils.setPreferences(app, "token", "stale");
        IAPHelper.getUserOrders(activity, "Shop");
        assertTrue(awaitUnityMessage("Shop.getUserOrdersResultKO").contains("\"errno\":4"));
    }
}
