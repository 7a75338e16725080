/*
 * Gates the host app's startup behind a store token check. On first creation it schedules a
 * repeating CheckService alarm and shows a progress dialog. On each resume it waits
 * Constants.CHECK_DELAY, then either sends the user to install the store or broadcasts a token
 * request, whose reply is handled by tokenBroadcastReceiver (registered in onResume, unregistered
 * in onPause). A token matching the saved one launches the app directly; otherwise
 * NetUtil.isFreeProduct runs, and its callback launches, redirects to the store, or calls
 * NetUtil.isPurchasedProduct, whose callback launches or finishes.
 */
package com.pellaza.storesdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellaza.storesdk.interfaces.IProductIsFREECallback;
import com.pellaza.storesdk.interfaces.IProductPurchaseCallback;
import com.pellaza.storesdk.interfaces.ISubmitAppStartupCallback;
import com.pellaza.storesdk.models.PurchaseProduct;
import com.pellaza.storesdk.net.NetUtil;
import com.pellaza.storesdk.services.CheckService;
import com.pellaza.storesdk.utils.StoreUtils;

import java.util.Calendar;

public class InitSDKActivity extends BaseActivity implements IProductPurchaseCallback, ISubmitAppStartupCallback, IProductIsFREECallback{

	/**
	 * packageName is assigned in the receiver before NetUtil.isFreeProduct and reused by the later
	 * NetUtil.isPurchasedProduct calls, so it must be set before either callback fires.
	 */
	private static String packageName = "", userEmail ="";
	/**
	 * Holds the last token received by broadcast; the purchase callbacks read it to decide whether
	 * to persist it or send the user to log in.
	 */
	public static String token="";

	private static String TAG = InitSDKActivity.class.getSimpleName();

	@Override
	protected void onPause() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the exception is swallowed so pausing always reaches super.onPause.
		try{unregisterReceiver(tokenBroadcastReceiver);}catch(IllegalArgumentException e){}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The Handler is created on the main thread, so run executes there after the delay and may
		// touch dialogs and start activities.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				if(!StoreUtils.isStoreInstalled(InitSDKActivity.this)){

