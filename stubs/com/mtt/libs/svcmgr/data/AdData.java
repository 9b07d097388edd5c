// Stand-in for the maker's service-manager client (notice and ad-setting service):
// one ad setting of the service info.
package com.mtt.libs.svcmgr.data;

public class AdData {
	public String adCode;
	public String adName;
	public String adId;
	public int adOrder;
}
