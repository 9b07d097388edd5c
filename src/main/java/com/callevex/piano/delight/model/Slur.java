package com.callevex.piano.delight.model;

/** One sounding key of a note: as read from and written to a song's Slur element. */
public class Slur {
    private int note;
    private String key;
    private float time;
    private int keySign;
    /**
     * This is a plain holder. The numbers start at 0 and key at null until set, and no setter
     * checks its value.
     */
    private float curTime;

    public int getNote() {
        return note;
    }

    public void setNote(int note) {
        this.note = note;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public int getKeySign() {
        return keySign;
    }

    public void setKeySign(int keySign) {
        this.keySign = keySign;
    }

    public float getCurTime() {
        return curTime;
    }

    public void setCurTime(float curTime) {
        this.curTime = curTime;
    }
}
