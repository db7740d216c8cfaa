package cn.cyvoria.mobilerover.http;

/**
 * Listener for one NetWorkRequest call. SimpleAsyncResponseHandler calls exactly one of the two
 * methods, on the Looper of the thread that started the request (the UI thread at every caller).
 */
public abstract class CyvoRiaResponseHandler {

    /**
     * @param statusCode the HTTP status of the answer, not the server errno
     * @param obj the payload the request's parser built; its type depends on the request
     */
    public abstract void onSuccess(int statusCode, Object obj);

    /**
     * @param errCode the server errno, 40000 for an unreadable body, 100000 for a network failure
     * @param errMsg the server errmsg, or null
     */
    public abstract void onError(int errCode, String errMsg);
}
