/*
 * Shows a sign-in location on a Baidu map. The location is either the point passed in by the
 * caller or, when the screen is opened from the detail screen without a sign address, the device's
 * current location. onCreate reads coordinates, address texts and the caller kind from the Intent,
 * sets up the map and its listeners, then chooses a path. On the live path, MyLocation callbacks
 * move point to the fix, draw a marker and later attach the reverse-geocoded address; on the other
 * path, initOverlay simply marks the passed point. The address field is shared between these
 * callbacks and the marker click handler, and the map view and locator follow the activity's
 * resume, pause and finish.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.map.MyLocation;

/**
 * 签到签出地图
 *
 */
@SuppressWarnings("all")
public class SignMapActivity extends BaseFragmentActivity{

    /**
     * Intent extra key telling which screen opened the map. Only INTENT_FROM_DETAIL changes
     * behaviour in onCreate; any other value, including the default 0, goes straight to
     * initOverlay.
     */
    public static final String INTENT_FROM = "intentFrom";

    public static final int INTENT_FROM_DETAIL = 1;

    public static final int INTENT_FROM_SIGNNEWADAPTER = 2;

    private double lng;

    private double lat;

    private String address;

    private String stime;

    private String saddress;

    private int intentFrom;

    private UIHeaderBarView mHeader;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    /**
     * Position of the marker and the camera target; it starts as the passed coordinates and is
     * replaced by the device fix when live location is used.
     */
    private LatLng point;

    private boolean isLocale;

    private Marker localMarker;

    private MyLocation.LocationInfo mylocationInfo;

    private MyLocation myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_new_map);
        Intent i = getIntent();
        // Missing coordinates default to 0, which places the marker at latitude 0, longitude 0.
        lng = i.getDoubleExtra("lng", 0);
        lat = i.getDoubleExtra("lat", 0);
        address = i.getStringExtra("address");
        intentFrom = i.getIntExtra(INTENT_FROM, 0);
        stime = i.getStringExtra("stime");
        saddress = i.getStringExtra("saddress");
        point = new LatLng(lat, lng);
        initView();
        initEvent();
        if(intentFrom == INTENT_FROM_DETAIL){
            // Live location is requested only when the screen is opened from the detail screen and
            // no sign address was passed; otherwise the passed point is marked.
            if(Util.isNullOrEmpty(saddress)){
                myLocation = new MyLocation(new MyLocation.OnLocationListener() {
                    @Override
                    public void onLocation(MyLocation.LocationInfo locationInfo) {
                        mylocationInfo=locationInfo;
                        if(mylocationInfo!=null){
                            isLocale = true;
                            // latLng[0] is used as latitude and latLng[1] as longitude, matching
                            // LatLng's latitude-first constructor and the labels built below.
                            point = new LatLng(locationInfo.latLng[0], locationInfo.latLng[1]);
                            Log.i(SignAddActivity.class.getName(), mylocationInfo.toString());
                            showSelfLocation();
                        }
                    }

                    @Override
                    public void code(int stateCode, boolean locationSuccess) {

                    }

                    @Override
                    public void onReverseGeoCodeResult(MyLocation.LocationInfo locationInfo) {
                        if(!Util.isNullOrEmpty(locationInfo.addrStr)){
                            mylocationInfo.addrStr = locationInfo.addrStr;
                            String addr = mylocationInfo.addrStr;
                            if(Util.isNullOrEmpty(mylocationInfo.addrStr)){
                                addr = "纬度:"+mylocationInfo.latLng[0]+",经度:"+mylocationInfo.latLng[1];
                            }
                            // The shown text gains a current-location label and is prefixed with
                            // the time on its own line when a time was passed: stime "08:30" with
                            // address "X" gives "08:30\n当前位置:X". The text is also stored in
                            // address, so later marker taps show the same text.
                            if(!Util.isNullOrEmpty(stime)){
                                addr = stime+"\n当前位置:"+addr;
                                address = addr;
                            }else{
                                addr = "当前位置:"+addr;
                                address = addr;
                            }

                            // The info window needs a marker to anchor to, so when none has been
                            // drawn yet the self-location marker is added first.
                            if(localMarker!=null){
                                showInfoWindow(localMarker, address);
                            }else{
                                showSelfLocation();
                                showInfoWindow(localMarker, address);
                            }
                        }
                    }
                });
                myLocation.request();
            }else{
                initOverlay();
            }
        }else{
            initOverlay();
        }
    }

    /**
     * Clears every overlay before adding the new marker, so repeated fixes leave only one marker.
     * The camera pan is wrapped in a try block, so a failure there does not undo the marker that
     * was already drawn.
     */
    private synchronized void showSelfLocation(){
        mBaiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_sign_geo);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);

        //在地图上添加Marker，并显示
        localMarker = (Marker)mBaiduMap.addOverlay(option);
        try {
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(point);
            if(msu!=null)mBaiduMap.animateMapStatus(msu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom level 14 is set before any marker exists; later updates only change the centre and
        // keep this zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
    }

    private void initEvent(){
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View v) {

            }

            @Override
            public void onButtonNextClick(View v) {

            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker shows the same address text, whichever marker is tapped; returning
                // true marks the tap as handled.
                showInfoWindow(marker, address);
                return true;
            }
        });

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Centres on whatever point holds when loading ends, either the passed coordinates
                // or a fix that has already arrived; the setMapStatus call in initView only set
                // the zoom.
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(point);
                mBaiduMap.animateMapStatus(msu);
            }
        });


    }

    private void initOverlay(){
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_sign_geo);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        Marker marker = (Marker)mBaiduMap.addOverlay(option);
        // The info window is shown only for a non-empty address; the marker is drawn either way.
        if(!Util.isNullOrEmpty(address)){
            showInfoWindow(marker, address);
        }
    }

    private void showInfoWindow(Marker marker, String address) {
        // The button is only a template: fromView turns it into a bitmap, so the window is a
        // static image whose text is fixed when it is shown. Tapping the window anywhere hides it.
        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.popup);
        button.setTextSize(13);
        button.setText(address);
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
    protected void onResume() {
        super.onResume();
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
            if(myLocation!=null){
                // The locator exists only on the live-location path. Each resume restarts it and
                // asks for a fresh fix, and onPause stops it again.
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
            if (mMapView != null) {
                mMapView.onPause();
            }
            if(myLocation!=null)myLocation.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map and the locator are torn down here when finishing, otherwise in onDestroy. mMapView becomes
        // null, which the null checks in onResume and onPause tolerate.
        if(isFinishing()){
            mBaiduMap.setMyLocationEnabled(false);
            if(myLocation!=null)myLocation.destroy();
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // mMapView is null when onPause already tore everything down on finishing, so this block
        // runs only when the activity is destroyed without that happening.
        if(mMapView != null){
            mBaiduMap.setMyLocationEnabled(false);
            if(myLocation!=null)myLocation.destroy();
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

}
