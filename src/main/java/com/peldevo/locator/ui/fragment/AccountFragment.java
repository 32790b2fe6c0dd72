/*
 * Fragment that inflates the account layout, binds annotated views against it and runs initView
 * before returning the layout to the host.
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

public class AccountFragment extends Fragment {

    /**
     * Attaches an empty argument bundle, so getArguments returns a non-null Bundle for this
     * fragment.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, layout);
        initView();
        return layout;
    }

    private void initView() {

    }
}
