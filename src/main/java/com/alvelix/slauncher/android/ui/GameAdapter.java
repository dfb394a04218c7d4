/*
 * Paged list adapter for games. load asks the payment API for one page, and mRequestHandler turns
 * the reply into Game objects for the list. Each page request passes the optional orderby and
 * keyword from mLoadOptions and tags the handler with its PagingOption. Parsed pages are cached
 * and posted to mHandler as ADD_ARRAY, errors are posted as ERROR_MSG, and the failure paths call
 * finishLoading. Each row's button holds its Game as a tag, so onClick can open that game's link.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.network.PaymentApi;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.PagingAdaptor;
import com.alvelix.slauncher.data.PagingOption;
import com.alvelix.util.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

public class GameAdapter extends PagingAdaptor<Game> implements OnClickListener
{
	PaymentApi mApi;
	public ImageLoader mImageLoader;	
	
	public GameAdapter(Context context, Connection connection, Handler handler) 
	{
		super(context, connection, handler);
	    mApi = Connection.getPaymentApi();
	    mImageLoader = new ImageLoader(mContext.getApplicationContext());
	}
	
	@Override
	public boolean load(int start)
	{
		// super.load decides whether a page may be requested; when it returns false, no request is
		// made and false is passed back.
		if (super.load(start))
		{			
			PagingOption paging = new PagingOption(start, mPageSize);
			String orderby = null;
			String keyword = null;
			if (mLoadOptions != null)
			{
				orderby = mLoadOptions.getString("orderby");
				keyword = mLoadOptions.getString("keyword");
			}
			
			// One handler serves every page request, and its user data is the PagingOption from
			// the latest load call.
			mRequestHandler.setUserData(paging);
			mApi.getGames(orderby, keyword, paging, mRequestHandler, false);
			return true;
		}
		else
			return false;
	}
			
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{		
		View gameView = convertView;
        // Recycled rows are reused, and every field and the button tag are set again below, so a
        // reused row shows the current game.
        if (gameView == null) 
          gameView = mInflater.inflate(R.layout.sgame_game_item, null);

        ImageView imgGame = (ImageView)gameView.findViewById(R.id.image);
        Button	btnInstall = (Button)gameView.findViewById(R.id.btnInstall);
        TextView tvNameGame = (TextView)gameView.findViewById(R.id.tvName);
        TextView tvInfo = (TextView)gameView.findViewById(R.id.tvInfo);
        TextView tvDescription = (TextView)gameView.findViewById(R.id.tvDescription);
        
        Game game = getItem(position);
        mImageLoader.DisplayImage(game.icon, imgGame);
        btnInstall.setOnClickListener(this);
        btnInstall.setTag(game);
        // Install when Game.installable is true, Play otherwise; both labels lead to the same
        // onClick.
        btnInstall.setText(game.installable(mContext) ? "Install" : "Play");
        tvNameGame.setText(game.name);
        tvInfo.setText(String.format("%s, %s", game.type, game.publisher));
        tvDescription.setText(game.desc);       
        		
        return gameView;
	}
	
	AsyncHttpResponseHandler mRequestHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(RequestResult result, String data) 
        {	
        	if (result.code == ErrorMap.SUCCESS.getCode())
        	{		
        		try 
				{   
        			// total updates mTotalCount only when present, and the cast expects the JSON
        			// value to be an Integer.
        			Object ob = result.values.opt("total");
        			if (ob != null)
        				mTotalCount = (Integer)ob;
        			
					// Parsed games are cached, then sent to mHandler as ADD_ARRAY with the count
					// in arg1 and the list in obj.
					ArrayList<Game> arr = Game.createArrayFromJson(result.values.get("games"));
					if (arr != null)
					{
						Game.putCache(arr);
						mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ADD_ARRAY, arr.size(), 0, arr));
					}
				} 
        		catch (JSONException e){
        			// A malformed reply ends loading without posting any message.
        			finishLoading();
        		}
        	}
        	else
        	{
        		// Server-side errors go to mHandler as ERROR_MSG with the code and message, and the
        		// loading state is ended.
        		mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, result.code, 0, result.message));
        		finishLoading();
        	}
        }
        
        @Override
        public void onFailure(com.alvelix.slauncher.android.lang.Error error, String data, String url)
        {
        	// Transport failures end loading and report error.toString() in obj, with arg1 left at
        	// 0.
        	finishLoading();
        	mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, error.toString()));	    		    		                
        }
    };

	@Override
	public void onClick(View view) 
	{
		// The tag set in getView identifies the clicked row's game; a view without a tag is
		// ignored.
		Game game = (Game)view.getTag();
		if (game != null)
		{
			Toast.makeText(mContext, game.name, Toast.LENGTH_LONG).show();
			game.openLink(mContext);
		}
	}				
}
