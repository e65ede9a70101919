package jp.valdefen.network;

import java.util.Map;

import jp.valdefen.config.Config;
import jp.valdefen.util.AsyncTask;
import jp.valdefen.util.HTTP;

/**
 * Posts the params with the session cookie off the main thread. The listener receives the body of
 * an HTTP 200 answer, or the exception of any failure (an empty URL included).
 */
public class HttpPostAsyncTask extends AsyncTask<Void, String> {

    private String url;
    private Map<String, String> params;
    private Config config;
    private HttpRequestListener listener;
    private Exception error;

    public HttpPostAsyncTask(String url, Map<String, String> params, Config config) {
        this.url = url;
        this.params = params;
        this.config = config;
    }

    public void setListener(HttpRequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... unused) {
        try {
            return HTTP.request(url, params, HTTP.createCookies(config));
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (error != null) {
            listener.onReceiveError(this, error);
        } else {
            listener.onReceiveResponse(this, body);
        }
    }
}
