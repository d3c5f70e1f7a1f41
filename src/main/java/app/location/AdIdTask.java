/*
 * Fetches the advertising ID off the main thread and hands it to a ResultCallback on the main
 * thread. doInBackground calls fetchAdId, and onPostExecute casts that String back and passes it
 * to deliverResult. An exception during the lookup, or a null Info, yields a null ID.
 */
package app.location;

import android.content.Context;
import android.os.AsyncTask;

import app.telemetry.AdIdClient;

public class AdIdTask extends AsyncTask {
    private Context context;
    private ResultCallback callback;

    public interface ResultCallback {
        void onResult(String adId);
    }

    public AdIdTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected String fetchAdId(Void... voids) {
        String adId = null;
        try {
            AdIdClient.Info info = AdIdClient.getInfo(this.context);
            if (info != null) {
                adId = info.getId();
            }
            return adId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAdId();
    }

    protected void deliverResult(String adId) {
        // The callback must be non-null; it is called for null IDs as well.
        this.callback.onResult(adId);
    }

    @Override
    protected void onPostExecute(Object adId) {
        deliverResult((String) adId);
    }
}
