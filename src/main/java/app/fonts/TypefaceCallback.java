package app.fonts;

/**
 * Receives the outcome of a font load from FontLoader.
 */
interface TypefaceCallback {
  void onTypefaceResult(FontLoader.TypefaceResult result);
}
