/*
 * Lists games in a ListView backed by one GameAdapter that outlives the fragment. The adapter is
 * kept in StoreManager under "games", loaded from offset 0 when first created, and rebound to each
 * new fragment's handler. A tap caches the game, stores its id in Game.curGameId and asks the host
 * activity to open the detail screen.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.StoreManager;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class GamesView extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{		

	ListView mListView;
	GameAdapter mAdapter;
	Handler mHandler;
	
	public GamesView()
	{		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	    	// ADD_ARRAY carries a list of games that the adapter appends before the message is
	    	// passed on to AlveLixHandler.
	    	mHandler = new Handler() {
				@Override  
		        public void handleMessage(Message msg) {
					if(msg.what == AlveLixHandler.ADD_ARRAY) {
						mAdapter.addAll((ArrayList<Game>) msg.obj);
	                }
					AlveLixHandler.handleMessage(getActivity(), msg);
				}
			}; 
			
			mAdapter = (GameAdapter) StoreManager.lookup("games");
			// A stored adapter still holds an earlier fragment's handler, so it is pointed at this
			// one.
			if(mAdapter != null)
				mAdapter.setHandler(mHandler); 
	 }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_games,
				container, false);
		
        mListView = (ListView) frame.findViewById(R.id.lvGames);
        
        if(mAdapter == null){
			mAdapter = new GameAdapter(getActivity(), Connection.getInstance(), mHandler);
			StoreManager.add("games", mAdapter); 
			mAdapter.load(0);
        }
        mListView.setAdapter(mAdapter);  
        mListView.setOnScrollListener(mAdapter);
        mListView.setOnItemClickListener(this);
        
		return frame;
	}
	
	public void onClick(View v) {
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh request drops every loaded game and loads again from offset 0.
        if (requestCode == AlveLix.REFRESH_REQUEST){
        	mAdapter.clear();
			mAdapter.load(0);
		}
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Game p = mAdapter.getItem(position);
    	 Game.gameCache.put(p.id, p);
    	 Game.curGameId = p.id;
   	
    	// The host must be AlveLixHomeActivity; the detail screen reads the game back through
    	// Game.curGameId.
    	AlveLixHomeActivity layoutActivity = ((AlveLixHomeActivity) getActivity()); 
        layoutActivity.onSideNavigationItemClick(R.id.sgame_menu_game_detail,""); 
		
	}  

}
