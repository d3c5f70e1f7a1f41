/*
 * A thread that adds each params entry as a query parameter to a fixed ping endpoint and passes
 * the final URL to PingSender.send. params must hold String keys and values, or the casts in run
 * fail. The parent argument is not stored.
 */
package app.telemetry;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class BeaconSender extends Thread {
    final Map params;

    BeaconSender(AdIdClient parent, Map params) {
        this.params = params;
    }

    @Override
    public final void run() {
        Uri.Builder uriBuilder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        
        Set keys = this.params.keySet();
        Iterator it = keys.iterator();
        // Parameters are appended in the map's key-set iteration order.
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) this.params.get(key);
            uriBuilder.appendQueryParameter(key, value);
        }
        Uri uri = uriBuilder.build();
        PingSender.send(uri.toString());
    }
}
