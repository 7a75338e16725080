/*
 * Bridges a Unity game to the store backend: each public static method moves onto the activity's
 * UI thread, starts one NetUtil request, and relays the outcome back as a string through
 * UnityPlayer.UnitySendMessage to the GameObject whose name the caller supplied. Requests made on
 * a user's behalf read the app package name and the stored SDK_USER value from StoreUtils before
 * the call. The two purchase launchers first require a stored TOKEN preference. Without one they
 * show a login message and start the activity from StoreUtils.isInstalledApp; otherwise they fetch
 * a payment URL and open PayActivity with it. The class keeps no state between calls.
 */
package com.pellaza.storesdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellaza.storesdk.interfaces.IGetUserOrdersCallback;
import com.pellaza.storesdk.interfaces.IItemPurchaseCallback;
import com.pellaza.storesdk.interfaces.IListPackItems;
import com.pellaza.storesdk.interfaces.IListProductItemsBoughtCallback;
import com.pellaza.storesdk.interfaces.IListProductItemsCallback;
import com.pellaza.storesdk.interfaces.IPackPurchaseCallback;
import com.pellaza.storesdk.interfaces.ISubmitAppCloseCallback;
import com.pellaza.storesdk.interfaces.IisItemPurchasedCallback;
import com.pellaza.storesdk.interfaces.IisPackItemsPurchasedCallback;
import com.pellaza.storesdk.models.PackItems;
import com.pellaza.storesdk.models.PurchaseItem;
import com.pellaza.storesdk.models.PurchasePackItems;
import com.pellaza.storesdk.models.UserProductItems;
import com.pellaza.storesdk.net.NetUtil;
import com.pellaza.storesdk.utils.StoreUtils;
import com.unity3d.player.UnityPlayer;

public class IAPHelper
{

    /**
     * runOnUiThread posts the Runnable to the main thread, or runs it at once if already there, so
     * this can be called from any thread while the Toast is still created on the UI thread.
     */
    public static void ShowToast(final Activity ctx, final String message)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Success and error both call the Unity method getProductItemsResult with the raw string, so
     * the Unity side can tell them apart only from the payload.
     */
    public static void getProductItems(final Activity ctx,final String gameobjectCallback)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                NetUtil.getProductItems(ctx,new IListProductItemsCallback() {
                    @Override
                    public void onCompleteListProductItemsOK(String prodInfo) {

                        // The catch is empty, so if sending to Unity throws, the error is dropped
                        // without a log and the game gets no reply; every callback below follows
                        // the same pattern.
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "getProductItemsResult", prodInfo);
                        }
                        catch (Exception e){

                        }
                    }

