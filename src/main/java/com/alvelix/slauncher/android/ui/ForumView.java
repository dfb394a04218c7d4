/*
 * Shows the current game's forum page in a WebView. The page is loaded when the view is created
 * and again when onActivityResult receives REFRESH_REQUEST. The address is the session game's link
 * named "forum", with a fixed fallback address when that link is missing.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AlveLixSession;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;
import com.alvelix.util.Utils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ForumView extends Fragment
{	
	Activity mContext;
	WebView mDetail;
		
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {

    	ViewGroup frame = (ViewGroup)inflater.inflate(R.layout.sgame_game_forum, container, false);
        mDetail = (WebView)frame.findViewById(R.id.webDetail);
        WebSettings settings = mDetail.getSettings();
        // Pinch zoom is on. The on-screen zoom buttons are hidden where that setting exists,
        // Honeycomb and later.
        settings.setBuiltInZoomControls(true);
        if (Utils.hasHoneycomb())
            settings.setDisplayZoomControls(false);           
                
        UpdateView();
    	return frame;    	
    }    
    
    void UpdateView()
    {
        AlveLixSession session = Connection.getSession();
        // With no session nothing is loaded, and the WebView keeps whatever it showed before.
        if (session != null)
        {
            Game game = session.getGame();
            String link = null;
            if (game != null)
                link = game.getLink("forum");

            // An empty or missing link, including when the session has no game, falls back to the
            // fixed forum address.
            if (Utils.isEmpty(link))
                link = "http://forum.example";
            
            mDetail.loadUrl(link);
        }        
    }
  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only REFRESH_REQUEST triggers a reload.
        if (requestCode == AlveLix.REFRESH_REQUEST)
          UpdateView();
    }
}
