/*
 * Shows one scheduled bus trip on a map: a marker for each station, the bus points reported so
 * far, and a bus marker at the last point, all refreshed on a timer. onCreate starts a Timer,
 * shows a loading view and calls requestSchedule, which fetches on a worker thread and posts the
 * result to the UI thread; there dataLoaded is set and showScheduleInfo may schedule the refresh
 * task and call requestTrackData, whose result reaches onBusDataLoaded. The map arrives separately
 * through onMapReady, so dataLoaded and busDataReady let whichever side finishes later do the
 * drawing, while stationsDrawn keeps the stations from being added twice. The title bar's back
 * button, onBackPressed and onDestroy each cancel the timer and set it to null.
 */
package com.jalrivik.linebus.customer.activity;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.i_2;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.DateUtils;
import com.jalrivik.linebus.customer.login.HttpClient;
import com.jalrivik.linebus.customer.login.NavListener;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.ServerConfig;
import com.jalrivik.linebus.customer.view.component.LoadingView;
import com.jalrivik.linebus.customer.view.component.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import e.a.a.a_2;
import e.a.a.b_2;
import e.a.a.e_2;

/**
 * 地图模式查看Bus placement
 */
public class MapForTrackActivity extends BaseActivity implements OnMapReadyCallback,
        OnMarkerClickListener, InfoWindowAdapter {

    /**
     * Null until onMapReady. The network callbacks check it before drawing, and otherwise leave
     * the drawing to onMapReady.
     */
    private GoogleMap googleMap = null;

    private View infoWindowView;

    /**
     * Parsed from the intent's "params" in requestSchedule. It supplies "cust_id", "route_id",
     * "date" and "usDate".
     */
    private e_2 trackParams;
    /**
     * The "scheduleTracker" entry under "result" in the schedule response. It is replaced on every
     * refresh, written on a worker thread and read on the UI thread after runOnUiThread.
     */
    private e_2 scheduleData;

    private TextView cityView;
    private TextView timeView;
    private TextView codeView;

    /**
     * Taken from the top-level "date" and "time" of the schedule response. They are the default
     * end of the bus track query.
     */
    private String scheduleDate;
    private String scheduleTime;

    /**
     * The marker added by the latest updateBusMarker call. It is passed to c() before the next one
     * is added.
     */
    private Marker busMarker = null;

    /**
     * Points carrying "lat" and "lng", in server order. The last point places the bus marker.
     */
    private e.a.a.b_2 busLocations = null;
    /**
     * Rows that each hold a "location" with the station fields. Set in drawStations and searched
     * by showStationInfo.
     */
    private e.a.a.b_2 trackLocations = null;

    /**
     * Created in onCreate and set to null once cancelled. showScheduleInfo checks for null, so no
     * task is scheduled on a cancelled timer.
     */
    private Timer refreshTimer = null;
    /**
     * Non-null after the first schedule, which stops later showScheduleInfo calls from adding a
     * second task.
     */
    private RefreshTask refreshTask = null;
    private LinearLayout contentView;

    /**
     * 车次数据是否已加载
     */
    private boolean dataLoaded = false;
    /**
     * Bus位置数据是否已返回
     */
    private boolean busDataReady = false;

    /**
     * 是否已绘制所有车站
     */
    private boolean stationsDrawn = false;

    /**
     * In server mode 1 with no bus data, this draws an empty point list and no bus marker.
     */
    private void drawBusRoute() {
        if (busLocations == null) {
            if (ServerConfig.serverMode != 1) {
                //如果没有真实bus行驶坐标数据,则使用以下测试数据
                Double[] lats = new Double[] {40.7154861D, 37.5657D, 36.7217863D, 36.03042680000001D};
                Double[] lngs = new Double[] {-73.99263859999996D, -77.47476599999999D, -78.11853989999997D, -78.92716680000001D};

                e.a.a.b_2 fakeBusLocations = new e.a.a.b_2();
                for (int index=0; index<lats.length; index++) {
                    e_2 fakeBusLocation = new e_2();
                    fakeBusLocation.put("lat", lats[index]);
                    fakeBusLocation.put("lng", lngs[index]);
                    fakeBusLocations.add(fakeBusLocation);
                }
                busLocations = fakeBusLocations;
            }
        }

        // The points are converted in the order they came, so the route follows the server's
        // sequence.
        List<LatLng> latLngs = new ArrayList<>();
        if (busLocations != null) {
            for (int index=0; index<busLocations.size(); index++) {
                e_2 busLocation = busLocations.t(index);
                double lat = busLocation.u("lat");
                double lng = busLocation.u("lng");
                latLngs.add(new LatLng(lat, lng));
            }
        }

        i_2 opt = new i_2();
        opt.G(latLngs).E0(5).K(Color.RED).M(true);
        googleMap.b(opt);

        e_2 lastBusLocation = null;
        if (busLocations != null && !busLocations.isEmpty()) {
            lastBusLocation = busLocations.t(busLocations.size() -1);
        }

        //lastBusLocation为null,则不会显示bus marker,但是之前画的线还会显示
        updateBusMarker(lastBusLocation);
    }

    /**
     * Runs on the UI thread. busDataReady is set even when data is null after a failed request, so
     * onMapReady still calls drawBusRoute if the map arrives later.
     */
    private void onBusDataLoaded(final e.a.a.b_2 data) {
        busDataReady = true;

        busLocations = data;

        if (googleMap != null) {
            drawBusRoute();
        }
    }

    /**
     * Called on the UI thread after every schedule response, both the first one and each refresh.
     */
    private void showScheduleInfo() {
        contentView.setVisibility(View.VISIBLE);

        // Draws the stations here only if the map is already ready; otherwise onMapReady does it.
        // The check on stationsDrawn means refreshes never add them again.
        if (googleMap != null && dataLoaded && !stationsDrawn) {
            drawStations(scheduleData);
        }

        cityView.setText(scheduleData.I("startCityName") + " to " + scheduleData.I("endCityName"));
        // Uses the schedule's "scheduleDate", or the intent's "usDate" when that is empty, parsed
        // as MM/dd/yyyy. The text shows the weekday abbreviation, the month abbreviation and the
        // day of the month.
        Date date = DateUtils.parseDate("MM/dd/yyyy", TextUtils.isEmpty(scheduleData.I("scheduleDate")) ? trackParams.I("usDate") : scheduleData.I("scheduleDate"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        timeView.setText(DateUtils.getWeekdayAbbr(calendar) + ", " + DateUtils.getMonthAbbr(calendar) + " " + DateUtils.getDayOfMonth(calendar));
        codeView.setText(scheduleData.I("buslineId"));

        // Only one refresh task is ever scheduled. It has no initial delay, so a second schedule
        // request follows the first at once, then one every 30000 ms (30 s). State "2" schedules
        // none, nor once the timer was cancelled on leaving the screen.
        if (refreshTask == null && refreshTimer != null) {
            if (!scheduleData.I("state").equals("2")) {
                refreshTask = new RefreshTask();
                refreshTimer.schedule(refreshTask, 0, 30000);
            }
        }

        // Outside server mode 1 the track is always requested. In mode 1 it is skipped when
        // "busId" is "0".
        if (ServerConfig.serverMode != 1 || !scheduleData.I("busId").equals("0")) {
            requestTrackData();
        }
    }

    private void addStationMarker(LatLng latLng, e_2 locationItem) {
        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
        marker.d(locationItem.I("id"));
    }

    /**
     * Builds the query window from the schedule state. The start is "departTime" on "usDate" for
     * state "0", or on "scheduleDate" otherwise, parsed as 12-hour with am/pm. For state "1" the
     * end is the server's date and time. Any other state uses the "aaTime" of the last
     * "trackLocations" row. For state "0", an aaTime of 10 characters or fewer, such as an
     * 8-character HH:mm:ss time, gets scheduleDate and a space in front; a full 19-character
     * "MM/dd/yyyy HH:mm:ss" value is used as it is.
     */
    private void requestTrackData() {
        //根据state字段确定查询Bus位置的起止时间

        Date beginDate = DateUtils.parseDate("MM/dd/yyyy hh:mm aa",
                (scheduleData.I("state").equals("0") ? trackParams.I("usDate") : scheduleData.I("scheduleDate"))
                        + " " + DateUtils.formatMinutes(scheduleData.A("departTime")));
        // The start is sent back as a date plus a 24-hour "HH:mm" time.
        final String fromDate = DateUtils.formatDate("MM/dd/yyyy", beginDate);
        final String fromTime = DateUtils.formatDate("HH:mm", beginDate);

        String toDate = scheduleDate;
        String toTime = scheduleTime;
        if (!scheduleData.I("state").equals("1")) {
            String aaTime;

            if (!scheduleData.I("state").equals("0")) {
                aaTime = scheduleData.F("trackLocations").t(scheduleData.F("trackLocations").size() - 1).I("aaTime");
            } else {
                Logger.logDebug("test=====" + scheduleData.F("trackLocations").t(scheduleData.F("trackLocations").size() - 1).a());
                if(scheduleData.F("trackLocations").t(scheduleData.F("trackLocations").size() - 1).I("aaTime").length() <= 10) {
                    aaTime = scheduleDate + " " + scheduleData.F("trackLocations").t(scheduleData.F("trackLocations").size() - 1).I("aaTime");
                }else {
                    aaTime = scheduleData.F("trackLocations").t(scheduleData.F("trackLocations").size() - 1).I("aaTime");
                }

            }

            Date endDate = DateUtils.parseDate("MM/dd/yyyy HH:mm:ss", aaTime);
            toDate = DateUtils.formatDate("MM/dd/yyyy", endDate);
            toTime = DateUtils.formatDate("HH:mm", endDate);
        }

        // Final copies so the anonymous Thread can capture them.
        final String finalToDate = toDate;
        final String finalToTime = toTime;

        // The network call runs off the UI thread, and its outcome is posted back with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();

                Map<String, String> params = new HashMap<>();
                params.put("cust_id", trackParams.I("cust_id"));
                params.put("busId", scheduleData.I("busId"));
                params.put("fromDate", fromDate);
                params.put("fromTime", fromTime);
                params.put("toDate", finalToDate);
                params.put("toTime", finalToTime);

                String responseText = null;
                try {
                    Logger.logDebugTag("http request", ServerConfig.busTrackUrl + params.toString());
                    responseText = httpClient.request(ServerConfig.busTrackUrl, params);
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                }

                Logger.logDebugTag("http response", ServerConfig.busTrackUrl + responseText);

                // Any exception while reading the response is caught here, and
                // onBusDataLoaded(null) is posted instead.
                try {
                    e_2 root = a_2.i(responseText);
                    e_2 result = root.H("result");
                    final b_2 data = result.F("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBusDataLoaded(data);
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBusDataLoaded(null);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Also called from RefreshTask on the Timer's thread. It re-reads the intent each time and
     * only starts a new worker thread.
     */
    private void requestSchedule() {
        //获取跳转过来的传值
        String params = getIntent().getStringExtra("params");
        Logger.logDebug("--------------" + params);
        trackParams = a_2.i(params);

        new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();

                Map<String, String> params = new HashMap<>();
                params.put("cust_id", trackParams.I("cust_id"));
                params.put("route_id", trackParams.I("route_id"));
                params.put("date", trackParams.I("date"));

                String responseText = null;
                try {
                    Logger.logDebugTag("http request", ServerConfig.scheduleTrackUrl + params.toString());
                    responseText = httpClient.request(ServerConfig.scheduleTrackUrl, params);
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                }

                // Hidden whether or not the request succeeded.
                LoadingView.hide(MapForTrackActivity.this);

                try {
                    Logger.logDebugTag("http response", ServerConfig.scheduleTrackUrl + responseText);

                    final e_2 root = a_2.i(responseText);

                    // If parsing throws, nothing is posted, so the screen keeps its previous data
                    // and dataLoaded is left unchanged.
                    scheduleData = root.H("result").H("scheduleTracker");

                    scheduleDate = root.I("date");
                    scheduleTime = root.I("time");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the UI thread before showScheduleInfo, so onMapReady can see
                            // that schedule data is present.
                            dataLoaded = true;
                            showScheduleInfo();
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setNavListener(new NavListener() {
            @Override
            public void onLeftClick() {
                // The timer is cancelled before leaving, so no further refreshes fire.
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                ActivityStack.getInstance().remove(MapForTrackActivity.this);
            }

            @Override
            public void onRightClick() {
                Logger.logDebug("MapForTrackActivity: onRightBtnClick");
            }
        });
        titleBar.setTitle("Map", false);
        titleBar.setLeftBtn(R.drawable.title_back);

        cityView = findViewById(R.id.tv_city);

        AssetManager assetManager = getAssets();
        // The font is loaded from the app's assets and applied to the city text only.
        Typeface font = Typeface.createFromAsset(assetManager, "page/font/Lato-Regular.ttf");
        cityView.getPaint().setTypeface(font);

        timeView = findViewById(R.id.tv_time);
        codeView = findViewById(R.id.tv_code);
        contentView = findViewById(R.id.ll_content);
    }

    /**
     * 缩放地图到所有车站地址
     */
    private void zoomToRoute(List<LatLng> latLngs) {
        double minLat = 0;
        double maxLat = 0;
        double minLng = 0;
        double maxLng = 0;

        for (int i=0; i<latLngs.size(); i++) {
            double latitude = latLngs.get(i).latitude;
            double longitude = latLngs.get(i).longitude;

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
     * Sets stationsDrawn first, keeps the rows in trackLocations, adds one marker per row's
     * "location", then fits the camera to all of them.
     */
    private void drawStations(e_2 busInfo) {
        Logger.logDebug("station" + "------1" + busInfo.a());

        stationsDrawn = true;
        trackLocations = busInfo.F("trackLocations");

        List<LatLng> latLngs = new ArrayList<>();
        for (int i=0; i<trackLocations.size(); i++) {
            e_2 trackLocationRow = trackLocations.t(i);
            e_2 locationItem = trackLocationRow.H("location");

            Logger.logDebug("station" + "------2" + locationItem.a());

            double latitude = locationItem.u("latitude");
            double longitude = locationItem.u("longitude");
            LatLng latLng = new LatLng(latitude, longitude);
            latLngs.add(latLng);

            addStationMarker(latLng, locationItem);
        }

        zoomToRoute(latLngs);
    }

    /**
     * Fills the shared info view with the matching station's name and address before the marker
     * calls below, because h() returns that one view for every marker.
     */
    private void showStationInfo(Marker marker) {
        for (int i=0; i<trackLocations.size(); i++) {
            e_2 trackLocationRow = trackLocations.t(i);
            e_2 locationItem = trackLocationRow.H("location");
            if (locationItem.I("id").equals(marker.b().toString())) {
                TextView stationNameView = infoWindowView.findViewById(R.id.tv_name);
                TextView stationAddressView = infoWindowView.findViewById(R.id.tv_address);

                stationNameView.setText(locationItem.I("name"));
                stationAddressView.setText(locationItem.I("address"));
                break;
            }
        }

        marker.e();
        googleMap.d(CameraUpdateFactory.newLatLng(marker.a()));
    }

    /**
     * At most one bus marker is kept. It is given the value "bus", which onMarkerClick compares
     * against marker.b().toString().
     */
    private void updateBusMarker(e_2 busLocation) {
        if (busMarker != null) {
            busMarker.c();
        }

        if (busLocation != null) {
            LatLng latLng = new LatLng(busLocation.u("lat"), busLocation.u("lng"));
            MarkerOptions opt = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_bus))).position(latLng);
            busMarker = googleMap.addMarker(opt);
            busMarker.d("bus");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map first, then draws whatever data arrived before it.
        googleMap = map;
        if (googleMap != null && dataLoaded && !stationsDrawn)
        {
            drawStations(scheduleData);
        }

        if (googleMap != null && busDataReady)
        {
            drawBusRoute();
        }

        infoWindowView = MapForTrackActivity.this.getLayoutInflater().inflate(R.layout.station_info_window, null);

        googleMap.e(this);
        googleMap.f(this);
        googleMap.c().a(false);
        googleMap.c().b(true);
    }

    @Override
    public View h(Marker marker) {
        return infoWindowView;
    }

    @Override
    public View l(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick (Marker marker) {
        // Returning true for the bus marker skips showStationInfo and the map's default click
        // handling.
        if ("bus".equals(marker.b().toString())) {
           return true;
        }
        showStationInfo(marker);
        return false;
    }

    /**
     * 车辆位置和时间刷新任务
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread. requestSchedule only starts another thread, so the UI is
            // touched only through runOnUiThread.
            requestSchedule();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The same timer cleanup as the title bar's back button.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen ends, the refresh stops polling and lets go of it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_map);
        initTitleBar();

        // Created before requestSchedule, so showScheduleInfo finds it non-null and can schedule
        // the refresh.
        refreshTimer = new Timer();

        // Covers the content until the first schedule response hides it.
        LoadingView.show(this, (ViewGroup) findViewById(android.R.id.content));
        requestSchedule();

        overrideActivityAnimation(3, 2);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        ActivityStack.getInstance().push(this);
    }
}
