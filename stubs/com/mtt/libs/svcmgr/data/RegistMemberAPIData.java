// Stand-in for the maker's service-manager client (notice and ad-setting service):
// the answer to a member registration.
package com.mtt.libs.svcmgr.data;

public class RegistMemberAPIData {
	public long memberSeq;
}
