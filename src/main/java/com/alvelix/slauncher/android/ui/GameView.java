/*
 * Shows the detail page of the game picked in the list. onCreateView takes the game from the cache
 * by Game.curGameId, fills the title and the Install/Play button, and renders an HTML header in a
 * WebView. When the cached game lacks a story or a web link, the full record is fetched from the
 * server. The page is then reloaded with the story appended, and an UPDATE_OBJ message on mHandler
 * relabels the button.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alvelix.MLog;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.lang.SimpleAPIStatus;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;
import com.alvelix.util.Utils;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameView extends Fragment implements View.OnClickListener {
	Activity mContext;
	Game mGame;
	WebView mDetail;
	Handler mHandler;
	String mDesc;
	Button btnPlay;
	TextView tvTitle;

	public GameView() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		// Runs on the main thread, so the network callback posts here to touch views. Every
		// message goes to AlveLixHandler first; UPDATE_OBJ also relabels the button for the
		// possibly replaced mGame.
		mHandler = new Handler() {
			@Override  
	        public void handleMessage(Message msg) {
				AlveLixHandler.handleMessage(getActivity(), msg);
				if (msg.what == AlveLixHandler.UPDATE_OBJ) {
					btnPlay.setText(mGame.installable(mContext) ? "Install":"Play");	                    	
	            }
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup frame =  (ViewGroup) inflater.inflate(R.layout.sgame_game_detail, container, false);
		mDetail = (WebView) frame.findViewById(R.id.webDetail);
		btnPlay = (Button) frame.findViewById(R.id.btn_game_install);		
		tvTitle = (TextView) frame.findViewById(R.id.txt_game_title);
        // Game.curGameId is set by the list screen before it opens this one. With no cached game,
        // the views stay empty and no click listener is set.
        mGame = Game.getCache(Game.curGameId);
        if(mGame != null) {
        	btnPlay.setOnClickListener(this);
        	tvTitle.setText(mGame.name);			
			btnPlay.setText(mGame.installable(mContext) ? "Install":"Play");	                    
	        mDetail.getSettings().setBuiltInZoomControls(true);
			if (Utils.hasHoneycomb())
				mDetail.getSettings().setDisplayZoomControls(false);
			
	        // Five placeholders, filled in order with the image URL, name, publisher, publish date
	        // and description; all but the date pass through htmlText.
	        String sformat = "<img src=\"%s\" align=\"middle\" style=\"height:64px;\" />" +
					"<br /><span id=\"title\" style=\"font-size:Large;font-weight:bold;\">%s</span> " +
					"<br /><span id=\"time\" style=\"font-size:Medium;\">Publisher:%s, Date:%s</span>" +
					" <br /><span id=\"desc\" style=\"font-size:Medium;font-weight:bold;\">%s</span><br />";
			
			// Uses the photo when it is non-empty, else the icon. mDesc keeps this header so the
			// callback can append the story to it later.
			mDesc = String.format(Locale.US,sformat, htmlText(Utils.isEmpty(mGame.photo)?mGame.icon:mGame.photo),htmlText(mGame.name),
					htmlText(mGame.publisher),
					Utils.dateFormat(mGame.dpublish, "yyyy-MM-dd"),htmlText(mGame.desc));
			
	        // Missing either the story or the web link shows the header alone first, then asks the
	        // server for the full game.
	        if(Utils.isEmpty(mGame.story) || Utils.isEmpty(mGame.getLink("web"))){
		        	mDetail.loadDataWithBaseURL("", mDesc, "text/html", "UTF-8", "");
		            Connection.GetGameData(mGame.id,true, new Connection.IGetGameCallback() {
						
						@Override
						public void onComplete(SimpleAPIStatus apiStatus, com.alvelix.slauncher.android.lang.Error error,final Game game) {
							// The fetched game replaces mGame, but mDesc is still the header built
							// from the cached copy; only the story is new. The callback may run
							// off the main thread, so the WebView load goes through runOnUiThread.
							if(game != null){
								mGame = game;
								mContext.runOnUiThread(new Runnable() {
								     public void run(){
								    	 MLog.d("GameView","runOnUiThread");
								    	 mDetail.loadDataWithBaseURL("", mDesc+mGame.story, "text/html", "UTF-8", "");
								     }
								});
								mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.UPDATE_OBJ, 0, 0, mGame));
							}else{
								// A null game with no error is still reported, as ErrorMap.FAILED.
								if(error == null){
			    					error = new com.alvelix.slauncher.android.lang.Error(ErrorMap.FAILED);
			    				}
								 mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, 
				                        error.getCode(),0, error.getDescription()));
							}
								
						}
					});
		        }
			else{
				mDetail.loadDataWithBaseURL("", mDesc+mGame.story, "text/html", "UTF-8", "");
			}
        }
        return frame;
	}
	/**
	 * String.valueOf turns a null field into the text "null" before escaping, so nothing throws.
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	@Override
	public void onClick(View v) {
		mGame.openLink(getActivity());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
}
