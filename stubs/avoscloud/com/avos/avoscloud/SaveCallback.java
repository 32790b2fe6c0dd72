// Stand-in for the AVOSCloud SDK's SaveCallback: told when a background save ends.
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
