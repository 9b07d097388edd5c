package net.milavia.pas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.milavia.PrefManager;
import net.milavia.http.HttpConnection;
import net.milavia.lib.tools.PostResultTask;
import net.milavia.util.MilaViaUtil;
import net.milavia.util.EarlyUtils;
import net.milavia.util.FlushedInputStream;
import net.milavia.util.NotifyManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is the PAS main manager.
 */

public class PASManager {
	private static final String URL_PAS_COUNT  = "http://ads.example/APP/pas_count_xml.asp?phone=%1$s";
	private static final String URL_PAS_DOWN_ALL_V2  = "http://ads.example/APP/pas_down_all.asp";
	private static final String URL_PAS_DOWN_V2  = "http://ads.example/APP/pas_down.asp";
	private static final String URL_PAS_LIST_V2  = "http://ads.example/APP/pas_list_xml.asp";
	private static final String URL_PAS_RANDOM_APP_V3 = "http://ads.example/APP/pas_random_xml_v2.asp";
	private static final String URL_PAS_APP_LIST = "http://ads.example/APP/pas_list.asp?phone=%1$s&cpcode=%2$s&pkg=%3$s";
	
	private Context context;
	private ArrayList<APP> list;
	private APP randomApp;
	private String cpcode;
	private String uid;
	
	private AcAdListener adListener;


	private PasPostResultTask pas_show_agree_task;
	private PasPostResultTask pas_downall_task;
	private PASListener listener;
	
	
/**
 * Constructor 
 */
	public PASManager(Context context_, String cpcode_){
		init(context_,cpcode_);
	}
	

/**
 * Methods...
 */
/**
 * Initialize...
 */
	private void init(Context context_, String cpcode_){
		context = context_;
		cpcode = cpcode_;
		// Until the advertising id is read, downloads use the stored one or the device id.
		uid = PrefManager.getStrValue(context, "ADID", EarlyUtils.getDeviceId(context));
		getIdThread();
	}
	
	
/**
 * Util methods...
 */
/** Get advertising id */
	private void getIdThread(){
		// The id is read off the main thread. Until onPostExecute runs, uid keeps the value set in
		// init.
		new PostResultTask(){
			AdvertisingIdClient.Info adInfo = null;
			@Override
			protected String doInBackground(String... params) {
				try {
					// Google Play Services Check
					Package pg = Package.getPackage("com.google.android.gms.ads");
					if (pg != null) {
						// If Google Play Services Library is imported
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// A non-empty advertising id is saved under "ADID" so the next init starts with
				// it. Without one, the stored "ADID" is used, then the device id.
				if (adInfo != null && !MilaViaUtil.checkNull(adInfo.getId()).equals("")) {
					PrefManager.setStrValue(context, "ADID", adInfo.getId());
					uid = adInfo.getId();
				} else {
					uid = PrefManager.getStrValue(context, "ADID", "");
					if (uid.equals("")) {
						uid = EarlyUtils.getDeviceId(context);
					}
				}
			}
		}.execute("");
	}
	
	
/**
 * Core methods...
 */
/** Download the advertisement */
	public void downloadAd(){
		if (randomApp != null)
			pasDownload(randomApp.getPid());
	}

/** Get the pas app list url */
	public String getPasAppListUrl() {
		// Values are placed in the query by position and are not URL-encoded.
		return String.format(URL_PAS_APP_LIST, EarlyUtils.getPhoneNumber(context), cpcode, context.getPackageName());
	}
	
/** Get the pas list */	
	public ArrayList<APP> getAppList(){
		return list;
	}

/** Return app info */
	public APP getApp() {
		return randomApp;
	}
	
/** Get advertisement list */
	public void loadAppList(){
		if(context == null) {
			return;
		}
		
		// A null phone number stops the request, and no callback runs.
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return;
		}

		String data = "phone=" +phone+ "&cpcode=" +cpcode+ "&pkg=" +context.getPackageName();

		// The task field guards against overlapping requests. A call made while a request is
		// pending does nothing. The field is cleared in finally, so a failed parse still allows
		// the next call.
		if( pas_show_agree_task ==null) {
			pas_show_agree_task = new PasPostResultTask(context) {

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						list = new ArrayList<APP>();
						// list is first set to an empty list. If parsing throws, getAppList()
						// returns that empty list, not the earlier result.
						list = parseAPP(result);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					finally {
						pas_show_agree_task = null;
					}
				}
			};
			pas_show_agree_task.execute(
					URL_PAS_LIST_V2 ,
					data );
		}
	}
	
/** Get random ad */
	public void requestAd() {
		loadRandomApp();
	}

/** Get random ad and fill to views */
	public void requestAdToView(ViewGroup pview) {
		loadRandomAppToView(pview);
	}
	
/** Add ad to view */
	public void addAdToView(ViewGroup pview) {
		// Does nothing until requestAd has loaded an ad. The old contents of pview are kept in
		// that case.
		if(pview == null) {
			return;
		}
		if(randomApp == null) {
			return;
		}

		pview.removeAllViews();
		pview.setBackgroundColor(Color.WHITE);
		setPasView(pview);
	}
	
/** Get a random ad */
	private void loadRandomApp() {
		// randomApp is cleared before the checks. Every early return below leaves no earlier ad
		// behind, and none of them calls adListener.
		randomApp = null;
		
		if(context == null) {
			return;
		}
		
		// 1. 현재 기기에 tstore 가 설치되어 있는지 여부를 확인한다.
		if(!EarlyUtils.isInstalledTsore(context)) {
			return;
		}
		
		// 2. 하드웨어의 전화번호를 구함
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return;
		}

