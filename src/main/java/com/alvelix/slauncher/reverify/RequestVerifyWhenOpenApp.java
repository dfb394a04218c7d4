/*
 * Resends each stored purchase row to the server through Connection and removes the row from
 * DBHelper once a reply arrives. makeRequest expects rows in the layout DBHelper.getDataResquest
 * produces, and each request gets its own callback carrying that row's number.
 */
package com.alvelix.slauncher.reverify;

import android.content.Context;
import android.os.Bundle;

import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.android.network.Connection;

import java.util.List;

public class RequestVerifyWhenOpenApp {
	private Context context;
		
	public RequestVerifyWhenOpenApp(Context context) {
		this.context = context;
	}

	public void makeRequest(List<List<String>> listData) {
		
		if (!listData.isEmpty())
		{
			for (List<String> list : listData) {
				
				Bundle options = new Bundle();
				String strReceipt = list.get(1);
				strReceipt += "..." + list.get(2) + "..." + list.get(3) + "..." + list.get(4) +
							  "..." + list.get(5) + "..." + list.get(6) + "..." + list.get(7) +
							   "..." + list.get(8);
				// The data and sign columns travel in the options bundle, while the int columns
				// are parsed back from their strings; a non-numeric value throws
				// NumberFormatException and stops the remaining rows from being sent.
				options.putString("purchase", list.get(8));
				options.putString("sign", list.get(9));
				
				Connection.SendPaymentRequestWhenOpenApp(Integer.parseInt(list.get(1)), list.get(2), Integer.parseInt(list.get(3)), Integer.parseInt(list.get(4)),
												Integer.parseInt(list.get(5)), Integer.parseInt(list.get(6)), list.get(7), options, new CallBackSendResquest(Integer.parseInt(list.get(0))), false);
			}
		}
		
	}

	public class CallBackSendResquest implements Connection.IRequestHandler {
		private int number;
		
		public CallBackSendResquest (int iNumber){
			this.number = iNumber;
		}
		
		/**
		 * Only a server reply reaches here (a failed request goes to onError), so the row is
		 * removed whatever the reply code.
		 */
		@Override
		public void onComplete(RequestResult resp) {
			DBHelper.getInstance(context).clearCurrentData(number);
		}

		/**
		 * Nothing is deleted here, so the row stays in the table and comes back in the next
		 * getDataResquest read.
		 */
		@Override
		public void onError(com.alvelix.slauncher.android.lang.Error err, String cause) {

		}

	}
}
