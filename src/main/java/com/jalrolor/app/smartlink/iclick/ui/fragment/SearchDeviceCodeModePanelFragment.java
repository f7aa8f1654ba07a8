/*
 * Reuses the cloud code panel and its NotNeedTestCode variant unchanged except for the query and
 * check API names, which both return as the search variants instead.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

public class SearchDeviceCodeModePanelFragment extends CloudCodeModePanelFragment {
    @Override
    protected String getQueryApi() {
        return "app.search.cloudcode.codeid.fullcode.query";
    }

    @Override
    protected String getCheckApi() {
        return "app.search.cloudcode.jf.getfullcode.check";
    }

    public static class NotNeedTestCode extends CloudCodeModePanelFragment.NotNeedTestCode {
        @Override
        protected String getQueryApi() {
            return "app.search.cloudcode.codeid.fullcode.query";
        }
        @Override
        protected String getCheckApi() {
            return "app.search.cloudcode.jf.getfullcode.check";
        }
    }
}
