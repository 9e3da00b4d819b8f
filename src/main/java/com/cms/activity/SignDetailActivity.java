/*
 * Shows one sign-in record passed in through the launching Intent. Depending on the record's
 * marker state, it shows either the stored check-in (time, address, distance, description, images
 * and a map marker) or the viewer's current time and a live location lookup. onCreate reads the
 * extras and registers a broadcast receiver, then calls initView, initEvent and initViewValues in
 * that order; each later step relies on views and on signData set earlier. signData is read by
 * every handler, and point holds the position that initOverlay draws. onResume and onPause drive
 * the map view and location client, and release both when the activity is finishing.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cms.adapter.SignNewAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.GroupImageView2;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.SignNewState;
import com.cms.map.MyLocation;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SignRemindUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignDetailActivity extends BaseFragmentActivity {
    /**
     * Built in onCreate: shows common_defalt_bg for an empty URI or a failed load, and caches
     * avatars in memory and on disk.
     */
    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Created only in the not-signed-in branch of initViewValues and stays null otherwise, which
     * is why the lifecycle methods null-check it.
     */
    private MyLocation myLocation;
    /**
     * Holds the fix delivered to onLocation; onReverseGeoCodeResult writes addrStr into it, so
     * that callback relies on a non-null fix having arrived first.
     */
    private MyLocation.LocationInfo mylocationInfo;
    /**
     * Map marker position: the check-in coordinates for signed-in records, or the current location
     * otherwise. It must be set before initOverlay runs.
     */
    private LatLng point;
    /**
     * Set to true once onLocation receives a non-null fix.
     */
    private boolean isLocale;
    /**
     * User whose record is shown. It defaults to the logged-in user, so comparing it with iUserId
     * decides whether the sign button can appear.
     */
    int mUserId;
    String mUserName;
    String mAvatar;
    int mSex;

    private ImageView sign_btn;

    private UIHeaderBarView mHead;
    private TextView userName_tv, sign_state_tv, sign_address_tv;
    private ImageView userPhoto_iv;
    private TextView require_sign_address_tv;
    private TextView require_sign_time_tv;
    private TextView description_tv;
    private TextView sign_date_tv;
    private TextView sign_time_tv;
    private TextView sign_distance_tv;
    private TextView sign_address_tip_tv;
    private TextView sign_time_title_tip_tv;
    private TextView sign_address_title_tip_tv;

    TextView users_tv;

    /**
     * Deserialized from the "signData" extra. Every init method dereferences
     * signData.signMarkerInfo without a null check, so the extra must be present.
     */
    private SignNewAdapter.SignData signData;

    /**
     * Formats a date followed by its full weekday name in the device locale; used for the date
     * line in both branches of initViewValues.
     */
    private final SimpleDateFormat DATE_FORMAT_WEEK = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault());
    private final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private GroupImageView2 groupImageView;

    private LinearLayout bottom_note_ll;
    private RelativeLayout bottom_sign_rl;
    /**
     * Closes this screen when an ACTION_REFRESH_SIGN_INFO broadcast carries
     * finishDetialActivity=true.
     */
    private BroadcastReceiver mRefreshReplyReceiver;
    /**
     * List position of the record, forwarded unchanged to SignAddActivity.
     */
    private int itemPosition;
    private int iUserId;
    RelativeLayout remindusers_rl;

    TextView tvPeopleNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail);
        // The logged-in user id is read first so it can serve as the default for the "mUserId"
        // extra.
        iUserId = XmppManager.getInstance().getUserId();
        itemPosition = getIntent().getIntExtra("itemPosition", 0);
        mUserId = getIntent().getIntExtra("mUserId", iUserId);
        mUserName = getIntent().getStringExtra("mUserName");
        mAvatar = getIntent().getStringExtra("mAvatar");
        mSex = getIntent().getIntExtra("mSex", 0);
        mHead = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // Must be loaded before initView, which reads the marker state to pick the sign button
        // image.
        signData = (SignNewAdapter.SignData) getIntent().getSerializableExtra("signData");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg)
                .showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action; the boolean extra then decides, so a refresh
                // broadcast without the flag leaves the screen open.
                if (intent.getAction().equals("ACTION_REFRESH_SIGN_INFO")) {
                    boolean isFinish = intent.getBooleanExtra("finishDetialActivity", false);
                    if (isFinish) {
                        finish();
                    }
                }
            }
        };
        SignDetailActivity.this.registerReceiver(mRefreshReplyReceiver, new IntentFilter("ACTION_REFRESH_SIGN_INFO"));
        // Order matters: initEvent attaches listeners to views bound in initView, and
        // initViewValues fills those same views.
        initView();
        initEvent();
        initViewValues();
    }

    /**
     * Binds every view and sets default visibility. Description, distance, sign button, both
     * bottom panels and the reminder row start hidden; initViewValues or the owner check below
     * shows them.
     */
    private void initView() {
        userPhoto_iv = (ImageView) findViewById(R.id.userPhoto_iv);
        userName_tv = (TextView) findViewById(R.id.userName_tv);
        sign_state_tv = (TextView) findViewById(R.id.sign_state_tv);
        sign_address_tv = (TextView) findViewById(R.id.sign_address_tv);

        require_sign_time_tv = (TextView) findViewById(R.id.require_sign_time_tv);
        require_sign_address_tv = (TextView) findViewById(R.id.require_sign_address_tv);
        sign_address_tip_tv = (TextView) findViewById(R.id.require_sign_address_tip_tv);
        description_tv = (TextView) findViewById(R.id.description_tv);
        description_tv.setVisibility(View.GONE);

        sign_time_title_tip_tv = (TextView) findViewById(R.id.sign_time_title_tip_tv);
        sign_date_tv = (TextView) findViewById(R.id.sign_date_tv);
        sign_time_tv = (TextView) findViewById(R.id.sign_time_tv);

        sign_address_title_tip_tv = (TextView) findViewById(R.id.sign_address_title_tip_tv);
        sign_distance_tv = (TextView) findViewById(R.id.sign_distance_tv);
        sign_distance_tv.setVisibility(View.GONE);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Fixed zoom level 14; initOverlay later only re-centres, so this zoom is kept.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

        sign_btn = (ImageView) findViewById(R.id.sign_btn);
        sign_btn.setVisibility(View.GONE);

        groupImageView = (GroupImageView2) findViewById(R.id.groupImageView_iv);
        groupImageView.setChildViewRowColumn(999, 4);
        bottom_note_ll = (LinearLayout) findViewById(R.id.bottom_note_ll);
        bottom_note_ll.setVisibility(View.GONE);
        bottom_sign_rl = (RelativeLayout) findViewById(R.id.bottom_sign_rl);
        bottom_sign_rl.setVisibility(View.GONE);
        // Only the record's owner gets the sign button. shangWeiQianDao shows it with
        // selector_sign_detail_signbtn and weiQianDao with selector_sign_detail_buqianbtn; any
        // other state keeps the bottom bar hidden.
        if (mUserId == iUserId) {
            int markerstate = signData.signMarkerInfo.getMarkerstate();
            if (markerstate == SignNewState.shangWeiQianDao.value) {
                bottom_sign_rl.setVisibility(View.VISIBLE);
                sign_btn.setVisibility(View.VISIBLE);
                sign_btn.setImageResource(R.drawable.selector_sign_detail_signbtn);
            } else if (markerstate == SignNewState.weiQianDao.value) {
                bottom_sign_rl.setVisibility(View.VISIBLE);
                sign_btn.setVisibility(View.VISIBLE);
                sign_btn.setImageResource(R.drawable.selector_sign_detail_buqianbtn);
            }
        }
        remindusers_rl = (RelativeLayout) findViewById(R.id.remindusers_rl);
        remindusers_rl.setVisibility(View.GONE);
        users_tv = (TextView) findViewById(R.id.users_tv);

        tvPeopleNum = (TextView) findViewById(R.id.tvPeopleNum);
    }

    private void initEvent() {
        mHead.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonNextClick(View view) {
                // Header "next" opens SignMapActivity. The extras carry a combined two-line label
                // plus its time and address parts, taken from the actual check-in or from the
                // requirement.
                double lng = 0;
                double lat = 0;
                String stime = "";
                String saddress = "";
                String address = "";
                // For signed-in states, the minute value is multiplied by 60 (510 becomes 30600)
                // before Util.formatTimeLengthNoSecondShow. The product is computed as int and
                // only then widened to long.
                if (SignNewState.isSignInState(signData.signMarkerInfo.getMarkerstate())) {
                    lng = signData.signMarkerInfo.getCheckinslng();
                    lat = signData.signMarkerInfo.getCheckinslat();
                    int min = signData.signMarkerInfo.getCheckinscheckintime();
                    long minseconds = min * 60;
                    String ts = Util.formatTimeLengthNoSecondShow(minseconds);
                    stime = ts;
                    saddress = signData.signMarkerInfo.getCheckinsaddress();

                    address = "时间:" + ts + "\n" + "地点:" + signData.signMarkerInfo.getCheckinsaddress();
                } else {
                    // Not signed in: uses the required coordinates and location. The
                    // getRequireTime text already carries its own "时间:" label.
                    lng = signData.signMarkerInfo.getLng();
                    lat = signData.signMarkerInfo.getLat();
                    stime = getRequireTime();
                    saddress = signData.signMarkerInfo.getLocation();

                    String ta = "要求地点:" + saddress;
                    address = stime + "\n" + ta;
                }

                Intent i = new Intent(SignDetailActivity.this, SignMapActivity.class);
                i.putExtra("lng", lng);
                i.putExtra("lat", lat);
                i.putExtra("address", address);
                i.putExtra("stime", stime);
                i.putExtra("saddress", saddress);
                i.putExtra("intentFrom", 1);
                startActivity(i);
            }

            @Override
            public void onButtonLastClick(View view) {
            }

            @Override
            public void onButtonPrevClick(View view) {
                // Closes with a slide-out-to-right animation and no enter animation.
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });

        // A listener is attached only in the two states that can show the button. Both launch
        // SignAddActivity with the marker info, isBuQian=true and itemPosition. For non-owners the
        // listener exists but the button stays hidden.
        int markerstate = signData.signMarkerInfo.getMarkerstate();
        if (markerstate == SignNewState.shangWeiQianDao.value) {
            sign_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SignDetailActivity.this, SignAddActivity.class);
                    i.putExtra("headerTitle", "签到");
                    i.putExtra("signPoint", signData.signMarkerInfo);
                    i.putExtra("isBuQian", true);
                    i.putExtra("itemPosition", itemPosition);
                    startActivity(i);
                }
            });
        } else if (markerstate == SignNewState.weiQianDao.value) {
            sign_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SignDetailActivity.this, SignAddActivity.class);
                    i.putExtra("headerTitle", "签到");
                    i.putExtra("signPoint", signData.signMarkerInfo);
                    i.putExtra("isBuQian", true);
                    i.putExtra("itemPosition", itemPosition);
                    startActivity(i);
                }
            });
        }

        remindusers_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SignRemindUser> signRemindUsers = signData.signMarkerInfo.signRemindUsers;
                Intent i = new Intent(SignDetailActivity.this, SignAlertUserActivity.class);
                // The cast lets the list travel as a Serializable extra; it requires
                // signRemindUsers to be an ArrayList at runtime.
                i.putExtra("signRemindUsers", (ArrayList) signRemindUsers);
                startActivity(i);
            }
        });
    }

    private void initViewValues() {
        // 用户头像和用户名
        if (!Util.isNullOrEmpty(mUserName)) {
            userName_tv.setText(mUserName);
            imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mAvatar + ".60.png", userPhoto_iv, options);
        } else {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl mUserInfoImpl = userProvider.getUserById(mUserId);
            userName_tv.setText(mUserInfoImpl.getUserName());
            imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar() + ".60.png", userPhoto_iv,
                    options);
        }
        int markerstate = signData.signMarkerInfo.getMarkerstate();
        // The state supplies the icon resource, a colour string for Color.parseColor and the label
        // text.
        SignNewState state = SignNewState.getSignNewState(markerstate);

        Drawable sdi = getResources().getDrawable(state.resid);
        // setCompoundDrawables draws nothing sized unless bounds are set, so they are set to the
        // drawable's intrinsic size.
        sdi.setBounds(0, 0, sdi.getIntrinsicWidth(), sdi.getIntrinsicHeight());

        int textColor = Color.parseColor(state.textColor);
        sign_state_tv.setText(state.name);
        sign_state_tv.setTextColor(textColor);
        sign_state_tv.setCompoundDrawables(sdi, null, null, null);
        // Only wuXiaoQianDao shows the reminder row, filled from getTextViewDisplayInfos.
        if (markerstate == SignNewState.wuXiaoQianDao.value) {
            remindusers_rl.setVisibility(View.VISIBLE);
            String tip = getTextViewDisplayInfos();
            users_tv.setText(tip);
        }

        // 要求签到时间
        String t = getRequireTime();
        require_sign_time_tv.setText(t);

        // 要求签到地点和签到范围
        if (!Util.isNullOrEmpty(signData.signMarkerInfo.getLocation())) {
            String dis = "";
            if (signData.signMarkerInfo.getBandrange() > 0) {
                dis += "(允许误差范围：" + signData.signMarkerInfo.getBandrange() + "米)";
            }
            String ta = signData.signMarkerInfo.getLocation();
            require_sign_address_tv.setText(ta + dis);
        } else {
            sign_address_tip_tv.setVisibility(View.GONE);
            require_sign_address_tv.setVisibility(View.GONE);
        }

        // 底部地点和图文
        if (SignNewState.isSignInState(markerstate)) {
            // 签到信息
            bottom_note_ll.setVisibility(View.VISIBLE);
            sign_time_title_tip_tv.setText("签到时间");
            try {
                Date d = null;
                // A null, empty or single-space createtime falls back to signdate. Either is
                // parsed as yyyy-MM-dd and re-shown with its weekday. If parsing fails, the error
                // is logged and the date text is left unchanged.
                if (signData.signMarkerInfo.getCreatetime() != null && !signData.signMarkerInfo.getCreatetime().equals("")
                        && !signData.signMarkerInfo.getCreatetime().equals(" ")) {
                    d = DATE_FORMAT_DATE.parse(signData.signMarkerInfo.getCreatetime());
                } else {
                    d = DATE_FORMAT_DATE.parse(signData.signdate);
                }
                String strd = DATE_FORMAT_WEEK.format(d);
                sign_date_tv.setText(strd);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The description view stays hidden (set in initView) unless a non-empty description
            // exists.
            if (!Util.isNullOrEmpty(signData.signMarkerInfo.getCheckinsdescription())) {
                description_tv.setVisibility(View.VISIBLE);
            }

            int min = signData.signMarkerInfo.getCheckinscheckintime();
            long minseconds = min * 60;

            String ts = Util.formatTimeLengthNoSecondShow(minseconds);
            sign_time_tv.setText(ts);

            sign_address_title_tip_tv.setText("签到地点");
            // Distance and marker appear only when a required location exists. point becomes the
            // check-in position, and the cast truncates, so 123.9 metres shows "123米".
            if (!Util.isNullOrEmpty(signData.signMarkerInfo.getLocation())) {
                LatLng signDistPoint = new LatLng(signData.signMarkerInfo.getLat(), signData.signMarkerInfo.getLng());
                point = new LatLng(signData.signMarkerInfo.getCheckinslat(), signData.signMarkerInfo.getCheckinslng());
                int dis = (int) DistanceUtil.getDistance(point, signDistPoint);
                sign_distance_tv.setVisibility(View.VISIBLE);
                sign_distance_tv.setText("距离要求地点" + dis + "米");
                initOverlay(R.drawable.icon_sign_geo);
            }
            // A null description is replaced with "" before display; the address is set as
            // returned.
            String ta = signData.signMarkerInfo.getCheckinsaddress();
            sign_address_tv.setText(ta);
            String description = signData.signMarkerInfo.getCheckinsdescription() == null ? "" : signData.signMarkerInfo.getCheckinsdescription();
            description_tv.setText(description);

            // 图片
            if (signData.imgs != null && signData.imgs.size() > 0) {
                groupImageView.setImageAtts(signData.imgs);
            }

        } else {
            // 当前时间和地点
            sign_time_title_tip_tv.setText("当前时间");
            Calendar cal = Calendar.getInstance();
            String strd = DATE_FORMAT_WEEK.format(cal.getTime());
            sign_date_tv.setText(strd);
            String time = DATE_FORMAT_TIME.format(cal.getTime());
            sign_time_tv.setText(time);

            sign_address_title_tip_tv.setText("当前地点");

            myLocation = new MyLocation(new MyLocation.OnLocationListener() {
                @Override
                public void onLocation(MyLocation.LocationInfo locationInfo) {
                    mylocationInfo = locationInfo;
                    if (mylocationInfo != null) {
                        isLocale = true;
                        // latLng[0] is passed as latitude and latLng[1] as longitude, matching the
                        // LatLng constructor order. The distance to the required point is then
                        // computed and drawn the same way as for signed-in records.
                        point = new LatLng(locationInfo.latLng[0], locationInfo.latLng[1]);
                        Log.i(SignAddActivity.class.getName(), mylocationInfo.toString());
                        if (!Util.isNullOrEmpty(signData.signMarkerInfo.getLocation())) {
                            LatLng signDistPoint = new LatLng(signData.signMarkerInfo.getLat(), signData.signMarkerInfo.getLng());
                            int dis = (int) DistanceUtil.getDistance(point, signDistPoint);
                            sign_distance_tv.setVisibility(View.VISIBLE);
                            sign_distance_tv.setText("距离要求地点" + dis + "米");
                            initOverlay(R.drawable.icon_sign_geo);
                        }
                    }
                }

                @Override
                public void code(int code, boolean isLocateSuccess) {

                }

                @Override
                public void onReverseGeoCodeResult(MyLocation.LocationInfo locationInfo) {
                    // Only a non-empty geocoded address is copied into mylocationInfo and shown;
                    // an empty result leaves the address view unchanged.
                    if (!Util.isNullOrEmpty(locationInfo.addrStr)) {
                        mylocationInfo.addrStr = locationInfo.addrStr;
                        String s = Util.isNullOrEmpty(mylocationInfo.addrStr) ? "纬度:"
                                + mylocationInfo.latLng[0]
                                + ",经度:"
                                + mylocationInfo.latLng[1]
                                : mylocationInfo.addrStr;
                        sign_address_tv.setText(s);
                    }
                }
            });
            // Issues the first location request; onResume also calls start and request whenever
            // myLocation exists.
            myLocation.request();
        }
    }

    /**
     * Returns the first reminder's realname and toggles the count badge. With three users it
     * returns that name and shows "等3人"; with one it hides the badge; with none it returns "" and
     * hides it. signMarkerInfo is null-checked, but signRemindUsers is assumed non-null.
     */
    private String getTextViewDisplayInfos() {
        String userTip = "";
        if (signData.signMarkerInfo != null && signData.signMarkerInfo.signRemindUsers.size() > 0) {
            List<SignRemindUser> signRemindUsers = signData.signMarkerInfo.signRemindUsers;
            String firstUserName = signRemindUsers.get(0).realname;

            userTip = firstUserName;
            if (signRemindUsers.size() > 1) {
                tvPeopleNum.setVisibility(View.VISIBLE);
                tvPeopleNum.setText("等" + signRemindUsers.size() + "人");
            } else {
                tvPeopleNum.setVisibility(View.GONE);
            }
        } else {
            tvPeopleNum.setVisibility(View.GONE);
        }
        return userTip;
    }

    private void initOverlay(int markerResId) {
        // All existing overlays are cleared first, so repeated location fixes leave a single
        // marker at the latest point.
        mBaiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(markerResId);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        try {
            // The camera is centred on point with animation; any exception is caught and logged so
            // the marker still stays drawn.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
            mBaiduMap.animateMapStatus(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the required-time label. A zero checkintime gives "时间:无要求". Otherwise each of
     * checkintime, checkbeforetime and checkendtime is multiplied by 60 and formatted. For example
     * 540, 30 and 60 become 32400, 1800 and 3600, joined as "时间:s(tpm-tem)".
     */
    private String getRequireTime() {
        String t;
        int checkintime = signData.signMarkerInfo.getCheckintime();
        long milliseconds = checkintime * 60;
        if (milliseconds == 0) {
            t = "时间:无要求";
        } else {
            String s = Util.formatTimeLengthNoSecondShow(milliseconds);
            int pm = signData.signMarkerInfo.getCheckbeforetime();
            int em = signData.signMarkerInfo.getCheckendtime();
            long pms = pm * 60;
            long ems = em * 60;
            String tpm = Util.formatTimeLengthNoSecondShow(pms);
            String tem = Util.formatTimeLengthNoSecondShow(ems);
            t = "时间:" + s + "(" + tpm + "-" + tem + ")";
        }
        return t;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The map view follows the activity lifecycle. The location client restarts only when
            // it was created, meaning the record was not yet signed in.
            if (mMapView != null)
                mMapView.onResume();
            if (myLocation != null) {
                myLocation.start();
                myLocation.request();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mMapView != null)
                mMapView.onPause();
            if (myLocation != null) {
                // Location updates stop on every pause; exceptions from either teardown call are
                // logged and ignored.
                myLocation.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only when finishing are map and location resources released. mMapView is set to null so
        // the null checks in onResume and onPause skip it afterwards.
        if (isFinishing()) {// 销毁地图资源
            mBaiduMap.setMyLocationEnabled(false);
            if (myLocation != null)
                myLocation.destroy();
            mMapView.onDestroy();
            mMapView = null;
        }

    }

}