					hideDialog();
					createAlertInfo(InitSDKActivity.this, "You must install the store", true);
					
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.marketplace.example")));
				} else{
					Intent intent = new Intent();
					// The store's reply arrives with the RECEIVE action handled by
					// tokenBroadcastReceiver.
					intent.setAction("com.idcappstore.sdk.ACTION_REQUEST_TOKEN");            
					sendBroadcast(intent);  
				}

			}
		}, Constants.CHECK_DELAY);

		// The receiver is registered immediately, while the request goes out only after
		// CHECK_DELAY, so it is listening before any reply can come.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.idcappstore.sdk.ACTION_RECEIVE_TOKEN");
		registerReceiver(tokenBroadcastReceiver, iFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "service" preference is a once-only flag: empty means the alarm was never scheduled,
		// and after it is set to "enabled" later creations skip scheduling.
		String runningService = StoreUtils.getPreferences(this, "service");

		if(TextUtils.isEmpty(runningService)){
			StoreUtils.setPreferences(this, "service", "enabled");

			Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(this, CheckService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
			// The first run fires one full CHECK_TIME interval after now, not immediately, because
			// the trigger time adds CHECK_TIME to the current time.
			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// Start every 7 days
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+Constants.CHECK_TIME, Constants.CHECK_TIME, pintent); 
		}


		// The dialog stays up until the delayed check or a token reply hides it.
		showDialog("Checking if store is installed");

	}

	@Override
	public void onCompletePurchaseProductOK(PurchaseProduct purchaseProduct) {
		hideDialog();
		// On a purchase, the token is saved so a later broadcast carrying the same token skips the
		// network checks.
		if(purchaseProduct.isIsPurchased()){
			StoreUtils.setPreferences(this, "token", token);
			StoreUtils.createTimesFile(this, this, String.valueOf(System.nanoTime()));
			launchApp();
		} else{
			// Clearing the saved token makes the next broadcast count as a new token, which forces
			// the checks again.
			StoreUtils.setPreferences(this, "token", "");
			Toast.makeText(this, "Product not buyed", Toast.LENGTH_LONG).show();
			Intent intent = StoreUtils.isInstalledApp(this);
			intent.putExtra("package", StoreUtils.getAppPackageName(this));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCompletePurchaseProductWithError(String error) {
		// Clearing the saved token forces the next broadcast through the network checks.
		StoreUtils.setPreferences(this, "token", "");
		hideDialog();
		createAlertInfo(this, error, true);
	}

	private void launchApp(){
		// The original extras are forwarded so the launch activity receives what this activity was
		// started with.
		Bundle bundle = getIntent().getExtras();
		String launchActivity = StoreUtils.getLaunchActivity(this);
		try {
			Intent i = new Intent(this, Class.forName(launchActivity));
			if(bundle != null)
				i.putExtras(bundle);
			// finish comes before startActivity so this gate does not stay on the back stack.
			finish();
			startActivity(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "Couldn't get the launch activity", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private BroadcastReceiver tokenBroadcastReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts without extras are ignored and leave the dialog showing.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				token = intent.getStringExtra("token");

				// A token counts as refreshed when it is empty, when nothing is saved, or when it
				// differs from the saved one ignoring case; saved "ab" and received "AB" launches
				// directly, while received "" goes through the checks.
				boolean isNewTokenRefreshed = false;

				String oldToken = StoreUtils.getPreferences(InitSDKActivity.this, "token");

				if(TextUtils.isEmpty(token)){
					isNewTokenRefreshed = true;
				} else if(!TextUtils.isEmpty(oldToken)){
					if(!oldToken.equalsIgnoreCase(token))
						isNewTokenRefreshed = true;
				} else{
					isNewTokenRefreshed = true;
				}

				if(isNewTokenRefreshed){
					// With no connection only the alert is shown; the progress dialog is not
					// hidden here.
					if (!StoreUtils.isConnectionAvailable(InitSDKActivity.this)) {
						createAlertInfo(InitSDKActivity.this, "No connection", true);
					} else{
						hideDialog();
						showDialog("Wait a moment please");
						packageName = StoreUtils.getAppPackageName(InitSDKActivity.this);
						NetUtil.isFreeProduct(InitSDKActivity.this, InitSDKActivity.this, packageName);
					}

				}else {
					// An unchanged token is re-saved, the times file is rewritten and the app
					// launches without any network call.
					StoreUtils.setPreferences(InitSDKActivity.this, "token", token);
					StoreUtils.createTimesFile(InitSDKActivity.this, InitSDKActivity.this, String.valueOf(System.nanoTime()));
					hideDialog();
					launchApp();
				}
			}
		}};

		/**
		 * Startup-submission results are not acted upon.
		 */
		@Override
		public void onCompleteSubmitAppStartupOK() {

		}

		@Override
		public void onCompleteSubmitAppStartupWithError() {

		}

		@Override
		public void onCompleteProductIsFREEOK(
				PurchaseProduct purchaseProduct) {
			hideDialog();
			// A free product takes the purchase-success path, which saves the token and launches.
			if(purchaseProduct.isIsPurchased()){
				onCompletePurchaseProductOK(purchaseProduct);
			} else{
				// An empty token opens the store intent and leaves this activity open; otherwise
				// the purchase check reuses the packageName set in the receiver.
				if(TextUtils.isEmpty(token)){
					Toast.makeText(this, "You must to login in the store", Toast.LENGTH_LONG).show();
					Intent intent = StoreUtils.isInstalledApp(this);
					startActivity(intent);
				} else{
					showDialog("Checking payments");
					NetUtil.isPurchasedProduct(this, this, packageName);
				}
			}
		}

		@Override
		public void onCompleteProductIsFREEWithError(
				String error) {
			hideDialog();
			// On error it falls back as for a non-free product, but saves the token before
			// checking payments.
			if(TextUtils.isEmpty(token)){
				Toast.makeText(this, "You must to login in the store", Toast.LENGTH_LONG).show();
				Intent intent = StoreUtils.isInstalledApp(this);
				startActivity(intent);
			} else{
				StoreUtils.setPreferences(this, "token", token);
				showDialog("Checking payments");
				NetUtil.isPurchasedProduct(this, this, packageName);
			}
		}
}
