/*
 * Requests Android runtime permissions per screen for a BaseFragmentActivity through the
 * AndPermission library. The constructor fills a map from Activity class to a list of permission
 * groups, where each group is a String[] taken from the library's Permission constants and each
 * init method serves one set of screens. checkPermission() looks up the context's runtime class
 * and, when it is found, requests every group in that class's list. The shared listener then
 * rechecks the whole list and opens the library's settings dialog if anything is still missing,
 * whether the request was reported as granted or denied. Activities absent from the map get no
 * request.
 */
package com.cms.base;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.PersonalInfoFaceModify;
import com.cms.activity.PersonalInfoModifyActivity;
import com.cms.activity.PersonalInfoViewActivity;
import com.cms.activity.SignAddActivity;
import com.cms.activity.SignDetailActivity;
import com.cms.activity.SignNewActivity;
import com.cms.activity.SignTraceActivity;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.jinpu.QiYeXinXiPersonalDetailActivity;
import com.cms.activity.jinpu.XueYuanPersonalDetailActivity;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaAlbumCoverActivity;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaChatMutilActivity;
import com.cms.activity.sea.SeaCircleShareActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.SeaPersonalDetailActivity;
import com.cms.activity.sea.SeaPersonalFaceEditActivity;
import com.cms.activity.sea.ShortVideoActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionUtils {
    /**
     * Keys must be the exact runtime class, so a subclass of a listed Activity is not matched.
     * Screens added by the same init method share one list instance.
     */
    private final Map<Class<? extends BaseFragmentActivity>, List<String[]>> Permissions = new HashMap<>();
    private BaseFragmentActivity context;
    /**
     * 101 tags the permission request; 300 is passed to the settings dialog as its request code.
     */
    private static final int REQUEST_CODE_PERMISSION_MULTI = 101;
    private static final int REQUEST_CODE_SETTING = 300;

    public PermissionUtils(BaseFragmentActivity context) {
        this.context = context;
        initMain();
        initChat();
        initPhone();
        initLocation();
        initCamera();
    }

    /**
     * Entry screens ask for storage, camera, contacts, microphone and phone.
     */
    private void initMain() {
        List<String[]> list = getArrayList();
        list.add(Permission.STORAGE);
        list.add(Permission.CAMERA);
        list.add(Permission.CONTACTS);
        list.add(Permission.MICROPHONE);
        list.add(Permission.PHONE);
        Permissions.put(LoginActivity.class, list);
        Permissions.put(SeaMainActivity.class, list);
        Permissions.put(MainActivity.class, list);
    }

    private void initChat() {
        List<String[]> list = getArrayList();
        list.add(Permission.STORAGE);
        list.add(Permission.CAMERA);
        list.add(Permission.MICROPHONE);
        Permissions.put(SeaChatActivity.class, list);
        Permissions.put(SeaChatMutilActivity.class, list);
        Permissions.put(ChatActivity.class, list);
        Permissions.put(ChatMutilActivity.class, list);
    }

    private void initPhone() {
        List<String[]> list = getArrayList();
        list.add(Permission.PHONE);
        list.add(Permission.STORAGE);
        Permissions.put(PersonalDetailActivity.class, list);
        Permissions.put(CorpPersonalDetailActivity.class, list);
        Permissions.put(QiYeXinXiPersonalDetailActivity.class, list);
        Permissions.put(XueYuanPersonalDetailActivity.class, list);
    }

    private void initLocation() {
        List<String[]> list = getArrayList();
        list.add(Permission.STORAGE);
        list.add(Permission.LOCATION);
        list.add(Permission.CAMERA);
        Permissions.put(SignNewActivity.class, list);
        Permissions.put(SignAddActivity.class, list);
        Permissions.put(SignDetailActivity.class, list);
        Permissions.put(SignTraceActivity.class, list);
    }

    private void initCamera() {
        List<String[]> list = getArrayList();
        list.add(Permission.STORAGE);
        list.add(Permission.CAMERA);
        Permissions.put(PersonalInfoViewActivity.class, list);
        Permissions.put(PersonalInfoModifyActivity.class, list);
        Permissions.put(PersonalInfoFaceModify.class, list);
        Permissions.put(SeaCircleShareActivity.class, list);
        Permissions.put(SeaAlbumActivity.class, list);
        Permissions.put(ShortVideoActivity.class, list);
        Permissions.put(SeaAlbumCoverActivity.class, list);
        Permissions.put(SeaPersonalDetailActivity.class, list);
        Permissions.put(SeaPersonalFaceEditActivity.class, list);
    }

    /**
     * Each init method gets a new list, so one set of screens' groups never appears in another's.
     */
    private List<String[]> getArrayList() {
        List<String[]> list = new ArrayList<>();
        return list;
    }

    public void checkPermission() {
        Set<Class<? extends BaseFragmentActivity>> keys = Permissions.keySet();
        Log.i("PermissionUtils", context.getClass().getName());
        // For example, a MainActivity context has five groups requested, while a context class not
        // in the map returns without any request.
        if (keys.contains(context.getClass())) {
            List<String[]> permissionsArray = Permissions.get(context.getClass());
            // Logging only; the request below uses the same list.
            for (String[] p : permissionsArray) {
                for (String pp : p) {
                    Log.i("PermissionUtils", pp);
                }
            }
            AndPermission.with(context)
                    .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                    .permission(Permissions.get(context.getClass()))
                    .callback(permissionListener)
                    .start();
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        /**
         * Succeed.
         *
         * @param requestCode    the request code.
         * @param grantPermissions    all already granted permission.
         */
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            for (String pp : grantPermissions) {
                Log.i("grantPermissions", pp);
            }
            // A grant callback alone is not enough: every permission in the screen's list is
            // rechecked, so a partial grant still opens the settings dialog.
            boolean f = AndPermission.hasPermissions(context, (List) Permissions.get(context.getClass()));
            Log.i("grantPermissions f", "" + f);
            if (!f) {
                AndPermission.defaultSettingDialog(context, REQUEST_CODE_SETTING)
                        .show();
            }
        }

        /**
         * Failed.
         *
         * @param requestCode    the request code.
         * @param deniedPermissions denied permission.
         */
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            for (String pp : deniedPermissions) {
                Log.i("deniedPermissions", pp);
            }
            // Same check as onSucceed; a denial opens the dialog only while something in the list
            // is still missing.
            boolean f = AndPermission.hasPermissions(context, (List) Permissions.get(context.getClass()));
            Log.i("deniedPermissions f", "" + f);
            if (!f) {
                AndPermission.defaultSettingDialog(context, REQUEST_CODE_SETTING)
                        .show();
            }
        }
    };
}
