/*
 * Process-wide singleton holding device and app facts (device id, carrier name, version code and
 * name), splash resource ids, the market code and a ready flag. initialize fills in those facts
 * and then raises the flag that AlveLix.isInitialized reports. Purchase, portal and profile
 * requests are handed to the Regional implementation held in mRegional. The pause and resume hooks
 * only toggle mOnPause, while stop, destroy and restart have empty bodies.
 */
package com.alvelix.slauncher.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.alvelix.MLog;
import com.alvelix.slauncher.android.social.AlveLixService;
import com.alvelix.util.Utils;

public class Platform 
{ 
	private static final String TAG = "Platform";
	
	/** シングルトンパターン */
    private static Platform sInstance = null;
    
    /**
     * Starts as SGAME, and no code in this class assigns it again; calcMarketCode only logs it.
     */
    private AlveLix.MarketCode mMarketCode = AlveLix.MarketCode.SGAME;
    
    /**
     * 0 until registerResources stores the ids.
     */
    private int mSplashLayoutId;
    private int mCloseButtonId;
    
    private Regional mRegional; 
    
    /**
     * False until initialize completes or setReady changes it.
     */
    private boolean mIsReady;
    
    private String mDeviceId;
    private String mCarrier;
    private int mAppVersion;
    private String mAppVersionName;
    
    public static Platform getInstance(){
        if(sInstance == null){
            sInstance = new Platform();
        }
        return(sInstance);
    }
    
    /**
     * Only the layout and close button ids are kept; the two image ids are accepted but not
     * stored.
     */
    public void registerResources(int layout, int closeButtonId, 
    	int imageCoinInfoBlue, int imageCoinInfoWhite){
    	
    	mSplashLayoutId = layout;
    	mCloseButtonId = closeButtonId;
    }
    
    public int getSplashLayoutId() {
    	return mSplashLayoutId;
    }
    
    public int getCloseButtonId() {
    	return mCloseButtonId;
    }
    
    /**
     * Starts true; pause sets it to true and resume to false.
     */
    boolean mOnPause = true;

    /**
     * The device, carrier and version values are computed first, and only then is the platform
     * marked ready; AlveLix.isInitialized reads that flag.
     */
    public void initialize(Context context, int appId, ServerMode serverMode,
        String consumerKey, String consumerSecret) {
        calcDeviceId(context);
        calcCarrier(context);
        calcAppVersion(context);

        mIsReady = true;
    }
    
    public void setReady(boolean value) {
    	mIsReady = value;
    }
    
    public boolean isReady() {
    	return mIsReady;
    }
    
    public String getDeviceId(){
    	return mDeviceId;
    }
    
    /**
     * Tries three sources in turn and stores the first usable one in mDeviceId: the ANDROID_ID
     * setting if non-empty, else the telephony device id if non-null (an empty string is accepted
     * at this step), else the Wi-Fi MAC address. The stored value can still be null when all three
     * fail.
     */
    public String calcDeviceId(Context context){
		//get Android ID for Wifi devices.
		this.mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (this.mDeviceId != null && this.mDeviceId.length()  > 0)		
			return this.mDeviceId;
		
		TelephonyManager tMgr = (TelephonyManager)context.getSystemService(
		Context.TELEPHONY_SERVICE);
		this.mDeviceId = tMgr.getDeviceId();               //デバイスIDを取得する。
		
		if(this.mDeviceId != null) {
			return this.mDeviceId;
		}
		
		WifiManager wMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		this.mDeviceId = wMgr.getConnectionInfo().getMacAddress();  //WifiのMacAddressを利用する。
		
		if(this.mDeviceId != null) {
			return this.mDeviceId;
		}
        return this.mDeviceId;
    }
    
    public String getCarrier(){
    	return mCarrier;
    }
    /**
     * Falls back to "unknown" when the operator name is null or empty, so mCarrier is never null
     * after this call.
     */
    public void calcCarrier(Context context){
    	TelephonyManager tMgr = (TelephonyManager)context.getSystemService(
    	        Context.TELEPHONY_SERVICE);
    	String carrier = tMgr.getNetworkOperatorName();
    	if(carrier!=null && carrier.length()>0){
    		mCarrier = carrier;    		
    	}else{
    		mCarrier = "unknown";
    	}
    }
    
