/*
 * Wraps the store backend's HTTP API as static calls, each building a GET URL from its arguments,
 * queuing a Volley request and answering through a caller-supplied callback interface. Most calls
 * read the session token saved under the "token" preference; when the server answers errno 4 or 26
 * they call getToken, save the new token and call themselves again with the same arguments.
 * Requests built on JsonObjectRequest add a Basic Authorization header, while the GsonRequest ones
 * parse into model classes and send no extra header. getToken needs the "SDKUSER" preference set,
 * and the "token" preference plus the queue from RequestQueues are shared by every call.
 */
package com.pellaza.storesdk.net;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pellaza.storesdk.interfaces.IGetItemCallback;
import com.pellaza.storesdk.interfaces.IGetTokenCallback;
import com.pellaza.storesdk.interfaces.IGetUserOrdersCallback;
import com.pellaza.storesdk.interfaces.IItemPurchaseCallback;
import com.pellaza.storesdk.interfaces.IListPackItems;
import com.pellaza.storesdk.interfaces.IListProductItemsBoughtCallback;
import com.pellaza.storesdk.interfaces.IListProductItemsCallback;
import com.pellaza.storesdk.interfaces.IPackPurchaseCallback;
import com.pellaza.storesdk.interfaces.IProductIsFREECallback;
import com.pellaza.storesdk.interfaces.IProductPurchaseCallback;
import com.pellaza.storesdk.interfaces.ISubmitAppCloseCallback;
import com.pellaza.storesdk.interfaces.ISubmitAppStartupCallback;
import com.pellaza.storesdk.interfaces.IisItemPurchasedCallback;
import com.pellaza.storesdk.interfaces.IisPackItemsPurchasedCallback;
import com.pellaza.storesdk.models.PurchaseItem;
import com.pellaza.storesdk.models.PurchasePackItems;
import com.pellaza.storesdk.models.PurchaseProduct;
import com.pellaza.storesdk.models.Token;
import com.pellaza.storesdk.utils.StoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	/**
	 * Log tag holding this class's simple name.
	 */
	private static String TAG = NetUtil.class.getSimpleName();

	/**
	 * Reports app close events for packageName, passing startups wrapped in braces as the "closes"
	 * parameter. Success is reported only for errno 0, and the error callback takes no message, so
	 * callers cannot see why a call failed.
	 */
	public static void submitAppClose(final Context ctx,
			ISubmitAppCloseCallback callback, String packageName, String startups ) {

		// The token is read from preferences on every call, so the retry after a refresh sends the
		// newly saved value rather than this one.
		String token = StoreUtils.getPreferences(ctx, "token");
		// Values are joined as given and nothing is encoded here, so callers must pass text that
		// already fits in a query string. Whatever getLocale returns is appended with no separator
		// added. Example: startups "a:1" becomes "&closes={a:1}".
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=SubmitAppCloses" +
				"&token="  + token + 
				"&package_name="  + packageName + 
				"&uid=" + StoreUtils.getUIDfromDevice(ctx) +					
				StoreUtils.getLocale() +
				"&closes={" + startups +"}";
		// The anonymous listener and retry callback below can only capture final locals, so the
		// parameters are copied into final variables for reuse in the retry.
		final ISubmitAppCloseCallback fcb = callback;
		final String fpackageName = packageName;
		final String fstartups = startups;
		 
		// A GET with a null body; Volley parses the reply as a JSONObject, and a non-JSON body, an
		// HTTP error status or a timeout goes to the ErrorListener instead of onResponse.
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 	
                    	try {
  							// getInt throws JSONException when "errno" is missing or not numeric,
  							// which lands in the catch below and reports an error.
  							int errno = response.getInt("errno");
  							// Three outcomes: 0 is success, 4 or 26 starts a token refresh
  							// followed by a retry, and any other code is an error.
  							if(errno == 0)
  								fcb.onCompleteSubmitAppCloseOK();
  							else if (errno == 4 || errno == 26)
  							{ 									
  								// Token invalidate.
  								getToken(ctx, new IGetTokenCallback(){
  									@Override
  									public void onCompleteGetTokenWithError(
  											String err) {
  										// The token error text is dropped because this callback's
  										// error method takes no argument.
  										fcb.onCompleteSubmitAppCloseWithError();
  									}

  									@Override
  									public void onCompleteGetTokenOK(
  											String token) {
  										// The new token must be saved before the retry, because
  										// the retry reads the token from preferences. No attempt
  										// count is kept here, so each further 4 or 26 answer
  										// triggers one more refresh and retry.
  										StoreUtils.setPreferences(ctx, "token", token);
  										submitAppClose(ctx, fcb, fpackageName, fstartups );
  									}});

  							}
  							else
  								fcb.onCompleteSubmitAppCloseWithError();
  						} catch (JSONException e) {
  							// Only a JSONException is caught here; an exception thrown by the
  							// callback's own method would leave this listener.
  							e.printStackTrace();
  							fcb.onCompleteSubmitAppCloseWithError();
  						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                      
                    	// Network failures, timeouts, error statuses and unparseable bodies all
                    	// end here with the same message-less error.
                    	fcb.onCompleteSubmitAppCloseWithError();
                    }
           }) {
             // Volley asks for headers when it sends the request; this adds HTTP Basic
             // authentication.
             @Override
                 public Map<String, String> getHeaders() throws AuthFailureError {
                     HashMap<String, String> params = new HashMap<String, String>();
                     // NO_WRAP keeps the encoded text on one line, since a trailing newline would
                     // corrupt the header value. Example: "u:p" encodes to "dTpw", giving "Basic
                     // dTpw".
                     String creds = String.format("%s:%s","API_USER","API_PASSWORD");
          			 String auth = "Basic "
          					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
          			 params.put("Authorization",auth);
          			 return params;
                 }
           };; 
               
        // Queuing makes the call asynchronous; this method returns at once and the callback fires
        // later.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}	
	
	/**
	 * Same flow as submitAppClose, but against the SubmitAppStartup action with the braced string
	 * sent as "startups".
	 */
	public static void submitAppStartup(final Context ctx,
			ISubmitAppStartupCallback callback, String packageName, String startups ) {	
		
		// Read fresh on each call so the retry after a refresh picks up the saved token.
		String token = StoreUtils.getPreferences(ctx, "token");
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=SubmitAppStartup" +
				"&token=" + token + 
				"&package_name="  + packageName + 
				"&uid=" + StoreUtils.getUIDfromDevice(ctx) +														                
                StoreUtils.getLocale() +
                "&startups={" + startups +"}";		            
		            
		final ISubmitAppStartupCallback fcb = callback;
		final String fpackageName = packageName;
		final String fstartups = startups;
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 	
                    	try {
  							// A missing or non-numeric errno throws and is reported as an error by
  							// the catch below.
  							int errno = response.getInt("errno");
  							// 0 is success; 4 or 26 refreshes the token and retries; anything else
  							// is an error.
  							if(errno == 0)
  								fcb.onCompleteSubmitAppStartupOK();
  							else if (errno == 4 || errno == 26)
  							{ 									
  								// Token invalidate.
  								getToken(ctx, new IGetTokenCallback(){
  									@Override
  									public void onCompleteGetTokenWithError(
  											String err) {
  										// Token refresh failed; the startup submission is reported
  										// as failed without any text.
  										fcb.onCompleteSubmitAppStartupWithError();
  									}

  									@Override
  									public void onCompleteGetTokenOK(
  											String token) {
  										// Saving first matters because the recursive call rereads
  										// the token from preferences.
  										StoreUtils.setPreferences(ctx, "token", token);
  										submitAppStartup(ctx, fcb, fpackageName, fstartups );
  									}});
  							}
  							else
  								fcb.onCompleteSubmitAppStartupWithError();
  						} catch (JSONException e) {
  							e.printStackTrace();
  							fcb.onCompleteSubmitAppStartupWithError();
  						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                      
                    	fcb.onCompleteSubmitAppStartupWithError();
                    }
           }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };
		        
		 
        // Asynchronous: the result arrives through the callback after this method returns.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}	
	
	/**
	 * Asks whether userEmail has bought the pack packItemsId in packageName and passes the
	 * "is_purchased" flag to the callback. userEmail is trimmed while the URL is built, so a null
	 * email throws before any request is queued.
	 */
	public static void isPackItemsPurchased(final Context ctx,
			IisPackItemsPurchasedCallback callback, String packageName, String userEmail, String packItemsId ) {	
		
		// The package key here is "packagename", unlike "package_name" in the submit calls, and
		// the token is read directly from preferences.
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=IsPackItemsPurchased" +
                "&pack_items_id=" + packItemsId +
                "&packagename=" + packageName +
                "&email=" + userEmail.trim() +
                "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
                "&token=" + StoreUtils.getPreferences(ctx, "token") +
                StoreUtils.getLocale();		
										
		final IisPackItemsPurchasedCallback fcb = callback;
		
		final String fpackageName = packageName;
		// The untrimmed email is captured; the retry trims it again when it rebuilds the URL.
		final String fuserEmail = userEmail;
		final String fitemId = packItemsId;
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 
                    	try {
							// A missing or non-numeric errno throws JSONException and is reported
							// as "Server error".
							int errno = response.getInt("errno");							
							
							 if(errno == 0)
		                     {
		                     	// The false default is replaced before use, since the OK callback
		                     	// is reached only after getBoolean succeeds.
		                     	boolean is_purchased = false;
		     					try {
		     						// org.json getBoolean accepts a boolean or the strings "true"
		     						// and "false"; anything else or a missing key throws and is
		     						// reported as "Server error".
		     						is_purchased = response.getBoolean("is_purchased");
		     						fcb.onCompleteisPackItemsPurchasedOK(is_purchased);
		     					}
		     					catch (JSONException e) {
		     					    e.printStackTrace();
		     					    fcb.onCompleteisPackItemsPurchasedWithError("Server error");
		     					}
		                     }
							else if (errno == 4 || errno == 26)
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// The token service's error text is passed straight
						            	// through to the caller.
						            	fcb.onCompleteisPackItemsPurchasedWithError(err);
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	// Stored before the retry so the rebuilt URL carries the
						            	// new token.
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	isPackItemsPurchased(ctx, fcb, fpackageName, fuserEmail, fitemId );
						            }
						            
								 });
							}
							else
							{
		                         // Other codes report the whole server reply as JSON indented by
		                         // four spaces; toString(4) may throw JSONException, which the
		                         // outer catch turns into "Server error".
		                         fcb.onCompleteisPackItemsPurchasedWithError(response.toString(4));
							}
						} catch (JSONException e) {							
							e.printStackTrace();
							fcb.onCompleteisPackItemsPurchasedWithError("Server error");
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                        
                    	// Transport or parse failures are reported with a fixed "Server error"
                    	// text.
                    	fcb.onCompleteisPackItemsPurchasedWithError("Server error");
                    }
           }){
                // Adds the same Basic Authorization header as the other JSON requests in this
                // class.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };
		 
        
        // Asynchronous; the outcome is delivered through the callback.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
               
      
	}
	
	
	/**
	 * Item counterpart of isPackItemsPurchased, sending "item_id" to the IsItemPurchased action
	 * and reporting the "is_purchased" flag. A null userEmail throws while the URL is built.
	 */
	public static void isItemPurchased(final Context ctx,
			IisItemPurchasedCallback callback, String packageName, String userEmail, String itemId ) {	
		
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=IsItemPurchased" +
                "&item_id=" + itemId +
                "&packagename=" + packageName +
                "&email=" + userEmail.trim() +
                "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
                "&token=" + StoreUtils.getPreferences(ctx, "token") +
                StoreUtils.getLocale();		
										
		final IisItemPurchasedCallback fcb = callback;
		
		final String fpackageName = packageName;
		final String fuserEmail = userEmail;
		final String fitemId = itemId;
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 
                    	try {
							// Missing or non-numeric errno goes to the outer catch.
							int errno = response.getInt("errno");							
							
							 if(errno == 0)
		                     {
								boolean is_purchased = false;
								try {
									// A missing or non-boolean flag throws inside this inner try
									// and is reported as "Server error".
									is_purchased = response.getBoolean("is_purchased");										
									fcb.onCompleteisItemPurchasedOK(is_purchased);
								}
								catch (JSONException e) {
								    e.printStackTrace();
								    fcb.onCompleteisItemPurchasedWithError("Server error");
								}
			                     
		                     }
							else if (errno == 4 || errno == 26)
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// Refresh failure passes the token service's message
						            	// through.
						            	fcb.onCompleteisItemPurchasedWithError(err);
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	// Retries with the original untrimmed email; the URL
						            	// builder trims it again.
						            	isItemPurchased(ctx, fcb, fpackageName, fuserEmail, fitemId );
						            }
						            
								 });
							}
							else
							{
		                         // Unhandled codes hand the caller the server reply,
		                         // pretty-printed with four-space indent.
		                         fcb.onCompleteisItemPurchasedWithError(response.toString(4));
							}
						} catch (JSONException e) {							
							e.printStackTrace();
							fcb.onCompleteisItemPurchasedWithError("Server error");
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                        
                    	// Any Volley failure maps to the fixed "Server error" text.
                    	fcb.onCompleteisItemPurchasedWithError("Server error");
                    }
           }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };
		 
        
        // Asynchronous; the callback fires after this method returns.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
               
      
	}
	
	
	
	/**
	 * Fetches the product items for packageName and passes the whole reply, pretty-printed as a
	 * string, to the callback; callers parse it themselves.
	 */
	public static void getProductItems(final Context ctx, final IListProductItemsCallback callback, String packageName ) {		
		
		// Reread on each call so a retry after refresh uses the saved token.
		String token = StoreUtils.getPreferences(ctx, "token");
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=getProductItems" 							
				+ "&packagename="  + packageName 
				+ "&token="  + token
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +					
				StoreUtils.getLocale();		
										
		final IListProductItemsCallback fcb = callback;
		final String fpackageName = packageName;
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 
                    	try {
							// JSONException from a missing errno is reported as "Server error".
							int errno = response.getInt("errno");
                            	
 							
							 // 0 returns the full reply text; 4 or 26 refreshes and retries; other
							 // codes return the reply as error text.
							 if(errno == 0)
								 fcb.onCompleteListProductItemsOK(response.toString(4));
							 else if ((errno == 4 || errno == 26))
		                     {            
		                    	// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// The token service's message is forwarded as the error.
						            	fcb.onCompleteListProductItemsWithError(err);
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	// Save first: the recursive call reads the token from
						            	// preferences when it rebuilds the URL.
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	getProductItems(ctx, fcb, fpackageName );
						            }
						            
								 });	
		                     }
							else 
							    fcb.onCompleteListProductItemsWithError(response.toString(4));
							
						} catch (JSONException e) {							
							// Also reached when toString(4) fails while building either the
							// success or the error text.
							e.printStackTrace();
							fcb.onCompleteListProductItemsWithError("Server error");
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                       
                    	// Volley-level failures carry no detail beyond "Server error".
                    	fcb.onCompleteListProductItemsWithError("Server error");
                    }
           }){
                // Basic Authorization header, built the same way as in the other JSON requests.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };;
		
   		
   	  	
        
        // The request runs on Volley's queue; this method does not block.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
        
	}
	
	/**
	 * Lists products in packageName bought by userEmail, sending the device's SDK level as
	 * "min_sdk". A null userEmail throws while the URL is built.
	 */
	public static void getUserProductItems(final Context ctx, final IListProductItemsBoughtCallback callback, 
			String packageName, String userEmail ) {		
		
		
		// Example: on API level 28 the URL gains "&min_sdk=28" before the locale suffix.
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=getUserProductItems" 							
				+ "&packagename="  + packageName 
				+ "&email="  + userEmail.trim()
				+ "&token=" + StoreUtils.getPreferences(ctx, "token")
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale();		
										
		// Final copies let the anonymous listener and the retry reuse the original arguments.
		final IListProductItemsBoughtCallback fcb = callback;
		final String fpackageName = packageName;
		final String fuserEmail = userEmail;
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 
                    	try {
							// A missing errno throws and is reported by the catch as "Server
							// error".
							int errno = response.getInt("errno");
                            	
 							
							// 0 passes the pretty-printed reply; 4 or 26 refreshes the token;
							// other codes pass the reply as error text.
							if(errno == 0)
								fcb.onCompleteListProductItemsBoughtOK(response.toString(4));
							else if ((errno == 4 || errno == 26))
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// Token refresh failure reports the token service's
						            	// message.
						            	fcb.onCompleteListProductItemsBoughtWithError(err);
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	// The saved token is what the retry reads back from
						            	// preferences.
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	getUserProductItems(ctx, fcb, fpackageName, fuserEmail);
						            }
						            
								 });
							}
							else
								fcb.onCompleteListProductItemsBoughtWithError(response.toString(4));												
							
						} catch (JSONException e) {							
							// Covers both a missing errno and a failure in toString(4).
							e.printStackTrace();
							fcb.onCompleteListProductItemsBoughtWithError("Server error");
							
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                       
                    	// Any transport or parse failure reports "Server error".
                    	fcb.onCompleteListProductItemsBoughtWithError("Server error");
                    }
           }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };;
		
   		
   	  	
        
        // Asynchronous; results arrive through the callback.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
        
	}
	
	/**
	 * Checks the purchase state of packageName, parsing the reply into PurchaseProduct through
	 * GsonRequest. Unlike the JSON requests, it adds no Authorization header.
	 */
	public static void isPurchasedProduct(final Context ctx, final IProductPurchaseCallback callback, String packageName ) {		
		
		
		String token = StoreUtils.getPreferences(ctx, "token");
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=IsPurchased" 							
				+ "&packagename="  + packageName 
				+ "&token="  + token
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale();		
										
		final IProductPurchaseCallback fcb = callback;
		final String fpackageName = packageName;
		
		// GsonRequest hands the listener an object of the given class instead of raw JSON.
		GsonRequest<PurchaseProduct> queue = new GsonRequest<PurchaseProduct>(Method.GET,
                url,
                PurchaseProduct.class, 
                new Response.Listener<PurchaseProduct>() {
                    @Override
                    public void onResponse(final PurchaseProduct response) { 
                    	// Catching Exception covers a null response, which throws
                    	// NullPointerException at getErrno. It also means an exception thrown by
                    	// the OK callback leads to the error callback as well.
                    	try {                            	
 							
							// errno is read from the model's getter; 0 passes the whole model to
							// the caller.
							if(response.getErrno() == 0)
								fcb.onCompletePurchaseProductOK(response);
							else if ((response.getErrno() == 4 || response.getErrno() == 26))
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// On refresh failure the caller gets the rejected reply's
						            	// own error description, not the token error text err.
						            	fcb.onCompletePurchaseProductWithError(response.getErrorDescription());
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {	
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	// Retry after saving the token, since the URL rebuild
						            	// reads it from preferences.
						            	isPurchasedProduct(ctx, fcb, fpackageName);
						            }
						            
								 });
							}
							else
								fcb.onCompletePurchaseProductWithError(response.getErrorDescription());												
							
						} catch (Exception e) {							
							e.printStackTrace();
							fcb.onCompletePurchaseProductWithError("Server error");
							
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                                            	
                    	// The message text comes from VolleyErrorHelper and is delivered before
                    	// the stack trace is printed.
                    	fcb.onCompletePurchaseProductWithError(VolleyErrorHelper.getMessage(error, ctx));
                    	error.printStackTrace();
                    }
           });
                 

   		
   	  	
        
        // Asynchronous; the callback fires after this method returns.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
        
	}
	
	/**
	 * Buys the item itemId through the PurchaseItem action and returns the parsed PurchaseItem
	 * model on success.
	 */
	public static void purchaseIndirectItem(final Context ctx, final IItemPurchaseCallback callback, String itemId ) {		
		
		String token = StoreUtils.getPreferences(ctx, "token");
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=PurchaseItem" 							
				+ "&item_id="  + itemId 
				+ "&token="  + token
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale();		
										
		final IItemPurchaseCallback fcb = callback;
		final String fitemId = itemId;
		
		// Parsed into PurchaseItem; no Authorization header is added to this request.
		GsonRequest<PurchaseItem> queue = new GsonRequest<PurchaseItem>(Method.GET,
                url,
                PurchaseItem.class, 
                new Response.Listener<PurchaseItem>() {
                    @Override
                    public void onResponse(final PurchaseItem response) { 
                    	try {                            	
  							// errno is read once from the model; a null response throws here and
  							// is caught below.
  							int errno = response.getErrno();							
  							if(errno == 0)
  								fcb.onCompleteItemPurchaseOK(response);
  							else if ((errno == 4 || errno == 26))
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// The rejected purchase's error description is reported,
						            	// not the token service's message.
						            	fcb.onCompleteItemPurchaseWithError( response.getErrorDescription());
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	// Token saved first so the repeated purchase request
						            	// carries it.
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	purchaseIndirectItem(ctx, fcb, fitemId);
						            }
						            
								 });
							}
  							else
								fcb.onCompleteItemPurchaseWithError(response.getErrorDescription());
						} catch (Exception e) {
							// Any exception in this block, including one thrown by the caller's OK
							// method, becomes "Server error".
							e.printStackTrace();
							fcb.onCompleteItemPurchaseWithError("Server error");
						}						
  							
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                       
                    	error.printStackTrace();
                    	// The stack trace is printed before the VolleyErrorHelper message is
                    	// passed on.
                    	fcb.onCompleteItemPurchaseWithError( VolleyErrorHelper.getMessage(error, ctx));
                    }
           });
                 

   		
   	  	
        
        // Asynchronous; the method returns before the purchase completes.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
        
	}
	
	/**
	 * Buys the pack packItemsId and returns the parsed PurchasePackItems model on success, with
	 * the same refresh and retry rules as purchaseIndirectItem.
	 */
	public static void purchaseIndirectItemsPack(final Context ctx, final IPackPurchaseCallback callback, String packItemsId ) {
		
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=PurchasePackItems" 							
				+ "&pack_items_id="  + packItemsId 
				+ "&token=" + StoreUtils.getPreferences(ctx, "token") 
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale();		
										
		final IPackPurchaseCallback fcb = callback;
		final String fpackItemsId = packItemsId;
		
		// Typed GsonRequest without an Authorization header.
		GsonRequest<PurchasePackItems> queue = new GsonRequest<PurchasePackItems>(Method.GET,
	            url,
	            PurchasePackItems.class, 
	            new Response.Listener<PurchasePackItems>() {
	                @Override
	                public void onResponse(final PurchasePackItems response) { 
	                	try {                            	
 							
							// 0 is success, 4 or 26 refreshes the token and retries, and other
							// codes report the model's error description.
							if(response.getErrno() == 0)
								fcb.onCompletePackPurchaseOK(response);
							else if ((response.getErrno() == 4 || response.getErrno() == 26))
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// Refresh failure reports the original reply's
						            	// description.
						            	fcb.onCompletePackPurchaseWithError(response.getErrorDescription());
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	// Retry runs only after the new token is stored in
						            	// preferences.
						            	purchaseIndirectItemsPack(ctx, fcb, fpackItemsId);
						            }
						            
								 });
							}
							else
								fcb.onCompletePackPurchaseWithError(response.getErrorDescription());
						} catch (Exception e) {
							// A null response or any exception from the callback ends here.
							e.printStackTrace();
							fcb.onCompletePackPurchaseWithError("Server error");
						}
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {                       
	                	error.printStackTrace();
	                	// Transport failures carry the VolleyErrorHelper message.
	                	fcb.onCompletePackPurchaseWithError(VolleyErrorHelper.getMessage(error, ctx));
	                }
	       });
   
        // Asynchronous; results arrive through the callback.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
   
	}
	
	/**
	 * Fetches the contents of the pack packItemsId and passes the reply, pretty-printed, to the
	 * callback.
	 */
	public static void getLisPackItems(final Context ctx, final IListPackItems callback, String packItemsId) {
		
		String token = StoreUtils.getPreferences(ctx, "token");
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=GetPackItems"							
				+ "&pack_items_id="  + packItemsId 
				+ "&token="  + token
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale();
		
		
		final IListPackItems fcb = callback;
		final String fpackItemsId = packItemsId;
		
		// The response parameter is final so the token-failure callback below can reuse it.
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) { 
                    	try {
							int errno = response.getInt("errno");
                            	
 							
							// 0 passes the reply text; 4 or 26 refreshes and retries; others pass
							// the reply as error text.
							if(errno == 0)
								fcb.onCompleteListPackItemsOK(response.toString(4));
							else if ((errno == 4 || errno == 26))
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// The inner try is needed because toString(4) throws a
						            	// checked JSONException that this callback method cannot
						            	// declare. On refresh failure the caller gets the original
						            	// reply, not the token error text.
						            	try {
											fcb.onCompleteListPackItemsWithError(response.toString(4));
										} catch (JSONException e) {												
											e.printStackTrace();
											fcb.onCompleteListPackItemsWithError("Server error");
										}
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	// Saved before the retry so the rebuilt URL carries the
						            	// new token.
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	getLisPackItems(ctx, fcb, fpackItemsId);
						            }
						            
								 });
							}
							else
								fcb.onCompleteListPackItemsWithError(response.toString(4));												
							
						} catch (JSONException e) {							
							e.printStackTrace();
							fcb.onCompleteListPackItemsWithError("Server error");
							
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                       
                    	// Volley failures report "Server error" without detail.
                    	fcb.onCompleteListPackItemsWithError("Server error");
                    }
           }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };;
                             
        // Asynchronous; the callback fires later.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}
	
	/**
	 * Fetches one item by itemId and passes the reply, pretty-printed, to the callback.
	 */
	public static void getItem(final Context ctx, final IGetItemCallback callback, String itemId) {
		
		String token = StoreUtils.getPreferences(ctx, "token");
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=GetItem"							
				+ "&item_id="  + itemId 
				+ "&token="  + token
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale();
		
		
		final IGetItemCallback fcb = callback;
		final String fitemId = itemId;
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) { 
                    	try {
							int errno = response.getInt("errno");
                            	
 							
							// 0 passes the reply text; 4 or 26 refreshes the token; other codes
							// pass the reply as error text.
							if(errno == 0)
								fcb.onCompleteGetItemOK(response.toString(4));
							else if ((errno == 4 || errno == 26))
							{ 									
								// Token invalidate.
								getToken(ctx, new IGetTokenCallback(){

						            @Override
						            public void onCompleteGetTokenWithError(String err) {
						            	// toString(4) throws a checked exception inside this
						            	// callback, hence the local try; the original reply is
						            	// reported as the error.
						            	try {
						            		fcb.onCompleteGetItemWithError(response.toString(4));
										} catch (JSONException e) {												
											e.printStackTrace();
											fcb.onCompleteGetItemWithError("Server error");
										}
						            }

						            @Override
						            public void onCompleteGetTokenOK(String token) {
						            	StoreUtils.setPreferences(ctx, "token", token);
						            	// Retry after the token is saved, since the URL rebuild
						            	// reads it from preferences.
						            	getItem(ctx, fcb, fitemId);
						            }
						            
								 });
							}
							else
								fcb.onCompleteGetItemWithError(response.toString(4));												
							
						} catch (JSONException e) {							
							e.printStackTrace();
							fcb.onCompleteGetItemWithError("Server error");							
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {                       
                    	// Any transport or parse failure reports "Server error".
                    	fcb.onCompleteGetItemWithError("Server error");
                    }
           }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };
                             
        // Asynchronous; the method does not wait for the reply.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}
	
	/**
	 * Fetches the user's list through the GetUserVideos action, asking for at most 40 detailed
	 * results. There is no token refresh branch: any nonzero errno is reported as an error.
	 */
	public static void GetUserOrders(final Context ctx, final IGetUserOrdersCallback callback) {
		
		String token = StoreUtils.getPreferences(ctx, "token");
		// final because the listener embeds this URL in its error text.
		final String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=GetUserVideos" 							
				+ "&token="  + token
				+ "&uid=" + StoreUtils.getUIDfromDevice(ctx) +
		     	"&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + StoreUtils.getLocale() +
		     	"&max_results=40&detailed=true";
		
		
		final IGetUserOrdersCallback fcb = callback;
		
		
		JsonObjectRequest queue = new JsonObjectRequest(Method.GET,
                url,
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { 
                    	try {
							int errno = response.getInt("errno");
                            	
 							
							// Success passes the reply as compact JSON, without the four-space
							// indent used elsewhere. Any other code sends the URL, the separator
							// ",,,,," and the reply joined as one error string.
							if(errno == 0)
								fcb.onCompleteGetUserOrdersOK(response.toString());
							else 
								fcb.onCompleteGetUserOrdersWithError(url + ",,,,," + response.toString());
							
						} catch (JSONException e) {							
							e.printStackTrace();
							fcb.onCompleteGetUserOrdersWithError("Server error");
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {  
                        error.printStackTrace();
                    	// Transport failures carry the VolleyErrorHelper message after the stack
                    	// trace is printed.
                    	fcb.onCompleteGetUserOrdersWithError(VolleyErrorHelper.getMessage(error, ctx));
                    }
           }){
                // Basic Authorization header, the same as in the other JSON requests.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s","API_USER","API_PASSWORD");
         			 String auth = "Basic "
         					+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
         			 params.put("Authorization",auth);
         			return params;
                }
          };
                             
        // Asynchronous; the callback fires later.
        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}
			
	/**
	 * Requests a new session token for this device and the email saved under "SDKUSER", passing it
	 * to the callback. It does not save the token itself; each caller in this class stores it
	 * under "token" before retrying.
	 */
	public static void getToken(final Context ctx, final IGetTokenCallback callback ) {		
		        
        // Only uid and email are sent, without token, locale or Authorization header, so this call
        // works even when the stored token has been rejected.
        String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=GetAppToken" +
        		"&uid=" + StoreUtils.getUIDfromDevice(ctx) +
        		"&email=" + StoreUtils.getPreferences(ctx, "SDKUSER");
			    
        final IGetTokenCallback fcb = callback;
	    
	    GsonRequest<Token> queue = new GsonRequest<Token>(Method.GET,
	            url,
	            Token.class, 
	            new Response.Listener<Token>() {
	                @Override
	                public void onResponse(Token response) { 
	                	try {	                            	
								
							// 0 yields the model's token; any other code reports the model's error
							// description.
							if(response.getErrno() == 0)
							{                            		                           		
	                       		String newToken = response.getToken();
								fcb.onCompleteGetTokenOK(newToken);
							}
							else								
								fcb.onCompleteGetTokenWithError(response.getErrorDescription());
	                       	
						} catch (Exception e) {							
							// A null response or an exception from the callback's OK method is
							// reported as "Server error".
							e.printStackTrace();
							fcb.onCompleteGetTokenWithError("Server error");								
						}
								
								
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) { 
	                	// The VolleyErrorHelper message goes to the callback before the stack
	                	// trace is printed.
	                	fcb.onCompleteGetTokenWithError( VolleyErrorHelper.getMessage(error, ctx));
	                	error.printStackTrace();
	                }
	       });
	           
	    
	    // Asynchronous; callers continue from the callback.
	    RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}
	
	/**
	 * Queries the same IsPurchased action as isPurchasedProduct, but with a fixed guest email and
	 * no token, so no refresh step exists. Any nonzero errno is reported through the model's error
	 * description.
	 */
	public static void isFreeProduct(final Context ctx, final IProductIsFREECallback callback, String packageName) {	
		
		// Unlike isPurchasedProduct, no token parameter is sent and the email is fixed.
		String url = "http://www.shopbackend.example/web/app_dev.php/api/Call?action=IsPurchased" + "&packagename=" + packageName + 
				"&email=guest@guest.example" +
				"&uid=" + StoreUtils.getUIDfromDevice(ctx) +
   			    "&min_sdk=" + String.valueOf(Build.VERSION.SDK_INT) + 
   			 	StoreUtils.getLocale();
	           
	    
	    final IProductIsFREECallback fcb = callback;	    	    
	    
	    GsonRequest<PurchaseProduct> queue = new GsonRequest<PurchaseProduct>(Method.GET,
	            url,
	            PurchaseProduct.class, 
	            new Response.Listener<PurchaseProduct>() {
	                @Override
	                public void onResponse(PurchaseProduct response) { 
	                	try {
	                            
							// 0 passes the parsed PurchaseProduct; any other code, including 4 or
							// 26, is an error here.
							if(response.getErrno() == 0)
								fcb.onCompleteProductIsFREEOK(response);
							else
								fcb.onCompleteProductIsFREEWithError(response.getErrorDescription());
																		
						} catch (Exception e) {
							e.printStackTrace();
							// Catches a null response as well as exceptions thrown by the
							// callback's OK method.
							fcb.onCompleteProductIsFREEWithError( "Server error");
						}
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) { 
	                	// The message is delivered first, then the stack trace is printed.
	                	fcb.onCompleteProductIsFREEWithError( VolleyErrorHelper.getMessage(error, ctx));
	                	error.printStackTrace();
	                }
	       });
		  
					
	        
	        // Asynchronous; the result arrives through the callback.
	        RequestQueues.getInstance().getRequestQueue(ctx).add(queue);
	}

}
