// Stand-in for the AVOSCloud SDK's AVException: the error a save reports (null on success).
package com.avos.avoscloud;

public class AVException extends Exception {
}