                    @Override
                    public void onCompleteListProductItemsWithError(String prodInfo) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback,"getProductItemsResult", prodInfo);
                        }
                        catch (Exception e){

                        }
                    }
                }, StoreUtils.getAppPackageName(ctx));
            }
        });

    }
    /**
     * Sends the package name and the value stored under the SDK_USER preference with the request;
     * as in getProductItems, success and error share one Unity method, getUserProductItemsResult.
     */
    public  static  void getUserProductItems(final Activity ctx,final String gameobjectCallback)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                NetUtil.getUserProductItems(ctx,new IListProductItemsBoughtCallback() {
                    @Override
                    public void onCompleteListProductItemsBoughtOK(String userProdItems) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "getUserProductItemsResult", userProdItems);
                        }
                        catch (Exception e){

                        }
                    }

                    // Only the String overload forwards to Unity; this typed overload does nothing
                    // here, so a result delivered through it never reaches the game.
                    @Override
                    public void onCompleteListProductItemsBoughtOK(UserProductItems userProdItems) {

                    }

                    @Override
                    public void onCompleteListProductItemsBoughtWithError(String error) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback,"getUserProductItemsResult",error);
                        }
                        catch (Exception e){

                        }
                    }
                }, StoreUtils.getAppPackageName(ctx), StoreUtils.getPreferences(ctx, Constants.SDK_USER));
            }
        });
    }
    /**
     * Success sends "true" or "false" (String.valueOf of the boolean) to isItemPurchasedsResult,
     * while errors go to the separate isItemPurchasedsResultError. The Unity script must declare
     * methods with exactly these names, because UnitySendMessage matches the method by name.
     */
    public  static  void isItemPurchased(final Activity ctx, final String gameobjectCallback, final String itemId)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                NetUtil.isItemPurchased(ctx,new IisItemPurchasedCallback() {
                    @Override
                    public void onCompleteisItemPurchasedOK(boolean bought) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "isItemPurchasedsResult", String.valueOf(bought));
                        }
                        catch (Exception e){

                        }

                    }
                    @Override
                    public void onCompleteisItemPurchasedWithError(String error) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback,"isItemPurchasedsResultError", error);
                        }
                        catch (Exception e){

                        }
                    }
                }, StoreUtils.getAppPackageName(ctx),StoreUtils.getPreferences(ctx, Constants.SDK_USER),itemId);
            }
        });
    }
    /**
     * Follows the same pattern as isItemPurchased but sends the pack id, and it reports to
     * isPackItemsPurchasedResult or isPackItemsPurchasedResultError.
     */
    public  static  void isPackItemsPurchased(final Activity ctx,final String gameobjectCallback,final String packItemId)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                NetUtil.isPackItemsPurchased(ctx, new IisPackItemsPurchasedCallback() {
                    @Override
                    public void onCompleteisPackItemsPurchasedOK(boolean bought) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "isPackItemsPurchasedResult", String.valueOf(bought));
                        }
                        catch (Exception e){

                        }
                    }

                    @Override
                    public void onCompleteisPackItemsPurchasedWithError(String error) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "isPackItemsPurchasedResultError", error);
                        }
                        catch (Exception e){

                        }
                    }
                }, StoreUtils.getAppPackageName(ctx),StoreUtils.getPreferences(ctx, Constants.SDK_USER),packItemId);
            }
        });
    }

    /**
     * Unlike the other queries, this one sends only the pack id, with no package name or user;
     * both outcomes go to getListPackItemsResult.
     */
    public static void getListPackItems(final Activity ctx,final String gameobjectCallback,final  String packItemsId)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                NetUtil.getLisPackItems(ctx, new IListPackItems() {
                    // This typed overload is left empty; the String overload below carries the
                    // reply to Unity.
                    @Override
                    public void onCompleteListPackItemsOK(PackItems userProdItems) {

                    }

                    @Override
                    public void onCompleteListPackItemsOK(String prodInfo) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "getListPackItemsResult", prodInfo);
                        }
                        catch (Exception e){

                        }
                    }

                    @Override
                    public void onCompleteListPackItemsWithError(String prodInfo) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback,"getListPackItemsResult", prodInfo);
                        }
                        catch (Exception e){

                        }
                    }
                }, packItemsId);
            }
        });
    }

    /**
     * The login check, the Toast and startActivity all need the UI thread, which is why the whole
     * body runs inside runOnUiThread.
     */
    public static void launchPurchasePackItemsWeb(final Activity ctx, final String gameobjectCallback, final  String packItemsId)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                /*check if the user is logged*/
                if(TextUtils.isEmpty(StoreUtils.getPreferences(ctx, Constants.TOKEN))){
                    Toast.makeText(ctx, Constants.MUST_STORE_LOG,Toast.LENGTH_LONG).show();
                    Intent intent = StoreUtils.isInstalledApp(ctx);
                    ctx.startActivity(intent);
                }else {
                    NetUtil.purchaseIndirectItemsPack(ctx, new IPackPurchaseCallback() {
                        @Override
                        public void onCompletePackPurchaseWithError(String error) {
                            try {
                                UnityPlayer.UnitySendMessage(gameobjectCallback, "launchPurchasePackItemsWebResultError", error);
                            }
                            catch (Exception e){

                            }
                        }

                        @Override
                        public void onCompletePackPurchaseOK(PurchasePackItems packPacks) {
                            String urlRedirect = packPacks.getUrl();
                        /*llama al activity para que confirme pago*/
                            Intent intent = new Intent(ctx, PayActivity.class);
                            intent.putExtra(Constants.URL, urlRedirect);
                            intent.putExtra(Constants.PACK_ID, packItemsId);
                            intent.putExtra(Constants.GAMEOBJECT_CALLBACK,gameobjectCallback);
                            ctx.startActivity(intent);

                        }

                        // This overload is not used for the reply; success is handled only by the
                        // PurchasePackItems overload above.
                        @Override
                        public void onCompletePackPurchaseOK(String packInfo) {

                        }
                    }, packItemsId);
                }

            }
        });
    }

    /**
     * Mirrors launchPurchasePackItemsWeb for a single item: it passes ITEM_ID instead of PACK_ID
     * to PayActivity and reports request errors to launchPurchaseItemWebResultError.
     */
    public static  void launchPurchaseItemWeb(final Activity ctx,final String gameobjectCallback, final  String itemId)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                /*check if the user is logged*/
                if(TextUtils.isEmpty(StoreUtils.getPreferences(ctx, Constants.TOKEN))){
                    Toast.makeText(ctx, Constants.MUST_STORE_LOG,Toast.LENGTH_LONG).show();
                    Intent intent = StoreUtils.isInstalledApp(ctx);
                    ctx.startActivity(intent);
                }else {
                    NetUtil.purchaseIndirectItem(ctx, new IItemPurchaseCallback() {
                        @Override
                        public void onCompleteItemPurchaseOK(String prodInfo) {

                        }

                        @Override
                        public void onCompleteItemPurchaseWithError(String error) {
                            try {
                                UnityPlayer.UnitySendMessage(gameobjectCallback, "launchPurchaseItemWebResultError", error);
                            }
                            catch (Exception e){

                            }
                        }

                        @Override
                        public void onCompleteItemPurchaseOK(PurchaseItem prodInfo) {
                            String urlRedirect = prodInfo.getUrl();
                        /*llama al activity para que confirme pago*/
                            Intent intent = new Intent(ctx, PayActivity.class);
                            intent.putExtra(Constants.URL, urlRedirect);
                            intent.putExtra(Constants.ITEM_ID, itemId);
                            intent.putExtra(Constants.GAMEOBJECT_CALLBACK,gameobjectCallback);
                            ctx.startActivity(intent);

                        }
                    }, itemId);
                }
            }
        });
    }
    /**
     * Unlike the product queries, success and failure use separate Unity methods,
     * getUserOrdersResultOK and getUserOrdersResultKO, and this call passes no package name or
     * user of its own.
     */
    public static void getUserOrders(final Activity ctx,final String gameobjectCallback)
    {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                NetUtil.GetUserOrders(ctx, new IGetUserOrdersCallback() {
                    @Override
                    public void onCompleteGetUserOrdersOK(String prodInfo) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "getUserOrdersResultOK", prodInfo);
                        }
                        catch (Exception e){

                        }

                    }

                    @Override
                    public void onCompleteGetUserOrdersWithError(String prodInfo) {
                        try {
                            UnityPlayer.UnitySendMessage(gameobjectCallback, "getUserOrdersResultKO", prodInfo);
                        }
                        catch (Exception e){

                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread rather than through runOnUiThread, and both callbacks are empty,
     * so the game learns nothing about whether the submission worked. The time argument is
     * System.nanoTime as a decimal string. nanoTime has an arbitrary origin, so the number only
     * means something when compared with other nanoTime readings.
     */
    public static void submitCloseStatistics(final Activity ctx)
    {
        /*envia el tiempo de uso*/
        StoreUtils.createClosesTimesFile(ctx, new ISubmitAppCloseCallback() {
            @Override
            public void onCompleteSubmitAppCloseOK() {

            }

            @Override
            public void onCompleteSubmitAppCloseWithError() {

            }
        }, String.valueOf(System.nanoTime()));
    }

}