		String data = "phone=" +phone+ "&cpcode=" +cpcode;

		//3. 광고를 요청
		new PasPostResultTask() {

			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);

				boolean isSuccess = false;

				try {
					// 4. 서버로 부터 온 응답을 파싱한다.
					ArrayList<APP> list = parseAPP(response);

					// 5. 데이터 validation check
					if(list != null && list.size() > 0) {
						// Only the first parsed entry is used, and the rest are ignored.
						randomApp = list.get(0);
						
						if(randomApp != null)
							isSuccess = true;
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					if(isSuccess) {
						// 성공적으로 광고를 받아왓을 경우, 리스너를 콜백
						if(adListener != null)
							adListener.onAdLoadSucceeded();
					}
					else {
						// 광고수신에 실패한경우...
						if(adListener != null)
							adListener.onAdLoadFailed();
					}
				}
			}
		}.execute(URL_PAS_RANDOM_APP_V3 , data);
	}

/** Fill the ad to the view */
	private void loadRandomAppToView(final ViewGroup pview)
	{
		randomApp = null;

		if(context == null) {
			return;
		}

		// 1. 현재 기기에 tstore 가 설치되어 있는지 여부를 확인한다.
		if(!EarlyUtils.isInstalledTsore(context)) {
			return;
		}

		// 2. 하드웨어의 전화번호를 구함
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return;
		}

		String data = "phone=" +phone+ "&cpcode=" +cpcode+ "&pkg=" +context.getPackageName();

		//3. 광고를 요청
		new PasPostResultTask() {

			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);

				boolean isSuccess = false;
				
				try {
					// 4. 서버로 부터 온 응답을 파싱한다.
					ArrayList<APP> list = parseAPP(response);
	
					// 5. 데이터 validation check
					if(list != null && list.size() > 0) {
						randomApp = list.get(0);
						
						// In this variant, success also needs a non-null pview. With a null pview,
						// randomApp is still set, but failure is reported.
						if(pview != null) {
							pview.removeAllViews();
							pview.setBackgroundColor(Color.WHITE);
							setPasView(pview);
							isSuccess = true;
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					if(isSuccess) {
						// 성공적으로 광고를 받아왓을 경우, 리스너를 콜백
						if(adListener != null)
							adListener.onAdLoadSucceeded();
					}
					else {
						// 광고수신에 실패한경우...
						if(adListener != null)
							adListener.onAdLoadFailed();
					}
				}
			}
		}.execute(URL_PAS_RANDOM_APP_V3 , data);
	}
	
