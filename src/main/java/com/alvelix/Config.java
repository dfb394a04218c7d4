package com.alvelix;

/**
 * Global switches read at runtime. They are mutable statics, so a change made anywhere affects
 * every reader.
 */
public class Config {
	/** Phần cấu hình màn hình */
	public static boolean	isPortrait = true;
	
	/**	Phần cấu hình mạng */
	public static boolean isDebugVersion = true; //Công tắc cho dev true : dev ,  false : release internal
	public static String SDK_MODE = "production"; //dev sandbox production
	
	/** Phần thay đổi phiên bản code */
	public static String versionCode = "1608";
	
	/**  Phần cấu hình in app Billing*/
	public static String IN_APP_BILLING_MODE = "remote"; //local (Chỉ dùng để test) , remote (Client gọi Sever), pass (pass luôn coi như thành công)
	
	/** Phần cấu hình hiển thị tính năng */
	public static String SHOW_BTN_ADD_CARD_ADD_COIN_IN_PROFILE = "NO"; //YES or NO
}
