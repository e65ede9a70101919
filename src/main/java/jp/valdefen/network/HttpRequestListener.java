package jp.valdefen.network;

/**
 * Answers an HttpPostAsyncTask on the main thread.
 */
public interface HttpRequestListener {

    /**
     * task identifies which request answered, when one listener serves several.
     */
    void onReceiveResponse(HttpPostAsyncTask task, String body);

    void onReceiveError(HttpPostAsyncTask task, Exception e);
}
