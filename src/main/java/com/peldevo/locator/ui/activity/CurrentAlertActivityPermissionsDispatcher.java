/*
 * Gates the two @NeedsPermission methods of CurrentAlertActivity. Each WithCheck method either
 * calls its target directly when both permissions are held, or hands a PermissionRequest to the
 * rationale method, or asks the system with the method's own request code.
 * onRequestPermissionsResult maps that code back and calls the matching method only if every
 * result is a grant.
 */
package com.peldevo.locator.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CurrentAlertActivityPermissionsDispatcher {

  /**
   * Both methods need the same pair of permissions; each keeps its own array.
   */
  private static final String[] PERMISSION_REMOVELOCATORUPDATER =
      new String[] {
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
      };
  private static final String[] PERMISSION_REGISTERLOCATORUPDATER =
      new String[] {
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
      };
  /**
   * Request codes tell the results for the two methods apart.
   */
  private static final int REQUEST_REMOVELOCATORUPDATER = 0;
  private static final int REQUEST_REGISTERLOCATORUPDATER = 1;

  private CurrentAlertActivityPermissionsDispatcher() {
  }

  /**
   * The rationale path hands over a request object whose proceed() asks the system later with the
   * same code.
   */
  static void removeLocatorUpdaterWithCheck(CurrentAlertActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REMOVELOCATORUPDATER)) {
      target.removeLocatorUpdater();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REMOVELOCATORUPDATER)) {
        target.showRationaleForLocation(new RemoveLocatorUpdaterPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REMOVELOCATORUPDATER, REQUEST_REMOVELOCATORUPDATER);
      }
    }
  }

  static void registerLocatorUpdaterWithCheck(CurrentAlertActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REGISTERLOCATORUPDATER)) {
      target.registerLocatorUpdater();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REGISTERLOCATORUPDATER)) {
        target.showRationaleForLocation(new RegisterLocatorUpdaterPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REGISTERLOCATORUPDATER, REQUEST_REGISTERLOCATORUPDATER);
      }
    }
  }

  /**
   * PermissionUtils.verifyPermissions is true only when every result is a grant; a refusal, or an
   * unknown request code, calls nothing.
   */
  static void onRequestPermissionsResult(CurrentAlertActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REMOVELOCATORUPDATER:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.removeLocatorUpdater();
        }
        break;
      case REQUEST_REGISTERLOCATORUPDATER:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.registerLocatorUpdater();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly; proceed() asks for the permissions only while the activity is still
   * alive, and cancel() does nothing.
   */
  private static final class RemoveLocatorUpdaterPermissionRequest implements PermissionRequest {
    private final WeakReference<CurrentAlertActivity> weakTarget;

    private RemoveLocatorUpdaterPermissionRequest(CurrentAlertActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      CurrentAlertActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REMOVELOCATORUPDATER, REQUEST_REMOVELOCATORUPDATER);
    }

    @Override
    public void cancel() {
    }
  }

  /**
   * Same pattern as the removal request, but it carries the registration request code, so its
   * result calls registerLocatorUpdater.
   */
  private static final class RegisterLocatorUpdaterPermissionRequest implements PermissionRequest {
    private final WeakReference<CurrentAlertActivity> weakTarget;

    private RegisterLocatorUpdaterPermissionRequest(CurrentAlertActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      CurrentAlertActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REGISTERLOCATORUPDATER, REQUEST_REGISTERLOCATORUPDATER);
    }

    @Override
    public void cancel() {
    }
  }
}
