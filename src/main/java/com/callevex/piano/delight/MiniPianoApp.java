package com.callevex.piano.delight;

import android.app.Application;

import com.callevex.piano.delight.db.RecordDB;
import com.callevex.piano.delight.db.SongDB;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;
import com.callevex.piano.delight.util.SoundManager;
import com.callevex.piano.delight.xml.SongXmlParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the current song, the song list and the stores; plays one sound per keyboard key.
 */
public class MiniPianoApp extends Application {
	/**
	 * Twelve names per octave. With octaves 3 to 6 that makes 48 keys, c3 through b6.
	 */
	private static final String[] KEY_NAMES = { "c", "cs", "d", "ds", "e", "f",
			"fs", "g", "gs", "a", "as", "b" };
	private static final String SONG_FOLDER = "songs";

	private Song currentSong;
	private List<Song> songList;
	private SongDB songDB;
	private RecordDB recordDB;
	private SongXmlParser songXmlParser = new SongXmlParser();
	private SoundManager soundManager;

	@Override
	public void onCreate() {
		super.onCreate();
		songDB = new SongDB(this);
		recordDB = new RecordDB(this);

		// Raw resources are named by key as KeyboardView names them: c3..b6, cs3..as6.
		soundManager = new SoundManager(this);
		soundManager.create();
		for (int octave = 3; octave <= 6; octave++) {
			for (String name : KEY_NAMES) {
				String key = name + octave;
				// getIdentifier answers 0 when no raw resource has that name.
				soundManager.load(key, getResources().getIdentifier(key, "raw", getPackageName()));
			}
		}
	}

	public Song getCurrentSong() {
		return currentSong;
	}

	public void setCurrentSong(Song song) {
		currentSong = song;
	}

	/**
	 * Songs: the files in the assets' songs folder; a header SongDB does not hold yet is stored, so
	 * stored play times and stars stay. Recordings come from RecordDB.
	 */
	public List<Song> loadSong(int displayType, int sortType) throws IOException {
		// Only the song type reads the assets and fills songList. Any other type answers the
		// recordings and leaves songList as it was.
		if (displayType == GlobalUtil.songType) {
			// An IOException from listing the folder leaves the method. A file that fails to parse
			// is skipped, and the rest are still read.
			for (String fileName : getAssets().list(SONG_FOLDER)) {
				try {
					Song song = songXmlParser.parseHeaderXml(this, SONG_FOLDER + "/" + fileName);
					// A lookup whose title is null means the song is not stored yet.
					if (songDB.selectSong(song.getTitle(), song.getComposer()).getTitle() == null)
						songDB.insertSong(song);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
			songList = songDB.selectAllSong(sortType);
			return songList;
		}
		return recordDB.selectAllSong();
	}

	/**
	 * This is null until loadSong has run with the song type.
	 */
	public List<Song> getSongList() {
		return songList;
	}

	/** The recently played songs. */
	public List<Song> searchSongList() {
		return songDB.selectAllSong(GlobalUtil.recentSort);
	}

	public void loadSongData(int displayType, Song song)
			throws XmlPullParserException, IOException {
		songXmlParser.parseDataXml(this, song, displayType);
	}

	public void updateSong(Song song) {
		songDB.updateSong(song);
	}

	/**
	 * The XML is written before the row, so a failed write adds no row.
	 */
	public void saveRecordSong(Song song) throws IOException {
		songXmlParser.saveXml(this, song);
		recordDB.insertSong(song);
	}

	public void deleteRecordData(String xmlFileName) {
		songXmlParser.delRecordXml(this, xmlFileName);
		recordDB.deleteSong(xmlFileName);
	}

	public void playSound(String key) {
		soundManager.play(key);
	}

	public int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
