package com.melritor.app.okpermission;

import java.util.List;

/** The answers of a permission request. */
public class ModeUtils {
    public interface OnGrantedListener {
        void onGranted();
    }

    public interface OnDeniedListener {
        void onDenied(List<String> deniedPermissions);
    }
}
