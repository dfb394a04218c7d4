/*
 * Shows one quick-purchase item with its name and cost next to the user's cash, and lets the user
 * buy it or go to add coins. Cash and cost values are kept in raw units and shown divided by 1000.
 * onCreate makes a handler that updates the cash label for vega_your_cash messages and passes
 * every other message to AlveLixHandler. It also makes a request handler that reads "cash" from
 * wallet replies and posts it back to that handler. onCreateView fills the views from the current
 * user and the shared DataQuickPurchase, fetching the wallet when cash is not yet loaded. A buy
 * tap compares the shown numbers, calls QuickBuyItem, and reports the outcome through the handler
 * and the optional static callback.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvelix.callback.IRequestQuickPurchase;
import com.alvelix.network.PairValue;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.AppData;
import com.alvelix.slauncher.android.AlveLixLauncherClient;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.DataQuickPurchase;
import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.Utils;

public class QuickPurchaseView extends Fragment implements View.OnClickListener {
	private Spinner spServers;
	private TextView tvStatus;
	private Button btnAddCoin;
	private Button btnBuyItem;
	
	private TextView tvYourCash;
	private TextView tvItemName;
	private TextView tvItemCost;
	/**
	 * Shared by the first wallet fetch and the refresh after an activity result. Its results come
	 * back to the UI only through mHandler.
	 */
	private Connection.IRequestHandler mApiHandler;

	private DataQuickPurchase mData;
	/**
	 * Static, so each onCreate replaces it, and cash updates go to the views of the most recently
	 * created instance.
	 */
	private static Handler mHandler;
	/**
	 * Set from outside this class. After each buy response it is told of success or error, and a
	 * null value skips this.
	 */
	public static IRequestQuickPurchase mQuickPurchase;
	/**
	 * Starts empty and is replaced by UpdateServerList with the names of the current game's
	 * servers.
	 */
	private String[] mServers = new String[0];
	private final String TAG = "QuickPurchase";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// arg1 carries the raw cash, which is saved on the user and shown in thousands,
				// for example 12000 shows "12". With no current user the message is dropped.
				if (msg.what == R.id.vega_your_cash) 
				{
					User user = Connection.getCurrentUser();
					if (user != null) {
						user.setCash(msg.arg1);
						tvYourCash.setText(Integer.toString(user.cash/1000));
					}
				} 
				else
					AlveLixHandler.handleMessage(getActivity(), msg);
			}
		};
		
		mApiHandler = new Connection.IRequestHandler() {

			@Override
			public final void onComplete(RequestResult result) {
				// A value that is not a number makes parseInt throw, and the empty catch leaves
				// the label unchanged.
				String scash = result.values.optString("cash");
				if(scash != null)
				{						
					try
					{
						int i = Integer.parseInt(scash);
						// Posting to the handler moves the label update onto the thread that
						// created the handler in onCreate.
						mHandler.sendMessage(mHandler.obtainMessage(R.id.vega_your_cash, i, 0));
					}
					catch(Exception ex){}
				}				
			}

			@Override
			public final void onError(com.alvelix.slauncher.android.lang.Error error, String msg) {
				// Errors are sent as ERROR_MSG to the shared handler. A null error produces no
				// message.
				if (error != null)
					mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, error.toString()));
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(
				R.layout.vega_quickpurchase_item, container, false);

		tvYourCash = (TextView) frame.findViewById(R.id.vega_your_cash);
		tvItemName = (TextView) frame.findViewById(R.id.vega_name_item);
		tvItemCost = (TextView) frame.findViewById(R.id.vega_cost_item);
		tvStatus = (TextView) frame.findViewById(R.id.vega_status_buying);
		btnAddCoin = (Button) frame.findViewById(R.id.btn_add_coin);
		btnAddCoin.setOnClickListener(this);

		btnBuyItem = (Button) frame.findViewById(R.id.btn_buy_item);
		btnBuyItem.setOnClickListener(this);

		User user = Connection.getCurrentUser();
		// The label is cleared first and stays blank until the wallet reply arrives, and a buy tap
		// is ignored while it is blank.
		tvYourCash.setText("");
		if (user != null) {
			// bit 2 of the field mask: cash value is loaded
			if ((user.getFieldMask() & User.FIELD_CASH) == 0)
				Connection
						.GetCurentUserWallet(mApiHandler, false);
			else
				tvYourCash.setText(Integer.toString(user.cash/1000));
		}

		// This is the same shared object that ProfileView resets before opening add-coins.
		mData = Connection.getDataQuickPurchase();
		tvItemName.setText(mData.getItemName());
		tvItemCost.setText(Integer.toString(mData.getItemCost()/1000));
		
		// Both sides use integer division. A cost of 5500 against cash of 5999 gives 5 and 5,
		// which counts as enough. With no user, cash counts as 0. The status is set only here, so
		// a later wallet reply updates the cash label but not this warning.
		int cost = mData.getItemCost()/1000;
		int cash = user != null ? user.cash/1000 : 0;
		
		if(cost>cash){
			tvStatus.setText(R.string.alvelix_not_enough_money);
			tvStatus.setTextColor(Color.RED);
		}else{
			tvStatus.setText("");
		}
		
		return frame;
	}

	/**
	 * Copies the current game's server names into mServers in list order, and keeps the old array
	 * when there is no game or no server list. Each item's value must parse as an integer, or
	 * parseInt throws.
	 */
	void UpdateServerList() {
		// update current server
		AppData app = Connection.getAppData();

		if (Game.curGame == null || Game.curGame.servers == null)
			return;

		int n = Game.curGame.servers.size();

		mServers = new String[n];
		PairValue item;

		for (int i = 0; i < n; i++) {
			item = Game.curGame.servers.get(i);
			mServers[i] = item.name;
			if (Integer.parseInt(item.value.toString()) == app.mServerId) {}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REFRESH_REQUEST triggers a wallet refresh so the shown cash reflects any top-up.
		if (requestCode == AlveLix.REFRESH_REQUEST) {
			Connection.GetCurentUserWallet(mApiHandler,
					false);

			if (Game.curGame == null)
				return;
		}

	}

	@Override
	public void onClick(View v) {
		// Opens the add-card flow through the launcher client, passing request code 102.
		if (v.getId() == R.id.btn_add_coin) {
			
			AlveLixLauncherClient client = AlveLixLauncherClient.getInstance(getActivity());
        	client.ShowAddCardFromQuickPurchase(getActivity(), 102);
			
		}else if(v.getId() == R.id.btn_buy_item && !Utils.isEmpty(tvYourCash.getText())){
			// The wallet is still loading while the cash text is blank; the tap waits for it.
			int cost = Integer.parseInt(tvItemCost.getText().toString());
			// Both numbers are read from the labels, which are already in thousands, so the
			// comparison uses the shown units.
			int yourCash = Integer.parseInt(tvYourCash.getText().toString());
			if(cost>yourCash){
				Toast.makeText(getActivity(), getActivity().getText(R.string.alvelix_not_enough_money), Toast.LENGTH_SHORT).show();
			}else{
				// The amount sent is the shown cost times ten, for example label 5 sends 50. It
				// goes with the current game id, the server id from AppData and the item id, and
				// Game.curGame must be set by this point.
				Connection
				.QuickBuyItem(cost*10,
						Game.curGame.gameid,
						Connection.getAppData().mServerId,
						mData.getItemId(),
								new Connection.IRequestHandler() {

							@Override
							public final void onComplete(RequestResult result) {
								{
									// On success, a server message goes out as SUCCESS_MSG. Without
									// one, MSG_STRINGID carries the default success string resource.
									if (result.code == ErrorMap.SUCCESS.getCode()) {
										String message = result.message;

										if (message != null)
											mHandler.sendMessage(mHandler
													.obtainMessage(
															AlveLixHandler.SUCCESS_MSG,
															result.code,
															0, result.message));
										else
											mHandler.sendMessage(mHandler
													.obtainMessage(
															AlveLixHandler.MSG_STRINGID,
															R.string.sgame_addcoin_success,
															0, 0));

										/*This code to return result*/
										AlveLixHomeActivity activity = (AlveLixHomeActivity) QuickPurchaseView.this.getActivity();
										// When the home activity runs as a dialog, it finishes
										// with the result code and the server message in the
										// "message" extra, so whoever started it for a result gets
										// the outcome. The cast needs the host to be
										// AlveLixHomeActivity.
										if (activity.isShowDialog()) {
											Intent returnIntent = new Intent();
											returnIntent.putExtra("message", result.message);
											activity.setResult(result.code,returnIntent);     
											activity.finish();
										}
									} else {
										// A non-success code goes out as ERROR_MSG carrying the
										// code and the server message.
										mHandler.sendMessage(mHandler
												.obtainMessage(
														AlveLixHandler.ERROR_MSG,
														result.code, 0,
														result.message));
									}
								}
								// This runs for success and failure codes alike, and an empty cash
								// value is skipped.
								String scash = result.values.optString("cash");
								if(!Utils.isEmpty(scash))
								{						
									int i = Integer.parseInt(scash);
									mHandler.sendMessage(mHandler.obtainMessage(R.id.vega_your_cash, i, 0));
								}

								// The external callback runs after the handler messages have been
								// queued.
								if(mQuickPurchase != null){
									mQuickPurchase.onSuccess();
								}
							}

							@Override
							public final void onError(com.alvelix.slauncher.android.lang.Error error, String msg) {
								// Errors post their description. The external onError still runs
								// when error is null.
								if (error != null)
									mHandler.sendMessage(mHandler
											.obtainMessage(
													AlveLixHandler.ERROR_MSG,
													error.getDescription()));
								
								if(mQuickPurchase != null){
									mQuickPurchase.onError();
								}
							}
						}, false);
			}
		}

	}

}
