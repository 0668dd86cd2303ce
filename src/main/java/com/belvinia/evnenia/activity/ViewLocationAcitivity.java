/*
 * Shows the point of a LocationMessage passed in the intent on an AMap 2D map, with a marker whose
 * info window holds the place name, and can hand the coordinates to an outside map app. onCreate
 * reads the message, finishes if it is absent, and sets up the map. onFirstFocus then centers the
 * camera, zooms and adds the marker. Lifecycle calls are passed on to the MapView, which it needs
 * in order to run and keep its state.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.LocationMessage;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.TitleView;

public class ViewLocationAcitivity extends BaseActivity implements AMap.InfoWindowAdapter {

    private MapView mapView;
    private AMap aMap;

    private LocationMessage locationMessage;
    private TitleView titleBar;
    /**
     * Set after the first zoom, so the camera zooms to level 15 only once.
     */
    boolean cameraZoomed;

    private void initViews() {
        mapView = findViewById(R.id.mapview);

        titleBar = findViewById(R.id.titleBar);
        titleBar.getLeftImg().setOnClickListener((v) -> finish());
        titleBar.getRightTextView().setOnClickListener((v) -> openInMapApp());

        mapView = (MapView) findViewById(R.id.mapview);
    }

    @Override
    protected void onFirstFocus() {
        // Latitude and longitude arrive as strings and are parsed here; a non-numeric value throws
        // NumberFormatException.
        LatLng latLng = new LatLng(Double.parseDouble(locationMessage.getLat()), Double.parseDouble(locationMessage.getLon()));
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        if (!cameraZoomed) {
            aMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            cameraZoomed = true;
        }

        final Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gps_point)).title(locationMessage.getLocation()));
        // Opens the window that getInfoWindow supplies.
        marker.showInfoWindow();
        super.onFirstFocus();
    }

    public void openInMapApp() {
        try {
            // Builds a geo: URI from the raw strings, so lat 39.9 and lon 116.4 give
            // geo:39.9,116.4. The catch shows a toast when starting the activity fails, for
            // example when no app handles the URI.
            Uri mUrl = Uri.parse("geo:" + locationMessage.getLat() + "," + locationMessage.getLon());
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUrl);
            startActivity(mIntent);
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.no_map_guider);
        }
    }

    ViewGroup infoWindowView;

    @Override
    public View getInfoWindow(final Marker marker) {

        if (locationMessage == null) {
            return null;
        }

        // The window view is built on the first call and the same view is returned on later calls.
        if (infoWindowView == null) {
            infoWindowView = new LinearLayout(activity);
            // Alpha is 0, so only the text's own background shows.
            infoWindowView.setBackgroundColor(0x00FFFFFF);

            TextView text = new TextView(activity);
            text.setBackgroundResource(R.drawable.map_text_bg);
            text.setTextSize(15);
            text.setTextColor(Color.BLACK);
            int padding = UiUtils.dpToPx(activity, 8);
            text.setPadding(padding, padding, padding, padding);
            // Both the container and the text get the same 8 dp padding.
            infoWindowView.setPadding(padding, padding, padding, padding);
            text.setText(locationMessage.getLocation());

            infoWindowView.addView(text);
        }

        return infoWindowView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_location);
        locationMessage = (LocationMessage) getIntent().getSerializableExtra("message");
        if (locationMessage == null) {
            finish();
            return;
        }
        initViews();

        // Any exception while creating or setting up the map is caught and ignored.
        try {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // Sends info window requests to this activity's getInfoWindow.
            aMap.setInfoWindowAdapter(this);
            aMap.setMyLocationEnabled(true);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
