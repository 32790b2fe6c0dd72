/*
 * Shows the no-connection layout, and when its reconnect button is tapped it asks the hosting
 * MainActivity to refresh itself; the click is wired by the ButterKnife binding class.
 */
package com.peldevo.locator.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.activity.MainActivity;

public class NoConnectionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_connection,container,false);
        ButterKnife.bind(this,rootView);
        initView();
        return rootView;
    }
    /**
     * The cast assumes the host activity is MainActivity; any other host throws
     * ClassCastException.
     */
    @OnClick(R.id.btn_reconnect_server)
    void reconnect_action(){
        ((MainActivity)getActivity()).refresh_activity();
    }

    void initView(){
    }

}