/** XML Parsing */
	public ArrayList<APP>parseAPP(String response)throws IOException,XmlPullParserException{
		ArrayList<APP>list = new ArrayList<APP>();
		
		XmlPullParserFactory parserFactory;
		parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserFactory.newPullParser();
		// A null response makes the StringReader constructor throw. The callers catch it, so it
		// ends the same way as a failed load.
		parser.setInput(new StringReader(response));
		
		String start_tag = "app";
		String end_tag = "app";

		int eventType = parser.getEventType();
		APP app = null;
		
		String xml_tag = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_TAG:
				xml_tag = parser.getName();

				if(xml_tag.equals(start_tag))
					app = new APP();

				if(app != null) {
					// Integer.parseInt throws on empty or non-numeric idx or reward text. That
					// exception leaves parseAPP, and every caller in this class catches Exception.
					if(xml_tag.equals("idx"))
						app.setIdx(Integer.parseInt(parser.nextText()));
					else if(xml_tag.equals("app_name"))
						app.setApp_name(parser.nextText());//애플리케이션명
					else if(xml_tag.equals("pid"))
						app.setPid(parser.nextText());//플랫폼 id명
					else if(xml_tag.equals("icon_filename"))
						app.setIcon_filename(parser.nextText());//아이콘경로(url형식)
					else if(xml_tag.equals("reward"))
						app.setReward(Integer.parseInt(parser.nextText()));
					else if(xml_tag.equals("package_name"))
						app.setPackage_name(parser.nextText());//설치하는 어플리케이션의 패키지 명을 표현함
					else if(xml_tag.equals("app_desc"))
						app.setApp_desc(parser.nextText());//어플리케이션의 설명을 표현함
					else if(xml_tag.equals("landing_page")) {
						app.setLanding_page(parser.nextText());//광고랜딩이 걸려있으면 랜딩페이지의 url을 표현함
					}
				}
				break;

			case XmlPullParser.END_TAG:
				// An entry is added at each </app>. Fields are filled only after the first <app>
				// start tag, and each <app> starts a new object, so every entry in the list is a
				// separate APP.
				if(parser.getName().equals(end_tag)) 
					list.add(app);
				break;
			}
			// nextText() leaves the parser on the closing tag of the field it read, so this next()
			// moves past it. The END_TAG case therefore sees only closing tags that nextText did
			// not consume, such as </app>.
			eventType = parser.next();
		}
		return list;
	}
	
/** Get PAS total count */
	@Deprecated
	public int pasCount(){
		// Returns 0 when there is no phone number or when total_count cannot be parsed as an
		// integer.
		int count = 0;
		
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return count;
		}
		
		String urlStr = String.format(URL_PAS_COUNT, phone);
		
		HttpConnection conn = new HttpConnection();
		String response = conn.getResponse(urlStr);
		
		try { 
			count = Integer.valueOf(EarlyUtils.getTagText("total_count", response));
		} 
		catch(Exception e) { 
			e.printStackTrace(); 
		}
		
		return count;
	}

