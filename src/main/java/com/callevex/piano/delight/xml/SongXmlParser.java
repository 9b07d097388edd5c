/*
 * Reads and writes song XML whose root element PianoMusicEditorData carries the song header as
 * attributes. Its OneNote elements hold Slur elements with Note, Key, Time, KeySign and CurTime
 * children. parseHeaderXml fills a Song's header from a bundled asset and records the file name.
 * parseDataXml later uses that name to add the notes, reading from assets or from app-private
 * storage depending on the display type. saveXml writes a Song in the same layout to a new
 * recordN.xml file in private storage, and delRecordXml removes such a file.
 */
package com.callevex.piano.delight.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SongXmlParser {
	public SongXmlParser() {
	}

	/**
	 * Only the root element's attributes are read. Tempo, Beat, Level and Version go through
	 * Integer.parseInt, which throws NumberFormatException when an attribute is missing or not a
	 * number.
	 */
	public Song parseHeaderXml(Context context, String fileName)
			throws XmlPullParserException, IOException {
		Song song = new Song();
		AssetManager assetManager = context.getAssets();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser xpp = factory.newPullParser();
		InputStream in = assetManager.open(fileName);
		InputStreamReader inputStreamReader = new InputStreamReader(in);
		xpp.setInput(inputStreamReader);

		int eventType = xpp.getEventType();

		song.setXmlFileName(fileName);

		try {
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("PianoMusicEditorData")) {
						song.setTitle(xpp.getAttributeValue(null, "Title"));
						song.setComposer(xpp.getAttributeValue(null, "Composer"));
						song.setTempo(Integer.parseInt(xpp.getAttributeValue(null,
								"Tempo")));
						song.setBeat(Integer.parseInt(xpp.getAttributeValue(null,
								"Beat")));
						song.setLevel(Integer.parseInt(xpp.getAttributeValue(null,
								"Level")));
						song.setAlbum(xpp.getAttributeValue(null, "Album"));
						// Only the album "free" marks the song purchased; otherwise the purchase
						// state stays as Song sets it.
						if (song.getAlbum().equals("free")) {
							song.setPurchased(GlobalUtil.purchased);
						}
						song.setVersion(Integer.parseInt(xpp.getAttributeValue(
								null, "Version")));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = xpp.next();
			}
		} finally {
			in.close();
		}

		return song;
	}

	/**
	 * songType reads the file named in the song from assets, and recordType reads it from
	 * app-private storage. Any other value reads nothing and leaves the song unchanged. Closing
	 * the reader also closes the stream under it.
	 */
	public void parseDataXml(Context context, Song song, int displayType)
			throws XmlPullParserException, IOException {
		InputStreamReader inputStreamReader = null;
		InputStream in;

		if (displayType == GlobalUtil.songType) {
			AssetManager assetManager = context.getAssets();
			in = assetManager.open(song.getXmlFileName());
			inputStreamReader = new InputStreamReader(in);

		} else if (displayType == GlobalUtil.recordType) {
			File file = context.getFileStreamPath(song.getXmlFileName());
			in = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(in);
		}

		if (inputStreamReader != null) {
			try {
				parseDataXml(inputStreamReader, song);
			} finally {
				inputStreamReader.close();
			}
		}
	}

	/**
	 * Walks the parser events while holding one current Notes and one current Slur. A OneNote
	 * start tag makes a new Notes, a Slur start tag makes a new Slur, and text under a leaf tag
	 * sets that field of the current Slur. Ending a Slur adds it to the current Notes, and ending
	 * a OneNote adds the Notes to the song. So Slur must sit inside OneNote, and the leaf tags
	 * must sit inside Slur.
	 */
	private void parseDataXml(InputStreamReader inputStreamReader, Song song)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(inputStreamReader);

		int eventType = xpp.getEventType();
		Notes notes = null;
		Slur slur = null;

		String currentTag = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("OneNote")) {
					notes = new Notes();
				} else if (xpp.getName().equals("Slur")) {
					slur = new Slur();
				}

				// Text inside the root or a OneNote before a child tag is seen with a tag name
				// that no branch matches, so it is skipped.
				currentTag = xpp.getName();

				break;
			case XmlPullParser.END_TAG:
				// Text after an end tag, such as the whitespace of an indented file, is no field's.
				currentTag = "";
				if (xpp.getName().equals("OneNote")) {
					song.addNotes(notes);
				} else if (xpp.getName().equals("Slur")) {
					notes.addSlur(slur);
				}

				break;
			case XmlPullParser.TEXT:
				if (currentTag.equals("Note")) {
					slur.setNote(Integer.parseInt(xpp.getText()));
				} else if (currentTag.equals("Key")) {
					slur.setKey(xpp.getText());
				} else if (currentTag.equals("Time")) {
					slur.setTime(Float.parseFloat(xpp.getText()));
				} else if (currentTag.equals("KeySign")) {
					slur.setKeySign(Integer.parseInt(xpp.getText()));
				} else if (currentTag.equals("CurTime")) {
					slur.setCurTime(Float.parseFloat(xpp.getText()));
				}
				break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Picks the lowest n for which recordn.xml is not yet in the files directory, stores that name
	 * in the song, then writes the song there. Trying n from 0 up to the number of entries always
	 * finds a free name, since those entries can hold at most that many record names. For example,
	 * with record0.xml, record2.xml and notes.txt it chooses record1.xml, and a null listing gives
	 * record0.xml.
	 */
	public void saveXml(Context context, Song song)
			throws IllegalArgumentException, IllegalStateException, IOException {
		FileOutputStream out;
		int fileNameNumber = 0;

		String[] fileNames = context.getFilesDir().list();

		if (fileNames != null) {
			for (int i = 0; i < fileNames.length + 1; i++) {
				boolean fileNameExists = false;
				for (int j = 0; j < fileNames.length; j++) {
					if (fileNames[j].equals("record" + String.valueOf(i) + ".xml")) {
						fileNameExists = true;
						break;
					}
				}
	
				if (fileNameExists == false) {
					fileNameNumber = i;
					break;
				}
			}
		}

		String fileName = "record" + String.valueOf(fileNameNumber) + ".xml";

		song.setXmlFileName(fileName);

		out = context.openFileOutput(fileName,
				Context.MODE_PRIVATE);

		// Closing fw at the end, after the flush, also closes out.
		OutputStreamWriter fw = new OutputStreamWriter(out);
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(fw);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "PianoMusicEditorData");

		xmlSerializer.attribute("", "Title", song.getTitle());
		xmlSerializer.attribute("", "Composer", song.getComposer());
		xmlSerializer.attribute("", "Tempo", String.valueOf(song.getTempo()));
		xmlSerializer.attribute("", "Beat", String.valueOf(song.getBeat()));
		xmlSerializer.attribute("", "Level", String.valueOf(song.getLevel()));
		xmlSerializer.attribute("", "Album", String.valueOf(song.getAlbum()));
		xmlSerializer
				.attribute("", "Version", String.valueOf(song.getVersion()));
		xmlSerializer.attribute("", "SavedTime",
				String.valueOf(song.getSavedTime()));

		final int notesSize = song.getNotesSize();

		for (int i = 0; i < notesSize; i++) {
			Notes notes = song.getNotes(i);

			final int slurSize = notes.getSlurSize();

			xmlSerializer.startTag("", "OneNote");

			for (int j = 0; j < slurSize; j++) {
				Slur slur = notes.getSlur(j);

				xmlSerializer.startTag("", "Slur");

				xmlSerializer.startTag("", "Note");
				xmlSerializer.text(String.valueOf(slur.getNote()));
				xmlSerializer.endTag("", "Note");

				xmlSerializer.startTag("", "Key");
				xmlSerializer.text(slur.getKey());
				xmlSerializer.endTag("", "Key");

				xmlSerializer.startTag("", "Time");
				xmlSerializer.text(String.valueOf(slur.getTime()));
				xmlSerializer.endTag("", "Time");

				xmlSerializer.startTag("", "KeySign");
				xmlSerializer.text(String.valueOf(slur.getKeySign()));
				xmlSerializer.endTag("", "KeySign");

				xmlSerializer.startTag("", "CurTime");
				xmlSerializer.text(String.valueOf(slur.getCurTime()));
				xmlSerializer.endTag("", "CurTime");

				xmlSerializer.endTag("", "Slur");
			}

			xmlSerializer.endTag("", "OneNote");
		}

		xmlSerializer.endTag("", "PianoMusicEditorData");
		xmlSerializer.endDocument();
		xmlSerializer.flush();
		fw.close();
	}

	/**
	 * File.delete returns false for a missing file, and that result is ignored.
	 */
	public void delRecordXml(Context context, String fileName) {
		File file = context.getFileStreamPath(fileName);
		file.delete();
	}
}
