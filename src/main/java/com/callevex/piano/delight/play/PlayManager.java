/*
 * Tracks a player's progress through a Song's note list for three activities: guided play that is
 * graded on timing, a background thread that plays the notes at their beat times, and recording of
 * key presses into a new Song. The shared cursor is nextIndex. findStartIndex and
 * searchNotRestNextIndex set it to a note whose first slur's key sign is not 3; checkKey and the
 * auto-play thread advance it; hit and addRecordSong read it. A beat time becomes milliseconds as
 * 60000 / tempo × curTime, measured against System.currentTimeMillis origins. The auto-play start,
 * pause and stop methods interrupt and join the running thread before changing shared state.
 */
package com.callevex.piano.delight.play;

import android.content.Context;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.List;

public class PlayManager {
    private Song song;
    private MiniPianoApp miniPianoApp;

    /**
     * Volatile because the AutoPlayThread loop polls it while other threads clear it to end that
     * loop.
     */
    private volatile boolean autoPlaying = false;
    private volatile boolean pause = false;
    /**
     * Origin for auto-play timing; a note sounds once the time elapsed since this value passes
     * that note's beat time in milliseconds.
     */
    private long autoPlayStartTime;
    /**
     * Milliseconds of auto-play elapsed at pause time; used on resume only when no note is left to
     * resume from.
     */
    private long pauseDifferTime;
    private AutoPlayThread autoPlayThread;
    private int nextIndex;
    /**
     * Index of the last note, set only by setSongType; hit and the auto-play thread compare
     * nextIndex against it.
     */
    private int endIndex;
    private PlayCallback callback;

    /**
     * Origin for grading in playStop; checkKey moves it back 1000 ms for each wrong key, which
     * adds to the measured play time.
     */
    private long playStartTime;
    private boolean stoped;

    private boolean recording = false;
    private long recordStartTime;
    private Song recordSong;

    private boolean previewPlay = false;
    private int previewLimitSecond = 1000 * 15;
    private int songType;

    public PlayManager(Context context, Song song, PlayCallback callback) {
        this.song = song;
        this.callback = callback;
        // Requires the application context to be a MiniPianoApp; the cast throws
        // ClassCastException otherwise.
        miniPianoApp = (MiniPianoApp) context.getApplicationContext();
    }

