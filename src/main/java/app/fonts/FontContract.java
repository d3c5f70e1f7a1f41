package app.fonts;

import android.net.Uri;

/**
 * What a font provider answers.
 */
public final class FontContract {
  private FontContract() {
  }

  /**
   * A provider's answer: status 0 ok, 1 wrong certificates, anything else a failure. fonts may be
   * null or empty.
   */
  public static final class FontFamilyResult {
    private final int status;
    private final FontInfo[] fonts;

    FontFamilyResult(int status, FontInfo[] fonts) {
      this.status = status;
      this.fonts = fonts;
    }

    public FontInfo[] getFonts() {
      return fonts;
    }

    public int getStatusCode() {
      return status;
    }
  }

  /**
   * One font file the provider offers. resultCode 0 means the file can be opened.
   */
  public static final class FontInfo {
    private final Uri uri;
    private final int ttcIndex;
    private final int weight;
    private final boolean italic;
    private final int resultCode;

    FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
      this.uri = uri;
      this.ttcIndex = ttcIndex;
      this.weight = weight;
      this.italic = italic;
      this.resultCode = resultCode;
    }

    public Uri getUri() {
      return uri;
    }

    public int getResultCode() {
      return resultCode;
    }

    public int getTtcIndex() {
      return ttcIndex;
    }

    public int getWeight() {
      return weight;
    }

    public boolean isItalic() {
      return italic;
    }
  }
}
