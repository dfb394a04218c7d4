/*
 * Holds one score entry and moves it between JSON, Android Parcels and a tunnel interface. JSON
 * uses the Field constant names as keys, so setFromJson and toJson agree on UID, USER_ID,
 * SCORE_VALUE, DISPLAY_VALUE and RANK. The Parcel form writes the same five values in a fixed
 * order, which the private Parcel constructor reads back.
 */
package com.alvelix.slauncher.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Parcelable, TunnelTransmittable {

	public enum Field {
		UID,
		USER_ID,
		SCORE_VALUE,
		DISPLAY_VALUE,
		RANK;
	}

	/**
	 * Fields start as empty strings and zeros, so a Score from the no-argument constructor holds
	 * no nulls until a setter assigns one.
	 */
	private String uid = "";
	private String userId = "";
	private double scoreValue = 0.0;
	private String displayValue = "";
	private int rank = 0;

	
	public Score(JSONObject json) {
		this.setFromJson(json);
	}
	
	public Score() {
		
	}
	
	public String getId(){
		return uid;
	}

	public void setId(String id) {
		this.uid = id;
	}

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	public double getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(double scoreValue) {
		this.scoreValue = scoreValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public void setFromJson(JSONObject jsonObject) {
		this.uid = jsonObject.optString(Field.UID.name());
		this.userId = jsonObject.optString(Field.USER_ID.name());
		// optDouble gives NaN when SCORE_VALUE is missing or not numeric, unlike optInt, which
		// gives 0.
		this.scoreValue = jsonObject.optDouble(Field.SCORE_VALUE.name());
		this.displayValue = jsonObject.optString(Field.DISPLAY_VALUE.name());
		this.rank = jsonObject.optInt(Field.RANK.name());
	}
	
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();

		// put throws for a NaN score value; the exception is only printed, and the keys after it
		// are left out.
		try {
			jsonObj.put(Field.UID.name(), uid);
			jsonObj.put(Field.USER_ID.name(), userId);
			jsonObj.put(Field.SCORE_VALUE.name(), scoreValue);
			jsonObj.put(Field.DISPLAY_VALUE.name(), displayValue);
			jsonObj.put(Field.RANK.name(), rank);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return jsonObj;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the private Parcel constructor exactly: string, string, double,
	 * string, int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(userId);
		dest.writeDouble(scoreValue);
		dest.writeString(displayValue);
		dest.writeInt(rank);
	}

    public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
        @Override
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };
	
    /**
     * Reads in the order writeToParcel wrote; changing one side without the other shifts every
     * later value.
     */
    private Score(Parcel in) {
    	uid = in.readString();
    	userId = in.readString();
    	scoreValue = in.readDouble();
    	displayValue = in.readString();
    	rank = in.readInt();
    }

	@Override
	public String toJsonStringForTunnel() {
		return null;
	}

	/**
	 * Tunnel updates reuse setFromJson, so keys absent from the update reset their fields to empty
	 * or zero values.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		this.setFromJson(jsonObject);
	}
}
