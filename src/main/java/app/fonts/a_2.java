package app.fonts;

/**
 * Receives the outcome of a font load from FontLoader.
 */
interface a_2 {
  void b(FontLoader.TypefaceResult result);
}
