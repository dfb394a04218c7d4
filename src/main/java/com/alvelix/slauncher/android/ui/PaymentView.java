/*
 * Hosts the payment tabs in a FragmentTabHost backed by the child fragment manager. A phone-card
 * tab with PayCardView is added only when the current game's flag is non-zero or
 * Connection.mIsLocalIP is set. A MASTER/VISA tab with GooglePayView is always added. In portrait
 * the tab titles are restyled, with screenOrientation deciding the orientation. Activity results
 * for Google Pay go to the child fragment created under the "googlepay" tag.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;

public class PaymentView extends Fragment
{
	FragmentTabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sgame_payment, container, false);
	    mTabHost = (FragmentTabHost)v.findViewById(android.R.id.tabhost);
	    mTabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
	    {
			
	    	@Override
	    	public void onViewDetachedFromWindow(View v)
	    	{
	    	
	    	}
			
	    	@Override
	    	public void onViewAttachedToWindow(View v)
	    	{
	    		// Each time the tab host is attached, it is removed as a touch-mode listener of
	    		// its view tree observer.
	    		PaymentView.this.mTabHost.getViewTreeObserver().removeOnTouchModeChangeListener(PaymentView.this.mTabHost);
	    	}
	    });

	    int flag = 0;
	    // setup has to run before any addTab; it ties tab content to the realtabcontent container
	    // and the child fragment manager.
	    mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
	    // With no current game, flag stays 0, so only the local-IP setting can show the card tab.
	    if (Game.curGame != null)
	    {
	    	flag = Game.curGame.flag;
	    }
	    
	    if(flag != 0 || Connection.mIsLocalIP)
	    {
	    	mTabHost.addTab(mTabHost.newTabSpec("paycard").setIndicator("Thẻ điện thoại"),
	                PayCardView.class, null);
	    }
	    
	    mTabHost.addTab(mTabHost.newTabSpec("googlepay").setIndicator("MASTER/VISA"),
                GooglePayView.class, null);	    
	    
	    // The orientation check sits inside the loop, so titles are restyled only in portrait:
	    // text at 18 sp and margins in pixels.
	    for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
	    {
	    	if(screenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT)
	    	{
		    	TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    	tv.setTextColor(Color.parseColor("#ffff2e47"));
		    	tv.setTextSize(18);
		    	
		        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		        layoutParams.setMargins(20, 20, 20, 30);
		        tv.setLayoutParams(layoutParams);
	    	}
	    }
	    return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// GOOGLE_PAY_REQUEST is forwarded to the child tagged "googlepay". Other request codes are
			// ignored.
			case AlveLix.GOOGLE_PAY_REQUEST:
				Fragment frag = getChildFragmentManager().findFragmentByTag("googlepay");
	    		frag.onActivityResult(requestCode, resultCode, data);
	    		break;
		}
	}
	
	public final int screenOrientation(Activity activity)
	{
		int screen_orientation;
	    int orientation = activity.getResources().getConfiguration().orientation;
	    // Only an undefined configuration falls back to the display size: 720 by 1280 gives
	    // portrait, and equal sides give square.
	    if(orientation == Configuration.ORIENTATION_UNDEFINED) 
	    {
	        Display display = activity.getWindowManager().getDefaultDisplay();               
	        if(display.getWidth() == display.getHeight())
	        	screen_orientation = Configuration.ORIENTATION_SQUARE;
	        else
	        {
	            if(display.getWidth() < display.getHeight())
	            	screen_orientation = Configuration.ORIENTATION_PORTRAIT;
	            else
	            	screen_orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    else
	    	screen_orientation = orientation;
	    
	    return screen_orientation;
	}
}
