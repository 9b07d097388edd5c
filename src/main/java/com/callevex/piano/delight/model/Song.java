/*
 * Holds one song's metadata and its ordered list of Notes steps, which the play screen reads by
 * index. Notes are appended one at a time through addNotes. Cloning copies every field value but
 * gives the copy an empty notes list, so a clone carries only metadata until notes are added
 * again.
 */
package com.callevex.piano.delight.model;

import java.util.ArrayList;

public class Song implements Cloneable {

    // 제목
    private String title;
    // 작곡가
    private String composer;
    // TEMPO
    private int tempo;
    // BEAT
    private int beat;
    // LEVEL
    private int level;
    // ALBUM
    private String album = "";
    // VERSION
    private int version;
    // 악보 목록 엘리먼트 리스트
    private ArrayList<Notes> notesList = new ArrayList<Notes>();
    // 파일 이름
    private String xmlFileName;
    //최근 연주 시간
    private long lastestPlayTime;
    // 유료 결재 구분
    private int purchased;
    /**
     * Star rating passed to the end-of-play popup as STAR_COUNT.
     */
    private int starCount;
    //저장된 시간
    private long savedTime;


    public Object clone() throws CloneNotSupportedException {

        // Object.clone copies fields shallowly, so the strings are shared and the numbers copied.
        Song obj = (Song)super.clone();
        // the clone starts with an empty notes list
        obj.notesList = new ArrayList<Notes>();
        return obj;
    }


    public String getXmlFileName() {
        return xmlFileName;
    }


    public void setXmlFileName(String xmlFileName) {
        this.xmlFileName = xmlFileName;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getComposer() {
        return composer;
    }


    public void setComposer(String composer) {
        this.composer = composer;
    }


    public int getTempo() {
        return tempo;
    }


    public void setTempo(int tempo) {
        this.tempo = tempo;
    }


    public int getBeat() {
        return beat;
    }


    public void setBeat(int beat) {
        this.beat = beat;
    }


    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    public String getAlbum() {
        return album;
    }


    public void setAlbum(String album) {
        this.album = album;
    }


    public int getVersion() {
        return version;
    }


    public void setVersion(int version) {
        this.version = version;
    }


    public int getNotesSize() {

        return notesList.size();
    }


    public Notes getNotes(int index) {

        // Returns null when there are no notes; otherwise the index must be in range or get
        // throws.
        if (notesList.size() == 0)
        {
            return null;
        }

        return notesList.get(index);
    }


    public void addNotes(Notes obj) {

        // Null is skipped, so getNotesSize counts only real entries.
        if (obj != null)
        {
            notesList.add(obj);
        }
    }


    /**
     * Epoch milliseconds from System.currentTimeMillis, set when the play screen loads a regular
     * song.
     */
    public long getLastestPlayTime() {
        return lastestPlayTime;
    }

    public void setLastestPlayTime(long lastestPlayTime) {
        this.lastestPlayTime = lastestPlayTime;
    }

    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }
}
