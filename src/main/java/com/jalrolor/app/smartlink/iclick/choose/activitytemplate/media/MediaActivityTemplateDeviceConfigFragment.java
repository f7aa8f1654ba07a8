/*
 * Base for the media template screens, adding getDeviceConfig, which looks up the shared category
 * by the current config's label and casts it to MediaCategory.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateDeviceConfigFragment;

import app.remote.DeviceCategory;

public abstract class MediaActivityTemplateDeviceConfigFragment extends AbstractActivityTemplateDeviceConfigFragment {
    protected DeviceCategory.MediaCategory getDeviceConfig() {
        return (DeviceCategory.MediaCategory) DeviceCategory.forType(getConfig().label);
    }
}
