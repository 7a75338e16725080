/*
 * A test screen for the in-app purchase helper. Each button calls one IAPHelper method with this
 * activity and an empty string. Several buttons also pass the text typed into etItemId as the item
 * or pack id, while the two indirect-purchase buttons pass fixed ids instead. Purchase results
 * arrive through the IProductPurchaseCallback methods, which only log them. Each pause sends close
 * statistics through IAPHelper.
 */
package com.pellaza.storesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellaza.storesdk.interfaces.IProductPurchaseCallback;
import com.pellaza.storesdk.models.PurchaseProduct;
import com.pellaza.storesdk.utils.StoreUtils;

public class MainActivity extends Activity implements IProductPurchaseCallback {
	
	private Button 
	btRestoreTransactions, btProductItems, btProductPackItems, btCheckItemStatus, btCheckPackItemStatus, button, btBuyItemIndirect, btBuyPackItemsIndirect;
	private TextView tvLog;
	private EditText etItemId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The findViewById calls below depend on the main layout being set here.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
		
		StoreUtils.getAppPackageName(this);
		StoreUtils.getPreferences(this, "SDKUSER");


		btRestoreTransactions = (Button)findViewById(R.id.btRestoreTransactions);
		btRestoreTransactions.setOnClickListener(RestoreTransactionsListener);
		
		btProductItems = (Button)findViewById(R.id.btProductItems);
		btProductItems.setOnClickListener(ProductItemsListener);
		
		btProductPackItems = (Button)findViewById(R.id.btProductPackItems);
		btProductPackItems.setOnClickListener(ProductPackItemsListener);
		
		btCheckItemStatus = (Button)findViewById(R.id.btCheckItemStatus);
		btCheckItemStatus.setOnClickListener(CheckItemStatusListener);
		
		btCheckPackItemStatus = (Button)findViewById(R.id.btCheckPackItemStatus);
		btCheckPackItemStatus.setOnClickListener(CheckPackItemsStatusListener);
		
		btBuyItemIndirect = (Button)findViewById(R.id.btBuyItemIndirect);
		btBuyItemIndirect.setOnClickListener(BuyItemIndirectListener);
		
		btBuyPackItemsIndirect = (Button)findViewById(R.id.btBuyPackItemsIndirect);
		btBuyPackItemsIndirect.setOnClickListener(BuyPackItemsIndirectListener);
		
		// etItemId is read at click time, so each listener uses the current text, which may be
		// empty.
		etItemId = (EditText)findViewById(R.id.etItemId);

	}



	/**
	 * The listeners are instance fields, initialized before onCreate runs, so they already exist
	 * when setOnClickListener is called.
	 */
	View.OnClickListener RestoreTransactionsListener = new View.OnClickListener() {
		public void onClick(View v) {
			IAPHelper.getUserProductItems(MainActivity.this, "");
		}
	};

	View.OnClickListener ProductItemsListener = new View.OnClickListener() {
		public void onClick(View v) {
			IAPHelper.getProductItems(MainActivity.this, "");
		}
	};
	
	View.OnClickListener ProductPackItemsListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The pack id comes from the text field as it stands at the moment of the click.
			IAPHelper.getListPackItems(MainActivity.this, "", etItemId.getText().toString());
		}
	};
	
	View.OnClickListener CheckItemStatusListener = new View.OnClickListener() {
		public void onClick(View v) {
			IAPHelper.isItemPurchased(MainActivity.this, "", etItemId.getText().toString());
		}
	};
	
	View.OnClickListener CheckPackItemsStatusListener = new View.OnClickListener() {
		public void onClick(View v) {
			IAPHelper.isPackItemsPurchased(MainActivity.this, "", etItemId.getText().toString());
		}
	};
	
	View.OnClickListener BuyItemIndirectListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A fixed item id is used here rather than the text field.
			IAPHelper.launchPurchaseItemWeb(MainActivity.this, "", "prueba1cent");
		}
	};
	
	View.OnClickListener BuyPackItemsIndirectListener = new View.OnClickListener() {
		public void onClick(View v) {
			IAPHelper.launchPurchasePackItemsWeb(MainActivity.this, "", "prueba1centcol");
		}
	};

	@Override
	public void onCompletePurchaseProductOK(
			PurchaseProduct purchaseProduct) {
		// Results are only logged; nothing on screen changes.
		Log.d("MainActivity", "onCompletePurchaseProductOK");
	}

	@Override
	public void onCompletePurchaseProductWithError(String error) {
		Log.d("MainActivity", "onCompletePurchaseProductWithError "+error);
	}

	@Override
	protected void onPause() {
		// This runs on every pause, including when a purchase screen covers this one, and happens
		// before super.onPause.
		IAPHelper.submitCloseStatistics(this);
		super.onPause();
	}
}
