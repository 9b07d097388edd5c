// Stand-in for the maker's service-manager client (notice and ad-setting service):
// one notice of the service info.
package com.mtt.libs.svcmgr.data;

public class NoticeData {
	public String type;
	public int priority;
	public String packageName;
	public String engMessage;
	public String korMessage;
}
