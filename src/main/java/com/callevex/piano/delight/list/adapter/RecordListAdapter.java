/*
 * Adapter for the recordings list: each row shows a record's title, with the composer when there
 * is one, its saved time and a delete checkbox. Check states live in a boolean array that is sized
 * once, at construction, and indexed by row position. RecordListActivity reads that array through
 * hasChecked and getCheckList to decide on and carry out deletion.
 */
package com.callevex.piano.delight.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callevex.piano.delight.R;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Song> recordList;
	private boolean[] checkList;

	public RecordListAdapter(Context context, List<Song> recordList) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recordList = recordList;
		// The list must be non-null here; entries added or removed later are not reflected in the
		// array's size.
		this.checkList = new boolean[recordList.size()];
	}

	/**
	 * Returns the live array, so the caller sees the current checks.
	 */
	public boolean[] getCheckList() {
		return checkList;
	}

	@Override
	public int getCount() {
		if (recordList != null)
			return recordList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Stops at the first checked slot; an empty array gives false.
	 */
	public boolean hasChecked() {
		boolean hasChecked = false;
		for (int i = 0; i < checkList.length; i++) {
			if (checkList[i] == true) {
				hasChecked = true;
				break;
			}
		}
		return hasChecked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.record_list_item, null);
		}

		Song record = recordList.get(position);

		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.titleTextView);
		if (record.getComposer().equals("")) {
			titleTextView.setText(record.getTitle());
		} else {
			titleTextView.setText(record.getTitle() + " - "
					+ record.getComposer());
		}

		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.timeTextView);
		timeTextView.setText(GlobalUtil.millisToDateStr(record
				.getSavedTime()));

		CheckBox delCheckBox = (CheckBox) convertView
				.findViewById(R.id.delCheckBox);
		// A focusable checkbox would take the row's clicks away from the list's item click
		// listener.
		delCheckBox.setFocusable(false);
		// The tag is set before setChecked, so a listener left on a recycled view writes this
		// row's own value back into this row's slot.
		delCheckBox.setTag(position);
		delCheckBox.setChecked(checkList[position]);
		delCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The slot comes from the tag rather than the captured position.
				checkList[(Integer) buttonView.getTag()] = isChecked;
			}

		});

		return convertView;
	}

}
