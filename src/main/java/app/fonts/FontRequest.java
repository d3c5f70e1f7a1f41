package app.fonts;

import java.util.Arrays;
import java.util.List;

/**
 * A request for a downloadable font: which provider to ask, the certificates it must be signed
 * with, and the query it understands.
 */
final class FontRequest {
  private final String authority;
  private final String packageName;
  private final String query;
  private final List<byte[]> certificates;
  private final String id;

  FontRequest(String authority, String packageName, String query, List<byte[]> certificates) {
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

  String getProviderAuthority() {
    return authority;
  }

  String getProviderPackage() {
    return packageName;
  }

  String getQuery() {
    return query;
  }

  /**
   * Identifies the request; FontLoader builds its cache keys from it.
   */
  String getId() {
    return id;
  }

  List<byte[]> getCertificates() {
    return certificates;
  }
}
