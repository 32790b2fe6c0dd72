package com.peldevo.locator.model;

/**
 * Base of every server reply: status 0 means success, msg explains a failure.
 */
public class CommonResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
