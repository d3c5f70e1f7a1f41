package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.provider.FontsContract.FontRequestCallback;
import android.util.ArrayMap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import androidx.core.graphics.TypefaceCompat;

abstract class FontLoader {

  /**
   * Used when the async caller passes no executor, and always for timed synchronous loads.
   */
  private static final ExecutorService fontExecutor = RequestExecutor.createDefaultExecutor(
      "fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND, 10000);
  final static Object cacheLock = new Object();
  final static ArrayMap<String, ArrayList<Consumer<TypefaceResult>>> pendingCallbacks =
      new ArrayMap<>();

  static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

  /**
   * For request.getId() "abc" and style 1 the key is "abc-1". The same request in another style is
   * cached separately.
   */
  private static String createCacheKey(FontRequest request, int style) {
    return request.getId() + "-" + style;
  }

  /**
   * Status 1 gives -2, any other nonzero value gives -3. Null or empty fonts give 1. The first
   * nonzero font code is returned, with negatives mapped to -3. All zero gives 0.
   */
  private static int getResultCode(FontContract.FontFamilyResult result) {
    if (result.getStatusCode() != 0) {
      if (result.getStatusCode() != 1) {
        return FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
      }
      return FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
    }

    FontContract.FontInfo[] fonts = result.getFonts();
    if (fonts != null) {
      if (fonts.length != 0) {
        for (FontContract.FontInfo font : fonts) {
          int resultCode = font.getResultCode();
          if (resultCode != 0) {
            if (resultCode >= 0) {
              return resultCode;
            }
            return FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
          }
        }
        return 0;
      }
    }
    return FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
  }

  static TypefaceResult fetchTypeface(
      String cacheKey, Context context, FontRequest request, int style) {
    Typeface typeface = typefaceCache.get(cacheKey);
    if (typeface != null) {
      return new TypefaceResult(typeface);
    }

    FontContract.FontFamilyResult fetchResult;
    try {
      fetchResult = FontProviderClient.getFontFamilyResult(context, request, null);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing provider package is reported as -1.
      return new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
    }

    // exit if fetching results in failure
    int resultCode = getResultCode(fetchResult);
    if (resultCode != 0) {
      return new TypefaceResult(resultCode);
    }

    typeface = TypefaceCompat.createFromFontInfo(context, null, fetchResult.getFonts(), style);

    // exit if unable to create the typeface
    if (typeface == null) {
      return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }

    // Only successful typefaces are cached, so a failed key is fetched again on the next request.
    typefaceCache.put(cacheKey, typeface);
    return new TypefaceResult(typeface);
  }

  static Typeface loadTypefaceAsync(
      Context context,
      FontRequest request,
      int style,
      Executor executor,
      TypefaceCallback callback
  ) {
    // Returns the typeface only on a cache hit, after calling the callback at once. Otherwise it
    // returns null and the callback runs later.
    final String cacheKey = createCacheKey(request, style);

    Typeface typeface;
    typeface = FontLoader.typefaceCache.get(cacheKey);
    if (typeface != null) {
      callback.onTypefaceResult(new FontLoader.TypefaceResult(typeface));
      return typeface;
    }

    Consumer<FontLoader.TypefaceResult> consumer = new Consumer<FontLoader.TypefaceResult>() {
          public void accept(FontLoader.TypefaceResult typefaceResult) {
            deliver(typefaceResult);
          }

          public void deliver(FontLoader.TypefaceResult typefaceResult) {
            // A null result becomes -3, so the callback never gets null.
            if (typefaceResult == null) {
              typefaceResult =
                  new FontLoader.TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
            }
            callback.onTypefaceResult(typefaceResult);
          }
        };
    // Checking and inserting under one lock means only the first caller for a key starts a fetch.
    // Later callers just queue their callback.
    synchronized (cacheLock) {
      ArrayList<Consumer<FontLoader.TypefaceResult>> pending = pendingCallbacks.get(cacheKey);
      if (pending != null) {
        pending.add(consumer);
        return null;
      }

      ArrayList<Consumer<FontLoader.TypefaceResult>> newPending = new ArrayList<>();
      newPending.add(consumer);
      pendingCallbacks.put(cacheKey, newPending);
    }


    Callable<FontLoader.TypefaceResult> typefaceCallable = new Callable<FontLoader.TypefaceResult>() {
      @Override
      public FontLoader.TypefaceResult call() {
        try {
          return FontLoader.fetchTypeface(cacheKey, context, request, style);
        } catch (Throwable e) {
          return new FontLoader.TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
      }
    };
    if (executor == null) {
      executor = FontLoader.fontExecutor;
    }

    RequestExecutor.execute(executor, typefaceCallable, new Consumer<FontLoader.TypefaceResult>() {
          public void accept(FontLoader.TypefaceResult typefaceResult) {
            deliver(typefaceResult);
          }

          public void deliver(FontLoader.TypefaceResult typefaceResult) {
            ArrayList<Consumer<FontLoader.TypefaceResult>> pending;
            synchronized (FontLoader.cacheLock) {
              pending = FontLoader.pendingCallbacks.get(cacheKey);
              // A null list means the callbacks were already delivered. Removing the list under
              // the lock runs each list once.
              if (pending == null) {
                return;
              }

              FontLoader.pendingCallbacks.remove(cacheKey);
            }

            // callbacks run outside the lock
            for (int i = 0; i < pending.size(); i++) {
              pending.get(i).accept(typefaceResult);
            }
          }
        });
    return null;
  }

  static Typeface loadTypefaceSync(
      Context context,
      FontRequest request,
      TypefaceCallback callback,
      int style,
      int timeout
  ) {
    final String cacheKey = createCacheKey(request, style);

    Typeface typeface;
    typeface = FontLoader.typefaceCache.get(cacheKey);
    if (typeface != null) {
      callback.onTypefaceResult(new FontLoader.TypefaceResult(typeface));
      return typeface;
    }

    // -1 means fetch on the calling thread with no time limit.
    if (timeout == -1) {
      FontLoader.TypefaceResult typefaceResult = fetchTypeface(cacheKey, context, request, style);
      callback.onTypefaceResult(typefaceResult);
      return typefaceResult.typeface;
    }

    // This path does not use pendingCallbacks, so it can fetch at the same time as an async load
    // for the same key.
    try {
      Callable<TypefaceResult> callable = new Callable<TypefaceResult>() {
        @Override
        public TypefaceResult call() {
          return FontLoader.fetchTypeface(cacheKey, context, request, style);
        }
      };

      FontLoader.TypefaceResult typefaceResult =
          RequestExecutor.submit(FontLoader.fontExecutor, callable, timeout);
      callback.onTypefaceResult(typefaceResult);
      return typefaceResult.typeface;
    } catch (InterruptedException e) {
      callback.onTypefaceResult(
          new FontLoader.TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
      return null;
    }
  }

  /**
   * resultCode 0 always comes with a typeface; every other code has a null typeface.
   */
  static final class TypefaceResult {
    final Typeface typeface;
    final int resultCode;

    TypefaceResult(int result) {
      this.typeface = null;
      this.resultCode = result;
    }

    boolean isSuccess() {
      return this.resultCode == 0;
    }

    TypefaceResult(Typeface typeface) {
      this.typeface = typeface;
      this.resultCode = 0;
    }
  }
}
