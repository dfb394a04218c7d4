/*
 * Sells in-app products of the current game through Google Play billing. onCreate builds the
 * product list and sets up IabHelper, and once setup succeeds it queries the inventory. Owned
 * purchases of listed products, and each new purchase, go into mQueuePurchase. onConsumeProdutcs
 * sends them one at a time to the server for verification. ConsumeRequestHandler then posts
 * MSG_GOOGLE_CUNSUMER, and the main-thread handler consumes the purchase with Google Play.
 * mConsumeHasBeenCalled marks one purchase in flight.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.alvelix.Config;
import com.alvelix.MLog;
import com.alvelix.callback.IRequestPurchase;
import com.alvelix.googlepay.IabHelper;
import com.alvelix.googlepay.IabResult;
import com.alvelix.googlepay.Inventory;
import com.alvelix.googlepay.ProductItem;
import com.alvelix.googlepay.Purchase;
import com.alvelix.googlepay.Security;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.User;
import com.alvelix.slauncher.reverify.DBHelper;
import com.alvelix.slauncher.reverify.RecreateDataPurchase;
import com.alvelix.util.CryptoAES;
import com.alvelix.util.StringEncrypt;
import com.alvelix.util.Utils;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GooglePayView extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	// Debug tag, for logging
    static final String TAG = "GooglePayView";
    /**
     * Message code for mHandler; msg.obj is the Purchase to consume.
     */
    static final int MSG_GOOGLE_CUNSUMER = 10000;  
    
    IabHelper mHelper;
    ProductAdapter mAdapter;
    Handler mHandler;
    Button mBtnBuy;
    Spinner mListView;
    /**
     * Filled by the inventory and purchase listeners and drained by onConsumeProdutcs, which may
     * run on different threads.
     */
    Queue<Purchase> mQueuePurchase;
    
    /**
     * Static hook that, when set, is told of each successful consumption.
     */
    public static IRequestPurchase mPurchase;
    
    public GooglePayView()
	{		
	}	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Every message goes to AlveLixHandler. MSG_GOOGLE_CUNSUMER also starts the
	        // asynchronous consume on the main thread, which reports to mConsumeFinishedListener.
	        mHandler = new Handler() {
				@Override  
		        public void handleMessage(Message msg) {
					AlveLixHandler.handleMessage(getActivity(), msg);
					if (msg.what == MSG_GOOGLE_CUNSUMER) {
	                    mHelper.consumeAsync((Purchase) msg.obj, mConsumeFinishedListener);
	                }
				}
			};			
			mQueuePurchase = new ConcurrentLinkedQueue<Purchase>();
			mAdapter = new ProductAdapter(getActivity(), Connection.getInstance(), mHandler);
	        
			String prodlist = getString(R.string.sgame_products_desc);
			// Outside local mode, products come from the current game's JSON product array when it
			// is non-empty. Otherwise, and in local mode, they come from the sgame_products_desc
			// string.
			if (Config.IN_APP_BILLING_MODE != "local") {
				if (Game.curGame.products.length() > 0) {					
					try {
						JSONObject obj;
						for (int i = 0; i < Game.curGame.products.length(); i++) {
							obj = Game.curGame.products.getJSONObject(i);
							ProductItem product = new ProductItem();
							String pid = obj.getString("id");
							// Only entries whose id contains "and." are listed, and their image is
							// left unset. A JSONException ends the loop but keeps the products
							// added so far.
							if(pid.contains("and.")) {
								Log.d(TAG, pid);
								product.productId = pid;
								product.productName = obj
										.getString("name");
								product.productDesc = obj
										.getString("desc");
								mAdapter.add(product);
							}
						}
					} catch (JSONException e) {
						
					}		
					
				}else {	
					int arrProdImgList[] = {R.drawable.sgame_product_1gold,R.drawable.sgame_product_5gold,R.drawable.sgame_product_10gold,R.drawable.sgame_product_50gold,R.drawable.sgame_product_100gold};
		
					// Up to five ';'-separated entries, each "id,name,desc", paired by index with
					// the five images. The limit of 5 keeps any further ';' inside the fifth
					// entry. For example, "a,1 Gold,x;b,5 Gold,y" gives product a with the first
					// image and b with the second.
					String[] prodlists = prodlist.split(";", 5);
					for(int i=0; i<prodlists.length; i++ )
					{
						ProductItem product = new ProductItem();
						// Each entry needs at least three comma fields; the limit of 4 leaves any
						// extra commas in an unused fourth part.
						String[] item = prodlists[i].split(",", 4);
						product.productId = item[0];
						product.productName = item[1];
						product.productDesc = item[2];
						product.productImg  = arrProdImgList[i];	
						mAdapter.add(product);		        
					}
				}
			} else {
				int arrProdImgList[] = {R.drawable.sgame_product_1gold,R.drawable.sgame_product_5gold,R.drawable.sgame_product_10gold,R.drawable.sgame_product_50gold,R.drawable.sgame_product_100gold};
				
				String[] prodlists = prodlist.split(";", 5);
				for(int i=0; i<prodlists.length; i++ )
				{
					ProductItem product = new ProductItem();
					String[] item = prodlists[i].split(",", 4);
					product.productId = item[0];
					product.productName = item[1];
					product.productDesc = item[2];
					product.productImg  = arrProdImgList[i];	
					mAdapter.add(product);		        
				}
			}
			
			// A non-empty key on the current game is used as is. Otherwise the key comes from
			// decrypting the sgame_appdata resource with a CryptoAES initialised from another
			// string resource.
			if (Game.curGame != null && !Utils.isEmpty(Game.curGame.key)) {
				base64EncodedPublicKey = Game.curGame.key;
			} else {
				CryptoAES crypto = new CryptoAES();
				crypto.Init(getActivity(), getString(R.string.sgame_facebook_simple_key), null);
				prodlist = getString(R.string.sgame_appdata);
				base64EncodedPublicKey = crypto.DecryptBase64(prodlist);
			}
	        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        MLog.d(TAG, "Starting setup.");
	        // Setup finishes asynchronously, and the inventory listener it uses is only assigned
	        // further down in onCreate.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                MLog.d(TAG, "Setup finished.");

	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                    complain("Khởi tạo in-app billing lỗi: " + result);	                    
	                    return;
	                }
	                
	                if(mHelper != null) {
	                	MLog.d(TAG, "Setup successful. Querying inventory.");
	                	
	       		    	mHelper.queryInventoryAsync(false, mGotInventoryListener);
	                }
	            }
	        });
	        
	        // Listener that's called when we finish querying the items and subscriptions we own
	        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	                MLog.d(TAG, "Query inventory finished.");
	                
	                // Have we been disposed of in the meantime? If so, quit.
	                if(mHelper == null) 
	                	return;
	    	        
	                if (result.isFailure()) {
	                	complain("Không thể truy vấn thông tin In-app billing: " + result);
	                    return;
	                }

	                MLog.d(TAG, "Query inventory was successful.");
	                
	                // Only purchases of products shown in the adapter are queued.
	                int n = mAdapter.getCount();
	                for (int i = 0; i < n; i++) {
	                	ProductItem item = mAdapter.getItem(i);
	                	Purchase purchase = inventory.getPurchase(item.productId);
	                	if(purchase != null)
	                		mQueuePurchase.add(purchase);
	                }	                
	                onConsumeProdutcs();	
	            }
	        };
	        // Callback for when a purchase is finished
	        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	                MLog.d(TAG, "Purchase finished");
	                MLog.d(TAG, result + ", purchase: " + purchase);

	                // Update the UI
	                setWaitScreen(false);
	                // The button and wait view are restored for every outcome, including failure
	                // or cancellation, before the disposal check.
	                mBtnBuy.setEnabled(true);
	                
	                // if we were disposed of in the meantime, quit.
	                if(mHelper == null) 
	                	return;	   
	                
	                if (result.isFailure()) {
	                    return;
	                }
	                
	                // New purchases join the same queue as owned items found at startup, so both
	                // go through one verify-then-consume path.
	                mQueuePurchase.add(purchase);	                
	                onConsumeProdutcs();	                
	                MLog.d(TAG, "Purchase successful.");	                
	            }
	        };
	        // Called when consumption is complete
	        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	            public void onConsumeFinished(Purchase purchase, IabResult result) {
	                MLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	                // if we were disposed of in the meantime, quit.	                
	                
	                if (mHelper == null || result == null) {
	                	setWaitScreen(false);
		                mConsumeHasBeenCalled.set(false);
		                return;
	                }
	                
	                if (result.isSuccess()) {	                	
	                	if(mPurchase != null){
	                		mPurchase.onSuccess();
	                	}
	                    alert("Xác thực mua thành công: " + purchase.getSku());	                
	                }
	                else {
	                    complain("Lỗi mua hàng hóa: " + result);
	                }
	                MLog.d(TAG, "End consumption flow.");
	                setWaitScreen(false);
	                mConsumeHasBeenCalled.set(false);
	            }
	        };
	 }
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	
	/**
	 * Dispatches queued purchases one at a time. When none is in flight, it takes the head, sets
	 * the flag and starts server verification; the callbacks clear the flag. It polls once a
	 * second on the calling thread. count resets on each dispatch, so after 31 polls with the same
	 * request still pending it gives up and leaves the rest queued. It returns once the queue is
	 * empty, even if the last request is still running.
	 */
	void onConsumeProdutcs(){
		// Starting cleared keeps a flag left set by an abandoned earlier run from blocking the
		// queue.
		mConsumeHasBeenCalled.set(false);		
		int count = 0;
		while(mQueuePurchase.size() > 0){
			if(mConsumeHasBeenCalled.get() == false){
				count = 0;
				mConsumeHasBeenCalled.set(true);
				Purchase purchase = mQueuePurchase.remove();				
				verifyDeveloperPayload(purchase,new ConsumeRequestHandler(purchase));	                        
			}
			try{
				Thread.sleep(1000);
				// wait for complete request 30 seconds
				if(++count > 30)
					break;
			}catch(InterruptedException e){
				
			}
		}
	}
	
	/**
	 * True from dispatch until server verification, or the consume that follows it, reports back.
	 */
	private AtomicBoolean mConsumeHasBeenCalled = new AtomicBoolean();
	
	/**
	 * Gets the server's verdict for one purchase and decides whether it is consumed with Google
	 * Play.
	 */
	public class ConsumeRequestHandler implements Connection.IRequestHandler{
		private Purchase mPurchase;
		public ConsumeRequestHandler(Purchase p){
			mPurchase = p;
		}

		@Override
		public void onError(com.alvelix.slauncher.android.lang.Error error,String data) {
			mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, error.getCode(), 0, error.getDescription()));
			// The server was not reached or failed: queue the purchase, RequestVerifyWhenOpenApp sends it again
			if (error.getCode() == ErrorMap.NETWORK_UNAVAILABLE.getCode() || error.getCode() == ErrorMap.SERVER_ERROR.getCode()) {
				User user = Connection.getCurrentUser();
				AppData app = Connection.getAppData();
				DBHelper.getInstance(AlveLix.getContext()).insertData(new RecreateDataPurchase(user.uid, user.username, app.getAppId(), app.mPartnerId, app.mRefcode, app.mServerId,
						"Purchase", Base64.encodeToString(mPurchase.getOriginalJson().getBytes(), Base64.DEFAULT), mPurchase.getSignature()));
			}
			
			MLog.d(TAG, String.format("verifyPayload error: %s",error.getDescription()));
			mConsumeHasBeenCalled.set(false);
		}

		@Override
		public void onComplete(RequestResult data) {			
			try {
				String orderId = mPurchase.getOrderId();
				String productId = mPurchase.getSku();
				double amount = 0;

				for (int i = 0; i < mAdapter.getCount(); i++) {
					ProductItem item = mAdapter.getItem(i);
					if (item.productId.contentEquals(mPurchase.getSku())) {
						amount = Integer.parseInt(mAdapter.getItem(i).productName.split(" ")[0]) * 20000;
						break;
					}
				}
				String message = "";
				// Cleared as soon as the reply arrives, before consumption, so the next queued
				// purchase can be verified while this one is consumed.
				mConsumeHasBeenCalled.set(false);
				// A positive amount in the reply means the payment was credited.
				int nTmpAmount = data.values.optInt("amount");
				
				if(data.code != ErrorMap.SUCCESS.getCode()){
					mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, data.code,0, "Xác thực mua sản phẩm lỗi:"+data.message));
					// A failed verification still consumes the purchase when an amount was
					// credited or the code is 220, so the item leaves the owned inventory.
					if(nTmpAmount > 0 || data.code == 220){	
						mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOGLE_CUNSUMER, data.code, 0, mPurchase));
					}
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOGLE_CUNSUMER, data.code, 0, mPurchase));
					message = String.format("Xác thực mua thành công %s.", mPurchase.getSku());
				}
				// On a credit, quick purchase data is reset, the game name is added to the
				// message, and the user's cash is set to the server's cash value.
				if(nTmpAmount > 0){ 	
					Connection.resetDataQuickPurchase();
					String gameName = "";
					if (Game.curGame != null)
						gameName = Game.curGame.name;
					message = message + String.format(" Bạn đã nạp xu thành công vào game %s", gameName);
					int cash = data.values.optInt("cash");
					Log.e("cash", cash + "");
					Connection.getCurrentUser().cash = cash;
				}
				// Empty when verification failed and nothing was credited, so no alert is shown.
				if(message.length()>0){
			    	//save Msg to notify user
					 mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.SHOW_ALERT_MSG, data.code, 0, message));
				}
				MLog.d(TAG,String.format("Verify purchase %s. Error code=%d, msg=%s.", mPurchase.getSku(), data.code, data.message));
				
	
			} catch (Exception e) {
				// Any exception, such as from a missing current user, is reported as
				// ErrorMap.EXCEPTION.
				mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, ErrorMap.EXCEPTION.getCode(),0, e.getMessage()));
			}
			
		}

		public void setNumber(int number) {
			
			
		}
		
	}

    /**
     * Starts the Google Play purchase flow, passing an order id as the developer payload. The id
     * joins uid, time (yyMMddHHmm) and the MD5 of uid + product id + time with '-'. For example,
     * uid 42 buying p1 gives "42-<time>-md5(42p1<time>)". The buy button stays disabled until
     * mPurchaseFinishedListener runs.
     */
    void onBuyProduct(ProductItem itemBuy) {
    	Date date = new Date();
    	User user = Connection.getCurrentUser();	    	
		String time = Utils.dateFormat(date, "yyMMddHHmm");
		// payload source = uid + productId + time
		String s = String.format("%d%s%s",user.uid,itemBuy.productId,time);
		String hash = StringEncrypt.md5Encode(s);
		String orderid = new StringBuilder().append(Integer.toString(user.uid)).append("-").append(time).append("-").append(hash).toString();    		
        
        setWaitScreen(true);
        mBtnBuy.setEnabled(false);
    	mHelper.launchPurchaseFlow(getActivity(),
        		itemBuy.productId, AlveLix.GOOGLE_PAY_REQUEST,
                mPurchaseFinishedListener, orderid);
    }
    
    void setWaitScreen(boolean set) {
    	// A billing callback can arrive after the fragment's view is gone; then nothing is
    	// toggled.
    	View v = getView();
    	if (v != null)
    		v.findViewById(R.id.google_pay_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }
    
    void complain(String message) {
        MLog.e(TAG, "Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        Activity contextView = getActivity();
        // A detached fragment has no activity, so the alert is dropped.
        if (contextView != null) {
            AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);
            MLog.d(TAG, "Showing alert dialog: " + message);
            bld.create().show();
        }
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_google_pay,
				container, false);
		
        mListView = (Spinner) frame.findViewById(R.id.list_iab_products);
        mListView.setAdapter(mAdapter);        
        
        mBtnBuy = (Button) frame.findViewById(R.id.btnBuy);
        mBtnBuy.setOnClickListener(this);
        
		return frame;
	}
	
	@Override
	public void onClick(View v) {
		
        // Buys whatever product the spinner currently shows.
        int selectedPosition = mListView.getSelectedItemPosition();
        ProductItem itemBuy = mAdapter.getItem(selectedPosition);
		onBuyProduct(itemBuy);	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
	}  
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results go to IabHelper first so it can finish the flow started with GOOGLE_PAY_REQUEST;
        // others go to the base Fragment. With no helper, the result is ignored.
        if(mHelper != null) {
        	 // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                MLog.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }       
    }
    
    
	/**
	 * Sends the purchase to the server as the "Purchase" payment request, with "purchase" holding
	 * the Base64 of the original JSON and "sign" the signature. The local signature check uses the
	 * same data and key. A null purchase sends empty params. The reply goes to handler.
	 */
	void verifyDeveloperPayload(Purchase p,Connection.IRequestHandler handler) {
		Bundle params = new Bundle();
		if(p != null){
			String orgData = p.getOriginalJson();
			byte[] bytes = orgData.getBytes();
			String base64Data = Base64.encodeToString(bytes, Base64.DEFAULT);
			params.putString("purchase", base64Data);
			String str = p.getSignature();
			params.putString("sign", str);
			
			Security.verifyPurchase(base64EncodedPublicKey, orgData, str);
		}
		Connection.SendPaymentRequest(null, "Purchase", params,handler,false);
	}
	/**
	 * Public key set in onCreate from the game or the decrypted resource; used by IabHelper and
	 * the local signature check.
	 */
	String base64EncodedPublicKey = null;
}
