/*
 * Runs named API requests either as a background task through TaskRunner or synchronously on the
 * calling thread, with the same routing in both paths. The request name is looked up in the static
 * requestTypes map. The mapped type and the isPost flag then pick whether LocalConfigProvider or
 * LegacyKeyListBuilder is called and whether the string is sent as is or wrapped in a map. Request
 * parameters come from ErrorFormatter's shared instance. An Exception becomes an ApiResponse with
 * code -1001 and a formatted message, while an Error is formatted, logged and rethrown.
 */
package app.util;

import common.ErrorFormatter;

import java.util.HashMap;

public class RequestHelper {
    // Maps a request name to one of the TYPE_ constants below.
    public static HashMap<String, Integer> requestTypes;
    /**
     * Type codes stored as map values; a name missing from requestTypes is treated as -1, which
     * matches none of them.
     */
    public static final int TYPE_GET = new Integer(1);
    public static final int TYPE_GET_MAP = new Integer(10);
    public static final int TYPE_POST = new Integer(2);
    public static final int TYPE_POST_MAP = new Integer(11);


    static {
        // Starts empty, and nothing in this class adds entries, so until some are put in, every
        // name gets type -1.
        requestTypes = new HashMap(20);
    }

    public static String getErrorMessage(Error e) {
        return ErrorFormatter.getInstance().format(e);
    }

    public static String getExceptionMessage(Exception e) {
        return ErrorFormatter.getInstance().format(e);
    }

    /**
     * Returns the handle of the background task; the callback receives the response from the
     * worker, and receives a response again at completion or cancellation.
     */
    public static TaskRunner.TaskHandle request(final String name, final boolean isPost, final String str, final RequestCallback callback) {
        return TaskRunner.execute(new TaskRunner.TaskCallback() {

            @Override
            public Object doInBackground() {
                ApiResponse opResult = new ApiResponse();
                RequestParams requestParams;
                // A null formatter instance leaves the parameters null, and they are passed on as
                // null.
                if (ErrorFormatter.getInstance() != null) {
                    requestParams = ErrorFormatter.getInstance().getRequestParams();
                } else {
                    requestParams = null;
                }
                Integer requestType = (Integer) RequestHelper.requestTypes.get(name);
                if (requestType == null) {
                    requestType = new Integer(-1);
                }
                try {
                    // TYPE_POST goes to LocalConfigProvider with the raw string, TYPE_GET goes to
                    // LegacyKeyListBuilder with the raw string, and TYPE_GET_MAP goes to
                    // LegacyKeyListBuilder with the string under key para. Any other type,
                    // including -1 and TYPE_POST_MAP, goes to LocalConfigProvider under para.
                    // isPost only chooses between the post and get methods; for example, type 10
                    // with isPost true calls LegacyKeyListBuilder.postParams.
                    if (isPost) {
                        if (requestType.equals(RequestHelper.TYPE_POST)) {
                            opResult = LocalConfigProvider.post(name, str, requestParams);
                        } else if (requestType.equals(RequestHelper.TYPE_GET)) {
                            opResult = LegacyKeyListBuilder.post(name, str, requestParams);
                        } else {
                            HashMap hashMap;
                            if (requestType.equals(RequestHelper.TYPE_GET_MAP)) {
                                hashMap = new HashMap();
                                hashMap.put("para", str);
                                opResult = LegacyKeyListBuilder.postParams(name, hashMap, requestParams);
                            } else {
                                hashMap = new HashMap();
                                hashMap.put("para", str);
                                opResult = LocalConfigProvider.postParams(name, hashMap, requestParams);
                            }
                        }
                    } else {
                        HashMap hashMap;
                        if (requestType.equals(RequestHelper.TYPE_POST)) {
                            opResult = LocalConfigProvider.get(name, str, requestParams);
                        } else if (requestType.equals(RequestHelper.TYPE_GET)) {
                            opResult = LegacyKeyListBuilder.get(name, str, requestParams);
                        } else if (requestType.equals(RequestHelper.TYPE_GET_MAP)) {
                            hashMap = new HashMap();
                            hashMap.put("para", str);
                            opResult = LegacyKeyListBuilder.getParams(name, hashMap, requestParams);
                        } else {
                            hashMap = new HashMap();
                            hashMap.put("para", str);
                            opResult = LocalConfigProvider.getParams(name, hashMap, requestParams);
                        }
                    }
                } catch (Exception exception) {
                    // The fresh ApiResponse made at the start is marked -1001, so the callback
                    // still gets a result.
                    exception.printStackTrace();
                    opResult.code = -1001;
                    opResult.message = RequestHelper.getExceptionMessage(exception);
                } catch (Error error) {
                    error.printStackTrace();
                    opResult.code = -1001;
                    opResult.message = RequestHelper.getErrorMessage(error);
                    // After logging, the Error is rethrown, so onResult is skipped and the filled
                    // response is not returned.
                    throw error;
                }
                callback.onResult(opResult);
                return opResult;
            }

            @Override
            public void onPostExecute(Object obj) {
                // Receives the object that doInBackground returned, cast back to ApiResponse.
                callback.onComplete((ApiResponse) obj);
            }

            @Override
            public void onCancelled() {
                // Cancellation reports code -1002 through onComplete, not through onResult.
                ApiResponse opResult = new ApiResponse();
                opResult.code = -1002;
                opResult.message = "Canceled by user";
                callback.onComplete(opResult);
            }

            @Override
            public void onRequestStart() {
            }
        });
    }

