/*
 * Lets the rider pick a pick-up or drop-off station from both a list and a map, then hands the
 * choice back by storing it under "backData" in PrefsStore. onCreate binds the views first, then
 * reads the intent's "params" into the station rows and the starting selection, and only then asks
 * the map fragment for its map, so onMapReady can rely on locations and selectedId already being
 * set. The list and the markers stay in step: the adapter holds the current selection, and
 * markerMap links each station id to its marker, so a tap on either side updates both. The Done
 * button looks up the selected station in locations, stores it with a page label, and closes the
 * screen.
 */
package com.jalrivik.linebus.customer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.adapter.StationAdapter;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.PrefsStore;

import java.util.HashMap;
import java.util.Map;

import e.a.a.a_2;
import e.a.a.b_2;
import e.a.a.e_2;

/**
 * 地图模式选择车站地点
 */
public class MapForStationSelectActivity extends BaseActivity implements OnMapReadyCallback, OnMarkerClickListener, InfoWindowAdapter {

    /**
     * Station rows from the intent. Each row is read for "id", "name", "address", "latitude" and
     * "longitude", and its order is the list order.
     */
    private b_2 locations = null;
    private StationAdapter stationAdapter;

    private GoogleMap googleMap;
    private View infoWindowView;
    /**
     * Keyed by station "id" and filled in onMapReady. A list tap on a station with no entry here
     * only moves the list highlight. If two stations share an id, the later marker replaces the
     * earlier one.
     */
    private Map<String, Marker> markerMap = new HashMap<>();
    /**
     * Only the starting selection, taken from "locationId". After that the adapter holds the
     * current choice, and Done reads it from stationAdapter.getSelectedId().
     */
    private String selectedId;
    private String locationType;
    private TextView titleView;
    private ImageView arrowView;
    private LinearLayout contentView;
    private ListView stationListView;

    /**
     * Must run after bindViews, because it writes to titleView and stationListView.
     */
    private void loadIntentData() {
        String params = getIntent().getStringExtra("params");
        Logger.logDebug("--------------" + params);
        e_2 paramsJson = a_2.i(params);

        locationType = paramsJson.I("type");
        locations = paramsJson.F("locations");

        selectedId = paramsJson.I("locationId");

        // Only "1" gives the pick-up title. Any other type value falls to drop-off, and the Done
        // button applies the same rule to its page label.
        if (locationType.equals("1")) {
            titleView.setText("Select pick up location");
        } else {
            titleView.setText("Select drop off location");
        }

        // With no locationId, the first station's id becomes the default, so both the list and the
        // map open with a station selected.
        if (TextUtils.isEmpty(selectedId)) {
            selectedId = locations.t(0).I("id");
        }

        stationAdapter = new StationAdapter(this, locations);
        stationAdapter.setSelectedId(selectedId);

        stationListView.setAdapter(stationAdapter);
        // Called after setAdapter, because setListHeight returns early when the list has no
        // adapter.
        setListHeight(stationListView);
    }

