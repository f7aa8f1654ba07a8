package app.production;

import app.util.ApiResponse;

import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource;

/**
 * One answer of the factory server, success or failure alike: the view model reads isSuccess. The data source hands
 * each answer over twice, to onFailure on the request's thread and then to onSuccess on the main thread; the answer
 * resumes the view model once, on the main thread (it sets LiveData).
 */
public interface ApiResponseCoroutine extends ProductionEnvDataSource.ResultCallback {

    void onResult(ApiResponse response);

    @Override
    default void onSuccess(ApiResponse response) {
        onResult(response);
    }

    @Override
    default void onFailure(ApiResponse response) {
    }
}
