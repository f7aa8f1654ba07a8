/*
 * Hosts a single fragment whose class name arrives in the "extra_className" extra and places it in
 * the content frame. The intent extras become the fragment's arguments. When the fragment also
 * implements BackKeyHandler or EnterAnimationListener, back and up navigation are routed to it
 * first and it hears when the enter animation ends.
 */
package com.melritor.app.kit.ui.activity;


import com.melritor.app.kit.R;
import handler.BackKeyHandler;
import callback.EnterAnimationListener;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

public class QADKAppMaterialToolbarActivity extends QADKCenterTitleActivity {
    protected Fragment contentFragment;
    private BackKeyHandler backHandler;
    private EnterAnimationListener enterAnimationListener;

    @Override
    public boolean onSupportNavigateUp() {
        // The fragment's handler gets the up event first. Only when it does not consume the event
        // does normal navigation run.
        if (backHandler != null && backHandler.handleBackKey()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The back press is dropped entirely while the handler reports that back is blocked.
        if (backHandler == null || !backHandler.isBackBlocked()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the centered title is already set up before the frame is
        // inflated.
        setContentView(R.layout.content_frame);
        try {
            String className = getIntent().getStringExtra("extra_className");
            if (!TextUtils.isEmpty(className)) {
                // The class is loaded without running its static initializers. A class that is not
                // a Fragment leaves the frame empty.
                Class<?> aClass = Class.forName(className, false, getClassLoader());
                if (!Fragment.class.isAssignableFrom(aClass)) {
                    return;
                }
                // On re-creation the fragment manager has already restored the fragment, so it is
                // reused to avoid adding a second copy.
                Fragment restored = savedInstanceState != null
                        ? getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
                Object object = restored != null ? restored : aClass.newInstance();
                if (object instanceof Fragment) {
                    contentFragment = (Fragment) object;
                    if (restored == null) {
                        contentFragment.setArguments(getIntent().getExtras());
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, contentFragment)
                                .commit();
                    }
                }
                if (object instanceof BackKeyHandler) {
                    backHandler = (BackKeyHandler) object;
                }
                if (object instanceof EnterAnimationListener) {
                    enterAnimationListener = (EnterAnimationListener) object;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (enterAnimationListener != null) {
            enterAnimationListener.onAnimationComplete();
        }
    }
}
