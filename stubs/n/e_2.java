// Stub standing in for AndroidX's LruCache (minified name n.e_2), handing on to
// android.util.LruCache.
package n;

import android.util.LruCache;

public class e_2 {
  private final LruCache<Object, Object> cache;

  public e_2(int maxSize) {
    cache = new LruCache<>(maxSize);
  }

  public Object c(Object key) {
    return cache.get(key);
  }

  public Object d(Object key, Object value) {
    return cache.put(key, value);
  }
}
