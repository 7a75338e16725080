package com.pellaza.storesdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pellaza.storesdk.interfaces.IProductPurchaseCallback;
import com.pellaza.storesdk.models.PurchaseProduct;
import com.pellaza.storesdk.net.NetUtil;
import com.pellaza.storesdk.utils.StoreUtils;

/**
 * Weekly payment check started by the alarm. When the server says the app is no longer purchased,
 * the stored token is cleared, so the next start of InitSDKActivity makes the whole check again.
 */
public class CheckService extends Service implements IProductPurchaseCallback {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NetUtil.isPurchasedProduct(this, this, StoreUtils.getAppPackageName(this));
		// Not sticky: if the process dies, the check waits for the next alarm instead of
		// restarting.
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletePurchaseProductOK(PurchaseProduct purchaseProduct) {
		// The token is cleared only when the answer is unpaid or revoked. A failed request keeps
		// it, so InitSDKActivity still launches without the purchase check.
		if (!purchaseProduct.isIsPurchased() || purchaseProduct.isRevoked())
			StoreUtils.setPreferences(this, "token", "");
		stopSelf();
	}

	@Override
	public void onCompletePurchaseProductWithError(String error) {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
