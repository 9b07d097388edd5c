// Stand-in for the maker's service-manager client (notice and ad-setting service):
// the service info: this app's entry, its ad settings, related services and notices.
package com.mtt.libs.svcmgr.data;

import java.util.ArrayList;

public class ServiceData {
	public int seq;
	public String korName;
	public String packageName;
	public boolean adUsable;
	public boolean relateSvcAdUsable;
	public ArrayList<AdData> ads;
	public ArrayList<ServiceAdData> relateSvcAds;
	public ArrayList<NoticeData> notices;
}
