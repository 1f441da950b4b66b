/*
 * Shows one station on a Google map. onCreate parses the params extra, builds the title from its
 * type, and requests the map asynchronously. onMapReady places a marker at the lat and lng values,
 * inflates the station info view, registers this activity with the map and shows the station. Name
 * and address always come from params, not from the marker.
 */
package com.jalrivik.linebus.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.NavListener;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.view.component.TitleBar;

import e.a.a.e_2;

public class MapForStationDetailsActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.b_2,
        GoogleMap.a_2 {
    /**
     * Inflated in onMapReady and returned by h, so it is null until the map is ready.
     */
    private View infoWindowView;
    private GoogleMap googleMap;
    /**
     * Parsed in onCreate before setupTitleBar and getMapAsync, because the title and onMapReady
     * both read from it.
     */
    private e_2 params;

    private void setupTitleBar() {
        TitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setNavListener(new NavListener() {
            @Override
            public void onLeftClick() {
                // The left button only calls ActivityStack remove; it does not call finish here.
                ActivityStack.getInstance().remove(MapForStationDetailsActivity.this);
            }

            @Override
            public void onRightClick() {

            }
        });
        String type = params.I("type");
        // Type "1" titles the screen Departure; any other value, such as "0", gives Arrival.
        titleBar.setTitle(type.equals("1") ? "Departure" : "Arrival", false);
        titleBar.setLeftBtn(R.drawable.title_back);
    }

    private void showStationInfo(Marker marker) {
        TextView nameView =  infoWindowView.findViewById(R.id.tv_name);
        TextView addressView =  infoWindowView.findViewById(R.id.tv_address);
        nameView.setText(params.I("stationName"));
        addressView.setText(params.I("stationAddress"));
        // The texts are set before marker.e(), and the camera update is built with newLatLng from
        // marker.a().
        marker.e();
        googleMap.d(CameraUpdateFactory.newLatLng(marker.a()));
    }

    @Override
    public View h(Marker marker) {
        return infoWindowView;
    }

    @Override
    public boolean i(Marker marker) {
        showStationInfo(marker);
        return false;
    }

    @Override
    public View l(Marker marker) {
        // l returns null, while h returns the inflated station view.
        return null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng station = new LatLng(params.u("lat"), params.u("lng"));
        MarkerOptions options = new MarkerOptions();
        options.position(station);
        Marker stationMarker = map.addMarker(options);

        // Inflated, and googleMap assigned, before showStationInfo runs, because that method looks
        // up tv_name and tv_address in this view and moves the camera through googleMap.
        infoWindowView = getLayoutInflater().inflate(R.layout.station_info_window, null);
        map.e(this);
        map.c().a(false);
        map.d(CameraUpdateFactory.c(16));
        map.c().b(true);
        map.f(this);
        googleMap = map;
        this.showStationInfo(stationMarker);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then ActivityStack remove.
        super.onBackPressed();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_station_map);
        String json = getIntent().getStringExtra("params");
        Logger.logDebug("--------------" + json);
        params = e.a.a.a_2.i(json);
        setupTitleBar();

        // Same animation pair as ABaseActivity's defaults, 3 and 2.
        overrideActivityAnimation(3, 2);
        MapFragment map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, by which time params has already been set.
        map.getMapAsync(this);
        ActivityStack.getInstance().push(this);
    }
}
