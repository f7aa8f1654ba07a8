/*
 * Hosts the two development-kit screens behind a TabLayout. Each tab selection builds a new child
 * fragment and replaces the content_container with it, so a child's state is not kept across tab
 * switches.
 */
package com.jalrolor.app.smartlink.hxd.developmentkit;

import com.jalrolor.app.smartlink.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * 研发工程师开发套件Fragment
 */
public class HxdDevelopmentKitFragment extends QADKFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hxd_develop_kit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabs = view.findViewById(R.id.tablayout);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                Fragment fragment = null;
                // Position 0 maps to the code-conversion screen and position 1 to the test screen;
                // any other position would leave fragment null.
                switch (tab.getPosition()) {
                    case 0:
                        fragment = new HxdCodeConvertStudyCodeFragment();
                        break;
                    case 1:
                        fragment = new HxdStudyCodeTestFragment();
                        break;
                }
                transaction.replace(R.id.content_container, fragment)
                        .commit();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Adding a tab as selected fires onTabSelected, which is why the listener is registered
        // first; the first screen appears without a tap.
        tabs.addTab(tabs.newTab().setText("转学习码"), true);
        tabs.addTab(tabs.newTab().setText("测试码"), false);
    }
}