    private void bindViews() {
        ImageView leftBtn = findViewById(R.id.iv_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().remove(MapForStationSelectActivity.this);
            }
        });

        titleView = findViewById(R.id.tv_station_title);
        arrowView = findViewById(R.id.iv_down);
        // Both rotations are loaded once here and reused on every arrow tap.
        final Animation hiddenanim = AnimationUtils.loadAnimation(MapForStationSelectActivity.this, R.anim.rotate_down);
        final Animation showanim = AnimationUtils.loadAnimation(MapForStationSelectActivity.this, R.anim.rotate_down_reverse);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden panel is shown with the reverse rotation, and any other state hides it.
                // contentView is looked up only further down, which works because this handler
                // runs on a later tap, after bindViews has returned.
                if (contentView.getVisibility() == View.GONE) {
                    arrowView.startAnimation(showanim);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.startAnimation(hiddenanim);
                    contentView.setVisibility(View.GONE);
                }
            }
        });

        contentView = findViewById(R.id.ll_content);

        stationListView = findViewById(R.id.listView);
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                e_2 station = (e_2) stationAdapter.getItem(position);
                stationAdapter.setSelectedId(station.I("id"));
                // Redraws the rows so the highlight moves to the tapped station.
                stationAdapter.notifyDataSetInvalidated();

                Marker marker = markerMap.get(station.I("id"));
                if (marker != null) {
                    focusOnStation(marker);
                }
            }
        });

        TextView doneBtn = findViewById(R.id.btn_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_2 backData = new e_2();

                String pageName = "Select drop off location";
                if (locationType.equals("1")) {
                    pageName = "Select pick up location";
                }
                backData.put("pageFrom", pageName);

                // A linear search for the adapter's selected id. If no row matches, backData
                // carries only "pageFrom".
                for (int i=0; i<locations.size(); i++) {
                    e_2 station = locations.t(i);
                    if (station.I("id").equals(stationAdapter.getSelectedId())) {
                        backData.put("data", station);
                        break;
                    }
                }
                // backData is stored as a string before the screen removes itself from
                // ActivityStack.
                PrefsStore.getInstance().putString(MapForStationSelectActivity.this,
                        "backData", backData.a());
                ActivityStack.getInstance().remove(MapForStationSelectActivity.this);
            }
        });
    }

    /**
     * 缩放地图到所有车站地址
     */
    private void zoomToLocations() {
        // The bounds start at the first station and then widen. For example, stations at (1, 5)
        // and (3, 2) give a minimum of (1, 2) and a maximum of (3, 5). The 200 passed to
        // newLatLngBounds is padding in pixels.
        double minLat = 0;
        double maxLat = 0;
        double minLng = 0;
        double maxLng = 0;
        for (int i=0; i<locations.size(); i++) {
            e_2 station = locations.t(i);
            double latitude = station.u("latitude");
            double longitude = station.u("longitude");

            if (i==0) {
                minLat = latitude;
                maxLat = latitude;
                minLng = longitude;
                maxLng = longitude;
            }

            if (latitude < minLat) minLat = latitude;
            if (longitude < minLng) minLng = longitude;
            if (latitude > maxLat) maxLat = latitude;
            if (longitude > maxLng) maxLng = longitude;
        }

        LatLng minPt = new LatLng(minLat, minLng);
        LatLng maxPt = new LatLng(maxLat, maxLng);
        LatLngBounds latLngBounds = new LatLngBounds(minPt, maxPt);
        googleMap.d(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
    }

    /**
     * Sizes the list to show at most four rows, using the first row's measured height for every
     * row. For example, with 60 px rows, 3 stations give 180 px and 7 stations give 240 px.
     */
    private void setListHeight(ListView listView) {
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        View listItem = listAdapter.getView(0, null, listView);
        // measure(0, 0) passes an unspecified size on both axes, so the row reports its natural
        // height.
        listItem.measure(0, 0);
        int itemHeight = listItem.getMeasuredHeight();

        int count = listAdapter.getCount();
        android.widget.LinearLayout.LayoutParams params;

        if (count <= 4) {
            params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * count);
        } else {
            params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 4);
        }
        listView.setLayoutParams(params);
    }

    /**
     * Fills the single shared info view with the name and address of the station whose id equals
     * marker.b().toString(). The text is set before the marker calls below, since h() returns this
     * same view for every marker.
     */
    private void focusOnStation(Marker marker) {
        for (int i=0; i<locations.size(); i++) {
            e_2 station = locations.t(i);
            if (station.I("id").equals(marker.b().toString())) {
                TextView stationNameView = infoWindowView.findViewById(R.id.tv_name);
                TextView stationAddressView = infoWindowView.findViewById(R.id.tv_address);

                stationNameView.setText(station.I("name"));
                stationAddressView.setText(station.I("address"));
                break;
            }
        }

        marker.e();
        googleMap.d(CameraUpdateFactory.newLatLng(marker.a()));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        //添加所有地点的Marker
        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                e_2 station = locations.t(i);
                double latitude = station.u("latitude");
                double longitude = station.u("longitude");
                LatLng latLng = new LatLng(latitude, longitude);
                Marker marker = map.addMarker(new MarkerOptions().position(latLng));

                // The station id given to d() here is the value that focusOnStation and
                // onMarkerClick later compare against marker.b().toString().
                marker.d(station.I("id"));
                markerMap.put(station.I("id"), marker);
            }
        }

        // Inflated once, with no parent, and reused for every marker.
        infoWindowView = MapForStationSelectActivity.this.getLayoutInflater().inflate(R.layout.station_info_window, null);

        map.e(this);
        map.c().a(false);
        map.d(CameraUpdateFactory.c(16));
        map.f(this);

        // Assigned before focusOnStation and zoomToLocations run, because both use the googleMap
        // field rather than the map parameter.
        googleMap = map;

        //缺省选中标记; a locationId without a marker leaves the camera on the zoom above
        if (markerMap.get(selectedId) != null) {
            focusOnStation(markerMap.get(selectedId));
        }

        // This runs after the default focus, so with two or more stations the last camera request
        // is the fit to all of them. With a single station, the focus stays.
        if (locations.size() > 1) {
            zoomToLocations();
        }
    }

    @Override
    public View h(Marker marker) {
        return infoWindowView;  //返回同一份，需要在focusOnStation中更新内容
    }

    @Override
    public View l(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        focusOnStation(marker);
        stationAdapter.setSelectedId(marker.b().toString());
        stationAdapter.notifyDataSetInvalidated();

        // Returning false lets the map also apply its default marker-click handling.
        return false;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Mirrors the back arrow: the screen removes itself from ActivityStack.
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_map);
        overrideActivityAnimation(3, 2);

        bindViews();
        loadIntentData();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Every exit path (the back arrow, Done and onBackPressed) removes this entry again.
        ActivityStack.getInstance().push(this);
    }
}
