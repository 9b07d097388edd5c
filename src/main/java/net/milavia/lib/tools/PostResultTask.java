/*
 * AsyncTask that posts its first two string arguments through HttpConnection.getResponseByPost on
 * a background thread and returns the response. When it is built with a Context, onPreExecute
 * shows a spinner ProgressDialog and onPostExecute dismisses it. With the no-argument constructor,
 * no dialog appears.
 */
package net.milavia.lib.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.milavia.http.HttpConnection;

public class PostResultTask extends AsyncTask<String, Integer, String>
{
	private Context context;
	private ProgressDialog p_dialog;
	
	public PostResultTask() {
		
	}

	public PostResultTask(Context ctx) {
		this.context = ctx;
	}

	@Override
	protected String doInBackground(String... params) {

		String url_string = null;
		try
		{
			if (params.length != 0) {

				HttpConnection conn = new HttpConnection();
				// Any exception, including one from a single argument with no second element, is
				// printed and yields null; an empty argument list also yields null.
				url_string = conn.getResponseByPost(params[0], params[1]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return url_string;
	}

	@Override
	protected void onPostExecute(String res) {
		
		if (this.context != null) {
			if (p_dialog != null) {
				if (p_dialog.isShowing()) {
					p_dialog.dismiss();
				}
			}
		}
		
		
	}

	@Override
	protected void onPreExecute() {
		
		if (this.context != null) {
			p_dialog = new ProgressDialog(this.context);
			p_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			p_dialog.setMessage("Loading....");
			p_dialog.show();
		}
	}
}