/** Click AD to download */
	public void pasDownload(String pid) {
		if(context == null)
			return;

		String data = "";
		try {
			// pid, phone and cpcode go in as given. Only uid and the package name are URL-encoded.
			// Java always supports UTF-8, so the catch does not fire in practice.
			data = String.format("phone=%1$s&pid=%2$s&uid=%3$s&pname=%4$s&cpcode=%5$s", EarlyUtils.getPhoneNumber(context), pid, URLEncoder.encode(uid, "UTF-8"), URLEncoder.encode(context.getPackageName(), "UTF-8"), cpcode);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		new PasPostResultTask() {
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				String strResult = "";
				
				try{
					// total_reward is parsed before result. If it is missing or not numeric,
					// neither listener call runs and strResult stays "", so onAdDownFailed
					// follows.
					int total_reward = Integer.parseInt(EarlyUtils.getTagText("total_reward", result));
					strResult = EarlyUtils.getTagText("result", result);

					if(listener != null) {
						listener.onResult(strResult);
						listener.onEarnedPoints(total_reward);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally {
					// Only the result code "P0000" counts as success. Any other value, including
					// "", reports a failed download.
					if(strResult.equals("P0000")) {
						// The message shows the random ad's name when one is loaded, and the pid
						// otherwise.
						String msg = "["+(randomApp != null ? randomApp.getApp_name() : pid)+"] 다운로드 요청이 성공적으로 처리되었습니다.";
						NotifyManager.generateNotification(context, msg);

						if(adListener != null)
							adListener.onAdDownSucceeded();
					}
					else {
						if(adListener != null)
							adListener.onAdDownFailed();
					}
				}
			}
		}.execute(URL_PAS_DOWN_V2 , data);

		// 광고를 클릭한 것으로 간주
		if(adListener != null) {
			// This runs right after the request starts and before any response, so onAdClicked
			// always comes before onAdDownSucceeded or onAdDownFailed.
			adListener.onAdClicked();
		}
	}
	
/** Click ADS to download */
	public void pasDownloadAll(String pids){
		if(context == null)
			return;
		
		String data = "";
		try {
			// pids is URL-encoded, so the "|" separator is sent as %7C.
			data = String.format("phone=%1$s&pids=%2$s&uid=%3$s&pname=%4$s&cpcode=%5$s", EarlyUtils.getPhoneNumber(context), URLEncoder.encode(pids, "UTF-8"), URLEncoder.encode(uid, "UTF-8"), URLEncoder.encode(context.getPackageName(), "UTF-8"), cpcode);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// A call made while a batch request is pending is dropped, together with its pids.
		if(pas_downall_task == null) {
			pas_downall_task = new PasPostResultTask() {			
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						int total_reward = Integer.parseInt(EarlyUtils.getTagText("total_reward", result));
						
						if(listener != null) {
							listener.onTotalResult(EarlyUtils.getTagText("result", result));
							listener.onEaredTotalPoints(total_reward);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						pas_downall_task = null;
					}
				}
			};
			
			pas_downall_task.execute(URL_PAS_DOWN_ALL_V2 , data);
		}
	}
	
/** Click ADS to download; the pids are joined with "|" */
	public void pasDownloadAll(String[] pidarr){
		// Example: {"a","b","c"} gives "a|b|c", {"a"} gives "a" and an empty array gives "". A
		// null array throws inside the try, so nothing is sent.
		try{
			String pids = "";
			
			for(int i=0;i<pidarr.length;i++){
				if(i==pidarr.length-1){
					pids+= pidarr[i];
				}
				else{
					pids+= pidarr[i] + "|";
				}
			}
			pasDownloadAll(pids);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
		
	}
	
/** Set the PASView */
	public void setPasView(ViewGroup pview){
		// Returns before touching pview when no ad is loaded. Otherwise pview must not be null,
		// because the finished view is added to it at the end.
		if(randomApp == null)
			return;

		LinearLayout view = null;

		if(context == null)
			return;
		
		view = new LinearLayout(context);

		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		view.setPadding(2, 2, 2, 2);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		// Eight values give an x and a y radius for each of the four corners.
		final float[] roundedCorners = new float[] { 3, 3, 3, 3, 3, 3, 3, 3 };
		RoundRectShape rect = new RoundRectShape(roundedCorners, null, null);
		
		ShapeDrawable bg = new ShapeDrawable(rect);

		Paint paint = bg.getPaint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.LTGRAY);
		// Alpha is set after setColor because setColor also replaces the alpha. 50 of 255 is about
		// 20% opacity.
		paint.setAlpha(50);
		
		view.setBackgroundDrawable(bg);

		LinearLayout app_view = new LinearLayout(context);

		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 3, 0, 3);
		app_view.setGravity(Gravity.CENTER_VERTICAL);
		app_view.setLayoutParams(param);
		app_view.setPadding(3, 5, 3, 5);

		final ImageView icon = new ImageView(context);

		// The view is added before the icon arrives. If the download or decode fails, the result
		// is null and the icon stays empty.
		new AsyncTask<String, String, Drawable>() {
			@Override
			protected Drawable doInBackground(String... params) {
				Drawable d = null;
				try {
					// randomApp is read on the background thread when this runs, not when the view
					// was built.
					InputStream ins = new URL(randomApp.getIcon_filename()).openStream();
					FlushedInputStream fin = new FlushedInputStream(ins);
					Bitmap bm = BitmapFactory.decodeStream(fin);
					fin.close();

					d = new BitmapDrawable(bm);
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
				}

				return d;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				icon.setImageDrawable(result);
				super.onPostExecute(result);
			}

		}.execute("");

		// LayoutParams sizes are in pixels, not dp, so the icon's physical size changes with
		// screen density.
		param = new LinearLayout.LayoutParams(50, 50);
		param.setMargins(0, 0, 5, 0);
		icon.setLayoutParams(param);

		TextView app_title = new TextView(context);
		param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.weight = 1;
		app_title.setLayoutParams(param);
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		app_title.setTextColor(Color.DKGRAY);
		app_title.setText(randomApp.getApp_name() + " 앱이 무료로 다운로드됩니다.");

		ImageView money_add = new ImageView(context);
		money_add.setImageResource(android.R.drawable.star_big_on);

		param = new LinearLayout.LayoutParams(50, 50);
		param.setMargins(0, 0, 5, 0);
		money_add.setLayoutParams(param);

		app_view.addView(icon);
		app_view.addView(app_title);
		app_view.addView(money_add);

		view.addView(app_view);
		
		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다."+"\n"+"-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다."+"\n"+"-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다."+"\n"+"-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
		tv_msg.setText(info);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		tv_bottom.setText("Ads by AdNetwork");
		param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM|Gravity.RIGHT;		
		tv_bottom.setLayoutParams(param);
		view.addView(tv_bottom);
		
		pview.addView(view);
	}	
	
/** Set listeners */
	public void setPASListener(PASListener pasListener){
		listener = pasListener;
	}

	public void setAcAdListener(AcAdListener acAdListener_) {
		this.adListener = acAdListener_;
	}
	
/** Show the pas dialog app */
	public void showPasAPP(final APP app,String msg,boolean cancelable){
		String str = "";
		LinearLayout view = null;

		if(context == null)
			return;
		
		view = new LinearLayout(context);

		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(param);
		view.setPadding(5, 10, 5, 5);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		TextView tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_title.setTextColor(Color.BLACK);
		tv_title.setText(msg);
		view.addView(tv_title);

		LinearLayout app_view = new LinearLayout(context);

		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 20, 0, 20);
		app_view.setGravity(Gravity.CENTER_VERTICAL);
		app_view.setLayoutParams(param);
		app_view.setPadding(10, 20, 10, 20);

		final float[] roundedCorners = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
		RoundRectShape rect = new RoundRectShape(roundedCorners, null, null);

		ShapeDrawable bg = new ShapeDrawable(rect);

		Paint paint = bg.getPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setAlpha(50);
		
		app_view.setBackgroundDrawable(bg);

		final ImageView icon = new ImageView(context);

		icon.setImageDrawable(app.getIcon());

		param = new LinearLayout.LayoutParams(72, 72);
		param.setMargins(0, 0, 5, 0);
		icon.setLayoutParams(param);

		TextView app_title = new TextView(context);
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		app_title.setTextColor(Color.BLACK);

		str = "어플명:"+app.getApp_name()+"\n가 격:무료";
		app_title.setText(str);

		app_view.addView(icon);
		app_view.addView(app_title);

		view.addView(app_view);

		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다."+"\n"+"-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다."+"\n"+"-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다."+"\n"+"-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
		tv_msg.setText(info);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tv_bottom.setText("Ads by AdNetwork");
		param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM|Gravity.RIGHT;		
		tv_bottom.setLayoutParams(param);
		view.addView(tv_bottom);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view)
		.setTitle(EarlyUtils.getApplicationName(context))
		.setCancelable(cancelable)
		.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Downloads the app shown in this dialog, by its pid.
				pasDownload(app.getPid());
			}
		});

		builder.create().show();
	}
	
