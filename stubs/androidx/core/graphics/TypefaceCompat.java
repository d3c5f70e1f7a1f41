// Stub standing in for AndroidX's TypefaceCompat: picks the font nearest the
// style, opens it through the ContentResolver and makes a Typeface from a copy of it.
package androidx.core.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import app.fonts.FontContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class TypefaceCompat {
  private TypefaceCompat() {
  }

  /** Null when no font is usable or the chosen one can't be read. */
  public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
      FontContract.FontInfo[] fonts, int style) {
    int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
    boolean italic = (style & Typeface.ITALIC) != 0;
    FontContract.FontInfo best = null;
    int bestScore = Integer.MAX_VALUE;
    for (FontContract.FontInfo font : fonts) {
      if (font.getResultCode() != 0) {
        continue;
      }
      int score = Math.abs(font.getWeight() - weight) * 2 + (font.isItalic() == italic ? 0 : 1);
      if (score < bestScore) {
        best = font;
        bestScore = score;
      }
    }
    if (best == null) {
      return null;
    }
    File copy = null;
    try (ParcelFileDescriptor pfd = context.getContentResolver()
            .openFileDescriptor(best.getUri(), "r", cancellationSignal);
        FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
      copy = File.createTempFile("font", ".ttf", context.getCacheDir());
      Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return new Typeface.Builder(copy).setTtcIndex(best.getTtcIndex()).build();
    } catch (IOException | RuntimeException e) {
      return null;
    } finally {
      if (copy != null) {
        copy.delete();
      }
    }
  }
}
