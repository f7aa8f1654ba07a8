/*
 * Hook for the raw successful response of a blocking ProductApi query; a JSONException it throws
 * makes that query return an error response instead.
 */
package app.device2;

import app.util.ApiResponse;

import org.json.JSONException;

public interface ResultListener {
    void onResult(ApiResponse response) throws JSONException;
}