/** Show the PAS app list in a web view */
	public void showPasAppListWeview(){
		if(context == null)
			return;
		
		Intent i = new Intent(context,AdWebView.class);
		// The web view gets only cpcode and has to build its own request from it.
		i.putExtra("cpcode", cpcode);
		context.startActivity(i);
	}
	
	
/** MOVIE */	
/** Show the movie ads */
	public void showPasAPPForMovie() {
		if(context == null)
			return;

		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return;
		}

		// Only the phone is sent here, without cpcode or package name.
		String data = "phone=" +phone;

		new PasPostResultTask(context) {

			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);

				try {
					ArrayList<APP> list = parseAPP(response);

					if(list != null && list.size() > 0) {
						final APP app = list.get(0);

						if(app != null) {
							// Passing false means the back button does not dismiss the dialog.
							showPasAPP(app, "무료 어플리케이션을 설치하시면 연속해서 동영상을 보실 수 있습니다.", false);
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(
				URL_PAS_RANDOM_APP_V3 ,
				data	);
	}
	
/** Show a random ad with the given message */
	public void showPasAPPForRandom(final String msg) {
		if(context == null)
			return;

		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return;
		}

		String data = "phone=" +phone;

		new PasPostResultTask(context) {

			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);

				try {
					ArrayList<APP> list = parseAPP(response);

					if(list != null && list.size() > 0) {
						final APP app = list.get(0);

						if(app != null) {
							showPasAPP(app, msg, false);
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(
				URL_PAS_RANDOM_APP_V3 ,
				data	);
	}
	
/** Album */
/** Show the album ads */
	public void showPasAPPForAlbum() {
		if(context == null)
			return;

		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone == null) {
			return;
		}

		// Unlike the other random requests, this sends the package name and no cpcode.
		String data = "phone=" +phone+ "&pkg=" +context.getPackageName();

		new PasPostResultTask(context) {

			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);

				try {
					ArrayList<APP> list = parseAPP(response);

					if(list != null && list.size() > 0) {
						final APP app = list.get(0);

						if(app != null) {
							showPasAPP(app, "무료 어플리케이션을 설치하시면 추가로 사진을 보실 수 있습니다.", false);
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(
				URL_PAS_RANDOM_APP_V3 ,
				data	);
	}
	
 /** BANNER */
 /**  Get the ad banner view */
		public View getPasBannerView(APP app) {
			View view = null;
			
			if(context == null)
				return view;
			
			view = new LinearLayout(context);

			LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(param);
			view.setPadding(2, 2, 2, 2);
			((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
			view.setBackgroundColor(Color.WHITE);

			final float[] roundedCorners = new float[] { 3, 3, 3, 3, 3, 3, 3, 3 };
			RoundRectShape rect = new RoundRectShape(roundedCorners, null, null);
			
			ShapeDrawable bg = new ShapeDrawable(rect);

			Paint paint = bg.getPaint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.LTGRAY);
			paint.setAlpha(50);
			
			view.setBackgroundDrawable(bg);

			LinearLayout app_view = new LinearLayout(context);

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 3, 0, 3);
			app_view.setGravity(Gravity.CENTER_VERTICAL);
			app_view.setLayoutParams(param);
			app_view.setPadding(3, 5, 3, 5);

			final ImageView icon = new ImageView(context);

			icon.setImageDrawable(app.getIcon());

			param = new LinearLayout.LayoutParams(50, 50);
			param.setMargins(0, 0, 5, 0);
			icon.setLayoutParams(param);

			TextView app_title = new TextView(context);
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.weight = 1;
			app_title.setLayoutParams(param);
			app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			app_title.setTextColor(Color.DKGRAY);
			app_title.setText(app.getApp_name() + " 앱이 무료로 다운로드됩니다.");

			ImageView money_add = new ImageView(context);
			money_add.setImageResource(android.R.drawable.star_big_on);

			param = new LinearLayout.LayoutParams(50, 50);
			param.setMargins(0, 0, 5, 0);
			money_add.setLayoutParams(param);

			app_view.addView(icon);
			app_view.addView(app_title);
			app_view.addView(money_add);

			((LinearLayout)view).addView(app_view);
			
			TextView tv_msg = new TextView(context);
			tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
			// These lines have no "\n" because the text below is shown as one scrolling line.
			String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다."+"-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다."+"-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다."+"-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
			tv_msg.setText(info);
			
			// single scrolling line (marquee)
			tv_msg.setSingleLine();
			tv_msg.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
			tv_msg.setHorizontallyScrolling(true);
			// A marquee scrolls only while the view is selected or focused. Selecting it starts
			// the scroll without focus.
			tv_msg.setSelected(true);
			((LinearLayout)view).addView(tv_msg);
			
			TextView tv_bottom = new TextView(context);
			tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
			tv_bottom.setText("Ads by AdNetwork");
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.BOTTOM|Gravity.RIGHT;		
			tv_bottom.setLayoutParams(param);
			((LinearLayout)view).addView(tv_bottom);

			
			return view;
		}
	
/** Get random ad banner view */
	public View getPasBannerView() {
		// Returns null when no random ad has been loaded yet.
		if(randomApp != null) {
			return getPasBannerView(randomApp);
		}

		return null;
	}
	
/** Finalize */
	public void onDestroy() {
		// Clearing context makes most public methods return at their null check from now on.
		// Requests still in flight find the listeners null and make no callbacks.
		randomApp = null;
		cpcode = null;
		context = null;
		uid = null;
		
		listener = null;
		adListener = null;
	}
}//END of Class
