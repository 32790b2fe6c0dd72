/*
 * Checks that failed logins are written as LOG records through the cloud SDK's AVObject. One
 * record comes when the server refuses a wrong code, and one when the server is stopped. Records
 * are read by index in AVObject.savedObjects(), counted before the first attempt, so the first new
 * record belongs to the refusal and the next to the unreachable server.
 */
package com.peldevo.locator;

import android.os.Build;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.peldevo.locator.ui.activity.LoginActivity;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18: a failed login saved through the cloud service (the APN pass: BluetoothJobsTest). */
public class DiagnosticsTest extends AppTest {

    /**
     * Each record must carry the phone's model, brand and Android release exactly as Build reports
     * them.
     */
    private static void assertPhone(AVObject record) {
        assertEquals(Build.MODEL, record.get("model"));
        assertEquals(Build.BRAND, record.get("brand"));
        assertEquals(Build.VERSION.RELEASE, record.get("version"));
    }

    @Test
    public void failedLoginUploadsItsLog() throws Exception {
        String email = "rider@locator.example";
        LoginActivity login = requestCode(email);
        int before = AVObject.savedObjects().size();
        ((EditText) login.findViewById(R.id.verify)).setText(server.lastCode(email) + "9");
        login.findViewById(R.id.login).performClick();
        await(() -> AVObject.savedObjects().size() > before);
        AVObject refused = AVObject.savedObjects().get(before);
        assertEquals("LOG", refused.getClassName());
        assertEquals("network ERROR", refused.getString("tag"));
        assertTrue(refused.getString("msg"), refused.getString("msg").matches("login fail:\\{.*\"status\".*"));
        assertPhone(refused);

        server.stop();
        login.findViewById(R.id.login).performClick();
        await(() -> AVObject.savedObjects().size() > before + 1);
        AVObject unreachable = AVObject.savedObjects().get(before + 1);
        assertEquals("LOG", unreachable.getClassName());
        // With the server stopped there is no reply to quote, so the only requirement is a message
        // with some non-blank text after the prefix.
        assertTrue(unreachable.getString("msg"), unreachable.getString("msg").matches("login fail:.*\\S.*"));
        assertPhone(unreachable);
    }
}
