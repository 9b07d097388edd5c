/*
 * Main screen with two buttons leading to the song list and the record list, plus a chain of
 * network steps started at launch. onCreate starts GCM registration. Its callback stores the ID
 * and then either registers a new service member or updates the known one. Either success fetches
 * service info, which saves ad IDs, picks a notice to show and prepares an interstitial ad. When
 * PASManager holds offered apps, a button press first shows a consent dialog before navigating.
 */
package com.callevex.piano.delight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mtt.libs.svcmgr.OnSvcMgrAPI;
import com.mtt.libs.svcmgr.SvcMgrAPI;
import com.mtt.libs.svcmgr.data.AdData;
import com.mtt.libs.svcmgr.data.NoticeData;
import com.mtt.libs.svcmgr.data.RegistMemberAPIData;
import com.mtt.libs.svcmgr.data.ServiceAdData;
import com.mtt.libs.svcmgr.data.ServiceData;
import com.mtt.libs.svcmgr.data.UpdateMemberAPIData;
import com.callevex.piano.delight.list.RecordListActivity;
import com.callevex.piano.delight.list.SongListPopupActivity;
import com.callevex.piano.delight.play.popup.Notice;
import com.callevex.piano.delight.play.popup.NoticeAlertDialogBuilder;
import com.callevex.piano.delight.util.GlobalUtil;
import com.callevex.piano.delight.util.Logger;

import java.util.ArrayList;

