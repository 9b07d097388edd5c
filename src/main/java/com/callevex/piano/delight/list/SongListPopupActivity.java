package com.callevex.piano.delight.list;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.io.IOException;
import java.util.List;

/**
 * Loads the songs off the UI thread, then pages through three SongListFragment pages.
 */
public class SongListPopupActivity extends FragmentActivity {
	// The pager is made in code; its fragments are added to it by this id.
	private static final int PAGER_ID = 1;

	private ViewPager pager;
	private ProgressDialog progressDlg;
	private MiniPianoApp miniPianoApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		miniPianoApp = (MiniPianoApp) getApplicationContext();
		pager = new ViewPager(this);
		pager.setId(PAGER_ID);
		setContentView(pager);

		// Loads with GlobalUtil.alphabatSort. The pages are created only once the adapter is set
		// after loading.
		new LoadSongListTask().execute(GlobalUtil.alphabatSort);
	}

	class LoadSongListTask extends AsyncTask<Integer, Integer, List<Song>> {

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(SongListPopupActivity.this);
			progressDlg.setMessage("Loading...");
			// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
			progressDlg.setCancelable(false);
			progressDlg.show();
		}

		@Override
		protected List<Song> doInBackground(Integer... params) {
			try {
				return miniPianoApp.loadSong(GlobalUtil.songType, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On IOException the pager gets no adapter and stays empty, but the dialog is still
			// dismissed.
			return null;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			if (result != null) {
				pager.setAdapter(new SongPagerAdapter(getSupportFragmentManager()));
			}
			progressDlg.dismiss();
		}
	}

	/**
	 * The adapter is static, so it holds no reference to the activity.
	 */
	private static class SongPagerAdapter extends FragmentPagerAdapter {
		public SongPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new SongListFragment().newInstance(position);
		}

		@Override
		public int getCount() {
			// There are always three pages, and getItem receives positions 0 to 2.
			return 3;
		}
	}
}
