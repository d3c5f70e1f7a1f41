package app.fonts;

import java.util.Arrays;
import java.util.List;

/**
 * A request for a downloadable font: which provider to ask, the certificates it must be signed
 * with, and the query it understands.
 */
final class d_2 {
  private final String authority;
  private final String packageName;
  private final String query;
  private final List<byte[]> certificates;
  private final String id;

  d_2(String authority, String packageName, String query, List<byte[]> certificates) {
    this.authority = authority;
    this.packageName = packageName;
    this.query = query;
    this.certificates = certificates;
    StringBuilder id = new StringBuilder(authority + "-" + packageName + "-" + query);
    for (byte[] certificate : certificates) {
      id.append('-').append(Arrays.hashCode(certificate));
    }
    this.id = id.toString();
  }

  String a() {
    return authority;
  }

  String b() {
    return packageName;
  }

  String c() {
    return query;
  }

  /**
   * Identifies the request; FontLoader builds its cache keys from it.
   */
  String d() {
    return id;
  }

  List<byte[]> e() {
    return certificates;
  }
}
