/*
 * Keeps install records in a one-table SQLite database, each row holding a partner id, a refcode
 * and an emid under an auto-numbered key. Rows are added with insertData, either from raw values
 * or from a DataInstaller. A caller can read one row as strings with getFirstData and then delete
 * that row with clearCurrentData, using the number that getFirstData returns last; clearData
 * empties the table.
 */
package com.alvelix.checkInstall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelperInstaller extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "DataInstaller.db";
    public static final String TABLE_NAME = "TbInstaller";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_PARTNERID = "partnerid";
    public static final String COLUMN_REFCODE = "refcode";
    public static final String COLUMN_EMID = "emid";

    public static final int DATABASE_VERSION = 1;
    
    /**
     * Created by the first getInstance call and reused afterwards; the Context passed on that
     * first call is the one the helper keeps.
     */
    private static DBHelperInstaller instance = null;

	public DBHelperInstaller(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static DBHelperInstaller getInstance(Context context){
		if(instance == null){
			instance = new DBHelperInstaller(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps the number column from reusing the keys of deleted rows, so a number
		// taken from getFirstData names only that row.
		String query = "CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ COLUMN_PARTNERID + " INTEGER, " + COLUMN_REFCODE + " INTEGER, "
				+ COLUMN_EMID + " TEXT) ";
		db.execSQL(query);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every stored row, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	/*
	 * insert data
	 */
	public boolean insertData(int partnerId, int refcode, String emId){
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_PARTNERID, partnerId);
		contentValues.put(COLUMN_REFCODE, refcode);
		contentValues.put(COLUMN_EMID, emId);
		db.insert(TABLE_NAME, null, contentValues);
		// True is returned whatever db.insert reports; the new row id is not passed back.
		return true;
	}
	
	public boolean insertData(DataInstaller dtInstall){
		int partnerId = dtInstall.getPartnerId();
		int refcode = dtInstall.getRefcode();
		String emId = dtInstall.getEmId();
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_PARTNERID, partnerId);
		contentValues.put(COLUMN_REFCODE, refcode);
		contentValues.put(COLUMN_EMID, emId);
		Log.e("Done", "");
		db.insert(TABLE_NAME, null, contentValues);
		return true;
	}
	
	/*
	 * clear Data
	 */
	public boolean clearData(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		return true;
	}
	
	/*
	 * clear data with number
	 */
	public boolean clearCurrentData(int _number){
		SQLiteDatabase db = this.getWritableDatabase();
		// The number is an int, so only digits go into the where clause.
		db.delete(TABLE_NAME, COLUMN_NUMBER + "=" + _number, null);
		return true;
	}
	
	/*
	 * get first data
	 */
	public List<String> getFirstData(){
		List<String> firstData = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads the first row in the table's scan order and returns it as four strings:
		// partnerid, refcode, emid and number (the key for clearCurrentData); empty if no row.
		Cursor res = db.rawQuery( "SELECT * FROM " + TABLE_NAME, null );
		
		if (!res.moveToFirst()) {
			res.close();
			return firstData;
		}
		// Callers read the values by position: 0 partnerid, 1 refcode, 2 emid, 3 number.
		firstData.add(String.valueOf(res.getInt(res.getColumnIndex(COLUMN_PARTNERID))));
		firstData.add(String.valueOf(res.getInt(res.getColumnIndex(COLUMN_REFCODE))));
		// A NULL emid becomes the string "null", because String.valueOf is handed a null
		// reference.
		firstData.add(String.valueOf(res.getString(res.getColumnIndex(COLUMN_EMID))));
		firstData.add(String.valueOf(res.getInt(res.getColumnIndex(COLUMN_NUMBER))));
		res.close();
		return firstData;
	}
}
