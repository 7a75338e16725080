/*
 * Shows a payment page in a full-screen, frameless dialog that holds a WebView, and reports to the
 * hosting activity whether the flow ended as OK or cancelled. The activity must implement
 * OnFinishPayment; onAttach stores it, onCreateView reads the arguments and builds the views, and
 * onActivityCreated configures the WebView and loads the url. The close button, the back key with
 * no history left, load and SSL errors, and navigation to a store host each set isCancelled and
 * then call dismissAllowingStateLoss. That method is overridden to pass gameObjectCallback to the
 * matching callback method.
 */
package com.pellaza.storesdk.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class PurchaseWebViewFragment extends DialogFragment{
	private static String TAG = PurchaseWebViewFragment.class.getSimpleName();
	/**
	 * Hosting activity, set in onAttach; dismissAllowingStateLoss reports through it only when it
	 * is not null.
	 */
	OnFinishPayment callback;
	private ImageView closeButton;
	private ProgressBar progressBar1;

	//payment related variables
	private WebView webview;
	private String urlRedirect = "http://www.store.example";
	private String itemId = "";
	private String packItemid = "";
	private String paymentUrl = "";
	/**
	 * Handed back unchanged to whichever OnFinishPayment method fires; it stays empty when the
	 * "gameobjectCallback" argument is absent.
	 */
	private String gameObjectCallback = "";
	/**
	 * Chooses the callback in dismissAllowingStateLoss, so each exit path sets it before
	 * dismissing: true for close, back and errors, false for store host navigation.
	 */
	private boolean isCancelled = false;

	public interface OnFinishPayment
	{
		public void returnResultWebOK(String arg);
		public void returnResultWebCancelled(String arg);
	}

	public PurchaseWebViewFragment() {
		super();
	}
	
	        /**
	         * Checks, if the caller activity implemented interface 
	         * OnFinishPayment.
	         * 
	         * @see android.app.Fragment#onAttach(android.app.Activity)
	         */
	        @Override
	        public void onAttach(Activity activity) {
	                super.onAttach(activity);
	                try {
	                	// The cast fails for an activity that does not implement OnFinishPayment,
	                	// and the rethrown exception names that activity.
	                	callback = (OnFinishPayment) activity;
	                } catch (ClassCastException e) {
	                        throw new ClassCastException(activity.toString()
	                                        + " must implement OnFinishPayment");
	                }
	        }

	public WebView getWebview(){
		return this.webview;
	}

	@Override
	public void onResume() {

		// getAttributes returns a WindowManager.LayoutParams, so the cast back before
		// setAttributes holds; widening here makes the frameless dialog fill the screen on each
		// resume.
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
		super.onResume();
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// No frame and cancelable, so the content view fills the window and the back key may close
		// it.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The dialog's window is only ready after super.onStart, so the transparent background is
		// applied after it.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* INPUT PARAMS FROM CALLER FRAGMENT */
		Bundle args = getArguments();
		// Each key is optional; a missing key keeps the empty-string default, so without "url"
		// loadUrl receives an empty string.
		if (args != null ) {
			if(args.containsKey("itemId")) {
				itemId = args.getString("itemId");
			}

			if(args.containsKey("packId")) {
				packItemid = args.getString("packId");
			}

			if(args.containsKey("url")) {
				paymentUrl = args.getString("url");
			}

			if(args.containsKey("gameobjectCallback")) {
				gameObjectCallback = args.getString("gameobjectCallback");
			}
		}

		/* CUSTOM PARENT VIEW */
		View rl_parent = new RelativeLayout(getActivity());
		LayoutParams parentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rl_parent.setLayoutParams(parentParams);

		/* CHILD LAYOUT WITH CLOSE BUTTON */
		RelativeLayout rl_child = new RelativeLayout(getActivity());
		LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		rl_child.setLayoutParams(childParams);
		{

			/* WEBVIEW PLACED IN PARENT */
			webview = new WebView(getActivity());
			RelativeLayout.LayoutParams paramsrlWebLayoutParams = 
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

			// 10 dp converted to pixels for the current density, e.g. 25 px at a density of 2.5,
			// applied on all four sides.
			int marginSizeWebButtonInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
			paramsrlWebLayoutParams.setMargins(marginSizeWebButtonInDp, marginSizeWebButtonInDp,
					marginSizeWebButtonInDp, marginSizeWebButtonInDp);

			webview.setLayoutParams(paramsrlWebLayoutParams);
			((ViewGroup) rl_parent).addView(webview);

			//PROGRESSBAR SPINNING PLACED IN CHILD PARENT
			ProgressBar progressBar1 = new ProgressBar(getActivity());
			// Created hidden and kept in a local variable, so nothing shown here makes it visible.
			progressBar1.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams paramsrlProgressBarWeb = 
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
			progressBar1.setLayoutParams(paramsrlProgressBarWeb);
			rl_child.addView(progressBar1);

			//CLOSE BUTTON PLACED IN CHILD PARENT
			ImageView ivCloseButton = new ImageView(getActivity());
			ivCloseButton.setClickable(true);
			ivCloseButton.setOnClickListener(new View.OnClickListener() {    // click listener
				public void onClick(View v) {
					// Flagging cancellation before dismissing makes the overridden
					// dismissAllowingStateLoss call returnResultWebCancelled.
					isCancelled = true;
					dismissAllowingStateLoss();
				}
			});

			ivCloseButton.setImageResource(android.R.drawable.ic_notification_clear_all);
			// A 40 dp square, pinned to the top-right corner by the two rules below.
			int sizeCloseButtonInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams paramsivCloseButtonLayout = 
					new RelativeLayout.LayoutParams(sizeCloseButtonInDp,sizeCloseButtonInDp);

			paramsivCloseButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsivCloseButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			ivCloseButton.setLayoutParams(paramsivCloseButtonLayout);
			rl_child.addView(ivCloseButton);

			((ViewGroup) rl_parent).addView(rl_child);

		}

		// rl_child is added after the WebView, so the close button is drawn over the page.
		return rl_parent;
	}



	// Configure the webview and load the payment url
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);       

		// Runs after onCreateView, so webview already exists here.
		CookieManager.getInstance().setAcceptCookie(true);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);

		// Setup webview client
		webview.setWebViewClient(new PaymentWebViewClient());

		//setup webView settings with a desktop browser user agent
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setSaveFormData(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		// paymentUrl came from the "url" argument read in onCreateView.
		webview.loadUrl(paymentUrl);
	}
	
	@Override
	public void onDestroyView() {
		// Releases the WebView before the view hierarchy is torn down.
		webview.destroy();
		super.onDestroyView();
	}

	@Override
	public void dismissAllowingStateLoss() {
		// Dismisses first, then reports; isCancelled picks cancelled or OK, and gameObjectCallback
		// is handed back either way.
		super.dismissAllowingStateLoss();
		
		if(callback != null)
		{
			if (isCancelled) {
				callback.returnResultWebCancelled(gameObjectCallback); 
			}
			else callback.returnResultWebOK(gameObjectCallback); 
		}
	}

	private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {;
        if (isStoreHost("http://" + host))
            handler.proceed("HTTP_AUTH_USER","HTTP_AUTH_PASSWORD");
        else
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A page load error ends the dialog as a cancellation.
			isCancelled = true;
			dismissAllowingStateLoss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// An SSL error also ends the dialog as cancelled before the default handling runs.
			isCancelled = true;
			dismissAllowingStateLoss();
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//check if url is on the store host for payment succeed results ( we will use this url to end the payment 
			if(isStoreHost(url)) {
				// Reaching a store host ends the flow as OK; returning false below lets the
				// WebView load that url itself.
				isCancelled = false;
				dismissAllowingStateLoss();
			} else {
				// all others cases just load the new url
				view.loadUrl(url);	
				// Other urls are loaded explicitly, and returning true tells the WebView not to
				// load them a second time.
				return true;
			}

			return false;
		}

		private boolean isStoreHost(String url) {
			if (url == null) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			if (host == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			return host.equals("store.example") || host.endsWith(".store.example");
		}
	}
	
	  /**
	   * Returned by onCreateDialog so the back key can step through the WebView history first.
	   */
	  class CustomDialog extends Dialog {

			protected CustomDialog(Context context) {
				super(context);
			}
			
			public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		        {
		        	//check if webview is going back
		        	if(getWebview()!=null && getWebview().canGoBack()){
		        		// Back navigates the page history and consumes the key while history
		        		// remains.
		        		getWebview().goBack();
		        		return true;
		        	}
		        	else {
							// With no history left, back reports a cancellation, and the key then
							// still reaches super.onKeyDown.
							isCancelled = true;
							dismissAllowingStateLoss();
					}
		        }
		        
		        return super.onKeyDown(keyCode, event); 
			}
				  
			  }

		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = new CustomDialog(getActivity());
	        return dialog;
	    }
		
}
