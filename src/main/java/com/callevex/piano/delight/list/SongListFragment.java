/*
 * A song list whose ordering depends on the "position" argument; tapping a song opens it in
 * PlayActivity. onActivityCreated copies the app's song list and picks an order. For position 0
 * the first song stays on top and the rest are sorted by version, highest first. For position 2
 * the copy is replaced by the app's search result, and any other position keeps the app's order.
 * The private adapter draws each song as a single text row, adding the composer and a "new" icon
 * for songs at the current version.
 */
package com.callevex.piano.delight.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.PlayActivity;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SongListFragment extends ListFragment {
    MiniPianoApp mMiniPianoApp;
    SongListAdapter mSongListAdapter = null;

    /**
     * Builds a separate fragment that carries the position in its arguments; onActivityCreated
     * reads it to choose the ordering.
     */
    public SongListFragment newInstance(int position) {
        SongListFragment f = new SongListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMiniPianoApp = (MiniPianoApp) getActivity().getApplicationContext();
        List<Song> originalList = new ArrayList<Song>();
        originalList.addAll(mMiniPianoApp.getSongList());
        // An empty list skips all ordering, which keeps get(0) from failing and means
        // searchSongList is not called at all.
        if(originalList.size() != 0) {
            if(getArguments().getInt("position", 0) == 0) {
                // Example: with versions [head, 1, 3, 2] the head is held aside, the rest become
                // 3, 2, 1, and the head is put back at index 0.
                Song newSong = originalList.get(0);
                originalList.remove(0);
                Collections.sort(originalList, songVersionSorter);
                originalList.add(0, newSong);
            } else if(getArguments().getInt("position", 0) == 2){
                // The search result replaces the copy itself, so the adapter shows whatever list
                // searchSongList returns.
                originalList = mMiniPianoApp.searchSongList();
            }
        }

        // List type 0 makes the adapter include the number of album names in its count and
        // position arithmetic.
        mSongListAdapter = new SongListAdapter(getActivity(),  originalList, 0);
        setListAdapter(mSongListAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Unlike the record list's launches, no SONG_TYPE extra is sent and the host activity is
        // not finished.
        mMiniPianoApp.setCurrentSong(mSongListAdapter.getItem(position));
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private Comparator<Song> songVersionSorter = new Comparator<Song>() {

        public int compare(Song o1, Song o2) {
            // Subtracting o1 from o2 orders by descending version: o1 at 2 and o2 at 5 gives 3, so
            // o2 comes first.
            return o2.getVersion()-o1.getVersion();
        }
    };

    private class SongListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Song> songList;
        private int albumLength;

        public SongListAdapter(Context context, List<Song> songList, int listType) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.songList = songList;

            // Any list type other than 0 leaves the count equal to the song count.
            if(listType == 0)
                albumLength = GlobalUtil.albumNames.length;
            else
                albumLength = 0;
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            if(songList != null)
                return songList.size() + albumLength;
            else
                return 0;
        }

        @Override
        public Song getItem(int position) {
            return songList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // The colour and the drawables are reset on every call, because a recycled row may
            // still show the previous song's icon.
            textView.setTextColor(-10592674);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The row position is shifted back by albumLength before it indexes songList.
            Song song = songList.get(position - albumLength);

            // Free-play songs show their title only, since their composer is blank.
            if(song.getAlbum().equals("freeMode")){
                textView.setText(song.getTitle());
            } else {
                textView.setText(song.getTitle() + " - " + song.getComposer());

                // Only songs whose version equals GlobalUtil.currentSongVersion get the "new" icon
                // on the left.
                if(song.getVersion() == GlobalUtil.currentSongVersion){
                    Drawable addIn = getResources().getDrawable(R.drawable.ic_new);
                    textView.setCompoundDrawablesWithIntrinsicBounds(addIn, null, null, null); // add, new
                }
            }
            return convertView;
        }
    }
}
