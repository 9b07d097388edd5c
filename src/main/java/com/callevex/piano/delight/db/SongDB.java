/*
 * Keeps the song catalogue in a SQLite table and maps its rows to and from Song objects. The
 * constructor opens one writable connection, and every method shares it until disconnectDB closes
 * it. insertSong writes rows whole and updateSong rewrites them, keyed on title plus composer.
 * Rows are read back by album, by title and composer, by title substring, or as a full list in one
 * of three sort orders. The nested helper builds the table; on a version change such as 1 to 2 it
 * drops the table and recreates it empty.
 */
package com.callevex.piano.delight.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class SongDB {
	
	private static final String DATABASE_NAME = "Song.db";
	private static final String SONG_DATABASE_TABLE = "SONG_TABLE";
	/**
	 * Raising this number makes the helper's onUpgrade run on existing installs, which empties the
	 * table.
	 */
	private static final int DATABASE_VERSION = 2;
	private SongDBHelper dbHelper;
	private SQLiteDatabase db;

	public static final String XML_FILE_NAME = "XML_FILE_NAME";
	/**
	 * Each *_COLUMN index must equal the position of its name in SONG_COLUMNS, since every read
	 * fetches fields by index from cursors built with that projection.
	 */
	public static final int XML_FILE_NAME_COLUMN = 0;
	public static final String TITLE = "TITLE";
	public static final int TITLE_COLUMN = 1;
	public static final String COMPOSER = "COMPOSER";
	public static final int COMPOSER_COLUMN = 2;
	public static final String TEMPO = "TEMPO";
	public static final int TEMPO_COLUMN = 3;
	public static final String BEAT = "BEAT";
	public static final int BEAT_COLUMN = 4;
	public static final String LEVEL = "LEVEL";
	public static final int LEVEL_COLUMN = 5;
	public static final String ALBUM = "ALBUM";
	public static final int ALBUM_COLUMN = 6;
	public static final String VERSION = "VERSION";
	public static final int VERSION_COLUMN = 7;
	public static final String LASTEST_PLAY = "LASTEST_PLAY";
	public static final int LASTEST_PLAY_COLUMN = 8;
	public static final String PURCHASED = "PURCHASED";
	public static final int PURCHASED_COLUMN = 9;
	public static final String STAR_COUNT = "STAR_COUNT";
	public static final int STAR_COUNT_COLUMN = 10;
	
	private static final String[] SONG_COLUMNS = { XML_FILE_NAME, TITLE, COMPOSER,
		TEMPO, BEAT, LEVEL, ALBUM, VERSION, LASTEST_PLAY, PURCHASED, STAR_COUNT };

	private static String SONG_DATABASE_CREATE = "create table "
			+ SONG_DATABASE_TABLE + " ( "
			+ XML_FILE_NAME + " TEXT not null , "
			+ TITLE + " TEXT not null , "
			+ COMPOSER + " TEXT , "
			+ TEMPO + " INTEGER , "
			+ BEAT + " INTEGER , "
			+ LEVEL + " INTEGER , "
			+ ALBUM + " TEXT , "
			+ VERSION + " INTEGER , "
			+ LASTEST_PLAY + " INTEGER , "
			+ PURCHASED + " INTEGER , "
			+ STAR_COUNT + " INTEGER ); ";

	public SongDB(Context context) {
		dbHelper = new SongDBHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
		// Opening here runs the helper's onCreate or onUpgrade when the file is new or older than
		// DATABASE_VERSION.
		db = dbHelper.getWritableDatabase();
	}
	
	public void disconnectDB() {
		db.close();
	}

	public void insertSong(Song song) {
		ContentValues values = new ContentValues();
		values.put(XML_FILE_NAME, song.getXmlFileName());
		values.put(TITLE, song.getTitle());
		values.put(COMPOSER, song.getComposer());
		values.put(TEMPO, song.getTempo());
		values.put(BEAT, song.getBeat());
		values.put(LEVEL, song.getLevel());
		values.put(ALBUM, song.getAlbum());
		values.put(VERSION, song.getVersion());
		values.put(LASTEST_PLAY, song.getLastestPlayTime());
		values.put(PURCHASED, song.getPurchased());
		values.put(STAR_COUNT, song.getStarCount());
		
		// Nothing stops a second row with the same title and composer from being added; updateSong
		// would then rewrite both.
		db.insert(SONG_DATABASE_TABLE, null, values);
	}
	
	public void updateSong(Song song) {
		ContentValues values = new ContentValues();
		values.put(XML_FILE_NAME, song.getXmlFileName());
		values.put(TITLE, song.getTitle());
		values.put(COMPOSER, song.getComposer());
		values.put(TEMPO, song.getTempo());
		values.put(BEAT, song.getBeat());
		values.put(LEVEL, song.getLevel());
		values.put(ALBUM, song.getAlbum());
		values.put(VERSION, song.getVersion());
		values.put(LASTEST_PLAY, song.getLastestPlayTime());
		values.put(PURCHASED, song.getPurchased());
		values.put(STAR_COUNT, song.getStarCount());
		String title = song.getTitle();
		// Title and composer together act as the key. Every row matching both is overwritten,
		// including its XML_FILE_NAME, and no row is added when none match.
		String where = TITLE + "=?" + " and " + COMPOSER + "=?";

		// String.valueOf turns a null composer into the text "null", so such a song only matches a
		// row whose composer is that string.
		db.update(SONG_DATABASE_TABLE, values, where,
				new String[] { title, String.valueOf(song.getComposer()) });
	}
	
	public List<Song> selectAlbumSong(String album) {

		List<Song> list = new ArrayList<Song>();
		String where = ALBUM + "=?";
		Cursor results = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, where,
				new String[] { String.valueOf(album) }, null, null, null);
		Song song;
		while (results.moveToNext()) {
			song = new Song();
			song.setXmlFileName(results.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(results.getString(TITLE_COLUMN));
			song.setComposer(results.getString(COMPOSER_COLUMN));
			song.setTempo(results.getInt(TEMPO_COLUMN));
			song.setBeat(results.getInt(BEAT_COLUMN));
			song.setLevel(results.getInt(LEVEL_COLUMN));
			song.setAlbum(results.getString(ALBUM_COLUMN));
			song.setVersion(results.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(results.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(results.getInt(PURCHASED_COLUMN));
			song.setStarCount(results.getInt(STAR_COUNT_COLUMN));

			list.add(song);
		}
		results.close();
		return list;
	}
	
	public Song selectSong(String title, String composer) {
		
		// The Song is created before the query, so a missing match returns a blank Song rather
		// than null; with several matches, the fields of the last row win.
		Song song = new Song();
		String where = TITLE + "=?" + " and " + COMPOSER + "=?";
		Cursor results = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, where,
				new String[] { title, String.valueOf(composer) }, null, null, null);
		while (results.moveToNext()) {
			song.setXmlFileName(results.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(results.getString(TITLE_COLUMN));
			song.setComposer(results.getString(COMPOSER_COLUMN));
			song.setTempo(results.getInt(TEMPO_COLUMN));
			song.setBeat(results.getInt(BEAT_COLUMN));
			song.setLevel(results.getInt(LEVEL_COLUMN));
			song.setAlbum(results.getString(ALBUM_COLUMN));
			song.setVersion(results.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(results.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(results.getInt(PURCHASED_COLUMN));
			song.setStarCount(results.getInt(STAR_COUNT_COLUMN));
		}
		results.close();
		return song;
	}
	
	
	/**
	 * versionSort orders by VERSION newest first, recentSort by last play newest first,
	 * alphabatSort by title; any other value gives storage order. All but recentSort put a Free
	 * Play entry first.
	 */
	public List<Song> selectAllSong(int type) {
		
		String orderKey = null;
		if (type == GlobalUtil.versionSort) {
			orderKey = VERSION;
		} else if (type == GlobalUtil.recentSort) {
			orderKey = LASTEST_PLAY;
		} else if (type == GlobalUtil.alphabatSort) {
			orderKey = TITLE;
		}

		List<Song> list = new ArrayList<Song>();
		
		// The Free Play entry has an empty file name, version 0, tempo 60, level -1 and purchased
		// 1; it is built in memory and never read from the table.
		if (type != GlobalUtil.recentSort) {
			Song freemodeSong = new Song();
			freemodeSong.setXmlFileName("");
			freemodeSong.setVersion(0);
			freemodeSong.setTempo(60);
			freemodeSong.setAlbum("freeMode");
			freemodeSong.setTitle("Free Play");
			freemodeSong.setComposer("");
			freemodeSong.setPurchased(1);
			freemodeSong.setLevel(-1);
			list.add(freemodeSong);
		}

		Cursor results;
		
		if (orderKey == null) {
			results = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, null, null, null,
				null, null);
		} else {
			// Version and recent orders sort descending, with title ascending as a tie-break; for
			// example, two songs at version 3 come out alphabetically. Title order is plain
			// ascending.
			if (type == GlobalUtil.recentSort || type == GlobalUtil.versionSort) {
				results = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, null, null, null,
						null, orderKey + " desc," + TITLE + " asc");
			} else {
				results = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, null, null, null,
						null, orderKey + " asc");
			}
		}
		Song song;
		while (results.moveToNext()) {
			song = new Song();
			song.setXmlFileName(results.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(results.getString(TITLE_COLUMN));
			song.setComposer(results.getString(COMPOSER_COLUMN));
			song.setTempo(results.getInt(TEMPO_COLUMN));
			song.setBeat(results.getInt(BEAT_COLUMN));
			song.setLevel(results.getInt(LEVEL_COLUMN));
			song.setAlbum(results.getString(ALBUM_COLUMN));
			song.setVersion(results.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(results.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(results.getInt(PURCHASED_COLUMN));
			song.setStarCount(results.getInt(STAR_COUNT_COLUMN));
			
			// Recent order keeps only songs whose stored last-play time is non-zero, so
			// never-played songs are left out and an empty table gives an empty list.
			if (type == GlobalUtil.recentSort) {
				if (song.getLastestPlayTime() != 0) {
					list.add(song);
				}
			} else {
				list.add(song);
			}
			
		}
		results.close();
		
		// all songs share one version: fall back to title order
		if (type == GlobalUtil.versionSort && (list.get(0).getVersion() == list.get(list.size()-1).getVersion())) {
			list = selectAllSong(GlobalUtil.alphabatSort);
		}
		
		return list;
	}

	public List<Song> searchSeong(String songName) {
		List<Song> list = new ArrayList<Song>();
		String where = TITLE + " like ?";
		Cursor results = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, where,
				new String[] { "%" + songName + "%" }, null, null, null);
		Song song;
		while (results.moveToNext()) {
			song = new Song();
			song.setXmlFileName(results.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(results.getString(TITLE_COLUMN));
			song.setComposer(results.getString(COMPOSER_COLUMN));
			song.setTempo(results.getInt(TEMPO_COLUMN));
			song.setBeat(results.getInt(BEAT_COLUMN));
			song.setLevel(results.getInt(LEVEL_COLUMN));
			song.setAlbum(results.getString(ALBUM_COLUMN));
			song.setVersion(results.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(results.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(results.getInt(PURCHASED_COLUMN));
			song.setStarCount(results.getInt(STAR_COUNT_COLUMN));

			list.add(song);
		}
		results.close();
		return list;
	}

	private static class SongDBHelper extends SQLiteOpenHelper {
		public SongDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SONG_DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping before recreating discards every row on any version change, whatever
			// oldVersion is.
			db.execSQL("DROP TABLE IF EXISTS " + SONG_DATABASE_TABLE);

			onCreate(db);
		}
	}

}
