/*
 * Lists the user's saved recordings and lets them open one, start a new free-play song, or delete
 * the entries they have checked. onCreate wires up the list and the two buttons, then runs
 * LoadRecordListTask. That task fills the shared recordList field in the background and installs a
 * fresh RecordListAdapter on the UI thread. Item clicks and the delete confirmation both index
 * recordList by list position, so they rely on it being the list that adapter was built from. Each
 * way of opening a song sets the app's current song, starts PlayActivity and then finishes this
 * screen.
 */
package com.callevex.piano.delight.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.banner.AdamBannerNew;
import com.callevex.piano.delight.list.adapter.RecordListAdapter;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.PlayActivity;
import com.callevex.piano.delight.util.GlobalUtil;

import java.io.IOException;
import java.util.List;

import net.daum.adam.publisher.AdView;

public class RecordListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button newRecordBtn;
	private Button delBtn;
	private ListView recordListView;

	/**
	 * Written by the background task and read on the UI thread by item clicks and deletion;
	 * list-view positions and the adapter's check array index it directly.
	 */
	private List<Song> recordList;
	private RecordListAdapter recordListAdapter;
	private ProgressDialog progressDlg;
	private MiniPianoApp miniPianoApp;

	/**
	 * The id passed to showDialog, and the only id that onCreateDialog builds itself.
	 */
	private int DEL_ALERT = 0;
	// AD
	private AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);

		miniPianoApp = (MiniPianoApp) getApplicationContext();

		// List
		recordListView = (ListView) findViewById(R.id.recordListView);
		recordListView.setOnItemClickListener(this);

		// button
		newRecordBtn = (Button) findViewById(R.id.newRecordBtn);
		newRecordBtn.setOnClickListener(this);
		delBtn = (Button) findViewById(R.id.delBtn);
		delBtn.setOnClickListener(this);

		LoadRecordListTask loadTask = new LoadRecordListTask();
		// The load task's argument is passed on as the second argument of MiniPianoApp.loadSong,
		// with the record type as the first; the same pair is used after deleting.
		loadTask.execute(GlobalUtil.noSort);
		
		// Banner AD
		RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.bannerLayout);
		adView = (AdView)findViewById(R.id.adview);
		// The banner helper is given this activity and the layout's AdView; onDestroy later
		// destroys that same view.
		AdamBannerNew adamBanner = new AdamBannerNew(RecordListActivity.this, adView);
		adamBanner.initAdamBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(adView != null) {
			adView.destroy();
			// Dropping the reference after destroy means the null check skips any later call.
			adView = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newRecordBtn:
			// A blank song for free play: the "freeMode" album is the value SongListFragment shows
			// by title alone.
			Song newSong = new Song();
			newSong.setVersion(0);
			newSong.setTempo(60);
			newSong.setAlbum("freeMode");
			newSong.setTitle("Free Play");
			newSong.setComposer("");
			newSong.setPurchased(1);
			newSong.setLevel(-1);
			miniPianoApp.setCurrentSong(newSong);

			Intent intent = new Intent(RecordListActivity.this,
					PlayActivity.class);
			// The song type marks a new free-play song, while opening a saved recording sends the
			// record type.
			intent.putExtra("SONG_TYPE", GlobalUtil.songType);
			startActivity(intent);
			// Finishing removes this list from the back stack, so leaving PlayActivity does not
			// return here.
			finish();
			break;
		case R.id.delBtn:
			// The adapter only exists once a load has returned a non-null list; before that
			// nothing is checked.
			if (recordListAdapter != null && recordListAdapter.hasChecked()) {
				showDialog(DEL_ALERT);
			}
			break;
		}

	}

	/**
	 * Managed dialogs are built once per id and reused by later showDialog calls, so the listeners
	 * below read the adapter's state at the time of each click.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DEL_ALERT) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			dialog = alertDialog;
			alertDialog.setTitle("warning");
			alertDialog
					.setMessage("Are you sure you want to delete songs of your choice?");
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The check array has one slot per recordList entry, because the adapter was
					// built from the list this task returned.
					boolean[] checkList = recordListAdapter.getCheckList();

					for (int i = 0; i < checkList.length; i++) {
						if (checkList[i]) {
							Song delSong = recordList.get(i);
							miniPianoApp.deleteRecordData(delSong
									.getXmlFileName());
						}
					}

					// Reloading builds a new adapter with a new, all-false check array, which
					// clears the old selections.
					LoadRecordListTask loadTask = new LoadRecordListTask();
					loadTask.execute(GlobalUtil.noSort);
				}

			});
			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into recordList because the adapter shows recordList rows in
		// order.
		Song selectedSong = recordList.get(position);
		miniPianoApp.setCurrentSong(selectedSong);

		Intent intent = new Intent(RecordListActivity.this, PlayActivity.class);
		intent.putExtra("SONG_TYPE", GlobalUtil.recordType);
		startActivity(intent);
		finish();
	}

	class LoadRecordListTask extends AsyncTask<Integer, Integer, List<Song>> {

		@Override
		protected List<Song> doInBackground(Integer... params) {
			try {
				// On IOException the field keeps its previous value and that value is returned:
				// the last loaded list, or null on the first load.
				recordList = miniPianoApp.loadSong(GlobalUtil.recordType, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return recordList;
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(RecordListActivity.this);
			progressDlg.setMessage("Loading...");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressDlg.setCancelable(false);
			progressDlg.show();
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			// A null result leaves any earlier adapter in place; the progress dialog is dismissed
			// in both cases.
			if (result != null) {
				recordListAdapter = new RecordListAdapter(
						RecordListActivity.this, result);
				recordListView.setAdapter(recordListAdapter);
			}
			progressDlg.dismiss();
		}

	}
}
