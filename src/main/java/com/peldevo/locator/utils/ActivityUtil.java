/*
 * Static helpers for starting an activity and for placing support-library or platform fragments
 * into a container view. replaceFragment falls back to addFragmentToActivity when the container is
 * empty. Every fragment transaction commits with commitAllowingStateLoss, so it may run after the
 * host has saved its state, but then the change is not kept if the activity is later restored.
 */
package com.peldevo.locator.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ActivityUtil {
    private ActivityUtil() {
    }

    /**
     * The extras are copied into the intent only when non-null. No task flags are added, so a
     * context that is not an activity must be able to start activities without a new task.
     */
    public static void jumpTo(Context context, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public static void jumpTo(Context context, Class<?> target) {
        jumpTo(context, target, null);
    }

    public static Fragment getFragmentOfActivity(
            FragmentManager fragmentManager) {
        return null;
    }

    public static android.app.Fragment getFragmentOfActivity(
            android.app.FragmentManager fragmentManager) {
        return null;
    }

    public static void replaceFragment(FragmentManager manager,
                                       Fragment fragment, int layoutId) {
        // The fragment already in layoutId picks the path. If there is none, the new fragment is
        // added. If it is the same instance, nothing happens. Anything else is swapped out by
        // replace.
        Fragment originFragment = manager.findFragmentById(layoutId);
        if (originFragment == null) {
            addFragmentToActivity(manager, fragment, layoutId);
        } else {
            if (originFragment == fragment) {
                return;
            }
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(layoutId, fragment);
            transaction.commitAllowingStateLoss();
        }

    }

    public static void addFragmentToActivity(FragmentManager manager,
                                             Fragment fragment, int layoutId) {
        // The isAdded check stops an attached fragment from being added a second time, which the
        // FragmentManager would reject with an exception.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(layoutId, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same as the support-library overload, for platform android.app fragments.
     */
    public static void addFragmentToActivity(
            android.app.FragmentManager manager,
            android.app.Fragment fragment, int layoutId) {
        if (!fragment.isAdded()) {
            android.app.FragmentTransaction transaction = manager
                    .beginTransaction();
            transaction.add(layoutId, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

}
