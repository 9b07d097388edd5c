package com.callevex.piano.delight.task;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import net.milavia.pas.PasServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageThumbTaskTest {
    @Rule public PasServer pas = new PasServer();

    @Test
    public void handsTheFetchedBitmapToItsListenerAndNothingOnABadUrl() {
        List<Bitmap> got = new ArrayList<>();
        // Only the first URL is served as an image: the server answers 404 for an icon file it
        // lacks, and "no url" is not a URL, so neither may reach the listener.
        for (String url : new String[] {"http://ads.example/APP/icon/icon1.png", "http://ads.example/APP/icon/none.png", "no url"}) {
            ImageThumbTask task = new ImageThumbTask(RuntimeEnvironment.getApplication(), url);
            task.setOnThumnailListener(got::add);
            task.execute();
        }
        // The tasks are only queued until settle drains the paused executor; asserting before this
        // would find the list empty.
        pas.settle();
        assertEquals(1, got.size());
        assertEquals(16, got.get(0).getWidth());
    }
}
