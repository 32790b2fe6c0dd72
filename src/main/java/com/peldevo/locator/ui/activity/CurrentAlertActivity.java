/*
 * Shows the live alert for one device, identified by the imei extra, on one of two map fragments.
 * PreferencesUtil.isChinaUser() picks the Baidu or Google fragment and geocoder in initView, so
 * exactly one of baiduMapFragment and googleMapFragment is non-null from then on. From onResume to
 * onPause, UpdateHandler polls the presenter, every 45 s or every 5 s depending on
 * presenter.getUpdateDelay(). The results come back through showCurrentAlertPath and
 * showLatestState, which draw the path, fill the labels and start a reverse-geocode lookup of the
 * latest position. Meanwhile LocationManager fixes fill currentLocation, and tapping the address
 * label toggles a navigation route to the alert position.
 */
package com.peldevo.locator.ui.activity;

import android.Manifest;
import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.peldevo.locator.R;
import com.peldevo.locator.model.DetailPathResponse;
import com.peldevo.locator.model.DetailPathSegment;
import com.peldevo.locator.model.LatLng;
import com.peldevo.locator.presenter.CurrentAlertContract;
import com.peldevo.locator.presenter.CurrentAlertPresenter;
import com.peldevo.locator.ui.fragment.LocatorGoogleMapFragment;
import com.peldevo.locator.ui.fragment.LocatorMapFragment;
import com.peldevo.locator.utils.ActivityUtil;
import com.peldevo.locator.utils.Log;
import com.peldevo.locator.utils.MapModelUtils;
import com.peldevo.locator.utils.PreferencesUtil;
import com.peldevo.locator.utils.TimeUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class CurrentAlertActivity
    extends AppCompatActivity
    implements CurrentAlertContract.View, OnGetGeoCoderResultListener {

  /**
   * Intent extra keys the caller uses to pass the device imei and its display name.
   */
  public static final String INTENT_KEY_IMEI = "imei";
  public static final String INTENT_KEY_NAME = "name";
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.fragment_container)
  FrameLayout fragmentContainer;
  @BindView(R.id.tv_type)
  TextView tvType;
  @BindView(R.id.tv_time)
  TextView tvTime;
  @BindView(R.id.tv_location)
  TextView tvLocation;
  @BindView(R.id.tv_name)
  TextView tvName;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  /**
   * Latest phone fix, null until the first fix or a last-known GPS location arrives; modeSwitch
   * prefers it as the route origin.
   */
  Location currentLocation = null;
  /**
   * Alert position used as the navigation target; it stays null until an address lookup has been
   * started (Google branch) or has returned (Baidu branch), and modeSwitch does nothing while it
   * is null.
   */
  LatLng destinationLocation = null;
  /**
   * Latest device state kept by showLatestState so that each updateMap call can re-place the
   * latest marker.
   */
  DetailPathResponse.Latest lastInfo = null;

  private String imei;
  private UpdateHandler handler;
  private CurrentAlertContract.Presenter presenter;
  private LocatorMapFragment baiduMapFragment;
  /**
   * First point of the most recent non-empty path; the route origin when there is no phone fix.
   */
  private LatLng startLatLng;
  private LocatorGoogleMapFragment googleMapFragment;
  LocationClient mLocationClient = null;
  private GeoCoder baiduGeoCoder;
  private Geocoder googleGeocoder;
  LocationManager mLocationManager = null;
  /**
   * Toggled by modeSwitch; true means normal view, false means navigation view.
   */
  boolean isNormalMode = true;
  /**
   * Display name used when the intent carries no extras.
   */
  private String name = "007";

  /**
   * Each fix replaces currentLocation and is pushed to whichever map fragment exists; both null
   * checks are needed because only one fragment is ever created.
   */
  LocationListener locationListener = new LocationListener() {
    @Override public void onLocationChanged(Location location) {
      currentLocation = location;
      Log.e("Location",
          "Android Native Location lat:" + location.getLatitude() + " lon:" + location.getLongitude());
      if (googleMapFragment != null) {
        googleMapFragment.setLocatingCoordinate(currentLocation);
      }
      if (baiduMapFragment != null) {
        baiduMapFragment.setLocatingCoordinate(currentLocation);
      }
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override public void onProviderEnabled(String provider) {

    }

    @Override public void onProviderDisabled(String provider) {

    }
  };

  /**
   * Extras are read before initView because initView writes name into tvName. Without extras, imei
   * stays null.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_current_alert);
    ButterKnife.bind(this);
    if (getIntent().getExtras() != null) {
      this.imei = getIntent().getExtras().getString(INTENT_KEY_IMEI, "233");
      this.name = getIntent().getExtras().getString(INTENT_KEY_NAME, "007");
    }
    initView();
  }

  /**
   * didShowMapNotice runs right after show(), so the tip appears only on the first visit even if
   * the dialog is never confirmed.
   */
  @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (PreferencesUtil.isFirstEnterMap()) {
      new AlertDialog.Builder(this).setTitle(R.string.map_tip_title)
          .setMessage(R.string.map_tip_content)
          .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .show();
      PreferencesUtil.didShowMapNotice();
    }
  }

  /**
   * Binds the presenter and picks the map fragment and geocoder. The fragment is not added here;
   * showCurrentAlertPath adds it when the first path arrives. The handler is created last, but the
   * menu callback only uses it after a click.
   */
  private void initView() {
    toolbar.setNavigationOnClickListener(view -> onBackPressed());
    toolbar.inflateMenu(R.menu.menu_alert);
    bindPresenter(new CurrentAlertPresenter(this));
    toolbar.setOnMenuItemClickListener(item -> {
      if (item.getItemId() == R.id.action_stop_alert) {
        new MaterialDialog.Builder(this).content(R.string.dismiss_alert_message)
            .title(R.string.warning)
            .positiveText(R.string.action_confirm)
            .negativeText(R.string.action_cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(@NonNull MaterialDialog dialog,
                  @NonNull DialogAction which) {
                dialog.dismiss();
                // stopAlert runs 100 ms after the confirm button, posted on the main-thread
                // handler; success is reported back through showStopAlertSuccess.
                handler.postDelayed(new Runnable() {
                  @Override public void run() {
                    presenter.stopAlert(imei);
                  }
                }, 100);
              }
            })
            .show();
      }
      // Returning false reports the menu item as not consumed.
      return false;
    });
    if (PreferencesUtil.isChinaUser()) {
      baiduGeoCoder = GeoCoder.newInstance();
      baiduGeoCoder.setOnGetGeoCodeResultListener(this);
      baiduMapFragment = new LocatorMapFragment();
    } else {
      googleGeocoder = new android.location.Geocoder(this);
      googleMapFragment = new LocatorGoogleMapFragment();
    }
    tvName.setText(name);
    handler = new UpdateHandler(this);
  }

  @Override public void showCurrentAlertPath(List<DetailPathSegment> response) {
    // The added check is made on whichever fragment exists. On the first path the fragment is
    // added and the draw is posted 200 ms later instead of running at once; later paths draw
    // immediately. The Baidu fragment goes through getFragmentManager and the Google one through
    // the support manager.
    if (baiduMapFragment != null ? !baiduMapFragment.isAdded() : !googleMapFragment.isAdded()) {
      if (PreferencesUtil.isChinaUser()) {
        ActivityUtil.addFragmentToActivity(getFragmentManager(), baiduMapFragment,
            R.id.fragment_container);
      } else {
        ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), googleMapFragment,
            R.id.fragment_container);
      }
      handler.postDelayed(() -> updateMap(response), 200);
    } else {
      updateMap(response);
    }
  }

  /**
   * After the user confirms, the activity finishes 150 ms later.
   */
  @Override public void showStopAlertSuccess() {
    new MaterialDialog.Builder(this).title(R.string.succeed)
        .content(R.string.stop_alert_succeed)
        .positiveText(R.string.action_confirm)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            handler.postDelayed(new Runnable() {
              @Override public void run() {
                finish();
              }
            }, 150);
          }
        })
        .show();
  }

  /**
   * A null or empty list leaves startLatLng and the path as they were. A path is drawn only with
   * three or more segments: with two segments startLatLng is set but nothing is drawn. The latest
   * marker is placed from lastInfo whatever the list holds.
   */
  private void updateMap(List<DetailPathSegment> response) {

    if (response != null && response.size() > 0) {
      DetailPathSegment lastPathSegment = response.get(response.size() - 1);
      DetailPathSegment firstPathSegment = response.get(0);
      startLatLng = new LatLng(firstPathSegment.getLat(), firstPathSegment.getLng());
      if (response.size() > 2) {
        if (baiduMapFragment != null) {
          baiduMapFragment.drawPath(response, Color.parseColor("#CB1313"));
        } else {
          googleMapFragment.drawPath(response, Color.parseColor("#CB1313"));
        }
      }
    }
    if (lastInfo != null && lastInfo.getLocation() != null) {
      if (baiduMapFragment != null) {
        baiduMapFragment.setLatested(lastInfo.getLocation().getLatitude(),
            lastInfo.getLocation().getLongitude(), lastInfo.getGnssMode());
      } else if (googleMapFragment != null) {
        googleMapFragment.setLatested(lastInfo.getLocation().getLatitude(),
            lastInfo.getLocation().getLongitude(), lastInfo.getGnssMode());
      }
    }
  }

  /**
   * Called on each handler tick; after onDestroy the presenter is null and no fetch is made.
   */
  private void update() {
    if (presenter != null) {
      presenter.fetchCurrentAlertPath(imei);
    }
  }

  /**
   * Reached only through the WHAT_GOOGLE_GEO message, so it runs on the main thread. It shows the
   * address underlined in blue and attaches the click handler only once, on the first address.
   */
  private void updateLocationName(String address) {
    if (tvLocation != null) {
      tvLocation.setText(address);
      SpannableString content = new SpannableString(address);
      content.setSpan(new UnderlineSpan(), 0, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      content.setSpan(new ForegroundColorSpan(Color.BLUE), 0, address.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tvLocation.setText(content);
      if (!tvLocation.hasOnClickListeners()) {
        tvLocation.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            modeSwitch();
          }
        });
      }
    }
  }

  /**
   * The first poll message is sent with no delay, so a fetch runs at once and then reschedules
   * itself. Location updates are registered on every resume, and the manager is looked up only
   * once. registerLocatorUpdater is called directly, not through the dispatcher, so without
   * permission it returns without asking.
   */
  @RequiresPermission(permission.ACCESS_FINE_LOCATION) @Override protected void onResume() {
    super.onResume();
    if (presenter.getUpdateDelay() > 0) {
      handler.sendEmptyMessage(UpdateHandler.WHAT_UPDATE);
    } else {
      handler.sendEmptyMessage(UpdateHandler.FAST_WHAT_UPDATE);
    }
    if (mLocationManager == null) {
      mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      registerLocatorUpdater();
    } else {
      registerLocatorUpdater();
    }
  }

  /**
   * Both poll codes are removed because only one loop runs but either may be queued; without this,
   * fetches would continue while the activity is paused.
   */
  @Override protected void onPause() {
    super.onPause();
    handler.removeMessages(UpdateHandler.WHAT_UPDATE);
    handler.removeMessages(UpdateHandler.FAST_WHAT_UPDATE);
    if (mLocationClient != null) {
      mLocationClient.stop();
    }
    if (mLocationManager != null) {
      removeLocatorUpdater();
    }
  }

  /**
   * Mode 0 shows the carrier label and 1 the GPS label; any other value leaves tvType unchanged.
   */
  private void switchType(int type) {
    switch (type) {
      case 0:
        tvType.setText(R.string.locating_carrier);
        break;
      case 1:
        tvType.setText(R.string.locating_GPS);
        break;
      default:
        break;
    }
  }

  /**
   * Shows a fixed failure message whatever the exception; the dialog has no buttons.
   */
  @Override public void showError(Exception error) {
    new MaterialDialog.Builder(this).title(R.string.error)
        .content(R.string.response_failed)
        .show();
  }

  /**
   * Lets the presenter skip results that arrive after the activity is destroyed.
   */
  @Override public boolean isActive() {
    return !isDestroyed();
  }

  /**
   * The sleep flag overrides the mode label. lastInfo is stored even when the location is null;
   * then the label shows a failure text, tvTime keeps its old value and no lookup starts.
   */
  @Override public void showLatestState(DetailPathResponse.Latest lastInfo) {
    if (lastInfo == null) return;
    if (lastInfo.getSleep()) {
      tvType.setText("省电模式");
    } else {
      switchType(lastInfo.getGnssMode());
    }
    this.lastInfo = lastInfo;
    if (lastInfo.getLocation() == null) {
      tvLocation.setText("定位失败");
      return;
    }
    // The timestamp is in seconds; it is cast to long before multiplying by 1000L, so 1,500 s
    // becomes 1,500,000 ms.
    tvTime.setText(TimeUtil.format("yyyy/MM/dd HH:mm:ss",
        ((long) (lastInfo.getTimestamp())) * 1000L));
    LatLng latLng = new LatLng(lastInfo.getLocation().getLatitude(),
        lastInfo.getLocation().getLongitude());
    // The Baidu lookup is asynchronous and its answer arrives in onGetReverseGeoCodeResult. The
    // Google branch sets destinationLocation at once and looks up on a new thread, one thread per
    // poll that has a location.
    if (baiduMapFragment != null) {
      ReverseGeoCodeOption option = new ReverseGeoCodeOption();
      option.location(MapModelUtils.baiduLatLng(latLng));
      baiduGeoCoder.reverseGeoCode(option);
    } else if (googleMapFragment != null) {
      Log.e("TODO",
          "Google Reverse Geo Code Search " + lastInfo.getLocation().getLatitude() + "," + lastInfo.getLocation()
              .getLongitude());
      destinationLocation = latLng;
      new Thread(() -> findGeoDataFromGoogle(latLng.latitude, latLng.longitude)).start();
    }
  }

  /**
   * Runs on a worker thread, as the lookup blocks on the network. Asks for up to 3 addresses and
   * uses only the first. The label is changed through the handler message. If no address is
   * returned or an IOException occurs, the label keeps its old text.
   */
  private void findGeoDataFromGoogle(double latitude, double longitude) {
    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
    try {
      List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 3);
      if (addresses != null && addresses.size() > 0) {
        // The handler was created on the main thread in initView, so handleMessage changes the
        // views there rather than on this worker thread.
        Message message = handler.obtainMessage(UpdateHandler.WHAT_GOOGLE_GEO);
        message.obj = addresses.get(0);
        handler.sendMessage(message);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing until destinationLocation has been set by the address lookup, or while the route
   * has no start (no phone fix and no path point). isNormalMode true means normal view; false
   * means navigation view with a route drawn to the alert position.
   */
  private void modeSwitch() {
    if (destinationLocation == null || (currentLocation == null && startLatLng == null)) return;
    isNormalMode = !isNormalMode;
    if (isNormalMode) {
      if (baiduMapFragment != null) {
        baiduMapFragment.normalMode();
      } else if (googleMapFragment != null) {
        googleMapFragment.normalMode();
      }
    } else {
      if (baiduMapFragment != null) {
        baiduMapFragment.naviMode();
      } else if (googleMapFragment != null) {
        googleMapFragment.naviMode();
      }
      // The phone fix is preferred; with no fix yet, the route starts at the first path point,
      // which the guard in the first line ensures is set.
      if (currentLocation != null) {
        if (baiduMapFragment != null) {
          baiduMapFragment.processRoute(currentLocation.getLatitude(), currentLocation.getLongitude(),
              destinationLocation.latitude, destinationLocation.longitude);
        } else if (googleMapFragment != null) {
          googleMapFragment.processRoute(currentLocation.getLatitude(), currentLocation.getLongitude(),
              destinationLocation.latitude, destinationLocation.longitude);
        }
      } else {
        if (baiduMapFragment != null) {
          baiduMapFragment.processRoute(startLatLng.latitude, startLatLng.longitude,
              destinationLocation.latitude, destinationLocation.longitude);
        } else {
          googleMapFragment.processRoute(startLatLng.latitude, startLatLng.longitude,
              destinationLocation.latitude, destinationLocation.longitude);
        }
      }
    }
  }

  @Override public void bindPresenter(CurrentAlertContract.Presenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Removal goes ahead if either permission is granted and returns quietly if neither is.
   */
  @NeedsPermission({ permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION })
  void removeLocatorUpdater() {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // Neither location permission is granted
      return;
    }
    mLocationManager.removeUpdates(locationListener);
  }

  @NeedsPermission({ permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION })
  void registerLocatorUpdater() {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // Neither location permission is granted
      return;
    }
    // GPS reports at most every 1000 ms or 2 m and network every 1000 ms or 20 m, into the same
    // listener, so fixes from both providers overwrite currentLocation in arrival order.
    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2f, locationListener);
    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 20f, locationListener);
    // Seeds currentLocation from the last GPS fix so that a route can start before the first live
    // fix arrives.
    Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if (lastLocation != null) {
      currentLocation = lastLocation;
      Log.e("Location",
          "last Location lat:" + lastLocation.getLatitude() + " lon:" + lastLocation.getLongitude());
      if (googleMapFragment != null) {
        googleMapFragment.setLocatingCoordinate(currentLocation);
      }
      if (baiduMapFragment != null) {
        baiduMapFragment.setLocatingCoordinate(currentLocation);
      }
    }
  }

  /**
   * Continues straight to the system request without showing any rationale UI.
   */
  @OnShowRationale({ permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION })
  void showRationaleForLocation(final PermissionRequest request) {
    request.proceed();
  }

  /**
   * Shows a short toast when fine location is denied.
   */
  @OnPermissionDenied(permission.ACCESS_FINE_LOCATION)
  void showDeniedForLocation() {
    Toast.makeText(this, R.string.permission_location_deny_in_alert, Toast.LENGTH_SHORT).show();
  }

  /**
   * Forwards the results so the dispatcher can run the method tied to the request code.
   */
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    CurrentAlertActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
        grantResults);
  }

  /**
   * Forward geocoding results are ignored.
   */
  @Override public void onGetGeoCodeResult(GeoCodeResult result) {

  }

  @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    // A failed lookup carries neither an address nor a location, and leaves the label as it is.
    if (reverseGeoCodeResult != null && reverseGeoCodeResult.getAddress() != null
        && reverseGeoCodeResult.getLocation() != null) {
      String address = reverseGeoCodeResult.getAddress();
      SpannableString content = new SpannableString(address);
      content.setSpan(new UnderlineSpan(), 0, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      content.setSpan(new ForegroundColorSpan(Color.BLUE), 0, address.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      com.baidu.mapapi.model.LatLng baiduLatLng = reverseGeoCodeResult.getLocation();
      // destinationLocation takes the location carried by the result, not the latLng built in
      // showLatestState.
      destinationLocation = new LatLng(baiduLatLng.latitude, baiduLatLng.longitude);
      tvLocation.setText(content);
      if (!tvLocation.hasOnClickListeners()) {
        tvLocation.setOnClickListener(view -> modeSwitch());
      }
    }
  }

  /**
   * The presenter is cancelled and nulled, so any queued tick that reaches update() fetches
   * nothing.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.cancelRequests(this, true);
      presenter = null;
    }
  }

  /**
   * Holds the activity weakly so queued delayed messages do not keep it alive. Each poll message
   * re-sends itself after running, forming a loop that only onPause stops.
   */
  private static class UpdateHandler extends Handler {
    /**
     * Message codes; they only need to be distinct from each other.
     */
    public static final int WHAT_UPDATE = 233;
    public static final int FAST_WHAT_UPDATE = 455;
    public static final int WHAT_GOOGLE_GEO = 344;
    private WeakReference<CurrentAlertActivity> activity;

    public UpdateHandler(CurrentAlertActivity activity) {
      this.activity = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case WHAT_UPDATE:
          activity.get().update();
          // Slow loop: the next fetch runs 45,000 ms (45 s) later.
          sendEmptyMessageDelayed(WHAT_UPDATE, 45000);
          break;
        case FAST_WHAT_UPDATE:
          activity.get().update();
          // Fast loop: the next fetch runs 5,000 ms (5 s) later.
          sendEmptyMessageDelayed(FAST_WHAT_UPDATE, 5000);
          break;
        case WHAT_GOOGLE_GEO:
          Address address = (Address) msg.obj;
          // The Address object comes from findGeoDataFromGoogle and is turned into display text
          // before the label is updated.
          String addr = MapModelUtils.getHumanAddress(address);
          activity.get().updateLocationName(addr);
          break;
      }
    }
  }
}
