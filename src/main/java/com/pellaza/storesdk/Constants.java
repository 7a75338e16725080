/*
 * Holds the compile-time constants the SDK shares: server endpoint URLs built by appending an
 * action name to one base address, preference keys, intent extra keys, broadcast action names,
 * fragment tags and user-facing messages. Every field is static final and set from literals or
 * other such constants, so each value is a constant expression that the compiler copies into the
 * classes reading it. Changing a value here therefore needs those classes rebuilt as well.
 */
package com.pellaza.storesdk;

public class Constants {

    /**
     * Milliseconds in seven days: 86400000 × 7 = 604800000, computed in int arithmetic and still
     * below the int limit of 2147483647; 24 days (2073600000) would still fit, but 25 days would
     * overflow.
     */
    public static final int CHECK_TIME =  86400000*7; /*86400000-24h*/
    public static final int CHECK_DELAY = 1500;
    public static final String CHECK_PAYMENTS = "Checking payments";
    public static final String CHECK_STORE_INSTALLED = "Checking if store is installed";

    public static final String CLOSES = "storemvr_closes";
    public static final String STARTUPS = "storemvr_startups";


    /**
     * DOMAIN is declared further down; naming it through the class avoids an illegal simple-name
     * forward reference, and because DOMAIN is a constant its full value is already available
     * here, so the URL is the domain followed by the action query path.
     */
    public static final String BASE_URL = Constants.DOMAIN+"/web/app_dev.php/api/Call?action=";
    public static final String BASE_DEV_URL = Constants.DOMAIN+"/web/app_dev.php/api/Call?action=";

    public static final String SUBSCRIPTIONS= "subscription";
    public static final String DOMAIN = "https://www.storeapi.example";
    public static final String SCHEME = "https://";
    public static final String DOMAIN_WITHOUT_PREFIX = "www.storeapi.example";
    public static final String DOMAIN_WITHOUT_WWW = "storeapi.example";


    /**
     * Each endpoint is BASE_URL with the server action name appended as the value of the action
     * query parameter; for example, DIRECT_PAYMENT_URL ends in "?action=makeUserDirectPay".
     */
    public static final String DIRECT_PAYMENT_URL =  BASE_URL+"makeUserDirectPay";
    public static final String GET_TOKEN_URL =  BASE_URL+"GetAppToken";
    public static final String GET_USER_ORDERS =  BASE_URL+"GetUserVideos";
    public static final String ITEM_PURCHASE =  BASE_URL+"PurchaseItem";
    public static final String PACK_ITEMS_PURCHASE =  BASE_URL+"PurchasePackItems";
    public static final String GET_ITEM_URL =  BASE_URL+"GetItem";
    public static final String ISITEMSBUYED =  BASE_URL+"IsItemPurchased";
    public static final String ISPACKITEMSBUYED =  BASE_URL+"IsPackItemsPurchased";
    public static final String ISPRODPURCHASE =  BASE_URL+"IsPurchased";
    public static final String LISTPRODITEMS =  BASE_URL+"getProductItems";
    public static final String LISTPRODITEMSBUYED =  BASE_URL+"getUserProductItems";
    public static final String LISTPACKITEMS_URL = BASE_URL+"GetPackItems";


    public static final String SUBMIT_APP_STARTUP =  BASE_URL+"SubmitAppStartup";
    public static final String SUBMIT_APP_CLOSE =  BASE_URL+"SubmitAppCloses";

    public static final String currency = "EUR";

    public static final boolean DEBUG = false;

    public static final String P = "Pref_storemvr";

    public static final String U = "storemvr";

    public static final String ITEM_ID = "itemId";
    public static final String PACK_ID = "packId";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String URL = "url";

    public static final String EMAIL_INVALID_ERROR = "Please enter valid email";
    public static final String INSTALL_STORE_ERROR = "You must install the store";
    public static final String MUST_STORE_LOG = "You must to login in the store";
    public static final String WAIT_A_MOMENT_MSG = "Wait a moment please";
    public static final String PRODUCT_NOT_BUYED_ERROR = "Product not buyed";
    public static final String SERVER_ERROR = "Server error";
    public static final String NO_CONNECTION_ERROR = "No connection";

    /*for the store*/
    public static final String PACKAGE_NAME =  "com.idcappstore.sdk";
    public static final String STORE_PACKAGE =  "com.idcappstore.app";

    public static final String LAUNCH_ACTIVITY =  "sdk.LAUNCH_ACTIVITY";


    /**
     * Broadcast actions are the SDK package name plus a suffix, giving for example
     * "com.idcappstore.sdk.ACTION_RECEIVE_TOKEN"; sender and receiver must use the identical
     * string for the intent to match.
     */
    public static final String ACTION_TOKEN_RECEIVE_BROADCAST = PACKAGE_NAME+".ACTION_RECEIVE_TOKEN";
    public static final String ACTION_TOKEN_REQUEST_BROADCAST = PACKAGE_NAME+".ACTION_REQUEST_TOKEN";

    public static final String APP_ID_ERROR =  "Couldn't get the  id's app";

    public static final String LAUNCH_ACTIVITY_ERROR =  "Couldn't get the launch activity";

    /**
     * Built on the store app's package name rather than the SDK's, unlike the broadcast actions
     * above.
     */
    public static final String USER = STORE_PACKAGE+".USER";

    public static final String TOKEN = "token";

    public static final String SDK_USER  = "SDKUSER";



    /**
	 * TAGs for fragments
	 */


    public static final String PROGRESS_DIALOG_TAG = "progress_dialog";
    public static final String DIALOG_FRAGMENT_WEB_TAG = "web_fragment";
    public static final String CONFIRM_DIALOG_TAG = "confirm_dialog";


    /**
	 * Intent extra keys
	 */
    public static final String ID = "id";

    /**
     * Intent extra key under which IAPHelper passes the Unity GameObject name to PayActivity,
     * alongside URL and ITEM_ID or PACK_ID.
     */
    public static final String GAMEOBJECT_CALLBACK = "gameobjectCallback";
    /**
	 * Keys for json communication Service <--> Activity
	 */
	public static final String MESSAGE = "message";
	public static final String SERVICE = "service";
    public static final int SERVICE_SECONDS = 10;
}