    /**
     * Clears the flags first so the thread loop exits; interrupt wakes its 30 ms sleep and join
     * waits for run to return.
     */
    public void destroy() {
        autoPlaying = false;
        pause = false;
        if (autoPlayThread != null && autoPlayThread.isAlive()) {
            try {
                autoPlayThread.interrupt();
                autoPlayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            autoPlayThread = null;
        }
    }

    /**
     * Returns the first index whose first slur has a key sign other than 3, or 0 when song is null
     * or empty, or when every note has key sign 3. Each note must have at least one slur.
     */
    private int findStartIndex() {
        int startIndex = 0;
        if (song != null) {
            for (int i = 0; i < song.getNotesSize(); i++) {
                Notes notes = song.getNotes(i);
                Slur slur = notes.getSlur(0);
                if (slur.getKeySign() != 3) {
                    startIndex = i;
                    break;
                }
            }
        }
        return startIndex;
    }

    public void playStart() {
        nextIndex = findStartIndex();

        stoped = false;
        playStartTime = System.currentTimeMillis();
    }

    public void autoPlayReset() {
        nextIndex = findStartIndex();

        // Adds a 1000 ms lead-in before the first note's beat time begins to count.
        autoPlayStartTime = System.currentTimeMillis() + 1000;
    }

    /**
     * Grades a finished guided play by comparing elapsed time with the last note's beat time.
     * Example: at tempo 120 with a last curTime of 60, the target is 500 × 60 = 30000 ms.
     * Finishing in 36000 ms is a 20% gap and earns 3 stars. Finishing in 45000 ms is a 50% gap,
     * which is not below 50, so it earns 1 star.
     */
    public void playStop() {
        stoped = true;

        if (song != null) {
            Notes notes = song.getNotes(song.getNotesSize() - 1);
            Slur slur = notes.getSlur(0);

            long currentPlayTime = System.currentTimeMillis() - playStartTime;
            long targerPlayTime = (long) ((60 * 1000.0 / song.getTempo()) * slur.getCurTime());

            double gapPercent = (double) Math.abs(currentPlayTime - targerPlayTime) / targerPlayTime * 100;
            int starCount = 0;
            if (gapPercent < 30) {
                starCount = 3;
            } else if (gapPercent < 50) {
                starCount = 2;
            } else if (gapPercent < 70) {
                starCount = 1;
            }
            // Stores the new count only when it beats the song's saved count, so a worse play
            // never lowers it.
            if (starCount > song.getStarCount()) {
                song.setStarCount(starCount);
                miniPianoApp.updateSong(song);
            }
        }

        playStartTime = 0;
    }

    public boolean isStoped() {
        return this.stoped;
    }

    /**
     * Recorded notes are appended to song.clone(), or to a blank song at tempo 60 when there is no
     * song. If cloning throws, recordSong keeps whatever value it held before.
     */
    public void recordStart() {
        recording = true;
        recordStartTime = System.currentTimeMillis();
        if (song != null) {
            try {
                recordSong = (Song) song.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            recordSong = new Song();
            recordSong.setTitle("free");
            recordSong.setComposer("");
            recordSong.setAlbum("free");
            recordSong.setTempo(60);

        }
    }

    /**
     * Expects recordStart to have run so recordSong is set. Exceptions thrown by saveRecordSong
     * reach the caller.
     */
    public void recordStop(boolean save) throws Exception {
        recording = false;
        recordStartTime = 0;

        if (save) {
            recordSong.setSavedTime(System.currentTimeMillis());
            miniPianoApp.saveRecordSong(recordSong);
        }
    }

    public int getTotalIndex() {
        return song.getNotesSize();
    }

    /**
     * On resume the start time is set so the elapsed time equals the pending note's beat time
     * minus 1000 ms. Example: at tempo 60 with curTime 8, differTime is 8000 and the start time is
     * now - 7000, so the note sounds about one second later. A fresh start begins at the first
     * note that is not key sign 3, with the same one-second lead-in.
     */
    public void autoPlayStart(boolean previewPlay) {
        this.previewPlay = previewPlay;

        if (pause) {
            if (nextIndex < song.getNotesSize()) {
                Notes notes = song.getNotes(nextIndex);
                Slur slur = notes.getSlur(0);
                float curTime = slur.getCurTime();
                long differTime = (long) ((60 * 1000.0 / song.getTempo()) * curTime);
                autoPlayStartTime = System.currentTimeMillis() - differTime + 1000;
            } else {
                autoPlayStartTime = System.currentTimeMillis() - pauseDifferTime + 1000;
            }
            pause = false;
        } else {
            nextIndex = findStartIndex();
            autoPlayStartTime = System.currentTimeMillis() + 1000;
        }

        // No thread is started without a song, but the timing fields above are still updated.
        if (song != null) {
            autoPlaying = true;
            autoPlayThread = new AutoPlayThread();
            autoPlayThread.start();
        }
    }

    /**
     * Joins the thread before setting pause, so pauseDifferTime is measured once the thread has
     * stopped.
     */
    public void autoPlayPause() {
        previewPlay = false;
        autoPlaying = false;

        if (autoPlayThread != null && autoPlayThread.isAlive()) {
            try {
                autoPlayThread.interrupt();
                autoPlayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            autoPlayThread = null;
        }
        pause = true;
        pauseDifferTime = System.currentTimeMillis() - autoPlayStartTime;
    }

    /**
     * Unlike pause, clears pause and rewinds nextIndex, so the next autoPlayStart begins from the
     * top.
     */
    public void autoPlayStop() {
        previewPlay = false;
        autoPlaying = false;
        pause = false;
        if (autoPlayThread != null && autoPlayThread.isAlive()) {
            try {
                autoPlayThread.interrupt();
                autoPlayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            autoPlayThread = null;
        }
        nextIndex = findStartIndex();
    }

    // Moves nextIndex to the first note from nextIndex on that is not a rest (key sign 3)
    private void searchNotRestNextIndex() {
        boolean findNotRest = false;
        int size = song.getNotesSize();
        for (int i = nextIndex; i < size; i++) {
            Notes nextNotes = song.getNotes(i);
            if (nextNotes.getSlur(0).getKeySign() != 3) {
                findNotRest = true;
                nextIndex = i;
                break;
            }
        }
        // With no such note, nextIndex becomes the note count, which ends both checkKey matching
        // and the auto-play loop.
        if (!findNotRest) {
            this.nextIndex = song.getNotesSize();
        }

    }

    /**
     * Sounds keys only while auto-play is off. With PLAY_EASY on a song whose album is not
     * "freeMode", any press plays every slur of the expected note at nextIndex instead of the keys
     * pressed, and nothing plays once nextIndex passes endIndex.
     */
    public void hit(List<String> keys) {
        if(!autoPlaying) {
            if (GlobalUtil.playType == GlobalUtil.PLAY_EASY && song != null && song.getAlbum() != null && !song.getAlbum().equals("freeMode")) {
                if (keys.size() > 0 && nextIndex <= endIndex) {
                    Notes notes = song.getNotes(nextIndex);

                    int slurSize = notes.getSlurSize();
                    for (int j = 0; j < slurSize; j++) {
                        Slur slur = notes.getSlur(j);
                        miniPianoApp.playSound(slur.getKey());
                    }
                }
            } else {
                for (int i = 0; i < keys.size(); i++) {
                    miniPianoApp.playSound(keys.get(i));
                }
            }
        }
    }

    public int getNextIndex(){
        return nextIndex;
    }
    /**
     * Returns true when the press completes the expected note and advances nextIndex, and false
     * when it does not.
     */
    public boolean checkKey(List<String> keys) {
        if (song != null && nextIndex < song.getNotesSize()) {
            Notes notes = song.getNotes(nextIndex);

            // In PLAY_EASY any non-empty press counts as correct.
            if(GlobalUtil.playType == GlobalUtil.PLAY_EASY && keys.size() > 0) {
                nextIndex++;
                searchNotRestNextIndex();
                return true;
            }

            // Fewer keys than slurs can never complete the chord.
            if (notes.getSlurSize() > keys.size()) {
                return false;
            }
            int correctKeyCount = 0;
            // Each pressed key counts once if it equals any slur key, so [C, C] against slurs C
            // and E also reaches a count of 2. Example: slurs C and E with keys [C, E, G] give a
            // count of 2 and advance, while G adds 1000 ms to the time graded by playStop.
            for(int i=0 ; i < keys.size() ; i++) {
                String key = keys.get(i);
                boolean correct = false;
                for (int j = 0; j < notes.getSlurSize(); j++) {
                    Slur slur = notes.getSlur(j);
                    if (key.equals(slur.getKey())) {
                        correctKeyCount++;
                        correct = true;
                        break;
                    }
                }
                if (!correct) {
                    playStartTime -= 1000;
                }
            }
            if (correctKeyCount == notes.getSlurSize()) {
                nextIndex++;

                // Repeats the search done by searchNotRestNextIndex, skipping it when nextIndex is
                // already at the end.
                if (nextIndex < song.getNotesSize()) {

                    boolean findNotRest = false;
                    for (int i = nextIndex; i < song.getNotesSize(); i++) {
                        Notes nextNotes = song.getNotes(i);
                        if (nextNotes.getSlur(0).getKeySign() != 3) {
                            findNotRest = true;
                            nextIndex = i;
                            break;
                        }
                    }
                    if (!findNotRest) {
                        nextIndex = song.getNotesSize();
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }


    public boolean isRecording() {
        return recording;
    }

    /**
     * Each call adds one note holding all its keys, timed in beats and rounded down to 0.1.
     * Example: at tempo 120, 2580 ms gives 5.16 beats, ×10 gives 51.6, the floor is 51, and the
     * stored time is 5.1.
     */
    public void addRecordSong(List<String> keys) {
        if (recording) {
            long time = System.currentTimeMillis() - recordStartTime;
            float timeFloat = (float) (Math.floor((double) time * recordSong.getTempo() / (60 * 1000.0) * 10) / 10);

            Notes newNotes = new Notes();

            // In play type 1 the recorded note copies the song's expected keys at nextIndex, while
            // there is one, rather than the keys actually pressed.
            if(GlobalUtil.playType == GlobalUtil.PLAY_EASY && song != null && song.getAlbum() != null && !song.getAlbum().equals("freeMode")
                    && nextIndex < song.getNotesSize()) {
                Notes notes = song.getNotes(nextIndex);

                int slurSize = notes.getSlurSize();

                for (int j = 0; j < slurSize; j++) {
                    Slur slur = notes.getSlur(j);
                    Slur newSlur = new Slur();
                    newSlur.setCurTime(timeFloat);
                    newSlur.setKey(slur.getKey());
                    newNotes.addSlur(newSlur);
                }

            } else {
                for (int i = 0; i < keys.size(); i++) {
                    Slur newSlur = new Slur();
                    newSlur.setCurTime(timeFloat);
                    newSlur.setKey(keys.get(i));
                    newNotes.addSlur(newSlur);
                }
            }
            recordSong.addNotes(newNotes);
        }
    }

    public boolean isAutoPlaying() {
        return autoPlaying;
    }

    public int getAutoIndex() {
        return nextIndex;
    }

    public int getSongType() {
        return songType;
    }

    /**
     * Also sets endIndex to the last note index, so song must be non-null here.
     */
    public void setSongType(int songType) {
        this.songType = songType;
        endIndex = song.getNotesSize()-1;
    }

    /**
     * Plays the notes from nextIndex onward, polling every 30 ms until autoPlaying is cleared or
     * the notes run out.
     */
    class AutoPlayThread extends Thread {

        @Override
        public void run() {

            // Reads the starting note once; the loop waits until elapsed time passes its beat time
            // before sounding it. Resuming past the last note has none.
            Notes notes = nextIndex < song.getNotesSize() ? song.getNotes(nextIndex) : null;
            long playTime = 0;
            try {
                playTime = (long) ((60 * 1000.0 / song.getTempo()) * notes.getSlur(0).getCurTime());
            } catch (NullPointerException e) {
            }

            // Reports the starting index once before the loop begins.
            if (callback != null) {
                callback.onPlaying(nextIndex);
            }

            while (autoPlaying) {

                // While paused it only sleeps and rechecks, without advancing.
                if (pause) {
                    try {
                        sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Past the last note it reports the final index and leaves the loop.
                if (nextIndex >= song.getNotesSize() && callback != null) {
                    callback.onPlaying(nextIndex);
                    break;
                }
                // Once elapsed time passes the note's beat time, it reports the index and sounds
                // only the slurs whose key sign is below 3.
                if (playTime < System.currentTimeMillis() - autoPlayStartTime) {
                    if (callback != null) {
                        callback.onPlaying(nextIndex);
                    }

                    for (int j = 0; j < notes.getSlurSize(); j++) {
                        Slur slur = notes.getSlur(j);

                        if(slur.getKeySign() < 3) {
                            miniPianoApp.playSound(slur.getKey());
                        }
                    }

                    nextIndex++;
                    searchNotRestNextIndex();

                    // The next beat time is loaded only while the new index is within endIndex.
                    if(nextIndex <= endIndex) {
                        notes = song.getNotes(nextIndex);
                        playTime = (long) ((60 * 1000.0 / song.getTempo()) * notes.getSlur(0).getCurTime());
                    }
                }

                // An interrupt from pause, stop or destroy lands here; the catch returns to the
                // loop check, which then sees autoPlaying false and exits.
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every exit from the loop, then marks auto-play as finished.
            callback.onPreviewFinished();
            autoPlaying = false;
        }
    }

}
