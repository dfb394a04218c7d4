/*
 * Holds one install record: a partner id, a refcode and an emid. DBHelperInstaller.insertData
 * reads it to add a table row.
 */
package com.alvelix.checkInstall;

public class DataInstaller {
	private int partnerId;
	private int refcode;
	private String emId;
	
	/**
	 * Leaves partnerId and refcode at 0 and emId null until the setters are called.
	 */
	public DataInstaller(){
		
	}
	
	public DataInstaller(int partnerId, int refcode, String emId){
		this.partnerId = partnerId;
		this.refcode = refcode;
		this.emId = emId;
	}
	
	public int getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}
	public int getRefcode() {
		return refcode;
	}
	public void setRefcode(int refcode) {
		this.refcode = refcode;
	}
	public String getEmId() {
		return emId;
	}
	public void setEmId(String emId) {
		this.emId = emId;
	}
}
