/*
 * Shows a Baidu map with the user's position, a target marker with an optional accuracy circle, a
 * recorded trail and a planned walking route. Each overlay's options are kept in fields even while
 * no map exists. This lets restoreView add the user position and target once the view is created,
 * and lets viewToFit frame every point it knows about. The normalMode flag decides which polyline
 * is on the map: the trail in normal mode and the route trace in navi mode, with naviMode() and
 * normalMode() swapping them. Route requests go out through RoutePlanSearch and come back
 * asynchronously to onGetWalkingRouteResult, which hands them to handleResult.
 */
package com.peldevo.locator.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.peldevo.locator.R;
import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.MapModelUtils;

import java.util.ArrayList;
import java.util.List;

public class LocatorMapFragment extends MapFragment implements OnGetRoutePlanResultListener, MapModelUtils.MapFragmentInterface {

    /**
     * Overlay fields such as targetMarker hold the object on the map and are null while it is not
     * shown. The paired options fields keep the data, so the overlay can be added again later.
     */
    private Marker targetMarker;
    private MarkerOptions targetOption;
    private Circle targetAccuracy;
    private CircleOptions targetAccuracyOption;
    private Polyline trace;
    private PolylineOptions traceOption;
    private Polyline trail;
    private PolylineOptions trailOption;
    /**
     * Last known user position in map coordinates. It is set by setUserLocation and setCenter even
     * when no map exists, and viewToFit includes it whenever it is not null.
     */
    private LatLng currentCenter;
    /**
     * Zoom used by setCenter. setZoom changes it only when the map exists, so it stays at 3 until
     * a zoom is actually applied.
     */
    private int currentZoom = 3;
    /**
     * True shows the trail and false shows the route trace. viewToFit, drawPath and handleResult
     * all follow it when deciding what to frame or draw.
     */
    private boolean normalMode = true;
    /**
     * Location received before the map existed. restoreView applies it, and setUserLocation clears
     * it once it is shown.
     */
    private Location pendingLocation;
    /**
     * Made on the first route request and destroyed with the fragment, so no result arrives after.
     */
    private RoutePlanSearch routePlanSearch;


    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fits once more 1.5 seconds after creation, by which time overlays set through the
        // interface may have been added. viewToFit itself skips the work if there is no map or the
        // fragment is not added.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewToFit();
            }
        }, 1500L);
    }

    @Override
    public void onDestroy() {
        // Nulled after destroy, so a later processRoute call would make a new search instead of
        // reusing a destroyed one.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
            routePlanSearch = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getBaiduMap() can be null here. In that case the overlays stay only as options until a
        // later call adds them.
        if(getBaiduMap()!=null){
            getBaiduMap().setMyLocationEnabled(true);
            restoreView();
        }
    }

    /**
     * Runs once the map exists. It applies any pending location and target first, so the fit below
     * includes them.
     */
    private void restoreView(){
        if(pendingLocation != null){
            setUserLocation(pendingLocation);
        }
        if(targetOption != null && targetMarker == null){
            targetMarker = (Marker) getBaiduMap().addOverlay(targetOption);
        }
        if(targetAccuracyOption != null && targetAccuracy == null){
            targetAccuracy = (Circle) getBaiduMap().addOverlay(targetAccuracyOption);
        }
        viewToFit();
    }

    public void setUserLocation(Location location){
        // Converts the GPS reading into the map's coordinate system. currentCenter is set even
        // with no map, so a later fit still includes it.
        CoordinateConverter converter= new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(location.getLatitude(),location.getLongitude()));
        currentCenter = converter.convert();
        if(getBaiduMap()!=null){
            Log.e("Map","Did show the location mark");
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(location.getAccuracy())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getBearing()).latitude(currentCenter.latitude)
                    .longitude(currentCenter.longitude).build();
            getBaiduMap().setMyLocationData(locationData);
            // Shown now, so restoreView has nothing left to apply.
            pendingLocation = null;
        } else {
            // Kept until restoreView runs after the view is created.
            pendingLocation = location;
        }

    }

    public void setZoom(int zoom){
        MapStatus ms = new MapStatus.Builder().zoom(zoom).build();
        if(getBaiduMap()!=null) {
            getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
            // Recorded only when applied, so setCenter keeps using the last zoom the map actually
            // got.
            currentZoom = zoom;
        }
    }

    @Override
    public void setLatested(double lat, double lng, int gnssMode){
        // Delegates to the private overload after MapModelUtils.baiduLatLng builds the map
        // coordinate.
        setLatested(MapModelUtils.baiduLatLng(lat, lng), gnssMode);
    }

    @Override
    public void viewToFit() {
        if(getBaiduMap()!=null){
            // Collects every known point: the target marker, the circle center, the user position,
            // and the points of whichever polyline the current mode shows.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if(targetMarker!=null){
                builder.include(targetMarker.getPosition());
            }
            if(targetAccuracy!=null){
                builder.include(targetAccuracy.getCenter());
            }
            if(currentCenter!=null){
                builder.include(currentCenter);
            }
            // In normal mode only the trail counts and in navi mode only the trace, matching what
            // naviMode() and normalMode() put on the map.
            if(trailOption!=null && normalMode){
                for(LatLng latLng : trailOption.getPoints()){
                    builder.include(latLng);
                }
            }
            if(traceOption!=null && !normalMode){
                for(LatLng latLng : traceOption.getPoints()){
                    builder.include(latLng);
                }
            }
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            // isAdded() stops the animation when the fragment is not attached, as when the delayed
            // fit from onCreate fires after the fragment has left.
            if(getBaiduMap()!=null && isAdded()){
                getBaiduMap().animateMapStatus(update);
            }
        }
    }


    @Override
    public void setCenterCoordinate(double lat, double lng) {
        // Moves the camera only. setCenter also records the point as currentCenter.
        LatLng latLng = MapModelUtils.baiduLatLng(lat,lng);
        setCenter(latLng);
    }

    @Override
    public void setLocatingCoordinate(Location location) {
        // Without a map the location is only stored and no fit runs. restoreView does both later.
        if(getBaiduMap()!=null){
            setUserLocation(location);
            viewToFit();
        } else {
            pendingLocation = location;
        }
    }

    /**
     * Centers the camera on latLng at currentZoom and stores the point as currentCenter. Nothing
     * happens without a map.
     */
    private void setCenter(LatLng latLng){
        if(getBaiduMap()!=null){
            MapStatus ms = new MapStatus.Builder().target(latLng).zoom(currentZoom).build();
            getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pointer);
            markerOptions.icon(descriptor);

            currentCenter = latLng;
        }
    }


    @Override
    public void naviMode() {
        // The flag is set first, so even with no map or no trace, the next fit and the next
        // planned route follow navi mode.
        normalMode = false;
        if(trail!=null){
            trail.remove();
            trail = null;
        }
        // Adds the stored route only if it is not already shown, and refits only in that case.
        if(trace== null && traceOption!=null && getBaiduMap()!=null){
            trace = (Polyline) getBaiduMap().addOverlay(traceOption);
            viewToFit();
        }
    }

    @Override
    public void normalMode() {
        // Mirror of naviMode(): removes the trace and puts the stored trail back, refitting only
        // if the trail was added.
        normalMode = true;
        if(trace!=null){
            trace.remove();
            trace = null;
        }
        if(trailOption!=null && trail == null && getBaiduMap()!=null){
            trail = (Polyline) getBaiduMap().addOverlay(trailOption);
            viewToFit();
        }
    }

    @Override
    public void drawPath(List<DetailPathSegment> trailPoints, int color) {
        // Fewer than two points, or no map, leaves the current trail as it is.
        if(trailPoints.size()<2 || getBaiduMap()==null){
            return;
        }
        if(trailOption!=null){
            List<LatLng> oldPoints = trailOption.getPoints();
            // Points are compared in order by exact equality. For example, three old points and
            // three new ones that differ only in the last latitude count as a change. An identical
            // list returns without redrawing, even if the color differs.
            boolean same = oldPoints.size() == trailPoints.size();
            for(int i = 0; same && i < trailPoints.size(); i++){
                same = oldPoints.get(i).latitude == trailPoints.get(i).getLat() && oldPoints.get(i).longitude == trailPoints.get(i).getLng();
            }
            if(!same){
                if(trail!=null){
                    trail.remove();
                    trail = null;
                }

            } else {
                return;
            }
        }
         /* 线路绘制 */
        trailOption = new PolylineOptions();
        // Segment coordinates are used as given, without the baiduLatLng conversion that the other
        // entry points apply.
        List<LatLng> coordinates = new ArrayList<>();
        for(DetailPathSegment val : trailPoints){
            coordinates.add(new LatLng(val.getLat(),val.getLng()));
        }
        trailOption.points(coordinates);
        trailOption.color(color);
        // In navi mode the new trail is only stored, and normalMode() adds it later.
        if(normalMode == false){
            return;
        }

        if(getBaiduMap()!=null){
            trail = (Polyline) getBaiduMap().addOverlay(trailOption);
        }
        viewToFit();


    }

    /**
     * The position check uses exact double equality, so any change at all moves the marker. The
     * first call creates the marker, plus a 500 m circle only when gnssMode is 0. After that, the
     * circle is resized (500 if gnssMode is 0, else 50) only if it already exists.
     */
    private void setLatested(LatLng latLng, int gnssMode){
        if(targetOption != null) {
            if(targetOption.getPosition().latitude== latLng.latitude && targetOption.getPosition().longitude == latLng.longitude){
                Log.d("Map","No need for update");
                return;
            }
            // need update
            targetOption.position(latLng);
            if(targetMarker != null){
                targetMarker.setPosition(latLng);
            }
            if (targetAccuracy != null) {
                if(gnssMode==0){
                    targetAccuracy.setRadius(500);
                } else {
                    targetAccuracy.setRadius(50);
                }
                targetAccuracy.setCenter(latLng);
            }

        } else {
            targetOption = new MarkerOptions();
            targetOption.position(latLng);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pointer);
            targetOption.icon(descriptor);
            if(getBaiduMap()!=null){
                targetMarker = (Marker) getBaiduMap().addOverlay(targetOption);
            }

            if (gnssMode==0  && targetAccuracy ==null) {
                // 如果为GPS则再设置精度圈
                targetAccuracyOption = new CircleOptions();
                targetAccuracyOption.center(latLng);
                targetAccuracyOption.radius(500);
                // The fill uses the stroke's color with a low alpha byte, so the circle is a faint
                // disc with a width-3 rim.
                targetAccuracyOption.stroke(new Stroke(3,0xFFFF8A8A));
                targetAccuracyOption.fillColor(0x11FF8A8A);
                if(getBaiduMap()!=null) {
                    targetAccuracy = (Circle) getBaiduMap().addOverlay(targetAccuracyOption);
                }
            }
        }


    }

    /***
     * 路线规划
     */
    @Override
    public void processRoute(double fromLat, double fromLng, double toLat, double toLng) {
        // Both endpoints go through baiduLatLng before the search.
        LatLng from = MapModelUtils.baiduLatLng(fromLat,fromLng);
        LatLng to = MapModelUtils.baiduLatLng(toLat,toLng);
        processRoute(from, to);
    }
    /**
     * The search object is made on the first call and reused. The result arrives asynchronously in
     * onGetWalkingRouteResult through this listener.
     */
    private void processRoute(LatLng from, LatLng to){

        PlanNode planNodeFrom = PlanNode.withLocation(from);
        PlanNode planNodeTo = PlanNode.withLocation(to);
        if (routePlanSearch == null) {
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
        }
        WalkingRoutePlanOption option = new WalkingRoutePlanOption();
        option.from(planNodeFrom).to(planNodeTo);
        // Returns at once; the route is drawn later by handleResult.
        routePlanSearch.walkingSearch(option);
    }

    /**
     * A null result or any error code ends with a toast, its own one for an ambiguous address.
     * Otherwise only the first route line is used: the waypoints of all its steps are joined into
     * one polyline that replaces any earlier trace.
     */
    private void handleResult(WalkingRouteResult walkingRouteResult){

        // && binds tighter than ||, so this reads: null, or an error that is neither NO_ERROR nor
        // AMBIGUOUS_ROURE_ADDR.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR
                && walkingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            Toast.makeText(getActivity(),"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            //起终点或途经点地址有岐义
            Toast.makeText(getActivity(),"抱歉，起终点或途经点地址有岐义", Toast.LENGTH_SHORT).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            getBaiduMap();
            List<WalkingRouteLine> lines = walkingRouteResult.getRouteLines();
            WalkingRouteLine routeLine = lines.get(0);
            List<WalkingRouteLine.WalkingStep> steps = routeLine.getAllStep();
            // The earlier trace overlay is removed before its options are replaced; otherwise it
            // would stay on the map with no field pointing to it.
            if (traceOption != null && trace!=null) {
                trace.remove();
                trace = null;
            }
            traceOption = new PolylineOptions();
            List<LatLng> coordinates = new ArrayList<>();
            for (WalkingRouteLine.WalkingStep step : steps) {
                //添加节点拐点，可以画一个覆盖物
                for (LatLng latLng : step.getWayPoints()) {
                    coordinates.add(latLng);
                }
            }
            traceOption.points(coordinates).color(0xFF1E90FF).width(5);
            // In normal mode the trace is only stored. naviMode() adds it to the map later.
            if(getBaiduMap()!=null && !normalMode){
                trace = (Polyline) getBaiduMap().addOverlay(traceOption);
            }

            // In normal mode viewToFit ignores traceOption, so this fit frames the trail and
            // markers rather than the new route.
            viewToFit();
            Toast.makeText(getActivity(),"路径规划成功！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        handleResult(walkingRouteResult);
    }

    /**
     * Only walking searches are issued, so the callbacks for the other route types are left empty.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
