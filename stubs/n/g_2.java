// Stub standing in for AndroidX's SimpleArrayMap (minified name n.g_2), handing on to
// android.util.ArrayMap.
package n;

import android.util.ArrayMap;

public class g_2 {
  private final ArrayMap<Object, Object> map = new ArrayMap<>();

  public Object get(Object key) {
    return map.get(key);
  }

  public Object put(Object key, Object value) {
    return map.put(key, value);
  }

  public Object remove(Object key) {
    return map.remove(key);
  }
}
