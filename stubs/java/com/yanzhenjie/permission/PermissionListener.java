/*
 * Stand-in for AndPermission's result listener (com.yanzhenjie.permission.PermissionListener).
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
	/** Every requested permission is granted. */
	void onSucceed(int requestCode, List<String> grantPermissions);

	/** At least one requested permission is denied; the denied ones. */
	void onFailed(int requestCode, List<String> deniedPermissions);
}
