package net.milavia.pas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class AdWebView extends Activity implements PASListener {
	private WebView webview;
	private WebBrowserClient browserClient;
	private String gourl;
	private String cpcode;
	
	private PASManager pm;

	private ProgressBar loadingIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	cpcode= intent.getStringExtra("cpcode");
    	
    	pm = new PASManager(this,cpcode);
    	pm.setPASListener(this);
    	gourl = pm.getPasAppListUrl();
        setContentView(createWebView(this));
    }
    
    private ViewGroup createWebView(Context context) {
        FrameLayout root = new FrameLayout(context);
        FrameLayout.LayoutParams rootparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        root.setLayoutParams(rootparam);

        webview = new WebView(context); 
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        param.gravity = Gravity.CENTER;
        root.addView(webview, param);
        
        FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param1.gravity = Gravity.CENTER;
        loadingIcon = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        
        root.addView(loadingIcon, param1);

        browserClient = new WebBrowserClient();

        // Sends the first load through the client so the spinner shows. loadingIcon and gourl must
        // already be set at this point, and a null gourl would throw on startsWith.
        browserClient.shouldOverrideUrlLoading(webview, gourl);
        webview.setWebViewClient(browserClient);
        webview.getSettings().setJavaScriptEnabled(true); 
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        return root;
    }
    
    private void showToast(String msg) {
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    
    private class WebBrowserClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          if (url.startsWith("pas:")) {
        	  // replace strips every "pas:" occurrence, so "pas:123" gives pid "123". The spinner
        	  // stays up until a page finishes loading or total points arrive.
        	  String pid = url.replace("pas:", "");
        	  
        	  pm.pasDownload(pid);
        	  loadingIcon.setVisibility(View.VISIBLE);
          } else if (url.startsWith("pasall:")) {
        	  String pid = url.replace("pasall:", "");
        	  
        	  pm.pasDownloadAll(pid);
        	  loadingIcon.setVisibility(View.VISIBLE);
          } else if (url.startsWith("market://")) {
        	  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	  // If no activity can handle the market link, the exception is only printed, so the
        	  // tap has no visible effect.
        	  try {
        		  startActivity(i);
        	  } catch (ActivityNotFoundException e) {
        		  e.printStackTrace();
        	  }
          }
          else {
	          if (loadingIcon != null) {
	        	  loadingIcon.setVisibility(View.VISIBLE);
	          }
	          view.loadUrl(url);
          }
          // Returning true for every URL keeps the WebView from navigating by itself; the else
          // branch loads the page through view.loadUrl instead.
          return true;
        }

        @Override
		public void onPageFinished(WebView view, String url) {
        	if (loadingIcon != null) {
        		loadingIcon.setVisibility(View.INVISIBLE);
        	}
		}
    }

	@Override
	public void onEaredTotalPoints(int points) {
		if (loadingIcon != null) {
  		  loadingIcon.setVisibility(View.INVISIBLE);
        }
		// After total points are reported, the spinner is hidden and the activity is closed.
		finish();
	}

	@Override
	public void onEarnedPoints(int points) {
		// Reloads the list through the client so the spinner shows until onPageFinished hides it.
		browserClient.shouldOverrideUrlLoading(webview, gourl);
	}

	@Override
	public void onResult(String result) {
		// result must be non-null because equals is called on it; any code other than P0000 or
		// P9102 gets the generic error toast.
		if (result.equals("P0000")) {
			showToast("성공적으로 다운로드 요청하였습니다.");
		} else if (result.equals("P9102")) {
			showToast("이미 다운로드 받으셨습니다.");
		} else {
			showToast("연동오류 또는 지원하지 않는 폰입니다.");
		}
	}

	@Override
	public void onTotalResult(String result) {
		if (result.equals("P0000")) {
			showToast("성공적으로 다운로드 요청하였습니다.");
		} else if (result.equals("P9102")) {
			showToast("이미 다운로드 받으셨습니다.");
		} else {
			showToast("연동오류 또는 지원하지 않는 폰입니다.");
		}
	}
}
