/*
 * Registers the device with Google Cloud Messaging off the UI thread and passes the resulting
 * registration ID to a callback on the UI thread. The sender ID is read from a string resource at
 * construction, and execute's params are ignored.
 */
package com.callevex.piano.delight;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMRegistration extends AsyncTask<String, Integer, String> {

	public interface OnCallBack {
		public void getGcmRid(String rid);
	}

	private final Context mContext;
	private final String mSenderId;
	private final OnCallBack callback;

	public GCMRegistration(Context context, OnCallBack callback) {
		this.mContext = context;

		this.callback = callback;
		this.mSenderId = context.getString(R.string.gcm_sender_id);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	};

	@Override
	protected String doInBackground(String... params) {
		String mRegId = "";

		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

			// register blocks on the network, which is why it sits in doInBackground rather than
			// in a UI-thread callback.
			mRegId = gcm.register(mSenderId);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}

		return mRegId;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The callback receives "" on failure; the activity then keeps the stored ID.
		callback.getGcmRid(result);
	}
}