import net.milavia.pas.APP;
import net.milavia.pas.AcAdListener;
import net.milavia.pas.PASManager;
import net.milavia.util.EarlyUtils;
import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class MiniPiano2Activity extends Activity implements
		View.OnClickListener, OnSvcMgrAPI, GCMRegistration.OnCallBack{
	
	private MTTPreference mPref = null;
	private SvcMgrAPI mAPI = null;
	/**
	 * Created only after service info arrives, so it stays null until then and onBackPressed skips
	 * it.
	 */
	AdInterstitial mAdInterstitial = null;
	private NoticeData mNoticeData = null;
	/**
	 * Shared with the update dialog's OK handler, which reads the package name from it when
	 * clicked.
	 */
	private Notice mNotice;
	
	private Button playListBtn;
	private Button playBtn;
	/**
	 * Created only when EarlyUtils.isInstalledTsore is true, and reset to null when the user
	 * declines the dialog; onClick and onDestroy check it first.
	 */
	private PASManager pm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		playListBtn = (Button)findViewById(R.id.playListBtn);
		playListBtn.setOnClickListener(this);
		playBtn =(Button)findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		

		mPref = MTTPreference.getInstance();
		// Must run before the GCM callback, since getGcmRid and onResultForService read and write
		// through this shared instance.
		mPref.initSharedPreferences(getApplicationContext());
		mAPI = new SvcMgrAPI(this, this);
		mNoticeData = new NoticeData();

		// Returns at once; the result arrives later in getGcmRid, on the UI thread.
		requestGcmRegistration();
		if(EarlyUtils.isInstalledTsore(this)){
			pm = new PASManager(this, "uni");
			pm.setAcAdListener(new AcAdListener() {

                @Override
                public void onAdLoadSucceeded() {
                }

                @Override
                public void onAdLoadFailed() {
                }

                @Override
                public void onAdDownSucceeded() {

                }

                @Override
                public void onAdDownFailed() {
                }

                @Override
                public void onAdClicked() {
                }
            });
			// onClick later asks pm for this list; until it holds at least one entry, the buttons
			// navigate directly.
			pm.loadAppList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdInterstitial != null) {
			mAdInterstitial = null;
		}

		if(pm != null)
			pm.onDestroy();
	}

	/**
	 * Reads the interstitial client ID that onResultForService stores, so it only gets a stored ID
	 * when called after that write, as onResultForNotice does.
	 */
	public void initInterstitial() {
		mAdInterstitial = new AdInterstitial(MiniPiano2Activity.this);
		mAdInterstitial.setClientId(MTTPreference.getInstance().getString(MTTPreference.KEY_ADAM_INTERSTITIAL));

		mAdInterstitial.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
				Log.i("InterstitialTab", "광고가 로딩되었습니다.");
			}
		});
		mAdInterstitial.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(AdError error, String errorMessage) {
				Log.i("InterstitialTab", "광고 호출실패.");
			}
		});
	}

	private void requestGcmRegistration()  {
		GCMRegistration gcm = new GCMRegistration(this, this);
		gcm.execute();
	}

	@Override
	public void getGcmRid(String id) {
		// A failed registration ("") keeps the stored ID.
		if (id.equals(""))
			id = mPref.getRegistrationId(this);

		mPref.setRegistrationId(id);

		// A stored member sequence means the device registered before, so only its GCM ID is
		// updated. Long.MIN_VALUE, meaning nothing stored, triggers a fresh registration whose
		// result arrives in onResultForRegistMember.
		if (mPref.getPreferenceLong(MTTPreference.KEY_SERVICE_MEMBER) == Long.MIN_VALUE)
			mAPI.requestRegistMember(id);
		else
			mAPI.requestUpdateMember(mPref.getPreferenceLong(MTTPreference.KEY_SERVICE_MEMBER), id);
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// When the offer list has entries, the dialog takes over navigation and this returns
		// early; any exception from the ad manager falls through to direct navigation.
		try{
			if(pm != null){
				ArrayList<APP> appList = pm.getAppList();
				if(appList != null && appList.size() >0){
					showMilaViaDialog(viewId);
					return;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		startActivity(viewId);

	}


	/**
	 * Overloads Activity.startActivity with a view ID; IDs other than the two buttons do nothing.
	 */
	private void startActivity(int viewId){
		switch (viewId) {
		case R.id.playBtn:{
			Intent intents = new Intent(this, SongListPopupActivity.class);
			startActivity(intents);
		}break;

		case R.id.playListBtn:{
			Intent intents = new Intent(this,  RecordListActivity.class);
			startActivity(intents);
		}
		break;
		}
	}

	/**
	 * Both buttons end in the same navigation. Only the positive one downloads the offered apps,
	 * while the negative one releases pm so later clicks skip the dialog.
	 */
	public void showMilaViaDialog(final int viewId){


		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_milavia, null);

		LinearLayout layout = (LinearLayout)textEntryView.findViewById(R.id.icon);

		AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.app_name)
        .setMessage("알림에 동의하시면 어플리케이션 업데이트 및 신규 컨텐츠 알림, 이벤트 정보를 수신하실 수 있으며, 또한 T스토어 어플이 무료로 설치됩니다. 알림 수신 및 설치에 동의하시겠습니까?")
        .setView(textEntryView)
        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	ArrayList<APP> appList = pm.getAppList();
        		// One pid per offered app, in list order, all sent in a single pasDownloadAll
        		// call.
        		String[] pidList = new String[appList.size()];
        		for (int i = 0; appList != null && i < appList.size(); i++) {
        			pidList[i] = appList.get(i).getPid();
        		}
        		if(pidList != null){
        			pm.pasDownloadAll(pidList);
        		}
        		MiniPiano2Activity.this.startActivity(viewId);
             }
        })
        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	 if(pm != null){
            		 pm.onDestroy();
            		 pm = null;
            	 }
            	 startActivity(viewId);
             }
        })
        .create();
     alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {

		// Starts an interstitial load on exit only if initInterstitial has already run.
		if(mAdInterstitial != null) {
			mAdInterstitial.loadAd();
		}

		super.onBackPressed();
	}

	@Override
	public void onResultForRegistMember(boolean failure, String errMsg,
			RegistMemberAPIData data) {
		if (failure)
			Logger.debug(errMsg);
		else {
			Logger.debug(String.valueOf(data.memberSeq));

			// MEMBER SEQ를 저장한다.
			mPref.setPreferenceLong(MTTPreference.KEY_SERVICE_MEMBER, data.memberSeq);

			// Service info is requested after the sequence is saved, so the next launch takes the
			// update path even if this request fails.
			mAPI.requestRetrieveServiceInfo();

		}
	}

	@Override
	public void onResultForUpdateMember(boolean failure, String errMsg, UpdateMemberAPIData data) {
		if (failure)
			Logger.debug(errMsg);
		else {
			Logger.debug("Update ServiceManager Success");

			mAPI.requestRetrieveServiceInfo();
		}
	}

	@Override
	public void onResultForService(boolean failure, String errMsg,
			ServiceData data) {
		if (failure)
			Logger.debug(errMsg);
		else {
			
			// The buffer only builds a log dump; the lasting effects are the ServiceManagerData
			// assignments and the preference writes.
			StringBuffer sb = new StringBuffer();
			
			sb.append("=================================================\r\n");
			sb.append("ServiceSeq=" + String.valueOf(data.seq) + "\r\n");
			sb.append("ServiceName=" + data.korName + "\r\n");
			sb.append("Package=" + data.packageName + "\r\n");
			sb.append("Ad Usable=" + data.adUsable + "\r\n");
			sb.append("Relate Svc Ad Usable=" + data.relateSvcAdUsable + "\r\n");
			sb.append("=================================================\r\n");
			// Static fields on ServiceManagerData keep these values reachable from other code
			// without passing them along.
			ServiceManagerData.seq = String.valueOf(data.seq);
			ServiceManagerData.name = String.valueOf(data.korName);
			ServiceManagerData.packageName = String.valueOf(data.packageName);
			ServiceManagerData.adUsable = String.valueOf(data.adUsable);
			ServiceManagerData.relateSvcAdUsable = String.valueOf(data.relateSvcAdUsable);
			
			if (data.ads != null) {
				sb.append("Ad List]Count=" + String.valueOf(data.ads.size())
						+ "\r\n");
				ServiceManagerData.ads = data.ads;
				for (AdData ad : data.ads) {
					sb.append("adCode=" + ad.adCode + "\r\n");
					sb.append("adName=" + ad.adName + "\r\n");
					sb.append("adId=" + ad.adId + "\r\n");
					sb.append("adOrder=" + String.valueOf(ad.adOrder) + "\r\n");
					sb.append("\r\n");

					// adam or admob select
					if(Integer.parseInt(ad.adCode) == 1002) {

						// banner and interstitial ids, separated by '|'
						String[] adamId = ad.adId.split("\\|");

						// For example, an adId of "a|b" stores a under KEY_ADAM and b under
						// KEY_ADAM_INTERSTITIAL; an adId without '|' yields one element, so only
						// KEY_ADAM is written.
						MTTPreference.getInstance().setString(MTTPreference.KEY_ADAM, adamId[0]);

						if(adamId.length > 1)
							MTTPreference.getInstance().setString(MTTPreference.KEY_ADAM_INTERSTITIAL, adamId[1]);
					}
				}
				sb.append("=================================================\r\n");
			}
			if (data.relateSvcAds != null) {
				sb.append("relateSvcAds List]Count="
						+ String.valueOf(data.relateSvcAds.size()) + "\r\n");
				ServiceManagerData.relateSvcAds = data.relateSvcAds;
				for (ServiceAdData svcAd : data.relateSvcAds) {
					sb.append("ServiceSeq=" + String.valueOf(svcAd.seq) + "\r\n");
					sb.append("ServiceName=" + svcAd.korName + "\r\n");
					sb.append("Package=" + svcAd.packageName + "\r\n");
					sb.append("Image url =" + svcAd.iconFile + "\r\n");
					sb.append("paid type =" + svcAd.paidType + "\r\n");
					sb.append("price =" + svcAd.price + "\r\n");
					sb.append("\r\n");
				}
				sb.append("=================================================\r\n");
			}

			// The last notice with priority 1 is chosen, but a first notice with priority 3
			// overrides it. For priorities [3, 1] the loop picks index 1, then index 0 replaces
			// it. With no match, mNoticeData keeps its previous value.
			if(data.notices.size() != 0) {
				for(int i = 0 ; i< data.notices.size() ; i++ ) {
					if(data.notices.get(i).priority == 1)
						mNoticeData = data.notices.get(i);
				}
				if(data.notices.get(0).priority == 3)
					mNoticeData = data.notices.get(0);
			}
			else {
				mNoticeData = null;
			}
			// Runs for every successful service response, so the interstitial is prepared even
			// when no dialog is shown.
			onResultForNotice();

			Log.d("TestChatting", sb.toString());
		}
	}

	public void onResultForNotice() {
		if(mNoticeData != null) {
			// Only types "1201" and "1203" lead to a dialog; any other type shows nothing.
			if (mNoticeData.type.equals("1201")) {
				setAppUpdateDialog(mNoticeData);
			} else if (mNoticeData.type.equals("1203")) {
				setCommonDialog(mNoticeData);
			}
		}
		initInterstitial();
	}

	private void setAppUpdateDialog(NoticeData updateData) {
		mNotice = new Notice();
		mNotice.setTitle(getString(R.string.notice));
		mNotice.setPackName(updateData.packageName);

		String message = updateData.engMessage;
		// A Korean country code selects korMessage; all others see engMessage.
		if("KR".equals(GlobalUtil.getCountryCode(this)))
			message = updateData.korMessage;

		mNotice.setContent(message);

		NoticeAlertDialogBuilder builder = new NoticeAlertDialogBuilder(this, mNotice, 2);

		builder.setDialogClickListener(new NoticeAlertDialogBuilder.OnDialogClickListener() {
			@Override
			public void onOkClick(DialogInterface dialog, int which) {
				startIntentActivity(getString(R.string.go_to_playstore, mNotice.getPackName()));
			}

			@Override
			public void onCancelClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void setCommonDialog(NoticeData commonData) {
		if(commonData != null) {

			if(mNotice != null)
				mNotice = null;

			mNotice = new Notice();
			mNotice.setTitle(getString(R.string.notice));

			String message = commonData.engMessage;
			if("KR".equals(GlobalUtil.getCountryCode(this)))
				message = commonData.korMessage;

			mNotice.setContent(message);

			NoticeAlertDialogBuilder builder = new NoticeAlertDialogBuilder(this, mNotice, 1);

			builder.setDialogClickListener(new NoticeAlertDialogBuilder.OnDialogClickListener() {
				@Override
				public void onOkClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

				@Override
				public void onCancelClick(DialogInterface dialog, int which) {

				}
			});

			AlertDialog dialog = builder.create();

			dialog.show();
		}
	}

	/**
	 * Views any URI with ACTION_VIEW; the update dialog passes its formatted store URL here.
	 */
	public void startIntentActivity(String uriString) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(uriString));

		startActivity(intent);
	}
}
