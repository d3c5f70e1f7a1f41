package app.fonts;

import android.net.Uri;

/**
 * What a font provider answers.
 */
public final class f_2 {
  private f_2() {
  }

  /**
   * A provider's answer: status 0 ok, 1 wrong certificates, anything else a failure. fonts may be
   * null or empty.
   */
  public static final class a_2 {
    private final int status;
    private final b_2[] fonts;

    a_2(int status, b_2[] fonts) {
      this.status = status;
      this.fonts = fonts;
    }

    public b_2[] b() {
      return fonts;
    }

    public int c() {
      return status;
    }
  }

  /**
   * One font file the provider offers. resultCode 0 means the file can be opened.
   */
  public static final class b_2 {
    private final Uri uri;
    private final int ttcIndex;
    private final int weight;
    private final boolean italic;
    private final int resultCode;

    b_2(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
      this.uri = uri;
      this.ttcIndex = ttcIndex;
      this.weight = weight;
      this.italic = italic;
      this.resultCode = resultCode;
    }

    public Uri a() {
      return uri;
    }

    public int b() {
      return resultCode;
    }

    public int c() {
      return ttcIndex;
    }

    public int d() {
      return weight;
    }

    public boolean e() {
      return italic;
    }
  }
}
