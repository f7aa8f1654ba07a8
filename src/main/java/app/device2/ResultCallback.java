/*
 * Single-method callback that receives the final ApiResponse of an asynchronous request, whether
 * it succeeded or failed.
 */
package app.device2;

import app.util.ApiResponse;

/**
 * 网络结果回调
 *
 */
@FunctionalInterface
public interface ResultCallback {
    void onResult(ApiResponse response);
}
