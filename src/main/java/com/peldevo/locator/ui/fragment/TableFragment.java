/*
 * Shows the table screen: onCreateView inflates the table layout, binds its annotated views with
 * ButterKnife and then runs an empty setup hook, while newInstance attaches an empty argument
 * bundle.
 */
package com.peldevo.locator.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.peldevo.locator.R;

public class TableFragment extends Fragment
{

    public static TableFragment newInstance()
    {
        Bundle bundle = new Bundle();
        TableFragment fragment = new TableFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_table, container, false);
        // Binding must happen before initView so that any bound fields already point at views when
        // the setup code runs.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView()
    {

    }
}
