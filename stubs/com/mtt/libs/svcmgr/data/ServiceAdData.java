// Stand-in for the maker's service-manager client (notice and ad-setting service):
// one related service advertised in the service info.
package com.mtt.libs.svcmgr.data;

public class ServiceAdData {
	public int seq;
	public String korName;
	public String packageName;
	public String iconFile;
	public String paidType;
	public String price;
}
