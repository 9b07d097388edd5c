// Stand-in for the maker's service-manager client (notice and ad-setting service). No server:
// it answers on the main thread; register gives a new member number, update succeeds, and
// service info is this app's own entry with no ads or notices unless a test sets its own.
package com.mtt.libs.svcmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mtt.libs.svcmgr.data.AdData;
import com.mtt.libs.svcmgr.data.NoticeData;
import com.mtt.libs.svcmgr.data.RegistMemberAPIData;
import com.mtt.libs.svcmgr.data.ServiceAdData;
import com.mtt.libs.svcmgr.data.ServiceData;
import com.mtt.libs.svcmgr.data.UpdateMemberAPIData;

import java.util.ArrayList;

public class SvcMgrAPI {
	private static long nextMemberSeq = 1;
	private static ServiceData testServiceData;

	private final Context context;
	private final OnSvcMgrAPI listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SvcMgrAPI(Context context, OnSvcMgrAPI listener) {
		this.context = context;
		this.listener = listener;
	}

	/** For tests only: the service info answered from now on; null restores the default. */
	public static void setServiceData(ServiceData data) {
		testServiceData = data;
	}

	public void requestRegistMember(final String regId) {
		handler.post(new Runnable() {
			public void run() {
				if (regId == null || regId.isEmpty()) {
					listener.onResultForRegistMember(true, "No registration id", null);
					return;
				}
				RegistMemberAPIData data = new RegistMemberAPIData();
				data.memberSeq = nextMemberSeq++;
				listener.onResultForRegistMember(false, null, data);
			}
		});
	}

	public void requestUpdateMember(long memberSeq, String regId) {
		handler.post(new Runnable() {
			public void run() {
				listener.onResultForUpdateMember(false, null, new UpdateMemberAPIData());
			}
		});
	}

	public void requestRetrieveServiceInfo() {
		handler.post(new Runnable() {
			public void run() {
				ServiceData data = testServiceData;
				if (data == null) {
					data = new ServiceData();
					data.seq = 1;
					data.korName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
					data.packageName = context.getPackageName();
					data.ads = new ArrayList<AdData>();
					data.relateSvcAds = new ArrayList<ServiceAdData>();
					data.notices = new ArrayList<NoticeData>();
				}
				listener.onResultForService(false, null, data);
			}
		});
	}
}
