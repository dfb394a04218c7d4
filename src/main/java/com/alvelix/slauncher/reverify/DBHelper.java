/*
 * Stores purchase requests in a local SQLite table so they can be sent again later, one row per
 * request with an auto-numbered key. Rows are added by insertData, read back whole by
 * getDataResquest as lists of strings, and deleted one at a time by number with clearCurrentData
 * or all at once with clearData. getInstance hands out one shared helper, and SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when DATABASE_VERSION rises.
 */
package com.alvelix.slauncher.reverify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "DataAIP.db";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_GAMEID = "gameid";
	public static final String COLUMN_PARTNER = "partnerid";
	public static final String COLUMN_REFCODE = "refcode";
	public static final String COLUMN_SERVER = "serverid";
	public static final String COLUMN_APINAME = "apiname";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_SIGN = "sign";
	public static final String COLUMN_NUMBER = "number";
	public static final String TABLE_NAME = "TbIAP";
	/**
	 * Created by the first getInstance call and kept from then on; later calls ignore the context
	 * they pass.
	 */
	private static DBHelper instance = null;
	
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}

		return instance;
	}

	/**
	 * number is an AUTOINCREMENT key, so a deleted row's number is not reused and stays a stable
	 * handle for one request.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_IAP_TABLE = "CREATE TABLE " + TABLE_NAME 
							+ "("
							+ COLUMN_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
							+ COLUMN_USERID + " INTEGER, "
							+ COLUMN_USERNAME + " TEXT, " 
							+ COLUMN_GAMEID + " INTEGER, "
							+ COLUMN_PARTNER + " INTEGER, "
							+ COLUMN_REFCODE + " INTEGER, "
							+ COLUMN_SERVER + " INTEGER, "
							+ COLUMN_APINAME + " TEXT, "
							+ COLUMN_DATA + " TEXT, " 							
							+ COLUMN_SIGN + " TEXT"							
							+ ")";
		
		db.execSQL(CREATE_IAP_TABLE);
	}

	/**
	 * Drops the table and recreates it empty, so pending rows are lost whenever the version number
	 * goes up.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Returns true whatever db.insert reports.
	 */
	public boolean insertData(int userid, String userName, int gameid, int partnerid,
							  int refcode, int serverid, String apiName, String data, String sign) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_USERID, userid);
		contentValues.put(COLUMN_USERNAME, userName);
		contentValues.put(COLUMN_GAMEID, gameid);
		contentValues.put(COLUMN_PARTNER, partnerid);
		contentValues.put(COLUMN_REFCODE, refcode);
		contentValues.put(COLUMN_SERVER, serverid);
		contentValues.put(COLUMN_APINAME, apiName);
		contentValues.put(COLUMN_DATA, data);
		contentValues.put(COLUMN_SIGN, sign);
		db.insert(TABLE_NAME, null, contentValues);
		return true;
	}
	
	/**
	 * Copies the purchase's fields into a new row, then moves to the last row of a full-table
	 * select and returns its number as the new row's key, the value clearCurrentData expects.
	 */
	public int insertData(RecreateDataPurchase _recreateDataPurchase)
	{
		int userid = _recreateDataPurchase.getUserId(); 
		String userName = _recreateDataPurchase.getUserName();
		int gameid = _recreateDataPurchase.getGameId();
		int partnerid = _recreateDataPurchase.getPartnerId();
		int refcode = _recreateDataPurchase.getRefcode();		
		int serverid = _recreateDataPurchase.getServerId();
		String apiName = _recreateDataPurchase.getApiName();
		String data = _recreateDataPurchase.getData();
		String sign = _recreateDataPurchase.getSign();
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_USERID, userid);
		contentValues.put(COLUMN_USERNAME, userName);
		contentValues.put(COLUMN_GAMEID, gameid);
		contentValues.put(COLUMN_PARTNER, partnerid);
		contentValues.put(COLUMN_REFCODE, refcode);
		contentValues.put(COLUMN_SERVER, serverid);
		contentValues.put(COLUMN_APINAME, apiName);
		contentValues.put(COLUMN_DATA, data);
		contentValues.put(COLUMN_SIGN, sign);
		db.insert(TABLE_NAME, null, contentValues);
		
		String strSelect = "SELECT * FROM " + TABLE_NAME;		
		Cursor res = db.rawQuery(strSelect, null);
		res.moveToLast();
		
		int number = res.getInt(res.getColumnIndex(COLUMN_NUMBER));		
		
		return number;
	}

    public boolean clearData() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		return true;
	}
    
    public boolean clearCurrentData(int number) {
		SQLiteDatabase db = this.getWritableDatabase();
		// number is an int, so the WHERE text built from it holds only digits.
		db.delete(TABLE_NAME, COLUMN_NUMBER + "=" + number, null);
		return true;
	}
   
    /**
     * Each inner list holds ten strings in column order: number, userid, username, gameid,
     * partnerid, refcode, serverid, apiname, data, sign; RequestVerifyWhenOpenApp reads them by
     * these positions. A null username becomes the text null through string concatenation, and an
     * empty table yields an empty list because the cursor then reports isAfterLast at once.
     */
    public List<List<String>> getDataResquest() {
		List<List<String>> listData = new ArrayList<List<String>>();
		
		String strSelect = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(strSelect, null);
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			List<String> rowData = new ArrayList<String>();
			rowData.add(res.getInt(res.getColumnIndex(COLUMN_NUMBER)) + "");
			rowData.add(res.getInt(res.getColumnIndex(COLUMN_USERID)) + "");
			rowData.add(res.getString(res.getColumnIndex(COLUMN_USERNAME)) + "");
			rowData.add(res.getInt(res.getColumnIndex(COLUMN_GAMEID)) + "");
			rowData.add(res.getInt(res.getColumnIndex(COLUMN_PARTNER)) + "");
			rowData.add(res.getInt(res.getColumnIndex(COLUMN_REFCODE)) + "");
			rowData.add(res.getInt(res.getColumnIndex(COLUMN_SERVER)) + "");
			rowData.add(res.getString(res.getColumnIndex(COLUMN_APINAME)));
			rowData.add(res.getString(res.getColumnIndex(COLUMN_DATA)));
			rowData.add(res.getString(res.getColumnIndex(COLUMN_SIGN)));

			listData.add(rowData);
			res.moveToNext();
		}
		
		return listData;
	}
}
