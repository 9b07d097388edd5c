/*
 * Stores saved recordings as rows in one SQLite table, one row per Song holding its file name,
 * title, composer, tempo, beat, level and save time. The constructor opens a writable connection
 * that every insert, select and delete uses until disconnectDB closes it, so those calls must come
 * between the two. The nested helper creates the table on first open. When DATABASE_VERSION rises,
 * it drops and recreates the table, which discards all saved rows.
 */
package com.callevex.piano.delight.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callevex.piano.delight.model.Song;

import java.util.ArrayList;
import java.util.List;

public class RecordDB {
	
	private static final String DATABASE_NAME = "Record.db";
	private static final String RECORD_DATABASE_TABLE = "RECORD_TABLE";
	private static final int DATABASE_VERSION = 1;
	private RecordDBHelper dbHelper;
	private SQLiteDatabase db;

	public static final String XML_FILE_NAME = "XML_FILE_NAME";
	/**
	 * Each *_COLUMN index is the position of its name in SONG_COLUMNS, and selectAllSong reads
	 * cursor fields by these indexes; reordering one list without the other shifts the fields.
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
	public static final String SAVED_TIME = "SAVED_TIME";
	public static final int SAVED_TIME_COLUMN = 6;
	
	private static final String[] SONG_COLUMNS = { XML_FILE_NAME, TITLE, COMPOSER,
		TEMPO, BEAT, LEVEL, SAVED_TIME };

	private static String SONG_DATABASE_CREATE = "create table "
			+ RECORD_DATABASE_TABLE + " ( "
			+ XML_FILE_NAME + " TEXT not null , "
			+ TITLE + " TEXT not null , "
			+ COMPOSER + " TEXT , "
			+ TEMPO + " INTEGER , "
			+ BEAT + " INTEGER , "
			+ LEVEL + " INTEGER , "
			+ SAVED_TIME + " INTEGER ); ";

	public RecordDB(Context context) {
		dbHelper = new RecordDBHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
		// Opening here makes the helper create the file and table if they are absent, and the
		// connection then stays open for the life of this object.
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
		values.put(SAVED_TIME, song.getSavedTime());
		
		// No column is unique, so inserting the same file name twice gives two rows; the row id
		// that insert returns is not used.
		db.insert(RECORD_DATABASE_TABLE, null, values);
	}
	
	public List<Song> selectAllSong() {

		List<Song> list = new ArrayList<Song>();
		Cursor results = db.query(RECORD_DATABASE_TABLE, SONG_COLUMNS, null,
				null, null, null, null);
		Song song;
		while (results.moveToNext()) {
			song = new Song();
			song.setXmlFileName(results.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(results.getString(TITLE_COLUMN));
			song.setComposer(results.getString(COMPOSER_COLUMN));
			song.setTempo(results.getInt(TEMPO_COLUMN));
			song.setBeat(results.getInt(BEAT_COLUMN));
			song.setLevel(results.getInt(LEVEL_COLUMN));
			song.setSavedTime(results.getLong(SAVED_TIME_COLUMN));

			list.add(song);
		}
		results.close();
		return list;
	}
	
	public void deleteSong(String xmlFileName) {
		String where = XML_FILE_NAME + "=?";
		// Every row whose file name equals the argument is deleted, duplicates included;
		// String.valueOf turns a null argument into the text "null".
		db.delete(RECORD_DATABASE_TABLE, where, new String[] { String.valueOf(xmlFileName) });
	}

	private static class RecordDBHelper extends SQLiteOpenHelper {
		public RecordDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SONG_DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + RECORD_DATABASE_TABLE);

			onCreate(db);
		}
	}

}
