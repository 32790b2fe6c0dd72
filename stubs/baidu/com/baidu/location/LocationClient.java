// Stand-in for the Baidu location SDK's LocationClient: the app only ever stops it, so stop() does nothing.
package com.baidu.location;

public class LocationClient {

    public void stop() {
    }
}
