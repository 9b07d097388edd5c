// Stand-in for the maker's service-manager client (notice and ad-setting service):
// the answer to a member update.
package com.mtt.libs.svcmgr.data;

public class UpdateMemberAPIData {
}
