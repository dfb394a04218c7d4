/*
 * Moves the user's cash into coins on a server of the current game. onCreateView shows the game
 * name and fills the server spinner from Game.curGame.servers, fetching the list first if it is
 * missing. It shows the cash from the user, or fetches the wallet if the cash is not loaded yet.
 * Network callbacks post to the static handler rather than updating the views directly; that
 * handler uses view ids as message codes and passes any other message to AlveLixHandler. onClick
 * validates the amount and the server, sends amount*10 through Connection.AddCoinToGame, and on
 * success updates the cash and notifies mAddCoin.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.callback.IRequestAddCoin;
import com.alvelix.network.PairValue;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.ConfigData;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.network.PaymentApi;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.Utils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CoinsView extends Fragment implements View.OnClickListener {
	TextView tvYourCash;
	EditText txtAmount;
	Button btnAddCoin;
	Spinner spServers;
	/**
	 * Holds the spinner labels in the same order as Game.curGame.servers, so onClick can use the
	 * selected position as an index into that list.
	 */
	String [] mServers = new String[]{};
	SpinnerAdapter mAdaptor;

	static Handler mHandler;

	PaymentApi mPaymentApi;
	/**
	 * Static listener told about add-coin success or error; when it is null, the call is skipped.
	 */
	public static IRequestAddCoin mAddCoin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPaymentApi = Connection.getPaymentApi();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The what values reuse view ids. tvYourCash stores arg1 as cash and redraws the
				// label. spCoinGameServer rebuilds the spinner. Anything else goes to
				// AlveLixHandler.
				if (msg.what == R.id.tvYourCash) {
					User user = Connection.getCurrentUser();
					user.setCash(msg.arg1);
					// Cash is stored on the user and shown after integer division by
					// ConfigData.COIN2VND.
					tvYourCash.setText(Integer.toString(user.cash / ConfigData.COIN2VND));
				} 
				else if (msg.what == R.id.spCoinGameServer) {
					UpdateServerList();
				}
				else {
					// Simple handler for the most common messages
					AlveLixHandler.handleMessage(getActivity(), msg);
				}
			}
		};

		// Updates the shown cash from the wallet response
		mApiHandler = new Connection.IRequestHandler() {

			@Override
			public final void onComplete(RequestResult pResult) {
				// A missing "cash" key gives an empty string; parsing it throws, and the catch
				// ignores it.
				String value1 = pResult.values.optString("cash");
				if (value1 != null) {
					try {
						int currentCash = Integer.parseInt(value1);
						mHandler.sendMessage(mHandler.obtainMessage(R.id.tvYourCash, currentCash, 0));
					} catch (Exception e) {
					}
				}
			}

			@Override
			public final void onError(com.alvelix.slauncher.android.lang.Error lastError, String json) {
				if (lastError != null) {
					mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, lastError.toString()));
				}
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_coins, container, false);
		tvYourCash = (TextView) frame.findViewById(R.id.tvYourCash);
		txtAmount = (EditText) frame.findViewById(R.id.txtAmount);
		btnAddCoin = (Button) frame.findViewById(R.id.btn_addcoin);
		
		btnAddCoin.setOnClickListener(this);
		spServers = (Spinner) frame.findViewById(R.id.spCoinGameServer);
		
		TextView tvGame = (TextView)frame.findViewById(R.id.tvCoinGameName);
		if(Game.curGame != null)
		{
			tvGame.setText(Game.curGame.name);
			
			if(Game.curGame.servers != null)
			{
				UpdateServerList();
			}
			else
			{
				// The fetched list is stored on Game.curGame, and the spinner is rebuilt through
				// the handler. On error the spinner keeps no entries.
				Connection.GetGameServerList(Game.curGame.gameid, new Connection.OnGetServerListComplete() {
					
					@Override
					public void onSuccess(ArrayList<PairValue> servers) {
						Game.curGame.servers = servers;
						mHandler.sendMessage(mHandler.obtainMessage(R.id.spCoinGameServer,0,0));
					}
					
					@Override
					public void onError(com.alvelix.slauncher.android.lang.Error pError) {
						
					}
				});
			}
		}
		else
		{
			tvGame.setText("");
		}
		
		User user = Connection.getCurrentUser();
		tvYourCash.setText("");
		if (user != null) {
			// The wallet is fetched only when the user's field mask lacks FIELD_CASH; otherwise
			// the stored cash is shown.
			if ((user.getFieldMask() & User.FIELD_CASH) == 0)
				Connection.GetCurentUserWallet(mApiHandler, false);
			else {
				tvYourCash.setText(Integer.toString(user.cash / ConfigData.COIN2VND));
			}
		} 

		return frame;
	}
	
	/**
	 * Rebuilds the labels and selects the server whose value equals the app's mServerId. For
	 * example, values 3 and 7 with mServerId 7 give pos 1. A match at position 0 needs no call,
	 * because that item is already shown first.
	 */
	void UpdateServerList()
	{
		int pos = 0;
		AppData app = Connection.getAppData();
		if(Game.curGame!= null && Game.curGame.servers != null)
		{
			int count = Game.curGame.servers.size();
			mServers = new String[count];
			for(int i = 0;i<count;i++)
			{
				PairValue item = Game.curGame.servers.get(i);
				mServers[i] = item.name;
				// Each server value must parse as an int.
				if(Integer.parseInt(item.value.toString()) == app.mServerId) pos = i; 
			}
		}
		mAdaptor = new SpinnerAdapter(getActivity(), R.layout.sgame_spinner_item, mServers, null);
		spServers.setAdapter(mAdaptor);
		mAdaptor.notifyDataSetChanged();
		if(pos > 0) spServers.setSelection(pos);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REFRESH_REQUEST refreshes both the wallet and the server list.
		if(requestCode == AlveLix.REFRESH_REQUEST)
		{
			Connection.GetCurentUserWallet(mApiHandler, false);
			if(Game.curGame != null)
			{
				Connection.GetGameServerList(Game.curGame.gameid, new Connection.OnGetServerListComplete() {
					
					@Override
					public void onSuccess(ArrayList<PairValue> servers) {
						Game.curGame.servers = servers;
						mHandler.sendMessage(mHandler.obtainMessage(R.id.spCoinGameServer,0,0));
					}
					
					@Override
					public void onError(com.alvelix.slauncher.android.lang.Error pError) {
						
					}
				});
			}
		}
	}
	
	
	/**
	 * If the amount is not numeric, the exception text is shown, and then the invalid-amount
	 * toast, since amount is still 0. If the server cannot be read, its exception text is shown
	 * and nothing is sent.
	 */
	public void onClick(View v) {
		int amount = 0;
		int serverid = 0;
		try
		{
			amount = Integer.parseInt(txtAmount.getText().toString());
			int index = spServers.getSelectedItemPosition();
			// Position -1 means nothing is selected: a toast is shown and nothing is sent.
			if(index >= 0 && Game.curGame != null)
			{
				PairValue item = Game.curGame.servers.get(index);
				serverid = Integer.parseInt((String)item.value);
			}
			else
			{
				Toast.makeText(getActivity(), "Không tìm thấy thông tin server.Hãy vào trang https://pay.example để chuyển xu",Toast.LENGTH_LONG).show();
				return;
			}
		}
		catch(Exception ex)
		{
			Toast.makeText(getActivity(), ex.getMessage(),Toast.LENGTH_LONG).show();
			// The amount was read but not the server: nothing is sent.
			if (amount > 0)
				return;
		}
		
		if(amount <= 0)
		{
			Toast.makeText(getActivity(), getActivity().getText(R.string.sgame_invalid_amount),Toast.LENGTH_LONG).show();
			return;
		}
		User user = Connection.getCurrentUser();
		int cash = user.cash/ConfigData.COIN2VND;
		// An amount below 10 is refused only when the cash covers it. Amount 5 with cash 20 shows
		// the minimum toast, while amount 5 with cash 3 is sent.
		if(amount < 10 && cash >= amount)
		{
			Toast.makeText(getActivity(), getActivity().getText(R.string.sgame_addcoin_minimum),Toast.LENGTH_LONG).show();
		}
		else
		{
			// The amount is multiplied by 10 before sending, so 15 sends 150.
			Connection.AddCoinToGame(amount*10, Game.curGame.gameid, serverid, new Connection.IRequestHandler() {

				@Override
				public final void onComplete(RequestResult pResult) {
					if (pResult.code == ErrorMap.SUCCESS.getCode()) {
						int newCash = pResult.values.optInt("cash");
						User currentUser = Connection.getCurrentUser();
						double d = currentUser.cash - newCash;
						mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.MSG_STRINGID, R.string.sgame_addcoin_success, 0, 0));
						AlveLixHomeActivity activity = (AlveLixHomeActivity) getActivity();
						// If the home activity was opened as a dialog, it returns the result code
						// and the message to its caller and finishes.
						if (activity.isShowDialog()) {
							Intent data = new Intent();
							data.putExtra("message", pResult.message);
							activity.setResult(pResult.code, data);
							activity.finish();
						}
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, pResult.code, 0, pResult.message));
					}

					// Runs for every result code: any non-empty cash value updates the user and
					// the label, and it also calls mAddCoin.onSuccess.
					final String value1 = pResult.values.optString("cash");
					if (!Utils.isEmpty(value1)) {
						int currentCash = Integer.parseInt(value1);
						mHandler.sendMessage(mHandler.obtainMessage(R.id.tvYourCash, currentCash, 0));
						User user = Connection.getCurrentUser();
						user.cash = currentCash;
						if(mAddCoin != null)
						{
							mAddCoin.onSuccess();
						}
					}
				}

				@Override
				public final void onError(com.alvelix.slauncher.android.lang.Error lastError, String json) {
					if (lastError != null) {
						mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, lastError.getDescription()));
					}
					if(mAddCoin != null)
					{
						mAddCoin.onError();
					}
				}
			}, false);
		}
	}
	/**
	 * Wallet handler built in onCreate and reused by onCreateView and onActivityResult to refresh
	 * the cash.
	 */
	Connection.IRequestHandler mApiHandler;
}
