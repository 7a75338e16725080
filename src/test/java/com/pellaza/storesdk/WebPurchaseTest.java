/*
 * Follows a web purchase from IAPHelper into PayActivity and its PurchaseWebViewFragment, calling
 * the fragment's WebViewClient methods by hand. It checks that links load inside the WebView until
 * a page on the store's host ends the payment with an OK message and finishes the activity. It
 * also checks that the close button, a failed load or an SSL error each send the cancel message,
 * that a logged-out user is sent to the store app, and that HTTP auth credentials answer only the
 * store host.
 */
package com.pellaza.storesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pellaza.storesdk.fragments.PurchaseWebViewFragment;
import com.pellaza.storesdk.stubs.StoreApp;
import com.pellaza.storesdk.utils.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WebPurchaseTest extends StoreTestCase {

    /**
     * Seeds an item sword and a pack weapons holding it, saves a freshly issued token, and returns
     * a started MainActivity to launch purchases from.
     */
    private Activity loggedIn() {
        backend.addItem(app.getPackageName(), "sword", "1.99");
        backend.addPack("weapons", "sword");
        StoreUtils.setPreferences(app, "token", backend.newToken());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PurchaseWebViewFragment pay(Intent payIntent) {
        // Idles after setup so the fragment added under the tag web_fragment is attached before it
        // is looked up.
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PurchaseWebViewFragment) payActivity.getSupportFragmentManager().findFragmentByTag("web_fragment");
    }

    /** The payment view on the store's page, as IAPHelper opens it for an item. */
    private static WebView payItem() {
        // Unlike the URL IAPHelper builds, this one carries no transaction_id query, and the
        // backend is not asked.
        return pay(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra(Constants.ITEM_ID, "sword")
                .putExtra(Constants.URL, "http://www.store.example/pay").putExtra(Constants.GAMEOBJECT_CALLBACK, "Shop")).getWebview();
    }

    /**
     * Depth-first search returning the first ImageView in the tree, used as the close button, or
     * null when there is none.
     */
    private static View closeButton(View view) {
        if (view instanceof ImageView)
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = closeButton(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void itemPaymentEndsOnStoreHostPage() throws Exception {
        IAPHelper.launchPurchaseItemWeb(loggedIn(), "Shop", "sword");

        Intent payIntent = awaitStarted();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("sword", payIntent.getStringExtra(Constants.ITEM_ID));
        assertEquals("Shop", payIntent.getStringExtra(Constants.GAMEOBJECT_CALLBACK));
        String url = payIntent.getStringExtra(Constants.URL);
        // The pay URL is the store's pay page with the transaction id from the backend appended as
        // a query.
        assertEquals("http://www.store.example/pay?transaction_id=T1", url);

        PurchaseWebViewFragment fragment = pay(payIntent);
        WebView webView = fragment.getWebview();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A link to another host loads in the same WebView and sends nothing to Unity yet.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://bank.example/confirm");
        assertEquals("http://bank.example/confirm", shadowOf(webView).getLastLoadedUrl());
        assertNull(unityMessage("Shop.launchPurchaseWebResultWebOK"));
        // A page on the store's host ends the payment: the OK message goes out with an empty
        // argument and the activity finishes.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.store.example/paid");
        assertEquals("", unityMessage("Shop.launchPurchaseWebResultWebOK"));
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void packPaymentCancelledByCloseButton() throws Exception {
        IAPHelper.launchPurchasePackItemsWeb(loggedIn(), "Shop", "weapons");

        Intent payIntent = awaitStarted();
        assertEquals("weapons", payIntent.getStringExtra(Constants.PACK_ID));
        PurchaseWebViewFragment fragment = pay(payIntent);
        // The close button sends the cancel message, also with an empty argument.
        closeButton(fragment.getView()).performClick();
        assertEquals("", unityMessage("Shop.launchPurchaseWebResultWebCancelled"));
    }

    @Test
    public void loggedOutOpensStore() throws Exception {
        // With an empty token the launch opens the store app with a login toast instead of
        // starting PayActivity.
        StoreApp.install(app, "");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IAPHelper.launchPurchasePackItemsWeb(activity, "Shop", "weapons");

        assertEquals(StoreApp.PACKAGE, awaitStarted().getPackage());
        assertEquals("You must to login in the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPageLoadCancelsPayment() {
        WebView webView = payItem();
        // A load error for the pay page sends the cancel message.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://www.store.example/pay");
        assertEquals("", unityMessage("Shop.launchPurchaseWebResultWebCancelled"));

        // Clears the log so the second cancel check cannot match the message from the first
        // WebView.
        ShadowLog.clear();
        webView = payItem();
        // An SSL error also cancels, and no OK message is sent.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {}, (SslError) null);
        assertEquals("", unityMessage("Shop.launchPurchaseWebResultWebCancelled"));
        assertNull(unityMessage("Shop.launchPurchaseWebResultWebOK"));
    }

    @Test
    public void storeCredentialsGoOnlyToStoreHosts() {
        WebView webView = payItem();
        String[] answer = new String[1];
        HttpAuthHandler handler = new HttpAuthHandler() {
            public void proceed(String username, String password) {
                answer[0] = username;
            }

            public void cancel() {
                answer[0] = "cancelled";
            }
        };
        // For a host other than the store's, the handler is cancelled and no credentials are
        // given.
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "bank.example", "pay");
        assertEquals("cancelled", answer[0]);
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "www.store.example", "pay");
        // For the store host the fragment proceeds, giving HTTP_AUTH_USER as the user name.
        assertEquals("HTTP_AUTH_USER", answer[0]);
    }
}
