/*
 * Runs the web purchase flow. It reads an item or pack id, a URL and a Unity game object name from
 * its launch extras and shows them in a PurchaseWebViewFragment dialog. When the fragment reports
 * the outcome through OnFinishPayment, the matching message goes to that game object through
 * UnityPlayer and the activity finishes.
 */
package com.pellaza.storesdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pellaza.storesdk.fragments.PurchaseWebViewFragment;
import com.unity3d.player.UnityPlayer;

public class PayActivity extends FragmentActivity implements PurchaseWebViewFragment.OnFinishPayment{

	private String itemId, packItemId, url, gameobjectCallback, transactionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent() != null && getIntent().getExtras() != null){

			// itemId takes precedence; only when it is absent is packId read, which may itself be
			// null.
			if(getIntent().getExtras().containsKey("itemId"))
				itemId = getIntent().getExtras().getString("itemId");
			else
				packItemId = getIntent().getExtras().getString("packId");
			
			url = getIntent().getExtras().getString("url");
			gameobjectCallback = getIntent().getExtras().getString("gameobjectCallback");

			FragmentManager fm = getSupportFragmentManager();

			// Create and show the dialog.
			FragmentTransaction ft = fm.beginTransaction();
			// Removing any fragment with the same tag keeps a recreated activity from stacking two
			// dialogs.
			Fragment prev = fm.findFragmentByTag("web_fragment");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			Bundle args = new Bundle();
			// Exactly one id is forwarded: the pack id if it is non-empty, otherwise the item id.
			if(!TextUtils.isEmpty(packItemId))
				args.putString("packId", packItemId);
			else
				args.putString("itemId", itemId);
			
			args.putString("url", url);
			args.putString("gameobjectCallback", gameobjectCallback);
			PurchaseWebViewFragment webDialog = new PurchaseWebViewFragment();
			webDialog.setArguments(args);
			webDialog.show(fm, "web_fragment");
		}
	}

	@Override
	public void returnResultWebCancelled(String gameobject) {
		// Exceptions from UnitySendMessage are swallowed so finish always runs.
		try{
			UnityPlayer.UnitySendMessage(gameobject, "launchPurchaseWebResultWebCancelled", "");
		} catch(Exception e){

		}

		finish();
	}

	@Override
	public void returnResultWebOK(String gameobject) {
		try{
			UnityPlayer.UnitySendMessage(gameobject, "launchPurchaseWebResultWebOK", "");
		} catch(Exception e){

		}

		finish();
	}


}
