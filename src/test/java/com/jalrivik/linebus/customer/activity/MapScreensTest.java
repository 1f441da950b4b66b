/*
 * Drives the three map screens end to end under Robolectric: each test builds MainActivity, passes
 * a method/data JSON string to its WebView's "sdk" JavaScript interface, then creates the activity
 * that call started and inspects the markers, info window, camera updates and polylines its
 * GoogleMap recorded. Host provides the started intent, lets pending work run through Host.run,
 * and has its server reset before every test. The station picker's choice travels back to the page
 * through Global.onReload, which backData reads by taking MainActivity through pause and resume.
 * Because main is only set by open, page and backData work only after open has run.
 */
package com.jalrivik.linebus.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.i_2;
import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.adapter.StationAdapter;
import com.jalrivik.linebus.customer.webbridge.WebViewJsBridge;
import com.luckystar.customer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The three map screens, opened by the page's bridge calls; the tracker reads the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Three stations as a JSON array with unquoted keys and single-quoted strings, with the
     * closing bracket absent so callers append MORE and/or "]". L2 is the one with num 1, the
     * value the picker's result is checked to carry back.
     */
    private static final String STATIONS = "[{id:'L1',name:'Stop 1',address:'1 A St',latitude:42.0,longitude:-71.0,showTime:480,num:0},"
            + "{id:'L2',name:'Stop 2',address:'2 B St',latitude:41.0,longitude:-72.0,showTime:540,num:1},"
            + "{id:'L3',name:'Stop 3',address:'3 C St',latitude:40.0,longitude:-73.0,showTime:600,num:0}";
    /**
     * Starts with a comma, so STATIONS + MORE + "]" is a six-element array. L6 at 37,-76 is the
     * most southwest point and L1 at 42,-71 the most northeast, which are the fitted bounds
     * checked in the selection test.
     */
    private static final String MORE = ",{id:'L4',name:'Stop 4',address:'4 D St',latitude:39.0,longitude:-74.0,showTime:660,num:0},"
            + "{id:'L5',name:'Stop 5',address:'5 E St',latitude:38.0,longitude:-75.0,showTime:720,num:0},"
            + "{id:'L6',name:'Stop 6',address:'6 F St',latitude:37.0,longitude:-76.0,showTime:780,num:2}";

    /**
     * Replaced by each open call; page and backData read this controller.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so no test sees server state left by an earlier one.
        Host.resetServer();
    }

    private WebView page() {
        // The page is the first child of the viewContent container, cast to WebView; its shadow
        // exposes the registered JavaScript interfaces and the last loaded URL.
        return (WebView) ((ViewGroup) main.get().findViewById(R.id.viewContent)).getChildAt(0);
    }

    /** The page asks the bridge to open a map; the started screen is created as the system would. */
    private Activity open(String method, String data) throws Exception {
        // A fresh MainActivity is built and taken through setup (create, start, resume) on every
        // call.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((WebViewJsBridge) shadowOf(page()).getJavascriptInterface("sdk"))
                .method("{\"method\":\"" + method + "\",\"data\":" + data + "}");
        // The bridge call only starts an activity; the started intent is fetched with 5000 as its
        // limit, Host.start creates the screen from it, and Host.run(100) lets the screen's first
        // posted work run before any assertion.
        Activity screen = Host.start(Host.nextStarted(5000));
        Host.run(100);
        return screen;
    }

    /** What the page gets in Global.onReload when it comes back to the front. */
    private JSONObject backData() {
        // Coming back to the front is what makes MainActivity load Global.onReload into the page,
        // so the last loaded URL is checked for that prefix.
        main.pause().resume();
        String url = shadowOf(page()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:Global.onReload("));
        // The JSON argument lies between the prefix and the last two characters; for a URL ending
        // in ");" both are dropped and only the object is parsed.
        return JSON.parseObject(url.substring("javascript:Global.onReload(".length(), url.length() - 2));
    }

    private static GoogleMap map(Activity screen) {
        // The fragment's map field is read directly, giving the GoogleMap whose recorded lists the
        // tests inspect.
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).map;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A 1e-9 tolerance lets coordinates that went through double arithmetic still match the
     * literal degrees.
     */
    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    private static CameraUpdate lastCamera(GoogleMap map) {
        // The newest camera update is the last recorded one; an empty list would throw
        // IndexOutOfBoundsException.
        return map.cameraUpdates.get(map.cameraUpdates.size() - 1);
    }

    private static void awaitPolylines(GoogleMap map, int count) throws Exception {
        // Polls up to 1000 times with Host.run(20) each, stopping as soon as at least count
        // polylines exist; the assert then requires exactly count, so extra polylines also fail.
        for (int i = 0; i < 1000 && map.polylines.size() < count; i++) {
            Host.run(20);
        }
        assertEquals(count, map.polylines.size());
    }

    @Test
    public void stationDetailsShowOneStation() throws Exception {
        // Type '1' goes with the "Departure" title; one marker is placed at the given lat/lng and
        // its info window is opened with the name and address.
        Activity screen = open("openSimpleStationMapView",
                "{type:'1',stationName:'South Station',stationAddress:'700 Atlantic Ave',lat:42.3519,lng:-71.0552}");
        assertTrue(screen instanceof MapForStationDetailsActivity);
        assertEquals("Departure", text(screen.getWindow().getDecorView(), R.id.titleTxt1));
        GoogleMap map = map(screen);
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        assertAt(42.3519, -71.0552, marker.a());
        assertSame(marker, map.infoWindowMarker);
        assertEquals("South Station", text(map.infoWindow, R.id.tv_name));
        assertEquals("700 Atlantic Ave", text(map.infoWindow, R.id.tv_address));
        // Zoom 16 is looked for anywhere in the camera history, while only the target of the last
        // update is checked.
        assertTrue(map.cameraUpdates.stream().anyMatch(u -> u.zoom != null && u.zoom == 16f));
        assertAt(42.3519, -71.0552, lastCamera(map).target);
    }

    @Test
    public void stationSelectReturnsChosenStationToPage() throws Exception {
        // locationId L3 preselects the third of six stations in both the list adapter and the
        // map's info window.
        Activity screen = open("openStationMapView", "{type:'1',locationId:'L3',locations:" + STATIONS + MORE + "]}");
        assertEquals("Select pick up location", text(screen.getWindow().getDecorView(), R.id.tv_station_title));
        ListView list = screen.findViewById(R.id.listView);
        StationAdapter adapter = (StationAdapter) list.getAdapter();
        assertEquals(6, adapter.getCount());
        assertEquals("L3", adapter.getSelectedId());
        GoogleMap map = map(screen);
        assertEquals(6, map.markers.size());
        assertEquals("L3", map.infoWindowMarker.b());
        assertEquals("Stop 3", text(map.infoWindow, R.id.tv_name));
        // The last camera update's bounds must span all six stations: southwest from L6 (37,-76),
        // northeast from L1 (42,-71).
        CameraUpdate fit = lastCamera(map);
        assertAt(37.0, -76.0, fit.bounds.southwest);
        assertAt(42.0, -71.0, fit.bounds.northeast);

        // List position 4 is the fifth station, L5, so the info window and the camera target move
        // to 38,-75.
        list.performItemClick(list, 4, 4);
        assertEquals("L5", adapter.getSelectedId());
        assertEquals("5 E St", text(map.infoWindow, R.id.tv_address));
        assertAt(38.0, -75.0, lastCamera(map).target);

        // Clicking the map's second marker selects L2 in the list as well, so list and map stay in
        // step in both directions.
        map.clickMarker(map.markers.get(1));
        assertEquals("L2", adapter.getSelectedId());
        assertEquals("Stop 2", text(map.infoWindow, R.id.tv_name));

        // Done finishes the screen; the result reaches the page only once MainActivity is back in
        // front, which backData brings about.
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        JSONObject back = backData();
        // pageFrom repeats the screen's title, and data carries the chosen station including its
        // num field, 1 for L2.
        assertEquals("Select pick up location", back.getString("pageFrom"));
        assertEquals("L2", back.getJSONObject("data").getString("id"));
        assertEquals(1, back.getJSONObject("data").getIntValue("num"));
    }

    @Test
    public void stationSelectOpensForALocationIdWithoutAStation() throws Exception {
        // L9 matches none of the three stations: the screen still opens with all three markers,
        // but no info window is shown.
        Activity screen = open("openStationMapView", "{type:'1',locationId:'L9',locations:" + STATIONS + "]}");
        assertEquals(3, map(screen).markers.size());
        assertEquals(null, map(screen).infoWindowMarker);
    }

    @Test
    public void stationListIsCappedAtFourRows() throws Exception {
        // Runs once with three stations and once with six, so the height rule is checked both
        // below and above the four-row cap.
        for (String stations : new String[] {STATIONS + "]", STATIONS + MORE + "]"}) {
            Activity screen = open("openStationMapView", "{type:'2',locations:" + stations + "}");
            ListView list = screen.findViewById(R.id.listView);
            // One row is inflated and measured unconstrained to get a row height; it must not be
            // zero, or the height check below would pass trivially.
            View row = list.getAdapter().getView(0, null, list);
            row.measure(0, 0);
            assertNotEquals(0, row.getMeasuredHeight());
            // The list height must be rows × row height with rows = min(count, 4): 3 rows for
            // three stations, 4 for six.
            int rows = Math.min(list.getAdapter().getCount(), 4);
            assertEquals(rows * row.getMeasuredHeight(), list.getLayoutParams().height);
            // No locationId: the first station is selected; type 2 is drop-off.
            assertEquals("L1", ((StationAdapter) list.getAdapter()).getSelectedId());
            screen.findViewById(R.id.btn_done).performClick();
            // Type 2 gives the drop-off title, which returns to the page as pageFrom.
            assertEquals("Select drop off location", backData().getString("pageFrom"));
        }
    }

    @Test
    public void trackerShowsFinishedTripWithoutPolling() throws Exception {
        Activity screen = open("openTrackerMapView", "{cust_id:'7',route_id:'R12',date:'2024-05-14',usDate:'05/14/2024'}");
        GoogleMap map = map(screen);
        awaitPolylines(map, 1);
        // The city line must have a typeface set, and one different from the code line's.
        TextView city = screen.findViewById(R.id.tv_city);
        assertEquals("Boston to New York", city.getText().toString());
        assertNotNull(city.getPaint().getTypeface());
        assertNotEquals(((TextView) screen.findViewById(R.id.tv_code)).getPaint().getTypeface(), city.getPaint().getTypeface());
        assertEquals("Tue, May 14", text(screen.getWindow().getDecorView(), R.id.tv_time));
        assertEquals("LS-12", text(screen.getWindow().getDecorView(), R.id.tv_code));

        // Three stations, the camera fitted to them, and the bus at the end of its path.
        assertEquals(4, map.markers.size());
        assertEquals("S3", map.markers.get(2).b());
        // The first camera update, not the last, is the fit to the stations, with a padding of
        // 200.
        CameraUpdate fit = map.cameraUpdates.get(0);
        assertAt(40.7570, -73.9903, fit.bounds.southwest);
        assertAt(42.3519, -71.0552, fit.bounds.northeast);
        assertEquals(200, fit.padding);
        // State 2: the window runs from the schedule's departure (08:00) to the last stop's time (12:30).
        i_2 path = map.polylines.get(0);
        // The path is opaque red (ARGB 0xFFFF0000) and holds the five points in the window, ending
        // at the last station's coordinates.
        assertEquals(0xFFFF0000, path.color);
        assertEquals(5, path.points.size());
        assertAt(42.2260, -71.5170, path.points.get(0));
        assertAt(40.7570, -73.9903, path.points.get(4));
        // The fourth marker, after the three stations, is the bus; it has an icon and is asserted
        // at the path's final coordinates.
        Marker bus = map.markers.get(3);
        assertEquals("bus", bus.b());
        assertNotNull(bus.icon);
        assertAt(40.7570, -73.9903, bus.a());

        // Clicking a station marker fills the info window with that station's name and address,
        // while clicking the bus marker returns true.
        map.clickMarker(map.markers.get(1));
        assertEquals("Hartford Union", text(map.infoWindow, R.id.tv_name));
        assertEquals("1 Union Pl, Hartford", text(map.infoWindow, R.id.tv_address));
        assertTrue(map.clickMarker(bus));

        // The trip is over: the schedule is not asked again.
        Host.run(2000);
        // Still one polyline after another Host.run(2000), so no later answer redrew the path.
        assertEquals(1, map.polylines.size());
    }

    @Test
    public void trackerLeftBeforeTheScheduleAnswers() throws Exception {
        // The schedule request waits until the user has pressed back.
        CountDownLatch left = new CountDownLatch(1);
        // Replacing the JVM-wide default ProxySelector makes the schedule request's connection
        // block in select until the latch opens, so the answer can only arrive after back is
        // pressed.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    // The 5-second limit keeps a never-released latch from hanging the request; an
                    // interrupt is flagged on the thread again before the original selector is
                    // used.
                    left.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            Activity screen = open("openTrackerMapView", "{cust_id:'7',route_id:'R12',date:'2024-05-16',usDate:'05/16/2024'}");
            // Back is pressed before the latch opens, so the answer reaches a finishing screen;
            // the screen must still finish and still fill in the city line without failing.
            screen.onBackPressed();
            left.countDown();
            Host.run(2000);
            assertTrue(screen.isFinishing());
            assertEquals("Boston to New York", text(screen.getWindow().getDecorView(), R.id.tv_city));
        } finally {
            // Restored even when an assertion fails, since the default selector is JVM-wide and
            // would otherwise hold back later tests' connections.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void trackerPollsRunningTripUpToNow() throws Exception {
        Activity screen = open("openTrackerMapView", "{cust_id:'7',route_id:'R12',date:'2024-05-16',usDate:'05/16/2024'}");
        GoogleMap map = map(screen);
        // State 1: the refresh asks again at once, and each answer draws the path again.
        awaitPolylines(map, 2);
        // The window runs from the departure (05/16/2024 08:00) to the server's now: the 07:40 fix and a
        // fix in 2099 (00:00) are left out.
        for (i_2 path : map.polylines) {
            // Every drawn polyline is checked, so a redraw that added or dropped points would
            // fail.
            assertEquals(2, path.points.size());
            assertAt(42.1000, -71.9000, path.points.get(0));
            assertAt(41.7686, -72.6818, path.points.get(1));
        }
        assertEquals(3, map.markers.size());
        // The last of the three markers is asserted at the path's final coordinates.
        assertAt(41.7686, -72.6818, map.markers.get(2).a());
        // Leaving while polling is still running must finish the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