    /**
     * Fixed text "1.0"; AlveLix.getSdkVersion and getSDKVersion both return it.
     */
    public String getSdkVersion(){
    	return "1.0";
    	
    }

    public int getAppVersion(){
        return mAppVersion;
    }
    public String getAppVersionName(){
        return mAppVersionName;
    }
    
    /**
     * Uses the model alone when it already begins with the manufacturer (a case-sensitive check);
     * otherwise it joins the two with a space. Example: manufacturer "acme" and model "acme one"
     * pass only "acme one" to capitalize, while model "one" gives capitalize("acme") + " one".
     */
    public String getDeviceName() {
    	String manufacturer = Build.MANUFACTURER; String model = Build.MODEL;
    	if (model.startsWith(manufacturer)) {
    	return Utils.capitalize(model);
    	}
    	else {
    	return Utils.capitalize(manufacturer) + " " + model;
    	}
    	}
    
    /**
     * On NameNotFoundException the version fields keep their earlier values (0 and null before the
     * first success), and the error is only logged.
     */
    public void calcAppVersion(Context context) {    	
        String packageName = context.getPackageName();
        MLog.d(TAG, "calcAppVersion:Application's package name=" + packageName);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_META_DATA);            
            mAppVersion = packageInfo.versionCode;
            mAppVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	MLog.e(TAG, "AppVersion error:" + packageName, e);
        }
        MLog.d(TAG, "calcAppVersion:Application version=" + mAppVersion);
    }
    
    /**
     * Delegates straight to mRegional with no null check, unlike onBillingSupported, so a Regional
     * must be set before this call, and before openUserProfile and purchaseItem.
     */
    public void launchPortalApp(AlveLixService.IRequestComplete cb) throws SDKException{
    	mRegional.launchPortalApp(cb);
    }
    
    public void openUserProfile(String userId, AlveLixService.IRequestComplete cb) throws SDKException{
		mRegional.openUserProfile(userId, cb);    	
    }
    
    
    public AlveLix.MarketCode getMarketCode()
    {
    	return mMarketCode;
    }
    
    public void calcMarketCode(Activity activity)
    {
    	MLog.d(TAG, "calcMarketCode:Application's market code=" + mMarketCode);
    }    
    
    public void purchaseItem(String orderId, String productId, String type, String unitPrice, AlveLixService.IRequestComplete onComplete) 
    {
    	// The market code comes from getMarketCode, so the Regional receives SGAME.
    	mRegional.purchaseItem(getMarketCode(), orderId, productId, type, unitPrice, onComplete);
    }
    
    public void pause(){
    	mOnPause = true;
    }

    public void resume(){
    	mOnPause = false;
    }
    
    public void stop() {
    }
    
    public void destroy() {
    	
    }
    
    public void restart() {}
    
    public void registerTick() {    	
    }
    
    /**
     * Always false, so back presses are never reported as handled.
     */
    public boolean onBackPressed(){
    	return false;
    }
    
    public void onBillingSupported(boolean supported)
    {
    	// Skips the call when no Regional is set.
    	if(mRegional != null)
    		mRegional.onBillingSupported(supported);
    }
    
    /**
     * Returns true, meaning suppress the event, only for a long-pressed MENU key on one specific
     * device model; every other event returns false. FLAG_LONG_PRESS is tested as a bit within the
     * event's flags.
     */
    public static boolean dispatchKeyEventDeviceDependPatch(KeyEvent event) { 
    	 final String model = android.os.Build.MODEL;
    	 if (model.equals("SC-03D")) {
		 		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
		 				(event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) { 
		 			MLog.d(TAG, model + ":Suppressing LONG PRESS MENU key event."); 
		 			return true; 
		 		} 	
    	 }
    	 return false;
    }
    
    /**
     * Market-specific operations that Platform delegates to; purchaseItem also receives the
     * current market code.
     */
    public interface Regional{
    	public void purchaseItem(AlveLix.MarketCode market, String orderId, String productId, String type, String unitPrice, AlveLixService.IRequestComplete onComplete);
    	public void launchPortalApp(AlveLixService.IRequestComplete cb) throws SDKException;
    	public void openUserProfile(String userId, AlveLixService.IRequestComplete cb) throws SDKException;
    	public void onBillingSupported(boolean supported);
    	public void stop();
    	public void restart();
    }
}
