/*
 * Server response whose JSON "data" array is mapped by fastjson to a list of LocatorPath, next to
 * the fields inherited from CommonResponse.
 */
package com.peldevo.locator.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AllPathResponse extends CommonResponse {
    @JSONField(name = "data")
    private List<LocatorPath> allPath;

    public List<LocatorPath> getAllPath() {
        return allPath;
    }

    public void setAllPath(List<LocatorPath> allPath) {
        this.allPath = allPath;
    }
}
