/*
 * Collects a phone-card top-up and reports the outcome. A click reads the pin and serial, maps the
 * spinner's carrier label to a card-type code and sends them through Connection.AddCardTicket with
 * mRequestHandler. That handler turns every reply into a Message on the static mHandler, which
 * passes it to AlveLixHandler on the main thread and hides the wait panel. On success the handler
 * also updates the current user's cash, notifies the static mPurchase callback and may close the
 * host activity.
 */
package com.alvelix.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvelix.MLog;
import com.alvelix.callback.IRequestPurchase;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.lang.ErrorMap;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.User;
import com.alvelix.util.Utils;

public class PayCardView extends Fragment implements View.OnClickListener
{
	private final String TAG = "PayCard";
	String strCardType;
	/**
	 * Set from outside this class; when it is non-null, its onSuccess runs after each successful
	 * top-up.
	 */
	public static IRequestPurchase mPurchase;
	/**
	 * Static, so each onCreate replaces it, and replies go to the handler of the most recently
	 * created instance.
	 */
	static Handler mHandler;
	Connection.IRequestHandler mRequestHandler;
	Spinner spCards;
	EditText txtAccount;
	EditText txtPincode;
	EditText txtSerial;
	Button btnAddCard;
	/**
	 * Spinner labels; onClick matches the selected label against these exact strings to pick the
	 * card type.
	 */
	private String[] payCard = new String[] { "VIETTEL", "VINAPHONE", "MOBIPHONE" };
	private int[] listImage = new int[] { R.drawable.sgame_logo_pay_viettel, R.drawable.sgame_logo_pay_vinaphone, R.drawable.sgame_logo_pay_mobiphone, R.drawable.sgame_logo_pay_oncash,
			R.drawable.sgame_logo_pay_zing };
	String extraInfo;
	TextView extraPayText;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Bound to the main thread, because onCreate runs there, so handleMessage can touch views
		// whichever thread the reply arrived on.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				AlveLixHandler.handleMessage(getActivity(), msg);
				setWaitScreen(false);
			}
		};

		mRequestHandler = new Connection.IRequestHandler()
		{

			@Override
			public void onError(com.alvelix.slauncher.android.lang.Error error, String extra)
			{
				// what is SHOW_ALERT_MSG here and on success, and ERROR_MSG for a failed result. arg1 carries the
				// code and obj the message text. error must not be null here.
				mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.SHOW_ALERT_MSG, error.getCode(), 0, error.toString()));
			}

			@Override
			public void onComplete(RequestResult result)
			{
				if (result.code == ErrorMap.SUCCESS.getCode())
				{
					// The success text gets the amount appended when it is positive, so amount
					// 50000 adds "Bạn nhận được 50000 VND". A non-null server message replaces the
					// whole text.
					Connection.resetDataQuickPurchase();
					String msg = "Nạp thẻ thành công.";
					int amount = result.values.optInt("amount");
					int cash = result.values.optInt("cash");
					if (MLog.debugLog)
						Log.e(TAG, cash + "");
					User user = Connection.getCurrentUser();
					user.cash = cash;
					if (amount > 0)
						msg += "Bạn nhận được " + amount + " VND";
					if (result.message != null)
						msg = result.message;
					mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.SHOW_ALERT_MSG, result.code, 0, msg));
					if (mPurchase != null)
					{
						mPurchase.onSuccess();
					}

					// Requires the host to be AlveLixHomeActivity. The sleep runs on the
					// callback's thread and gives the posted message two seconds before the host
					// closes with the result code.
					AlveLixHomeActivity homeActivity = ((AlveLixHomeActivity) getActivity());
					boolean showDialog = homeActivity != null && homeActivity.isShowDialog();
					if (showDialog)
					{
						try
						{
							Thread.sleep(2000);
						}
						catch (InterruptedException e)
						{
						}
						Intent returnIntent = new Intent();
						returnIntent.putExtra("message", result.message);
						homeActivity.setResult(result.code, returnIntent);
						homeActivity.finish();
					}
				}
				else
					mHandler.sendMessage(mHandler.obtainMessage(AlveLixHandler.ERROR_MSG, result.code, 0, result.message));

				// Runs for every reply, success or not: a non-empty "cash" string sets the balance
				// again and overrides the value written above.
				String localCash = result.values.optString("cash");
				if (!Utils.isEmpty(localCash))
				{
					User user = Connection.getCurrentUser();
					user.cash = Integer.parseInt(localCash);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sgame_paycard, container, false);
		txtAccount = (EditText) v.findViewById(R.id.txtAccount);
		txtSerial = (EditText) v.findViewById(R.id.txtSerial);
		txtPincode = (EditText) v.findViewById(R.id.txtPincode);
		btnAddCard = (Button) v.findViewById(R.id.btnAddCard);

		SpinnerAdapter customSpinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.sgame_spinner_item, payCard, listImage);

		spCards = (Spinner) v.findViewById(R.id.spCards);
		spCards.setAdapter(customSpinnerAdapter);

		User user = Connection.getCurrentUser();
		if (user != null)
			txtAccount.setText(user.username);

		btnAddCard.setOnClickListener(this);
		return v;
	}

	/**
	 * Does nothing when the fragment has no view or the layout lacks the wait panel, as when a
	 * reply arrives after the view is destroyed.
	 */
	void setWaitScreen(boolean set)
	{
		View v = getView();
		View vWait = v == null ? null : v.findViewById(R.id.card_pay_wait);
		if (vWait != null)
		{
			vWait.setVisibility(set ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onClick(View view)
	{
		// The account sent is the current user's username, not the txtAccount text, and it is null
		// when there is no current user.
		String Account = null;

		User user = Connection.getCurrentUser();
		if (user != null)
		{
			Account = user.username;
		}

		String Pincode = txtPincode.getText().toString();
		Pincode = Pincode.trim();

		String Serial = txtSerial.getText().toString();
		Serial = Serial.trim();

		Object Item = spCards.getSelectedItem();

		if (Item != null)
		{
			// Maps each label to the code the request uses; a label matching none leaves
			// strCardType at its previous value.
			if (Item.toString().equals("VINAPHONE"))
			{
				strCardType = "vnp";
			}
			else
				if (Item.equals("MOBIPHONE"))
				{
					strCardType = "vms";
				}
				else
					if (Item.equals("VIETTEL"))
					{
						strCardType = "viettel";
					}
			strCardType = strCardType.toLowerCase();

			// The wait panel is shown only when a request is sent; with no spinner item selected,
			// the click does nothing.
			setWaitScreen(true);

			Connection.AddCardTicket(Account, Pincode, Serial, strCardType, null, mRequestHandler, false);
		}
	}
}
