package com.callevex.piano.delight;

import static com.callevex.piano.delight.play.PlayHost.started;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.callevex.piano.delight.list.RecordListActivity;
import com.callevex.piano.delight.play.PlayActivity;

import net.daum.adam.publisher.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The record list and play screens start their AdAM banner with the stored banner id. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * SvcMgrAPI holds the service data statically, so it is cleared for the next test.
     */
    @After
    public void restore() {
        com.mtt.libs.svcmgr.SvcMgrAPI.setServiceData(null);
    }

    private static String bannerId(Activity activity) {
        return ((AdView) activity.findViewById(R.id.adview)).getClientId();
    }

    @Test
    public void recordListAndPlayScreenUseTheStoredBannerId() {
        // The id before the bar is the banner id. Both later screens must show it.
        MiniPiano2Activity main = ServiceInfoTest.start(ServiceInfoTest.data("banner1|inter1"));
        main.findViewById(R.id.playListBtn).performClick();
        RecordListActivity records = started(main, RecordListActivity.class);
        assertEquals("banner1", bannerId(records));

        records.findViewById(R.id.newRecordBtn).performClick();
        PlayActivity play = started(records, PlayActivity.class);
        assertEquals("banner1", bannerId(play));
    }
}
