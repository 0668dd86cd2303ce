/*
 * Gets the device's current position on a map and returns it to the caller. On first focus it
 * starts a high-accuracy location request. The first successful fix centres the map, adds a marker
 * whose info window shows the address, and stops and destroys the client. The title bar's right
 * button returns the address, latitude and longitude as strings with RESULT_OK. The MapView is
 * driven from the activity's lifecycle methods.
 */
package com.belvinia.evnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;

public class SendLocationAcitivity extends BaseActivity implements AMap.InfoWindowAdapter{
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient ;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption ;

    /**
     * Set by a successful fix; null means no position yet, which both the info window and
     * returnLocation check.
     */
    private AMapLocation lastLocation;

    private MapView mapView;
    private AMap aMap;

    ViewGroup infoWindowLayout;

    /**
     * Makes sure the zoom to level 15 happens at most once; the camera still moves to each new
     * fix.
     */
    boolean cameraZoomed;
    private TitleView titleView;
    /**
     * Keeps the location-failure toast to a single showing.
     */
    private boolean errorShown;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.getLeftImg().setOnClickListener(v -> SendLocationAcitivity.this.finish());
        titleView.getRightTextView().setOnClickListener(v -> SendLocationAcitivity.this.returnLocation());
        mapView = (MapView) findViewById(R.id.map_view);
    }

    /**
     * The privacy show and agree flags are set on the location client before it is constructed,
     * and the listener and options are set before startLocation is called.
     */
    @Override
    protected void onFirstFocus() {
        AMapLocationClient.updatePrivacyShow(this,true,true);
        AMapLocationClient.updatePrivacyAgree(this,true);
        //初始化定位
        try {
            locationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位回调监听
        locationClient.setLocationListener(amapLocation -> {
            // An error code of 0 marks a successful fix; any other code falls through to the
            // one-time error toast.
            if (amapLocation.getErrorCode() == 0) {
                lastLocation = amapLocation;
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // 定位并设置为中心
                aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                if (!cameraZoomed) {
                    aMap.animateCamera(CameraUpdateFactory.zoomTo((float) 15));
                    cameraZoomed = true;
                }

                Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.icon_location)).title(lastLocation.getAddress()));
                marker.showInfoWindow();
                // Stopping and destroying the client after the first fix means only one marker is
                // placed.
                if (null != locationClient) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            } else if(!isFinishing() && !errorShown){
                errorShown = true;
                ToastUtils.show(activity, R.string.error_location_failed);
            }
        });
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        super.onFirstFocus();
    }

    /**
     * Builds the info window once and reuses it, so its address text is the one from the first
     * time it was built. The colour 0xffffff has zero alpha, which makes the outer layout
     * transparent and leaves only the rounded title visible.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        if (lastLocation == null) return null;
        if (infoWindowLayout == null) {
            infoWindowLayout = new LinearLayout(activity);
            infoWindowLayout.setBackgroundColor(0xffffff);

            CTTextView infoTitle = new CTTextView(activity);
            infoTitle.setBackgroundResource(R.drawable.shape_corner_5);
            infoTitle.setTextSize(15);
            infoTitle.setTextColor(Color.BLACK);
            int padding = UiUtils.dpToPx(activity, 8);
            infoTitle.setPadding(padding, padding, padding, padding);
            infoWindowLayout.setPadding(padding, padding, padding, padding);
            infoTitle.setText(lastLocation.getAddress());
            infoWindowLayout.addView(infoTitle);
        }
        return infoWindowLayout;
    }

    /**
     * Returns null because getInfoWindow already supplies the whole window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Shows an error instead if no fix has arrived yet; the coordinates are sent as strings.
     */
    public void returnLocation() {
        if(lastLocation == null) {
            ToastUtils.show(activity, R.string.error_location_not_ready);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("address", lastLocation.getAddress());
        intent.putExtra("lat", "" + lastLocation.getLatitude());
        intent.putExtra("lon", "" + lastLocation.getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * mapView.onCreate receives the saved state before getMap is called; any exception during map
     * setup is caught and ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_location);
        initViews();
        try {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setInfoWindowAdapter(this);
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    /**
     * The map is resumed in onPostResume, while the analytics call stays in onResume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mapView.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * The map saves its state into the same bundle that onCreate later passes back to it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

}
