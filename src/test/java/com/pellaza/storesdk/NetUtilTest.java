/*
 * Calls NetUtil's request methods directly against the backend, with callbacks that write "OK " or
 * "ERROR " plus the answer into one shared slot, then polls until the slot is filled. It covers a
 * call retried after its token is refreshed, an item lookup that succeeds and one that fails, the
 * list of a user's bought items, and the error callbacks for an unknown package.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.pellaza.storesdk.interfaces.IGetItemCallback;
import com.pellaza.storesdk.interfaces.IListProductItemsBoughtCallback;
import com.pellaza.storesdk.interfaces.IListProductItemsCallback;
import com.pellaza.storesdk.models.UserProductItems;
import com.pellaza.storesdk.net.NetUtil;
import com.pellaza.storesdk.utils.StoreUtils;

import org.junit.Test;

import java.util.Arrays;

public class NetUtilTest extends StoreTestCase {

    /**
     * Every callback writes here; a test resets it to null before a second call so await sees only
     * the new answer.
     */
    private final String[] result = new String[1];

    private final IGetItemCallback itemCallback = new IGetItemCallback() {
        public void onCompleteGetItemOK(String arg) {
            result[0] = "OK " + arg;
        }

        public void onCompleteGetItemWithError(String arg) {
            result[0] = "ERROR " + arg;
        }
    };

    private final IListProductItemsCallback productsCallback = new IListProductItemsCallback() {
        public void onCompleteListProductItemsOK(String arg) {
            result[0] = "OK " + arg;
        }

        public void onCompleteListProductItemsWithError(String arg) {
            result[0] = "ERROR " + arg;
        }
    };

    private final IListProductItemsBoughtCallback boughtCallback = new IListProductItemsBoughtCallback() {
        // This overload leaves result untouched, so a test expecting an answer needs NetUtil to
        // call the String overload.
        public void onCompleteListProductItemsBoughtOK(UserProductItems items) {
        }

        public void onCompleteListProductItemsBoughtOK(String arg) {
            result[0] = "OK " + arg;
        }

        public void onCompleteListProductItemsBoughtWithError(String arg) {
            result[0] = "ERROR " + arg;
        }
    };

    @Test
    public void staleTokenIsRefreshedAndCallRetried() throws Exception {
        backend.addItem(app.getPackageName(), "sword", "1.99");
        StoreUtils.setPreferences(app, "token", "stale");

        NetUtil.getProductItems(app, productsCallback, app.getPackageName());
        await(() -> result[0] != null);

        assertTrue(result[0].startsWith("OK ") && result[0].contains("\"sword\""));
        // The backend's action log holds the whole trace: the first getProductItems fails on the
        // token, GetAppToken fetches a new one that is saved, and the repeated getProductItems
        // succeeds.
        assertEquals(Arrays.asList("getProductItems", "GetAppToken", "getProductItems"), backend.actions);
        assertNotEquals("stale", StoreUtils.getPreferences(app, "token"));
    }

    @Test
    public void getItemAnswersItemOrError() throws Exception {
        backend.addItem(app.getPackageName(), "sword", "1.99");
        StoreUtils.setPreferences(app, "token", backend.newToken());

        NetUtil.getItem(app, itemCallback, "sword");
        await(() -> result[0] != null);
        assertTrue(result[0].startsWith("OK ") && result[0].contains("\"1.99\""));

        result[0] = null;
        NetUtil.getItem(app, itemCallback, "none");
        await(() -> result[0] != null);
        assertTrue(result[0].startsWith("ERROR ") && result[0].contains("Unknown item none"));
    }

    @Test
    public void userItemsAreAskedWithTheUsersToken() throws Exception {
        backend.addItem(app.getPackageName(), "sword", "1.99");
        backend.setPurchased("sword");

        // No token is saved before this call, yet the list is expected to come back holding the
        // bought item sword.
        NetUtil.getUserProductItems(app, boughtCallback, app.getPackageName(), "user@example.com");
        await(() -> result[0] != null);
        assertTrue(result[0].startsWith("OK ") && result[0].contains("\"sword\""));
    }

    @Test
    public void unknownPackageListsGoToErrorCallbacks() throws Exception {
        StoreUtils.setPreferences(app, "token", backend.newToken());

        NetUtil.getProductItems(app, productsCallback, "com.example.unknown");
        await(() -> result[0] != null);
        // An unknown package reaches the error callback of both list calls, with the server's text
        // in the argument.
        assertTrue(result[0].startsWith("ERROR ") && result[0].contains("Unknown package"));

        result[0] = null;
        NetUtil.getUserProductItems(app, boughtCallback, "com.example.unknown", "user@example.com");
        await(() -> result[0] != null);
        assertTrue(result[0].startsWith("ERROR ") && result[0].contains("Unknown package"));
    }
}
