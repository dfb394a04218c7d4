package com.alvelix.slauncher.android.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.alvelix.checkInstall.DBHelperInstaller;
import com.alvelix.checkInstall.DataInstaller;
import com.alvelix.network.AsyncHttpResponseHandler;
import com.alvelix.network.ExecuteHttpRequest;
import com.alvelix.network.HttpRequest;
import com.alvelix.network.RequestResult;
import com.alvelix.slauncher.android.AlveLix;
import com.alvelix.slauncher.android.lang.ErrorMap;

import java.util.List;

/**
 * Sends install tracking data: GET <trackingUrl><query>, where query is the k=v&... string given
 * to execute, plus partner_id, refcode and em_id from the DataInstaller when the query lacks them,
 * its values URL-encoded.
 * The record is kept in DBHelperInstaller until the server answers code 1; each confirmed send
 * then removes the oldest kept record.
 */
public class DataInstallerApi extends AsyncTask<String, Void, Void> {
	private final Context mContext;
	private final DataInstaller mDataInstaller;

	public DataInstallerApi(Context context, DataInstaller dataInstaller) {
		mContext = context;
		mDataInstaller = dataInstaller;
	}

	@Override
	protected Void doInBackground(String... params) {
		final DBHelperInstaller db = DBHelperInstaller.getInstance(mContext);
		db.insertData(mDataInstaller);
		String query = params[0];
		query = withParam(query, "partner_id", Integer.toString(mDataInstaller.getPartnerId()));
		query = withParam(query, "refcode", Integer.toString(mDataInstaller.getRefcode()));
		query = withParam(query, "em_id", mDataInstaller.getEmId());
		HttpRequest request = new HttpRequest();
		request.setMethod("GET");
		new ExecuteHttpRequest(AlveLix.mConfigData.getTrackingUrl() + encodeValues(query), "tracking", request, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(RequestResult result, String name) {
				List<String> first = db.getFirstData();
				if (result.code == ErrorMap.SUCCESS.getCode() && first.size() > 3) {
					db.clearCurrentData(Integer.parseInt(first.get(3)));
				}
			}

			@Override
			public void onFailure(com.alvelix.slauncher.android.lang.Error error, String json, String name) {
			}
		}).run();
		return null;
	}

	/** The link's values come decoded (spaces, non-ASCII): encode them again for the URL. */
	private static String encodeValues(String query) {
		StringBuilder out = new StringBuilder();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			out.append(out.length() == 0 ? "" : "&").append(eq < 0 ? pair : pair.substring(0, eq + 1) + Uri.encode(pair.substring(eq + 1)));
		}
		return out.toString();
	}

	private static String withParam(String query, String name, String value) {
		if (value == null || ("&" + query).contains("&" + name + "=")) return query;
		return query + (query.length() == 0 ? "" : "&") + name + "=" + value;
	}
}
