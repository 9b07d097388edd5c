/*
 * Holds the slurs that make up one step of a song's score. Null additions are dropped, and
 * keySignExist scans every slur for key sign 1 or 2.
 */
package com.callevex.piano.delight.model;

import java.util.ArrayList;

public class Notes {

    // 음들
    private ArrayList<Slur> slurList = new ArrayList<Slur>();


    public Slur getSlur(int index) {

        // An empty list yields null; on a non-empty list an out-of-range index still makes get
        // throw.
        if (slurList.size() == 0)
        {
            return null;
        }

        return slurList.get(index);
    }


    public void addSlur(Slur obj) {

        if (obj != null)
        {
            slurList.add(obj);
        }
    }


    public int getSlurSize() {

        return slurList.size();
    }


    public boolean keySignExist() {

        boolean result = false;

        for (int k = 0; k < slurList.size(); k++) {

            Slur tempSlur = slurList.get(k);

            if (tempSlur.getKeySign() == 1 || tempSlur.getKeySign() == 2) {
                result = true;
            }
        }

        return result;
    }

}
