// Stub standing in for the minified Gson (o2.d_2), handing on to Gson's toJson.
package o2;

import com.google.gson.Gson;

public class d_2 {
  private final Gson gson = new Gson();

  public String k(Object src) {
    return gson.toJson(src);
  }
}
