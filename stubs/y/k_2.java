// Stub standing in for AndroidX's TypefaceCompat (minified name y.k_2): picks the font nearest the
// style, opens it through the ContentResolver and makes a Typeface from a copy of it.
package y;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import app.fonts.f_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class k_2 {
  private k_2() {
  }

  /** Null when no font is usable or the chosen one can't be read. */
  public static Typeface b(
      Context context, CancellationSignal cancellationSignal, f_2.b_2[] fonts, int style) {
    int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
    boolean italic = (style & Typeface.ITALIC) != 0;
    f_2.b_2 best = null;
    int bestScore = Integer.MAX_VALUE;
    for (f_2.b_2 font : fonts) {
      if (font.b() != 0) {
        continue;
      }
      int score = Math.abs(font.d() - weight) * 2 + (font.e() == italic ? 0 : 1);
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
            .openFileDescriptor(best.a(), "r", cancellationSignal);
        FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
      copy = File.createTempFile("font", ".ttf", context.getCacheDir());
      Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return new Typeface.Builder(copy).setTtcIndex(best.c()).build();
    } catch (IOException | RuntimeException e) {
      return null;
    } finally {
      if (copy != null) {
        copy.delete();
      }
    }
  }
}