    /**
     * Same lookup, routing and failure handling as request, but it runs on the calling thread and
     * returns the response directly, with no callback.
     */
    public static ApiResponse requestSync(String name, boolean isPost, String str) {
        ApiResponse opResult = new ApiResponse();
        RequestParams requestParams;
        if (ErrorFormatter.getInstance() != null) {
            requestParams = ErrorFormatter.getInstance().getRequestParams();
        } else {
            requestParams = null;
        }
        Integer requestType = (Integer) requestTypes.get(name);
        if (requestType == null) {
            requestType = new Integer(-1);
        }
        try {
            if (isPost) {
                if (requestType.equals(TYPE_POST)) {
                    opResult = LocalConfigProvider.post(name, str, requestParams);
                } else if (requestType.equals(TYPE_GET)) {
                    opResult = LegacyKeyListBuilder.post(name, str, requestParams);
                } else {
                    HashMap hashMap;
                    if (requestType.equals(TYPE_GET_MAP)) {
                        hashMap = new HashMap();
                        hashMap.put("para", str);
                        opResult = LegacyKeyListBuilder.postParams(name, hashMap, requestParams);
                    } else {
                        hashMap = new HashMap();
                        hashMap.put("para", str);
                        opResult = LocalConfigProvider.postParams(name, hashMap, requestParams);
                    }
                }
            } else {
                HashMap hashMap;
                if (requestType.equals(TYPE_POST)) {
                    opResult = LocalConfigProvider.get(name, str, requestParams);
                } else if (requestType.equals(TYPE_GET)) {
                    opResult = LegacyKeyListBuilder.get(name, str, requestParams);
                } else if (requestType.equals(TYPE_GET_MAP)) {
                    hashMap = new HashMap();
                    hashMap.put("para", str);
                    opResult = LegacyKeyListBuilder.getParams(name, hashMap, requestParams);
                } else {
                    hashMap = new HashMap();
                    hashMap.put("para", str);
                    opResult = LocalConfigProvider.getParams(name, hashMap, requestParams);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            opResult.code = -1001;
            opResult.message = getExceptionMessage(exception);
        } catch (Error error) {
            error.printStackTrace();
            opResult.code = -1001;
            opResult.message = getErrorMessage(error);
            throw error;
        }
        return opResult;
    }

    /** onResult runs in the background right after the request, onComplete on the main thread; implement either. */
    public interface RequestCallback {
        default void onComplete(ApiResponse opResult) {
        }

        default void onResult(ApiResponse opResult) {
        }
    }
}
