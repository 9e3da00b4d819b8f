/*
 * Runs a check-in screen for one sign point. It reads the target point from the intent, locates
 * the device and draws both the device and the target on a map. It also attaches photos that
 * upload in the background, then sends a check-in IQ over XMPP. The location callback and the
 * map-loaded callback each set a flag, and whichever arrives second calls showLocation, so markers
 * are drawn only when the map is ready and a position is known. Photos go camera →
 * SendPictureActivity → addPhotoView → uploadFile, and submit collects the attachment ids of
 * finished uploads. showSignDistOverlay sets isInSignRange, and the next-button handler reads it;
 * isloading keeps a second SignTask from starting while one runs.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cms.activity.fragment.SignAlertUsersFragment;
import com.cms.activity.utils.TakePhotoPreference;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.SignNewState;
import com.cms.map.MyLocation;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SignCheckInPacket;
import com.cms.xmpp.packet.model.SignCheckinInfos;
import com.cms.xmpp.packet.model.SignMarkerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 签到
 */
public class SignAddActivity extends BaseFragmentActivity {
    /**
     * The five request codes separate the activity-result paths. 115 then 114 is the first capture
     * followed by SendPictureActivity. 116 is the preview of an existing photo. 117 then 118 is a
     * retake started from that preview.
     */
    private final int intent_take_photo_request_code = 115;
    private final int intent_photo_request_code = 114;
    private final int intent_lookview_request_code = 116;
    private final int intent_lookview_take_photo_request_code = 117;
    private final int intent_lookview_photo_request_code = 118;
    private String headerTitle;
    /**
     * Target sign point from the "signPoint" extra; it supplies the target coordinates, the time
     * window, the allowed range, the marker state and whether a photo is required.
     */
    private SignMarkerInfo signPoint;
    private int position;
    /**
     * When true, isShowDestSign returns true whatever the marker state, and SignTask adds the sign
     * point's check-in date and marker id to the packet.
     */
    private boolean isBuQian;
    private FlowLayout flowRelativeLayout;
    private ImageView addPhotoiv;
    /**
     * Path the camera writes to and addPhotoView reads from. Each launch also stores it through
     * TakePhotoPreference, so the result handlers can fall back to getTempSavePath when this field
     * is null.
     */
    private String takePhotoSavePath;
    /**
     * Shared with the AttachmentManager built in onCreate; upload calls in uploadFile go through
     * that manager.
     */
    private final AttachmentHandler sHandler = new AttachmentHandler();
    private AttachmentManager attachmentManager;
    private String tag = SignAddActivity.class.getName();
    @SuppressLint("UseSparseArrays")
    private ArrayList<UploadFile> threadIdPositions = new ArrayList<>();
    private UIHeaderBarView mHeader;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MyLocation myLocation;
    /**
     * Set once the first location fix arrives; onMapLoaded reads it to decide whether it can draw
     * right away.
     */
    private boolean isLocale;
    /**
     * Set by onMapLoaded; onLocation reads it so it draws only on a map that has finished loading.
     */
    private boolean isMapLoaded;
    private MyLocation.LocationInfo mylocationInfo;
    /**
     * Latest device position; it is the origin for the distance in both setTopLocAddress and
     * showSignDistOverlay.
     */
    private LatLng point;
    private EditText note_et;
    private TextView require_time_tv;
    private TextView require_time_tip_tv;
    private TextView sign_address_tv;
    private TextView require_address_tv_tip;
    TextView tipstate_tv;
    private TextView require_address_tv;
    /**
     * Target coordinate, left null when no sign point was passed; setTopLocAddress checks it
     * before measuring a distance.
     */
    private LatLng signDistLatLn;
    /**
     * Starts true, so the "not at the sign-in place" prompt appears only after showSignDistOverlay
     * has measured the device outside the range.
     */
    private boolean isInSignRange = true;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Counter that gives each photo ImageView its own view id, starting at 1; getPosition matches
     * tiles by these ids.
     */
    private int photoImageId = 1;
    private SignAlertUsersFragment signAlertUsersFragment;
    /**
     * Flow-layout index of the tile being retaken from the preview; the 118 result removes that
     * tile before adding the new one.
     */
    private int itemlookPosition;
    /**
     * List row index from the intent; it is sent back in the refresh broadcast after a successful
     * check-in.
     */
    private int itemPosition;
    private boolean isloading;
    private SignTask signTask;
    private SharedPreferencesUtils sharedPrefsUtils;
    private ImageView tiptitp1;
    /**
     * Set in initView when no destination is shown. In this mode a photo is required, the required
     * time and address rows are hidden, and the reminder-users fragment is added.
     */
    boolean isBaoDao = false;
    /**
     * Reads the intent extras, builds the views, then starts location. initView must run before
     * initEvent, because initEvent attaches listeners to mHeader and mBaiduMap, which initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add);
        attachmentManager = new AttachmentManager(this, sHandler);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        Intent i = getIntent();
        headerTitle = i.getStringExtra("headerTitle");
        signPoint = (SignMarkerInfo) i.getSerializableExtra("signPoint");
        isBuQian = i.getBooleanExtra("isBuQian", false);
        itemPosition = i.getIntExtra("itemPosition", 0);
        if (signPoint != null) {
            signDistLatLn = new LatLng(signPoint.getLat(), signPoint.getLng());

        }

        // Empty or failed image loads show the default background. Thumbnails are cached in memory
        // and on disk, and EXIF orientation is applied so camera photos display upright.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg).showImageOnFail(R.drawable.common_defalt_bg)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        imageLoader = ImageLoader.getInstance();

        initView();
        initEvent();

        // onLocation stores the fix and saves it as the last known latitude and longitude, which
        // initView uses to centre the map on the next launch. It draws the markers if the map is
        // already loaded. A null fix only shows a location-failed text.
        myLocation = new MyLocation(new MyLocation.OnLocationListener() {
            @Override
            public void onLocation(MyLocation.LocationInfo locationInfo) {
                mylocationInfo = locationInfo;
                if (mylocationInfo != null) {
                    isLocale = true;
                    // Index 0 is latitude and index 1 is longitude, matching the labels in the
                    // reverse-geocode fallback text below.
                    point = new LatLng(locationInfo.latLng[0], locationInfo.latLng[1]);
                    Log.i(SignAddActivity.class.getName(), mylocationInfo.toString());
                    try{
                        sharedPrefsUtils.saveLastLat(locationInfo.latLng[0]);
                        sharedPrefsUtils.saveLastLng(locationInfo.latLng[1]);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // When the map is not loaded yet, onMapLoaded draws instead, because it sees
                    // isLocale already set.
                    if (isMapLoaded) {
                        showLocation();
                    }
                } else {
                    sign_address_tv.setText("定位失败");
                }
            }

            // Keeps the earlier address when the new result has none. If neither has one, it shows
            // the raw coordinates. It relies on mylocationInfo having been set by an earlier
            // onLocation call.
            @Override
            public void onReverseGeoCodeResult(MyLocation.LocationInfo locationInfo) {
                if (!Util.isNullOrEmpty(locationInfo.addrStr)) {
                    mylocationInfo.addrStr = locationInfo.addrStr;
                }

                String s = Util.isNullOrEmpty(mylocationInfo.addrStr) ? "纬度:" + mylocationInfo.latLng[0] + ",经度" + ":" + mylocationInfo.latLng[1] : mylocationInfo.addrStr;
                setTopLocAddress(s);
            }

            @Override
            public void code(int code, boolean isLocateSuccess) {

            }
        });
        // Asks for the first fix; onResume later calls start and request again, so every return to
        // the screen refreshes the position and redraws.
        myLocation.request();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Shows the address, and adds a distance suffix only in destination mode with a positive range
     * and a non-empty target location. The suffix is coloured from "(" to the end. Example: range
     * 200 and distance 250 gives a red suffix marked as a wrong check-in, while distance 150 gives
     * a grey suffix. The (int) cast truncates, so 199.9 m counts as 199.
     */
    private void setTopLocAddress(String address) {
        if (signDistLatLn != null && isShowDestSign()) {
            if (signPoint.getBandrange() > 0 && !Util.isNullOrEmpty(signPoint.getLocation())) {
                int dis = (int) DistanceUtil.getDistance(point, signDistLatLn);
                // A distance exactly equal to the range counts as out of range here. This matches
                // showSignDistOverlay, which treats beyondRange == 0 as outside.
                if (dis >= signPoint.getBandrange()) {
                    String s = address + "(当前误差范围：" + (dis) + "米   错误签到)";
                    ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#ff0000"));
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s);
                    int start = s.indexOf("(");
                    int end = s.length();
                    // The span recolours only the bracketed suffix; the address before "(" keeps
                    // the view's own colour.
                    spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    sign_address_tv.setText(spanBuilder);

                } else {
                    String s = address + "(当前误差范围：" + (dis) + "米)";
                    ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#A1A1A1"));
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s);
                    int start = s.indexOf("(");
                    int end = s.length();
                    spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    sign_address_tv.setText(spanBuilder);
                }
            } else {
                sign_address_tv.setText(address);
            }
        } else {
            sign_address_tv.setText(address);
        }
    }
    /**
     * Looks up the views, centres the map, and then picks a layout. Destination mode shows the
     * required time and address. Report mode hides them and adds the reminder-users fragment. It
     * also sets the photo requirement hint.
     */
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(headerTitle);
        sign_address_tv = (TextView) findViewById(R.id.sign_address_tv);
        sign_address_tv.setText("正在定位...");

        flowRelativeLayout = (FlowLayout) findViewById(R.id.tu_pian_rl);
        // The add-photo button starts as the only tile; addPhotoView later removes it and re-adds
        // it so it stays after the newest photo.
        flowRelativeLayout.addView(getAddButton());
        note_et = (EditText) findViewById(R.id.note_et);

        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        try{
            // Centres on the last saved position at zoom 16. A failure here is only logged, and
            // the zoom below still applies.
            LatLng dpoint = new LatLng(sharedPrefsUtils.getLastLat(),sharedPrefsUtils.getLastLng());
            //定义地图状态
            MapStatus mMapStatus = new MapStatus.Builder().target(dpoint).zoom(16).build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            //改变地图状态
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Sets zoom 16 separately, so the level holds even if the block above threw before
        // changing the map status.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);

        require_time_tv = (TextView) findViewById(R.id.require_time_tv);
        require_time_tip_tv = (TextView) findViewById(R.id.require_time_tip_tv);
        require_address_tv = (TextView) findViewById(R.id.require_address_tv);

        require_address_tv_tip = (TextView) findViewById(R.id.require_address_tv_tip);
        tiptitp1 = (ImageView) findViewById(R.id.tiptitp1);
        tipstate_tv = (TextView) findViewById(R.id.tipstate_tv);


        if(isShowDestSign()){
            int checkintime = signPoint.getCheckintime();
            // The check-in, before and end values are multiplied by 60 before formatting; for
            // example, 540 becomes 32400.
            long milliseconds = checkintime * 60;
            String s = Util.formatTimeLengthNoSecondShow(milliseconds);

            int pm = signPoint.getCheckbeforetime();
            int em = signPoint.getCheckendtime();
            long pms = pm * 60;
            long ems = em * 60;
            String tpm = Util.formatTimeLengthNoSecondShow(pms);
            String tem = Util.formatTimeLengthNoSecondShow(ems);
            // The required time reads as the check-in time followed by the allowed window in
            // brackets, "before-end".
            String t = s + "(" + tpm + "-" + tem + ")";
            require_time_tv.setText(t);

            // With a positive range, the green location text gets a grey "(allowed range: N m)"
            // suffix. With no range but a location, only the location is shown. With neither, all
            // three address views are hidden.
            if (signPoint.getBandrange() > 0) {
                String ta = signPoint.getLocation();
                ta = ta + "(允许误差范围：" + signPoint.getBandrange() + "米)";
                require_address_tv.setTextColor(Color.parseColor("#2DAA29"));
                ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#A1A1A1"));
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(ta);
                int start = ta.indexOf("(");
                int end = ta.length();
                spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                require_address_tv.setText(spanBuilder);

            } else if (!Util.isNullOrEmpty(signPoint.getLocation())) {
                require_address_tv.setText(signPoint.getLocation());
            } else {
                tiptitp1.setVisibility(View.GONE);
                require_address_tv.setVisibility(View.GONE);
                require_address_tv_tip.setVisibility(View.GONE);
            }

        } else {
            // Report mode: the reminder-users fragment goes into alert_rl with a null
            // "defaultUsers" argument, and submit later reads its user ids.
            isBaoDao = true;
            tiptitp1.setVisibility(View.GONE);
            require_time_tip_tv.setVisibility(View.GONE);
            require_time_tv.setVisibility(View.GONE);
            require_address_tv.setVisibility(View.GONE);
            require_address_tv_tip.setVisibility(View.GONE);

            // users to remind
            Bundle b = new Bundle();
            b.putSerializable("defaultUsers", null);
            FragmentManager fmanger = this.getSupportFragmentManager();
            signAlertUsersFragment = new SignAlertUsersFragment();
            signAlertUsersFragment.setArguments(b);
            FragmentTransaction ft = fmanger.beginTransaction();
            ft.replace(R.id.alert_rl, signAlertUsersFragment);
            ft.commit();
        }

        // Photo optional gives a blue "optional" hint. Photo required, or report mode, gives red
        // text, which is blanked in report mode while the photo check in the next-button handler
        // still applies.
        if (signPoint.isuploadphoto != 1 && !isBaoDao) {
            tipstate_tv.setText("（可选）");
            tipstate_tv.setTextColor(Color.parseColor("#228CC4"));
        } else {
            tipstate_tv.setText("（必须上传照片）");
            if (isBaoDao) {
                tipstate_tv.setText("");
            }
            tipstate_tv.setTextColor(Color.parseColor("#F85656"));
        }
    }
    /**
     * Wires the header buttons and the map-loaded callback. The back button closes the screen with
     * a slide-out animation. The next button runs the upload, photo and distance checks before
     * submit.
     */
    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view) {
            }

            @Override
            public void onButtonNextClick(View view) {
                // An upload in state 4 asks for confirmation before submitting. Otherwise the photo
                // requirement is checked first, and only then the distance prompt.
                if (hasUploadingFile()) {
                    DialogTitleWithContent uploadingDialog = DialogTitleWithContent.getInstance("提示", "有附件正在上传，要提交吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            submit();
                        }
                    });
                    uploadingDialog.show(getSupportFragmentManager(), tag);
                } else {
                    // checkSubmit shows its own tip and returns false when no photo has finished
                    // uploading, which stops the click here.
                    if (signPoint.isuploadphoto == 1 || isBaoDao) {
                        if (!checkSubmit()) {
                            return;
                        }
                    }

                    // 判断当前是否在指定的签到位置内
                    if (!isInSignRange) {
                        // Asks the user to confirm before submitting from outside the range;
                        // confirming calls the same submit as the in-range path.
                        DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您现在还没有到达指定的签到地点，是否继续签到？", new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                submit();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), tag);

                    } else {
                        submit();
                    }
                }
            }
        });

        // Mirrors onLocation: whichever of the two callbacks sees the other's flag already set
        // draws the markers.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                if (isLocale) {
                    showLocation();
                }
            }
        });
    }
    /**
     * Joins the attachment ids of tiles whose tagged UploadFile is in state 3, then starts
     * SignTask. Tiles that failed or are still uploading are left out. The add button has no tag
     * and is skipped. For example, ids 12 and 15 give "12,15" after the trailing comma is cut.
     * Reminder user ids exist only in report mode, where the fragment was created.
     */
    private void submit() {
        StringBuffer sb = new StringBuffer();
        String content = note_et.getText().toString();
        int count = flowRelativeLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = flowRelativeLayout.getChildAt(i);
            if (v != null) {
                if (v.getTag() != null) {
                    UploadFile up = (UploadFile) v.getTag();
                    if (up.state == 3) {
                        sb.append(up.attId).append(",");
                    }
                }
            }
        }
        String alertuserids = null;
        if (signAlertUsersFragment != null) {
            alertuserids = signAlertUsersFragment.getUserIds();
        }

        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        // isloading blocks a second task from repeated taps until onPostExecute clears it.
        if (!isloading) {
            isloading = true;
            signTask = new SignTask(content, sb.toString(), alertuserids);
            signTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }

    }

    /**
     * Sends one SignCheckInPacket of type SET and waits for the reply with the same packet id. It
     * shows a progress dialog while running and reports the result on the UI thread.
     */
    class SignTask extends AsyncTask<String, Void, Boolean> {
        private PacketCollector collector;

        private String content;
        private String attids;
        private String alertuserids;
        private String error;
        private CProgressDialog dialog;

        public SignTask(String content, String attids, String alertuserids) {
            this.content = content;
            this.attids = attids;
            this.alertuserids = alertuserids;
        }


        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(SignAddActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            isloading = false;
            // On success it shows a tip, waits 1200 ms, broadcasts ACTION_REFRESH_SIGN_INFO with
            // the row index and the finishDetialActivity flag, then finishes this screen.
            if (result) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent("ACTION_REFRESH_SIGN_INFO");
                        //position表示刷新位置的Index
                        i.putExtra("itemPosition", itemPosition);
                        i.putExtra("finishDetialActivity",true);
                        sendBroadcast(i);

                        finish();
                    }
                }, 1200);
            } else {
                // error holds either the server's error message or the default failure text set at
                // the end of doInBackground.
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, error);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();

            // xmppPreExecute runs before the connection check; when the session is still not
            // authenticated and connected, the task skips to the default failure.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                SignCheckInPacket signPacket = new SignCheckInPacket();
                signPacket.setType(IQ.IqType.SET);
                SignCheckinInfos info = new SignCheckinInfos();
                // Without a fix the latitude, longitude and address are left unset in the packet.
                if (mylocationInfo != null) {
                    info.setLat(mylocationInfo.latLng[0]);
                    info.setLng(mylocationInfo.latLng[1]);
                    info.setAddress(mylocationInfo.addrStr);
                }
                info.setDescription(content);
                info.setAttids(attids);
                info.reminduserids = alertuserids;

                // A make-up check-in names the specific date and marker it is for.
                if (isBuQian) {
                    if (signPoint != null) {
                        info.setCheckindate(signPoint.getCheckindate());
                        info.setCheckinssetmarkerId(signPoint.getCheckinssetmarkerId());

                    }

                }
                signPacket.addItem(info);

                // The collector is created before sendPacket, so a reply that arrives immediately
                // is still caught by its id filter.
                collector = conn.createPacketCollector(new PacketIDFilter(signPacket.getPacketID()));

                try {
                    conn.sendPacket(signPacket);
                    // nextResult waits up to Smack's reply timeout and yields null on timeout,
                    // which falls through to the default failure. A reply of type ERROR returns
                    // false with the server's message.
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null) {
                        if (response.getType() != IQ.IqType.ERROR) {
                            return true;
                        } else {
                            error = response.getError().getMessage();
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled on every path after it was created, including
                    // when a result is returned from inside the try.
                    collector.cancel();
                }
            }
            // Reached when the connection is not ready, when the reply times out or when sending
            // throws.
            error = "签到失败！";
            return false;
        }

    }

    /**
     * Clears every overlay and info window, then redraws the device marker and, in destination
     * mode, the target. It runs after each new fix once the map is loaded.
     */
    private synchronized void showLocation() {
        mBaiduMap.clear();
        showLocaltionOverlay();
        if (isShowDestSign()) {
            showSignDistOverlay();
        }

    }

    /**
     * Used by initView, setTopLocAddress and showLocation to choose between destination mode and
     * report mode.
     */
    private boolean isShowDestSign() {
        //只有当前签到点且状态为未签到（或补签）时才显示目标地点
        return (signPoint != null && signPoint.getCurrent() == 1 && signPoint.getMarkerstate() == SignNewState.shangWeiQianDao.value)||isBuQian;
    }

    /**
     * Adds the device marker and pans the map to it; a failure while panning is only logged, and
     * the marker stays.
     */
    private void showLocaltionOverlay() {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_sign_geo);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        try{
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
            if (update != null) {
                mBaiduMap.animateMapStatus(update);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Draws the target marker with an info window showing the time window, the distance and the
     * marker state, and recomputes isInSignRange. Example: range 100 and distance 130 give
     * beyondRange 30, which is outside. Distance 80 gives -20, which is inside. A range of 0 or
     * less always counts as inside.
     */
    private void showSignDistOverlay() {
        if (signPoint != null) {
            if (signPoint != null) {
                LatLng to = new LatLng(signPoint.getLat(), signPoint.getLng());

                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_sign_gcoding);
                OverlayOptions option = new MarkerOptions().position(to).icon(bitmap);
                Marker marker = (Marker) mBaiduMap.addOverlay(option);

                String pre = Util.formatTimeLengthNoSecondShow(signPoint.getCheckbeforetime() * 60);
                String next = Util.formatTimeLengthNoSecondShow(signPoint.getCheckendtime() * 60);
                int dis = (int) DistanceUtil.getDistance(point, to);
                int range = signPoint.getBandrange();
                int beyondRange = dis - range;
                isInSignRange = (range <= 0 || beyondRange < 0);

                String txt = "签到时段:" + pre + "-" + next
                        + "\n两者间距:" + (dis) + "米" + ((!isInSignRange) ? "(不在签到地点)" : "")
                        + "\n签到状态:" + SignNewState.getName(signPoint.getMarkerstate());


                showInfoWindow(marker, txt);
            }

        }

    }

    /**
     * Renders a left-aligned Button into a bitmap with BitmapDescriptorFactory.fromView and shows
     * it at the marker with a vertical offset of -47. Tapping the window hides it.
     */
    private void showInfoWindow(Marker marker, String txt) {
        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.popup);

        button.setTextSize(13);
        button.setText(txt);
        button.setGravity(Gravity.LEFT);

        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }
        };

        LatLng ll = marker.getPosition();
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Built on the first call and returned as the same instance afterwards, which lets
     * addPhotoView remove it and add it back by reference. A tap saves a fresh output path before
     * launching the camera, so onActivityResult can recover it from TakePhotoPreference when the
     * field is null.
     */
    private ImageView getAddButton() {
        if (addPhotoiv != null) {
            return addPhotoiv;
        }

        int size = (int) getResources().getDimension(R.dimen.sign_add_btn_size);
        int margintop = (int) getResources().getDimension(R.dimen.sign_add_btn_margin_top);

        addPhotoiv = new ImageView(this);
        addPhotoiv.setImageResource(R.drawable.sign_addphoto);
        addPhotoiv.setBackgroundResource(R.drawable.shape_border);

        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(size, size);
        params.topMargin = margintop;
        params.leftMargin = Util.dp2Pixel(this, 5);
        addPhotoiv.setLayoutParams(params);
        int padding = Util.dp2Pixel(this, 20);
        addPhotoiv.setPadding(padding, padding, padding, padding);

        addPhotoiv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
                    TakePhotoPreference.saveTempSavePath(takePhotoSavePath);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                    startActivityForResult(intent, intent_take_photo_request_code);

                } catch (Exception e) {
                    // Any exception while preparing the path or launching the camera only shows a
                    // toast about camera permission.
                    Toast.makeText(SignAddActivity.this, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        return addPhotoiv;
    }

    /**
     * Inflates a photo tile with its own image id, wires the delete and preview clicks, shows the
     * thumbnail, records an UploadFile and starts its upload. Callers must set takePhotoSavePath
     * first, or have it saved in TakePhotoPreference.
     */
    private void addPhotoView() {

        final ViewGroup view = (ViewGroup) View.inflate(this, R.layout.activity_sign_add_image, null);

        ImageView photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
        photo_iv.setId(photoImageId++);

        ImageView x_iv = (ImageView) view.findViewById(R.id.x_iv);

        final TextView progress_tv = (TextView) view.findViewById(R.id.progress_tv);

        x_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tile and its list entry are matched by rootView identity, so each delete
                // button removes only its own UploadFile.
                flowRelativeLayout.removeView(view);

                UploadFile tmp = null;
                for (UploadFile up : threadIdPositions) {
                    if (up.rootView == view) {
                        tmp = up;
                        break;
                    }
                }
                if (tmp != null) {
                    threadIdPositions.remove(tmp);
                }
            }
        });

        photo_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is set only after upload setup at the end of addPhotoView. The preview's
                // result comes back under request code 116, carrying a menu choice and the tile
                // index from getPosition.
                Object o = v.getTag();
                if (o != null) {
                    UploadFile up = (UploadFile) o;

                    Intent intent = new Intent(SignAddActivity.this, SignImageViewActivity.class);
                    intent.putExtra(SignImageViewActivity.PARAM_LOCAL_PATH, "file://" + up.filePath);
                    intent.putExtra("pic_position", getPosition(v));
                    startActivityForResult(intent, intent_lookview_request_code);
                }
            }
        });


        // The add button is removed now and re-added after 500 ms, so it ends up after the new
        // tile.
        flowRelativeLayout.removeView(addPhotoiv);

        takePhotoSavePath = takePhotoSavePath == null ? TakePhotoPreference.getTempSavePath() : takePhotoSavePath;

        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);

        flowRelativeLayout.addView(view, params);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                flowRelativeLayout.addView(addPhotoiv);
            }
        }, 500);


        String uri = "file://" + takePhotoSavePath;
        imageLoader.displayImage(uri, photo_iv, options);

        UploadFile up = new UploadFile();
        up.rootView = view;
        up.percentView = progress_tv;
        // State 1 lasts only until uploadFile calls taskResult.onPreExecute, which moves it to 4.
        up.position = position;
        up.state = 1;
        up.filePath = takePhotoSavePath;
        up.fileext = "." + FileListActivity.getSuffix(takePhotoSavePath);
        // Both views carry the same UploadFile: submit and removePositionView read the root's tag,
        // while the preview click reads the image's tag.
        view.setTag(up);
        photo_iv.setTag(up);

        threadIdPositions.add(up);

        uploadFile(up);

    }

    /**
     * Returns the flow-layout index of the tile whose image_fl holds a child with the clicked
     * view's id. The add button has no image_fl and is skipped. Example: tiles [id 1, id 2, add]
     * and a click on id 2 returns 1. When nothing matches it returns 0.
     */
    private int getPosition(View vv) {

        int count = flowRelativeLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = flowRelativeLayout.getChildAt(i);
            if (v != null) {
                FrameLayout image_fl = (FrameLayout) v.findViewById(R.id.image_fl);
                if (image_fl != null) {
                    int jc = image_fl.getChildCount();

                    for (int j = 0; j < jc; j++) {
                        View iv = image_fl.getChildAt(j);
                        if (iv != null) {
                            if (iv.getId() == vv.getId()) {
                                return i;
                            }
                        }
                    }
                }
            }

        }

        return 0;

    }

    /**
     * An index outside the child range makes getChildAt return null, so nothing is removed; this
     * covers the -1 default from the preview result.
     */
    private void removePositionView(int position) {
        View v = flowRelativeLayout.getChildAt(position);

        if (v != null) {
            flowRelativeLayout.removeView(v);
            threadIdPositions.remove(v.getTag());
        }
    }

    /**
     * Passes when at least one photo has reached state 3; photos still uploading (4) or failed (7)
     * do not count.
     */
    private boolean checkSubmit() {
        boolean f = false;
        for (UploadFile up : threadIdPositions) {
            if (up.state == 3) {
                f = true;
                break;
            }
        }
        if (!f) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请拍照验证!");
        }

        return f;
    }

    /**
     * Asks for confirmation when any photo is in state 4; confirming calls finish directly.
     */
    @Override
    public void onBackPressed() {
        if (hasUploadingFile()) {
            DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "有附件正在上传，要退出吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    finish();
                }
            });
            dialog.show(getSupportFragmentManager(), tag);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only state 4 counts as uploading; waiting (1), done (3) and failed (7) do not.
     */
    private boolean hasUploadingFile() {
        boolean z = false;
        for (UploadFile up : threadIdPositions) {
            if (up.state == 4) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or preview changes nothing. Codes 115 and 117
     * open SendPictureActivity on the captured file. Codes 114 and 118 add the tile it returns.
     * Code 116 applies the preview's menu choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == intent_take_photo_request_code) {
                takePhotoSavePath = takePhotoSavePath == null ? TakePhotoPreference.getTempSavePath() : takePhotoSavePath;
                if (takePhotoSavePath != null) {

                    Intent intent1 = new Intent();
                    intent1.setClass(this, SendPictureActivity.class);
                    intent1.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath);
                    startActivityForResult(intent1, intent_photo_request_code);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
                } else {
                    Toast.makeText(this, "图片地址不能空", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == intent_photo_request_code) {
                // SendPictureActivity returns the final path in "output"; the saved temp path is
                // used when that extra is absent.
                takePhotoSavePath = intent.getStringExtra("output");
                takePhotoSavePath = takePhotoSavePath == null ? TakePhotoPreference.getTempSavePath() : takePhotoSavePath;
                if (takePhotoSavePath != null) {

                    // The tile is added 800 ms later through the flow layout's message queue, not
                    // inside this callback.
                    flowRelativeLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            addPhotoView();

                        }
                    }, 800);

                }

            } else if (requestCode == intent_lookview_request_code) {
                // The local itemPosition shadows the field of the same name, so the row index for
                // the refresh broadcast is not changed. menuId 1 deletes the tile at the returned
                // index. menuId 2 remembers that index and starts a retake under 117.
                int menuId = intent.getIntExtra("menuId", -1);
                int itemPosition = intent.getIntExtra("itemPosition", -1);

                if (menuId > 0) {
                    if (menuId == 1) {
                        removePositionView(itemPosition);
                    } else if (menuId == 2) {
                        itemlookPosition = itemPosition;
                        try {
                            takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
                            TakePhotoPreference.saveTempSavePath(takePhotoSavePath);

                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                            startActivityForResult(it, intent_lookview_take_photo_request_code);
                        } catch (Exception e) {
                            Toast.makeText(SignAddActivity.this, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == intent_lookview_take_photo_request_code) {
                takePhotoSavePath = takePhotoSavePath == null ? TakePhotoPreference.getTempSavePath() : takePhotoSavePath;
                if (takePhotoSavePath != null) {

                    Intent intent1 = new Intent();
                    intent1.setClass(this, SendPictureActivity.class);
                    intent1.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath);
                    startActivityForResult(intent1, intent_lookview_photo_request_code);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
                } else {
                    Toast.makeText(this, "图片地址不能空", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == intent_lookview_photo_request_code) {
                takePhotoSavePath = intent.getStringExtra("output");
                takePhotoSavePath = takePhotoSavePath == null ? TakePhotoPreference.getTempSavePath() : takePhotoSavePath;
                if (takePhotoSavePath != null) {

                    // The old tile is removed before the new one is appended, so itemlookPosition
                    // still points at the tile being replaced.
                    flowRelativeLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            removePositionView(itemlookPosition);

                            addPhotoView();

                        }
                    }, 800);

                }
            } else {
                // Unknown request codes go to the base class, but only for results that are
                // RESULT_OK.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    /**
     * Resumes the map and restarts location with a fresh request, so returning to the screen
     * redraws with a new fix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            if (mMapView != null) {
                mMapView.onResume();
            }

            if (myLocation != null) {
                myLocation.start();
                myLocation.request();
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Pauses the map and location on every pause. Only when finishing does it turn off the
     * my-location layer and destroy both, then set mMapView to null, which onResume and onPause
     * check before using it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            if (mMapView != null) {
                mMapView.onPause();
            }


            if (myLocation != null) {
                myLocation.stop();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if (isFinishing()) {
            mBaiduMap.setMyLocationEnabled(false);

            if (myLocation != null) {
                myLocation.destroy();
            }

            mMapView.onDestroy();
            mMapView = null;
        }
    }


    /**
     * Starts one upload through attachmentManager using a query URL and a post URL, with form
     * fields for the user id, model 5, origin 0 and the file size in bytes. Progress and the final
     * result arrive in the UploadTaskResult built here. An authority failure marks the tile
     * failed.
     */
    private void uploadFile(final UploadFile up) {
        List<UploadParam> ups = new ArrayList<UploadParam>();
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
        formParams.put("model", "5");
        formParams.put("origin", "0");//0 为拍摄
        formParams.put("size", String.valueOf(new File(up.filePath).length()));

        UploadTaskResult taskResult = new UploadTaskResult(up.position, "待上传");
        taskResult.up = up;
        // Called directly so the photo is in state 4 before the manager starts, and
        // hasUploadingFile sees it at once.
        taskResult.onPreExecute();

        String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
        String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";

        UploadParam param = new UploadParam(up.position, up.position, up.filePath, queryUrl, postUrl, formParams, taskResult);
        ups.add(param);
        attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

            @Override
            public void authoritySuccess(String fileToken, int position) {


            }

            @Override
            public void authorityFailure() {

                // State 7 lets submit and checkSubmit skip this photo; the tile stays on screen
                // with a failure text.
                up.state = 7;
                up.percentView.setText("失败");
            }
        });
    }

    /**
     * Maps upload events for one photo onto its UploadFile and progress text. It moves the state
     * to 4 on start, then to 3 or 7 depending on data[0].
     */
    class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
        public UploadFile up;

        protected UploadTaskResult(int position, String tip, long... data) {
            super(position, tip, data);
        }

        @Override
        protected void onCancel() {
            updateItemProgress(position, tip);
        }

        @Override
        protected void onPreExecute() {
            up.state = 4;
            up.percentView.setText(tip);
        }

        @Override
        protected View updateItemProgress(int position, String tip) {
            up.percentView.setText(tip);
            return null;
        }

        @Override
        protected void onPostExecute() {
            // A first data value of 1 means success and everything else means failure. The
            // attachment id is parsed before the state becomes 3, so submit reads it only after
            // parsing.
            if (data[0] == 1) {
                parseJsonResult();
                up.state = 3;
                up.percentView.setText("上传成功");
            } else {
                up.state = 7;
                up.percentView.setText("上传失败");
            }
        }

        /**
         * Takes result[0] as JSON and reads Data[0].Id as the attachment id; for example,
         * {"Data":[{"Id":42}]} gives 42. Parse errors are only logged, and the id keeps its
         * previous value.
         */
        private void parseJsonResult() {
            if (result != null && result.length > 0) {
                String json = result[0];
                Log.d(tag, json);
                try {
                    JSONObject j = (JSONObject) new JSONObject(json).getJSONArray("Data").opt(0);
                    up.attId = j.getInt("Id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-tile record. rootView identifies the tile for deletion, percentView shows the upload
     * text, and attId is the id that submit sends.
     */
    class UploadFile implements Serializable {
        public int state;//1等待，3成功，4正在上传，7失败
        public ViewGroup rootView;
        public TextView percentView;
        public int position;
        public int attId;
        public String filePath;
        public String fileext;

    }
}
