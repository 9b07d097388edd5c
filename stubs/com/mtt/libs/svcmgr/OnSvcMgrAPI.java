// Stand-in for the maker's service-manager client (notice and ad-setting service):
// the callback its answers come through.
package com.mtt.libs.svcmgr;

import com.mtt.libs.svcmgr.data.RegistMemberAPIData;
import com.mtt.libs.svcmgr.data.ServiceData;
import com.mtt.libs.svcmgr.data.UpdateMemberAPIData;

public interface OnSvcMgrAPI {
	void onResultForRegistMember(boolean failure, String errMsg, RegistMemberAPIData data);

	void onResultForUpdateMember(boolean failure, String errMsg, UpdateMemberAPIData data);

	void onResultForService(boolean failure, String errMsg, ServiceData data);
}
