/*
 * Builds the helper overlay for the panorama view from one inflated layout and offers setters that
 * show or hide its banner, shader, toast and error views. Each setter posts a small Runnable to
 * the target view, so the change runs on that view's UI thread in call order, and the Runnables
 * read this object's package-private fields. Clicking the banner opens a map, either in the
 * installed app or through a web URL, built from sign data held by CommandResultEvent.
 */
package com.baidu.pano.platform.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.model.SignData;
import com.baidu.lbsapi.panoramaview.R;
import com.baidu.pano.platform.util.ByteUtil;
import com.baidu.pano.platform.util.CommandResultEvent;

public class HelperView {

    // 引导语
    final TextView bannerView;

    // 遮罩
    final View shaderView;

    // 请求过程中的提示
    View toastLayout;
    ImageView toastImage;
    final TextView toastText;

    TextView errorView;

    private final View rootView;

    public HelperView(Context context) {
        rootView = View.inflate(context, R.layout.pano_sdk_helper_view, null);
        shaderView = rootView.findViewById(R.id.shader_view);
        bannerView = ((TextView) rootView
                .findViewById(R.id.banner_view));

        toastLayout = rootView.findViewById(R.id.toast_layout);

        toastImage = (ImageView) rootView.findViewById(R.id.toast_image);

        errorView = ((TextView) rootView.findViewById(R.id.error));

        // Views absent from the layout come back null, so listeners are attached and later setters
        // post only when the view exists.
        if (bannerView != null) {
            bannerView.setOnClickListener(new BannerClickListener(this, context));
        }

        if (errorView != null) {
            errorView.setOnClickListener(new ErrorClickListener(this));
        }

        toastText = (TextView) rootView.findViewById(R.id.toast_view);
    }

    /**
     * 打开地图app
     */
    void openMap(Context context) {
        SignData signDatas = CommandResultEvent.getSignData();
        // Without sign data or without either URL nothing is launched.
        if (signDatas == null || signDatas.getAndroidUrl() == null || signDatas.getMapUrl() == null) {
            return;
        }
        String androidUrl = null;
        String mapUrl = null;
        // When replacement is requested, every occurrence of the placeholder in both URLs is
        // swapped for the current replacement string.
        if (signDatas.needReplace()) {
            androidUrl = signDatas.getAndroidUrl().replace(signDatas.getPlaceholder(), CommandResultEvent.getReplacement());
            mapUrl = signDatas.getMapUrl().replace(signDatas.getPlaceholder(), CommandResultEvent.getReplacement());
        } else {
            androidUrl = signDatas.getAndroidUrl();
            mapUrl = signDatas.getMapUrl();
        }
        Intent intent;
        // The app-specific URL is used when the map app's package is installed; otherwise the web
        // URL is opened with ACTION_VIEW.
        if (ByteUtil.isAppInstalled(context, "com.baidu.BaiduMap")) { //启动百度地图
            intent = new Intent();
            intent.setData(Uri.parse(androidUrl));
        } else {    //启动网页地图
            Uri uri = Uri.parse(mapUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        context.startActivity(intent);
    }

    public void setBannerVisible(boolean visible) {

        if (bannerView != null) {
            bannerView.post(new BannerVisibilityUpdater(this, visible));
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * visible toggles the toast; failed chooses which image and message it shows when visible.
     */
    public void setToast(boolean visible, boolean failed) {

        if (toastLayout != null) {
            toastLayout.post(new ToastVisibilityUpdater(this, visible, failed));
        }
    }

    public void setShaderVisible(boolean visible, int color) {

        if (shaderView != null) {
            shaderView.post(new ShaderVisibilityUpdater(this, visible, color));
        }
    }

    public void setErrorVisible(boolean visible) {

        if (errorView != null) {
            errorView.post(new ErrorViewVisibilityUpdater(this, visible));
        }
    }
}
