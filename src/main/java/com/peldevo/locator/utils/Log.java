/*
 * Wraps the litesuits logger and, when asked, also uploads log lines as background saves through
 * the AVOSCloud AVObject API. The overloads with an upload flag log locally first and then save a
 * LOG record stamped with the device model, brand and OS release. apn saves an APN record only for
 * carrier records marked as manual. The save callbacks do nothing with the result, so a failed
 * upload is neither retried nor reported to the caller.
 */
package com.peldevo.locator.utils;

import android.os.Build;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.peldevo.locator.model.CarrierRecord;

public class Log {

    public static void e(Object tag, String message) {
        com.litesuits.android.log.Log.e(tag, message);
    }

    public static void d(Object tag, String message) {
        com.litesuits.android.log.Log.d(tag, message);
    }

    /**
     * When upload is true, tag is converted with toString for the record, so it must be non-null
     * in that case.
     */
    public static void d(Object tag, String message, boolean upload) {
        com.litesuits.android.log.Log.d(tag, message);
        if (upload) {
            upload(tag, message);
        }
    }

    public static void e(Object tag, String message, boolean upload) {
        com.litesuits.android.log.Log.e(tag, message);
        if (upload) {
            upload(tag, message);
        }
    }

    public static void apn(CarrierRecord record) {
        // Only records whose isManually returns true are sent; any other record returns without a
        // network call. The saved fields include the record's username and password as well as the
        // device details.
        if (record.isManually()) {
            AVObject avObject = new AVObject("APN");

            avObject.put("model", Build.MODEL);
            avObject.put("brand", Build.BRAND);
            avObject.put("version", Build.VERSION.RELEASE);
            avObject.put("address", record.getApnAddress());
            avObject.put("carriar", record.getCarrierName());
            avObject.put("password", record.getPassword());
            avObject.put("username", record.getUsername());
            avObject.put("country", record.getCountryCode());
            avObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {

                }
            });
        }
    }

    /**
     * Builds the same device-stamped record shape as upload, but stores it under the DEBUG class
     * name.
     */
    private static void debug(Object tag, String message) {
        AVObject avObject = new AVObject("DEBUG");

        avObject.put("tag", tag.toString());
        avObject.put("msg", message);

        avObject.put("model", Build.MODEL);
        avObject.put("brand", Build.BRAND);
        avObject.put("version", Build.VERSION.RELEASE);

        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    private static void upload(Object tag, String message) {
        AVObject avObject = new AVObject("LOG");

        avObject.put("tag", tag.toString());
        avObject.put("msg", message);
        avObject.put("model", Build.MODEL);
        avObject.put("brand", Build.BRAND);
        avObject.put("version", Build.VERSION.RELEASE);

        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

}
