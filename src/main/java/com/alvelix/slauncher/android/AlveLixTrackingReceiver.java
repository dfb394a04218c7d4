/*
 * Handles the Play install-referrer broadcast. It passes the intent to the adflex
 * InstallationReceiver, parses the referrer query for partnerid and refcode, persists them through
 * savePartnerId, sends an analytics "install" event and sets a result code. Code -4 means a wrong
 * action, a missing referrer or fewer than two parameters, -3 a decode or parse error, -2 a failed
 * save and 1 success.
 */
package com.alvelix.slauncher.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvelix.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import vn.adflex.tracking.android.InstallationReceiver;

public class AlveLixTrackingReceiver extends BroadcastReceiver {
	static final String CAMPAIGN_KEY = "referrer";
	static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
	static String TAG = "TrackingReceiver";
	@Override
	public void  onReceive(Context ctx, Intent intent) 
	{
		
		String campaign = intent.getStringExtra(CAMPAIGN_KEY); 
		Log.d(TAG, String.valueOf(campaign));
		
       // Runs before any validation, so the adflex receiver sees every broadcast, including
       // rejected ones.
       new InstallationReceiver().onReceive(ctx, intent);
        if (!INSTALL_ACTION.equals(intent.getAction()) || (campaign == null))
        {
        	this.setResultCode(-4);
        	return;
        }
        try {
        	campaign = URLDecoder.decode(campaign);
        	Map<String, String> mapValues = Utils.splitQuery(campaign);
        	// A lone "refcode=5" is rejected here. Two entries do not guarantee both keys, though:
        	// a missing one reaches savePartnerId as null, fails to parse there and ends as -2.
        	if (mapValues.size() < 2){
        		this.setResultCode(-4);
        		return;
        	}
        	String refcode = mapValues.get("refcode");
        	String partnerId = mapValues.get("partnerid");
        	Log.d(TAG, String.format("partnerId:%s,refcode=%s", partnerId,refcode));
        	boolean result = AlveLixLauncherClient.savePartnerId(ctx, partnerId, refcode);
        	// The referrer may wake the app before the game has started the SDK
        	if (AlveLix.mContext == null) AlveLix.mContext = ctx.getApplicationContext();
        	Tracker t = AlveLix.getTracker(AlveLix.TrackerName.APP_TRACKER);
			
        	// The label joins both values, so partnerid 12 and refcode 34 are sent as "12:34".
        	t.send(new HitBuilders.EventBuilder().setCategory("APP")
        			.setAction("install")
        			.setLabel(partnerId+":"+refcode).build());
        	if (result)
        		this.setResultCode(1);
        	else
        		this.setResultCode(-2);
        } catch(UnsupportedEncodingException | IllegalArgumentException ex)
        {
        	Log.e(TAG,ex.getMessage());
        	this.setResultCode(-3);
        }
       
        // Reached after success or a caught exception, but not after the -4 early returns.
        CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
        campaignReceiver.onReceive(ctx, intent);
        
	}
	
}
