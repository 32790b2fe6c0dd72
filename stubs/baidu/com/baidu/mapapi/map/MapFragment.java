// Stand-in for the Baidu map SDK's MapFragment: a plain FrameLayout view hosting a BaiduMap made with the view.
package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private BaiduMap baiduMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baiduMap = new BaiduMap();
        return new FrameLayout(inflater.getContext());
    }

    /** The map, or null before the view is created. */
    public BaiduMap getBaiduMap() {
        return baiduMap;
    }
}
