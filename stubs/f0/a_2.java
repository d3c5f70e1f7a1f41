// Stub standing in for AndroidX's Consumer (minified name f0.a_2).
package f0;

public interface a_2 {
  void a(Object value);
}
