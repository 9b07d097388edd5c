package com.callevex.piano.delight.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongDBTest {
    @Test
    public void aSongFileHeaderIsStoredWholeAndItsNotesParse() throws Exception {
        MiniPianoApp app = (MiniPianoApp) RuntimeEnvironment.getApplication();
        // In alphabetical order the song list's second page shows Free Play, Ode to Joy, then
        // Twinkle, so index 1 is Ode to Joy.
        Song ode = app.loadSong(GlobalUtil.songType, GlobalUtil.alphabatSort).get(1);
        // The file name is kept whole, "songs/" folder included, and every header field is checked
        // in one string, so a field read into the wrong slot shows up in the message.
        assertEquals("songs/ode_to_joy.xml Ode to Joy Beethoven 120 2 2 free 1 1 0 0",
                String.join(" ", ode.getXmlFileName(), ode.getTitle(), ode.getComposer(),
                        "" + ode.getTempo(), "" + ode.getBeat(), "" + ode.getLevel(), ode.getAlbum(),
                        "" + ode.getVersion(), "" + ode.getPurchased(), "" + ode.getStarCount(),
                        "" + ode.getLastestPlayTime()));

        // The notes are read only here; loadSong gives the header alone.
        app.loadSongData(GlobalUtil.songType, ode);
        // The 17 notes are 15 single notes, one rest and the closing chord.
        assertEquals(17, ode.getNotesSize());
        Slur dotted = ode.getNotes(12).getSlur(0);
        // Note 13 lasts 1.5 beats and starts at beat 12.0, so its start time is read as written
        // and not summed from the earlier notes.
        assertEquals("3 e4 1.5 0 12.0", dotted.getNote() + " " + dotted.getKey() + " "
                + dotted.getTime() + " " + dotted.getKeySign() + " " + dotted.getCurTime());
        assertEquals(3, ode.getNotes(15).getSlur(0).getKeySign()); // a rest
        Notes chord = ode.getNotes(16);
        assertEquals(3, chord.getSlurSize());
        assertEquals("g4", chord.getSlur(2).getKey());

        // An indented file puts whitespace between the elements and leaves out Time and KeySign;
        // it must still read like a compact one.
        try (FileWriter indented = new FileWriter(app.getFileStreamPath("indented.xml"))) {
            indented.write("<PianoMusicEditorData>\n  <OneNote>\n    <Slur>\n      <Note>4</Note>\n"
                    + "      <Key>e4</Key>\n      <CurTime>1.5</CurTime>\n    </Slur>\n  </OneNote>\n</PianoMusicEditorData>\n");
        }
        Song song = new Song();
        song.setXmlFileName("indented.xml");
        // A recording is read from the app's own files, where getFileStreamPath just wrote it.
        app.loadSongData(GlobalUtil.recordType, song);
        assertEquals("4 e4 1.5", song.getNotes(0).getSlur(0).getNote() + " " + song.getNotes(0).getSlur(0).getKey()
                + " " + song.getNotes(0).getSlur(0).getCurTime());
    }

    @Test
    public void recentListIsNewestPlayFirstWithoutUnplayedSongs() {
        SongDB db = new SongDB(RuntimeEnvironment.getApplication());
        for (String title : asList("Alpha", "Beta", "Gamma")) {
            Song song = new Song();
            song.setTitle(title);
            song.setComposer("X");
            song.setXmlFileName(title);
            // Three songs are inserted but only two are played below; Gamma keeps its unplayed
            // time and must stay off the recent list.
            db.insertSong(song);
        }
        // Beta's later time, 200 against 100, must put it first.
        played(db, "Alpha", 100);
        played(db, "Beta", 200);
        List<String> titles = new ArrayList<>();
        for (Song song : db.selectAllSong(GlobalUtil.recentSort)) titles.add(song.getTitle());
        assertEquals(asList("Beta", "Alpha"), titles);
    }

    private static void played(SongDB db, String title, long time) {
        Song song = db.selectSong(title, "X");
        song.setLastestPlayTime(time);
        db.updateSong(song);
    }
}
