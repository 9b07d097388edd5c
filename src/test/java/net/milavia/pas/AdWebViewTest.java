package net.milavia.pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
    @Rule public PasServer pas = new PasServer();

    @Test
    public void listPageLinksAskTheServerAndShowResults() {
        Activity host = Robolectric.setupActivity(Activity.class);
        new PASManager(host, "uni").showPasAppListWeview();
        // Starts the screen from the intent PASManager fired, so the test covers the extras it was
        // given.
        AdWebView screen = Robolectric.buildActivity(AdWebView.class, shadowOf(host).getNextStartedActivity()).setup().get();
        pas.settle();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        // The phone is the line number PasServer sets, cpcode is the "uni" given to PASManager,
        // and pkg is this app's package.
        assertEquals("http://ads.example/APP/pas_list.asp?phone=" + PasServer.PHONE + "&cpcode=uni&pkg=com.callevex.piano.delight",
                shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A pas: link asks pas_down.asp for that one pid; the server records the pid for this
        // phone and answers P0000.
        client.shouldOverrideUrlLoading(web, "pas:0000100001");
        pas.settle();
        assertTrue(pas.last("pas_down.asp").contains("pid=0000100001&"));
        assertEquals("성공적으로 다운로드 요청하였습니다.", ShadowToast.getTextOfLatestToast());

        // Market links go out as an activity start with the link as data, with no request to the
        // server.
        client.shouldOverrideUrlLoading(web, "market://details?id=com.example.demo.memo");
        assertEquals("market://details?id=com.example.demo.memo", shadowOf(screen).getNextStartedActivity().getDataString());

        // The same pid again, now through pas_down_all.asp: this phone already has it, so the
        // server answers P9102, and the screen shows that message and closes.
        client.shouldOverrideUrlLoading(web, "pasall:0000100001");
        pas.settle();
        assertTrue(pas.last("pas_down_all.asp").contains("pids=0000100001&"));
        assertEquals("이미 다운로드 받으셨습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
