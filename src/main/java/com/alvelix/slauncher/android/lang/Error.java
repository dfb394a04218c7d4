/*
 * Defines an exception that carries a numeric code, a short description and an optional longer
 * detail description. It can be built from raw values or from an ErrorMap constant, optionally
 * with a cause whose message is appended to the detail. It crosses process boundaries as a
 * Parcelable. It also crosses the tunnel as JSON, where the receiver fills an empty instance
 * through updateWithJsonObjectFromTunnel.
 */
package com.alvelix.slauncher.android.lang;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvelix.slauncher.data.TunnelTransmittable;

import org.json.JSONException;
import org.json.JSONObject;

public class Error extends Exception implements Parcelable, TunnelTransmittable {
  
  private static final long serialVersionUID = 8080274150881311178L;
  
  private int code;
  private String description;
  private String detailDescription;
  
  /**
   * Empty instance with code 0 and null texts, meant to be filled by
   * updateWithJsonObjectFromTunnel.
   */
  public Error() {   
  }
  
  public Error(int code, String description) {
    this.code = code;
    this.description = description;
    this.detailDescription = null;
  }
  
  public Error(int code, String description, Throwable cause) {
    this.code = code;
    this.description = description;
    // The detail is the description plus the cause message, joined with no separator: "Timeout"
    // and "read failed" give "Timeoutread failed".
    this.detailDescription = description;
    if (cause != null) 
      this.detailDescription += cause.getMessage();
  }
  
  public Error(ErrorMap errorEnum)
  {
    this.code = errorEnum.getCode();
    this.description = errorEnum.getDescription();
    // The detail uses the entry's current description, which ErrorMap.Init may already have
    // replaced with a localized string.
    this.detailDescription = errorEnum.getLocalizedDescription();
  }
  
  public Error(ErrorMap errorEnum, Throwable cause) {
    this.code = errorEnum.getCode();
    this.description = errorEnum.getDescription();
    this.detailDescription = description;
    if (cause != null) 
      this.detailDescription += cause.getMessage();
  }
  
  public int getCode() {
    return code;
  }
  
  @Override
  public String getMessage() {
    // Never returns null, so code that concatenates or logs the message sees an empty string
    // instead.
    return (description == null) ? "" : description;
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getDetailDescription() {
    // Falls back to the short description when no detail was set, so it is null only when both
    // texts are null.
    return detailDescription != null ? detailDescription : description;
  }
  
  public String getDomain() {
    return "AndroidNDK";
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Output looks like "1005:Bad request", with ",<detail>" appended only when a detail exists.
    builder.append(Integer.toString(getCode()));
    builder.append(":").append(description);
    if (detailDescription != null) {
      builder.append(",").append(detailDescription);
    }
    return builder.toString();
  }
  
  //Parcelable
  @Override
  public int describeContents() {
    return 0;
  }
   
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the private Parcel constructor.
    dest.writeInt(code);
    dest.writeString(description);
    dest.writeString(detailDescription);
    dest.writeArray(getStackTrace());
    dest.writeSerializable(getCause());
  }

  public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
    @Override
    public Error createFromParcel(Parcel in) {
         return new Error(in);
    }
    @Override
    public Error[] newArray(int size) {
         return new Error[size];
    }
  };

  private Error(Parcel in) {
    code = in.readInt();
    description = in.readString();
    detailDescription = in.readString();
    // readArray yields Object[], so each element is cast back to StackTraceElement before being
    // installed as this exception's stack trace.
    Object[] objectArray = in.readArray(ClassLoader.getSystemClassLoader());
    StackTraceElement[] stackTraceElements = new StackTraceElement[objectArray.length];
    for (int i=0; i<objectArray.length; i++) {
      stackTraceElements[i] = (StackTraceElement)objectArray[i];
    }
    this.setStackTrace(stackTraceElements);
    Throwable cause = (Throwable) in.readSerializable();
    // initCause may be called only once, so it is skipped when no cause was written.
    if (cause != null)
      initCause(cause);
  }

  @Override
  public String toJsonStringForTunnel() {
    JSONObject json = new JSONObject();
    try {
      json.put("code", getCode());
      json.put("description", getDescription());
      json.put("detailDescription", getDetailDescription());
    } catch (JSONException e) {
      // JSONException is wrapped as unchecked because the tunnel interface method declares no
      // checked exceptions.
      throw new RuntimeException(e);
    }    
    // Produces "Error:({...})", the named wrapper form that JsonObject.toString also uses for
    // nested tunnel values.
    return JsonObject.toString("Error", json);
  }

  @Override
  public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
    // Missing keys become 0 and "", and a missing detail falls back to the description just read.
    this.code = jsonObject.optInt("code");
    this.description = jsonObject.optString("description");
    this.detailDescription = jsonObject.optString("detailDescription", description);
  }
}
