package app.production;

import app.util.ApiResponse;

import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource;

/** One answer of the factory server, success or failure alike: the view model reads isSuccess. */
public interface ApiResponseCoroutine extends ProductionEnvDataSource.ResultCallback {

    void onResult(ApiResponse response);

    @Override
    default void onSuccess(ApiResponse response) {
        onResult(response);
    }

    @Override
    default void onFailure(ApiResponse response) {
        onResult(response);
    }
}
