/*
 * Shows a tracked device's latest position with an accuracy circle, plus a trail of past points
 * and a fetched route, on a Google map. Callers push data through setLatested,
 * setLocatingCoordinate, drawPath and processRoute, and most of these paths end in viewToFit,
 * which updates the markers and overlays and decides whether to move the camera. The map arrives
 * asynchronously: until onMapReady runs, data is only stored in fields, and the viewToFit call in
 * onMapReady draws it. The normalMode flag switches between showing the trail and showing the
 * route, and the route is drawn by the renderRoute runnable posted to mHandler.
 */
package com.peldevo.locator.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.peldevo.locator.R;
import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.network.GoogleAPIHelper;
import com.peldevo.locator.network.NetworkUtils;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.MapModelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All drawing state lives in fields, so data given before the map is ready is kept and drawn later
 * by viewToFit.
 */
public class LocatorGoogleMapFragment extends SupportMapFragment implements MapModelUtils.MapFragmentInterface{
    private GoogleMap map = null;
    /**
     * Set to true only in onMapReady. Both viewToFit and renderRoute do nothing while it is false.
     */
    private boolean mapIsReady = false;
    /**
     * Last position from setLatested. It places the device marker and centres the accuracy circle.
     */
    private LatLng deviceLocation = null;
    /**
     * Set by setLocatingCoordinate. Here it is only used to widen the camera bounds in viewToFit.
     */
    private LatLng myLocation = null;
    /**
     * Chooses the accuracy circle radius in viewToFit: 20 m when true, 200 m when false.
     */
    private boolean isGnss = true;
    private boolean needUpdate = false;
    /**
     * True shows the trail and hides the route. False, set by naviMode, does the reverse.
     */
    private boolean normalMode = true;
    //Markers, Circles, and polylines
    private Marker deviceLocationMarker = null;
    private Marker myLocationMarker = null;
    private Polyline trailPolyline = null;
    /**
     * Latest trail points and colour from drawPath. They are kept while the trail is hidden, so
     * normalMode and viewToFit can rebuild or refresh the polyline later.
     */
    private PolylineOptions trailOption = null;
    //Router
    private Polyline routePolyline = null;
    /**
     * Decoded route points. Each successful fetch clears the list and appends the new points.
     */
    private List<LatLng> routeList = null;
    private Circle accuracyCircle = null;
    //Handler
    private Handler mHandler = new Handler();
    /**
     * Runs through mHandler and draws the fetched route only in navigation mode, once the map is
     * ready and the route has points. An existing polyline gets new points only when its first or
     * last point differs from routeList, so a route with the same endpoints keeps its old
     * points.
     */
    private Runnable renderRoute = new Runnable() {
        @Override
        public void run() {
        if (normalMode == false && mapIsReady == true &&routeList != null && routeList.size() > 0) {
            if (routePolyline != null ){
                LatLng oldStart = routePolyline.getPoints().get(0);
                LatLng oldEnd = routePolyline.getPoints().get(routePolyline.getPoints().size() - 1);
                LatLng newStart = routeList.get(0);
                LatLng newEnd = routeList.get(routeList.size() - 1);
                if (oldStart.longitude != newStart.longitude || oldStart.latitude != newStart.latitude || oldEnd.longitude != newEnd.longitude || oldEnd.latitude != newEnd.latitude) {
                    routePolyline.setPoints(routeList);
                }
                routePolyline.setVisible(true);
            } else{
                //add polyine to map.
                routePolyline = map.addPolyline(new PolylineOptions().color(0xFF1E90FF).width(10.0f));
                routePolyline.setPoints(routeList);
            }
        }
        }
    };
    // Init the map
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback runs later. Until then map stays null, so every drawing path checks
        // mapIsReady or map first.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.e("Map", "Google map is ready");
                map = googleMap;
                // The my-location layer is turned on only when both fine and coarse location
                // permissions are granted. Without them the map still works, just without that
                // layer.
                if (ActivityCompat.checkSelfPermission(LocatorGoogleMapFragment.this.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LocatorGoogleMapFragment.this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                mapIsReady = true;
                // Draws whatever setLatested, setLocatingCoordinate or drawPath stored before the
                // map existed.
                viewToFit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    // Set the latest device location
    @Override
    public void setLatested(double lat, double lon, int gnssMode) {
        // gnssMode 1 is treated as a GNSS fix, and any other value as a coarse fix, which picks the
        // accuracy circle radius.
        if (gnssMode == 1){
            isGnss = true;
        }else{
            isGnss = false;
        }

        Log.e("Map", "Set Latest Location");
        // Both branches store the new position, but only a ready map is redrawn. Before that,
        // onMapReady's viewToFit picks it up.
        if (mapIsReady == true){
            deviceLocation = MapModelUtils.googleLatLng(lat,lon);
            viewToFit();
        }else{
            deviceLocation = MapModelUtils.googleLatLng(lat,lon);
            needUpdate = true;
        }
    }

    // Update polyline trail
    @Override
    public void viewToFit(){
        if (mapIsReady == false)
            return;
        Log.e("GoogleFragment", "View to Fit");
        // Collects every point that should be on screen. build() throws IllegalStateException when
        // nothing was included, which the catch at the end absorbs.
        LatLngBounds.Builder boundHelper = LatLngBounds.builder();
        if (myLocation != null){
            boundHelper.include(myLocation);
        }
        //Update device local
        if (deviceLocation != null) {
            boundHelper.include(deviceLocation);

            // The marker is created on the first fix and only moved afterwards.
            if (deviceLocationMarker == null) {
                BitmapDescriptor bit =  BitmapDescriptorFactory.fromResource(R.drawable.pointer);
                deviceLocationMarker = map.addMarker(new MarkerOptions().position(deviceLocation).icon(bit));
                Log.e("Map", "Draw device image");
            } else {
                deviceLocationMarker.setPosition(deviceLocation);
                Log.e("Map", "Change device position");
            }
            // The circle is created once with a radius from isGnss. Later fixes reuse it, so a
            // GNSS fix after a coarse one shrinks it from 200 to 20 metres.
            if (accuracyCircle == null){
                if (isGnss) {
                    accuracyCircle = map.addCircle(new CircleOptions().center(deviceLocation).radius(20.0)
                            .strokeColor(Color.argb(255, 34, 139, 34)).fillColor(Color.argb(80, 50, 205, 50)).strokeWidth(2.0f));
                } else {
                    accuracyCircle = map.addCircle(new CircleOptions().center(deviceLocation).radius(200.0)
                            .strokeColor(Color.argb(255, 34, 139, 34)).fillColor(Color.argb(80, 50, 205, 50)).strokeWidth(2.0f));
                }
            }else{
                if (isGnss) {
                    accuracyCircle.setRadius(20.0);
                } else {
                    accuracyCircle.setRadius(200.0);
                }
                accuracyCircle.setCenter(deviceLocation);
                accuracyCircle.setVisible(true);
            }
        }
        //Update Trail
        if (normalMode) {
            if (trailPolyline != null) {
                trailPolyline.setVisible(true);
                for (LatLng each : trailPolyline.getPoints())
                    boundHelper.include(each);
            } else if (trailOption != null) {
                trailPolyline = map.addPolyline(trailOption);
                for (LatLng each : trailPolyline.getPoints())
                    boundHelper.include(each);
            }
            //If the router line has generate, hide it.
            if (routePolyline != null) {
                routePolyline.setVisible(false);
            }
        }else{
            //Hide the Trail
            if (trailPolyline != null) {
                trailPolyline.setVisible(false);
            }
            //Show the Router
            if(routePolyline != null){
                routePolyline.setVisible(true);
                for (LatLng each: routePolyline.getPoints()){
                    boundHelper.include(each);
                }
            }else if(routeList != null && routeList.size() > 0){
                for(LatLng each:routeList)
                    boundHelper.include(each);
                mHandler.post(renderRoute);
            }
        }
        try {
            LatLngBounds bounds = boundHelper.build();
            // Fits the collected bounds with 30 pixels of padding.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds,30);
            if (map != null) {
                LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
                boolean needs = false;
                // Zoom below 4 means a very wide view, such as the initial world view, so the
                // camera always refits. The camera is left alone only when zoom is at least 4, the
                // device is unknown or on screen, exactly one bounds corner is visible, and the
                // viewport is not inside the bounds.
                if (map.getCameraPosition().zoom < 4.0f){
                    Log.e("GoogleFragment", "update the map viewport 1");
                    needs = true;
                    map.animateCamera(update);
                }else if(deviceLocation != null && !visibleBounds.contains(deviceLocation)){
                    Log.e("GoogleFragment", "update the map viewport 2");
                    needs = true;
                    map.animateCamera(update);
                }else if(visibleBounds.contains(bounds.southwest) && visibleBounds.contains(bounds.northeast)){
                    Log.e("GoogleFragment", "update the map viewport 3");
                    needs = true;
                    map.animateCamera(update);
                }else if(bounds.contains(visibleBounds.northeast) && bounds.contains(visibleBounds.southwest)) {
                    Log.e("GoogleFragment", "update the map viewport 4");
                    needs = true;
                    map.animateCamera(update);
                }else if(!visibleBounds.contains(bounds.southwest) && !visibleBounds.contains(bounds.northeast)){
                    Log.e("GoogleFragment", "update the map viewport 5");
                    needs = true;
                    map.animateCamera(update);
                }
                if (needs == false){
                    Log.e("GoogleFragment","not update the map viewport -1");
                    Log.e("GoogleFragment", "map zoom is " + map.getCameraPosition().zoom);
                }
            }
        }catch (IllegalStateException e){
            // Reached when no location, trail or route point exists yet.
            Log.e("MapBound", "No points");
        }
    }

    // Auto scale the map
    @Override
    public void setLocatingCoordinate(Location location) {
        // The location is stored even before the map is ready. viewToFit then returns early, and
        // the value is used on the next refit.
        myLocation = MapModelUtils.googleLatLng(location.getLatitude(), location.getLongitude());
        viewToFit();
    }
    @Override
    public void setCenterCoordinate(double lat, double lon) {
    }
    //Help redraw map
    @Override
    public void naviMode() {
        // viewToFit runs here only when a hidden route is shown again. A route that still has to
        // be drawn is posted to renderRoute instead.
        normalMode = false;
        if (routePolyline != null){
            if (!routePolyline.isVisible()) {
                routePolyline.setVisible(true);
                viewToFit();
            }
        }else if(routeList != null && routeList.size() > 0){
            mHandler.post(renderRoute);
        }
        // The trail is only hidden, not removed, so normalMode can show it again.
        if (trailPolyline != null){
            trailPolyline.setVisible(false);
        }

    }
    @Override
    public void normalMode() {
        // Showing the trail again, with any points drawPath stored meanwhile, and refitting the
        // view also hides any route polyline.
        normalMode = true;
        if (trailPolyline != null){
            if (!trailPolyline.isVisible()){
                trailPolyline.setVisible(true);
                // trailPolyline is only ever built from trailOption, so trailOption is non-null
                // here. Its points may be newer than the polyline's, because drawPath skips the
                // polyline while in navigation mode.
                trailPolyline.setPoints(trailOption.getPoints());
            }
        }else if(trailOption != null && mapIsReady){
            trailPolyline = map.addPolyline(trailOption);
        }
        if(routePolyline != null){
            routePolyline.setVisible(false);
        }
        viewToFit();
    }
    @Override
    public void drawPath(List<DetailPathSegment> trailPoints, int color) {
        // Fewer than two points cannot form a line. Calls made before the map exists are dropped,
        // not stored.
        if (trailPoints.size() < 2 || map == null)
            return;
        //if the path does't update, then return
        if (trailOption != null){
            List<LatLng> oldPoints = trailOption.getPoints();
            boolean same = oldPoints.size() == trailPoints.size();
            for (int i = 0; same && i < trailPoints.size(); i++){
                same = oldPoints.get(i).latitude == trailPoints.get(i).getLat() && oldPoints.get(i).longitude == trailPoints.get(i).getLng();
            }
            if (same){
                Log.e("Map","Trail not update");
                return;
            }
        }
        // A fresh PolylineOptions object replaces the old one, so points never pile up across
        // calls.
        trailOption = new PolylineOptions();
        for (DetailPathSegment it : trailPoints){
            LatLng each = new LatLng(it.getLat(),it.getLng());
            trailOption.add(each);
        }
        trailOption.color(color);
        // In navigation mode the new points are only stored. normalMode applies them later.
        if (!normalMode)
            return;

        if (map != null) {
            if (trailPolyline == null) {
                trailPolyline = map.addPolyline(trailOption);
            }else{
                trailPolyline.setPoints(trailOption.getPoints());
            }
        }
        viewToFit();
    }
    @Override
    public void processRoute(double sLat, double sLon, double dLat, double dLon) {
        //If the router is currently set with these ends it is shown again; otherwise a new one is fetched.
        List<LatLng> old = routePolyline != null ? routePolyline.getPoints() : null;
        // Exact double comparison against the drawn polyline's ends. If both match, renderRoute
        // just shows the existing route again, and it does so only in navigation mode.
        if (old != null && old.get(0).latitude == sLat && old.get(0).longitude == sLon
                && old.get(old.size() - 1).latitude == dLat && old.get(old.size() - 1).longitude == dLon){
            mHandler.post(renderRoute);
        }else {
            GoogleAPIHelper.mFetch_Route(
                    new LatLng(sLat, sLon),
                    new LatLng(dLat, dLon),
                    new NetworkUtils.NetworkCallbacks() {
                        @Override
                        public void onSucceed(String response, int code) {
                            // The Directions response is read only when its status is OK. Any
                            // other status leaves routeList and the polyline as they were.
                            JSONObject json = JSON.parseObject(response);
                            String status = json.getString("status");
                            Log.e("Find Router", "did find the router "+ response);
                            if (status.equalsIgnoreCase("OK")){
                                // set the route
                                if (routeList != null)
                                    routeList.clear();
                                JSONArray routes = json.getJSONArray("routes");
                                // Only the first route is used. The polylines of all its steps,
                                // across all legs, are appended in order, so routeList traces the
                                // route from start to end.
                                JSONObject firstRoute = routes.getJSONObject(0);
                                JSONArray legs = firstRoute.getJSONArray("legs");
                                for(int i = 0;i<legs.size();i++){
                                    JSONObject leg = legs.getJSONObject(i);
                                    JSONArray steps = leg.getJSONArray("steps");
                                    for(int j =0; j<steps.size();j++){
                                        JSONObject step = steps.getJSONObject(j);
                                        JSONObject poly = step.getJSONObject("polyline");
                                        String encodedPoints = poly.getString("points");
                                        addDecodePath(encodedPoints);
                                    }
                                }
                                Log.e("Configure Router", "Done list size is " + routeList.size());
                                // Posted rather than run directly. renderRoute then compares the
                                // new endpoints with the existing polyline and replaces the points
                                // if they differ.
                                mHandler.post(renderRoute);
                            }
                        }
                        @Override
                        public void onFail(Exception e) {
                            // On failure only a toast is shown. routeList and any drawn route stay
                            // unchanged.
                            Toast.makeText(LocatorGoogleMapFragment.this.getContext(),"Fail to fetch routine", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }
    /**
     * Decodes one encoded polyline string and appends its points to routeList, creating the list
     * on first use.
     */
    private void addDecodePath(String encoded){
        // PolyUtil.decode turns a string in Google's encoded polyline format into a list of
        // coordinates.
        List<LatLng> decoded = PolyUtil.decode(encoded);
        if(routeList==null){
            routeList = new ArrayList<>();
        }
        routeList.addAll(decoded);
    }
}
