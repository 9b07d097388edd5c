/*
 * Downloads an image from the URL given to the constructor on a background thread and hands the
 * decoded Bitmap to the listener on the main thread. The listener is read in onPostExecute, so it
 * must be set before the task finishes.
 */
package com.callevex.piano.delight.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.callevex.piano.delight.util.GlobalUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageThumbTask extends AsyncTask<String, Integer, Bitmap>{
	
	private String mImageUrl ;
	private Context mContext;
	private onThumnailListener mListener ;
	
	/* Bitmap 을 전달하기 위한 리스너 */
	public interface onThumnailListener{
		void onThumbnailFinish(Bitmap bm) ;
	}
	
	/**
	 * 
	 * @param context
	 * @param url 이미지 경로
	 */
	public ImageThumbTask(Context context, String url ) {
		this.mImageUrl = url ;
		this.mContext = context ;
	}
	
	/**
	 * Bitmap 을 전달하기 위한 리스너 연결하는 함수   
	 * @param listener
	 */
	public void setOnThumnailListener(onThumnailListener listener){
		mListener = listener ;
	}

	@Override
	protected void onPreExecute() {
		
	}

	/**
	 * Ignores the execute arguments and uses mImageUrl. A malformed URL or a failed download
	 * yields null.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;
		try {
			URL url = new URL(mImageUrl) ;
			bm = GlobalUtil.getIconImage(url) ;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return bm;
	}

	/**
	 * A null result means nothing was decoded, so the listener is not called. Any exception the
	 * listener throws is swallowed.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		if(result != null){
			try {
				mListener.onThumbnailFinish(result);
			} catch (Exception e) {
			}
			
		}
	}

}
