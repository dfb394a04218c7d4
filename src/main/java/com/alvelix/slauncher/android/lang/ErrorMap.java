/*
 * Lists the known error kinds, each with a numeric code, grouped by range: core, client-side
 * 10001+, API call 20001+, misc 50001+, UI 60001+. Every constant's description starts as its own
 * name. Init replaces each description with a localized "error_<code>" string resource when one
 * exists. It also fills the static code-to-text table that LookupDescription reads, so lookups
 * return null until Init has run. Descriptions are mutable state shared by the whole process.
 */
package com.alvelix.slauncher.android.lang;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

public enum ErrorMap {
  FAILED(0),
  SUCCESS(1),  
  SESSION_EXPIRED(10),    
  RESULT_EMPTY(12),
  EXCEPTION(1000),
  SERVER_DOWN(1001),
  UPGRADE_REQUIRED(1002),
  USER_BANNED(1003),
  AGREEMENT_NEEDED(1004),
  BAD_REQUEST(1005),
  UNAUTHORIZED(1006),
  PERMISSION_DENIED(1007),
  RECORD_NOT_FOUND(1008),
  LOGINREG_ALREADY_IN_FLIGHT(1009),
  FACEBOOK_ERROR(1010),
  
  SERVER_ERROR(10001),
  NETWORK_UNAVAILABLE(10002),
  MISSING_DATA(10003),
  INVALID_DATA(10004),
  UNKNOWN_ERROR(10005),
  PARSE_ERROR(10006),
  NO_AUTH_TOKEN(10007),
  NO_CONSUMER_KEY(10008),
  SGAME_NOT_INITIALIZED(10009),
  SERVER_UNEXPECTED_RESPONSE(10010),
  
  //API CALL specific error codes - starting at 20001
  COMMON_APIINVALID_SESSION(20001),
  COMMON_APIMETHOD_MISSING_ARGUMENT(20002),
  COMMON_APIMETHOD_INVALID_ARGUMENT(20003),
  COMMON_APIMETHOD_NOT_IMPLEMENTED(20004),
  COMMON_APIMETHOD_NOT_SUPPORTED(20005),
  
  //Misc error codes - starting at 50001  
  CACHE_DISK_FAILED(50001),
  INVALID_CONFIGURATION(50002),
  
  //UI Specific Errors - starting at 60001
  UI_ACTIVITY_ALREADY_SHOWING(60001),
  
  USER_CANCELLED(60002),
  ;
  
  private int code;
  private String description;
  @SuppressLint("UseSparseArrays")
  private static HashMap<Integer, String> mErrorMap = new HashMap<Integer, String>();
  ErrorMap(int value) {
    code = value;
    // The constant name is the default text until Init or setDescription replaces it.
    description = name();
  }
  
  // Loads localized descriptions from "error_<code>" string resources, falling back to the enum name
  public static void Init(Context context) {    
    for(ErrorMap errorType: ErrorMap.values()) {
      
      String desc;
      try {
          // For FAILED this looks up "error_0". An unknown name resolves to id 0, getString then
          // throws, and the catch keeps the constant name.
          desc=context.getString(Resource.getString(context, "error_"+ errorType.code));
          errorType.setDescription(desc);
      }catch (Exception e){
          desc=errorType.name();
      }

      // The table always gets an entry, either the localized text or the name, so after Init every
      // declared code resolves.
      mErrorMap.put(errorType.code, desc);
    }
  }  
  
  public int getCode() {
    return code;
  }
  
  public final String getDescription() {    
    return description;
  }
  
  public final void setDescription(String desc) {
    description = desc;
  }
  
  public final String getLocalizedDescription() {
    // Returns the same field as getDescription; localization happens only through Init.
    return description;    
  }
  
  public static String LookupDescription(int code) {
    // Returns null for codes not in the enum or when Init has not run.
    return mErrorMap.get(code);
  }
}
