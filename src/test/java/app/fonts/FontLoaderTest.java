package app.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.FontsContract.Columns;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fontprovider.FontProvider;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
  private static final String PACKAGE = "com.example.fontprovider";
  private static final String AUTHORITY = "com.example.fontprovider.fonts";
  private static final String NEGATIVE = "com.example.fontprovider.negative";
  private static final byte[] CERT = {1, 2, 3};
  private final Application app = RuntimeEnvironment.getApplication();

  /** A provider whose one font row carries a negative result code. */
  public static class NegativeCodeProvider extends FontProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
        String sortOrder) {
      MatrixCursor cursor = new MatrixCursor(new String[] {Columns._ID, Columns.RESULT_CODE});
      cursor.addRow(new Object[] {1, -5});
      return cursor;
    }
  }

  @Before
  public void setUp() {
    PackageInfo info = new PackageInfo();
    info.packageName = PACKAGE;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = PACKAGE;
    info.signatures = new Signature[] {new Signature(CERT)};
    info.providers = new ProviderInfo[] {
      provider(AUTHORITY, FontProvider.class), provider(NEGATIVE, NegativeCodeProvider.class)
    };
    shadowOf(app.getPackageManager()).installPackage(info);
    Robolectric.buildContentProvider(FontProvider.class).create(info.providers[0]);
    Robolectric.buildContentProvider(NegativeCodeProvider.class).create(info.providers[1]);
  }

  private static ProviderInfo provider(String authority, Class<?> type) {
    ProviderInfo provider = new ProviderInfo();
    provider.authority = authority;
    provider.packageName = PACKAGE;
    provider.name = type.getName();
    return provider;
  }

  private static FontRequest request(String authority, String query, byte[] cert) {
    return new FontRequest(authority, PACKAGE, query, List.of(cert));
  }

  private static final FontRequest DEJAVU = request(AUTHORITY, FontProvider.FAMILY, CERT);

  @Test
  public void asyncLoadDeliversLaterThenAnswersFromTheCache() throws Exception {
    AtomicReference<FontLoader.TypefaceResult> result = new AtomicReference<>();
    assertNull(FontLoader.loadTypefaceAsync(app, DEJAVU, Typeface.NORMAL, null, result::set));
    assertNull(result.get());
    assertTrue(MainLooper.idleUntil(() -> result.get() != null));
    assertTrue(result.get().isSuccess());

    AtomicReference<FontLoader.TypefaceResult> cached = new AtomicReference<>();
    Typeface again = FontLoader.loadTypefaceAsync(app, DEJAVU, Typeface.NORMAL, null, cached::set);
    assertSame(result.get().typeface, again);
    assertSame(again, cached.get().typeface);
  }

  @Test
  public void concurrentAsyncLoadsShareOneFetch() throws Exception {
    List<FontLoader.TypefaceResult> results = new ArrayList<>();
    FontLoader.loadTypefaceAsync(app, DEJAVU, Typeface.BOLD, null, results::add);
    FontLoader.loadTypefaceAsync(app, DEJAVU, Typeface.BOLD, null, results::add);
    assertTrue(MainLooper.idleUntil(() -> results.size() == 2));
    assertTrue(results.get(0).isSuccess());
    assertSame(results.get(0), results.get(1));
  }

  @Test
  public void syncLoadReturnsTheTypefaceOnTheCallerOrTheFontExecutor() {
    AtomicReference<FontLoader.TypefaceResult> result = new AtomicReference<>();
    Typeface here = FontLoader.loadTypefaceSync(app, DEJAVU, result::set, Typeface.ITALIC, -1);
    assertNotNull(here);
    assertSame(here, result.get().typeface);

    Typeface viaExecutor =
        FontLoader.loadTypefaceSync(app, DEJAVU, result::set, Typeface.BOLD_ITALIC, 5000);
    assertNotNull(viaExecutor);
    assertSame(viaExecutor, result.get().typeface);
  }

  private int code(FontRequest request) {
    AtomicReference<FontLoader.TypefaceResult> result = new AtomicReference<>();
    assertNull(FontLoader.loadTypefaceSync(app, request, result::set, Typeface.NORMAL, -1));
    return result.get().resultCode;
  }

  @Test
  public void failuresGiveTheirCodes() {
    assertEquals(-1, code(request("com.example.absent", FontProvider.FAMILY, CERT)));
    assertEquals(-1, code(new FontRequest(AUTHORITY, "com.example.other", FontProvider.FAMILY,
        List.of(CERT))));
    assertEquals(-2, code(request(AUTHORITY, FontProvider.FAMILY, new byte[] {9})));
    assertEquals(1, code(request(AUTHORITY, "Unknown Family", CERT)));
    assertEquals(Columns.RESULT_CODE_MALFORMED_QUERY, code(request(AUTHORITY, " ", CERT)));
    assertEquals(-3, code(request(NEGATIVE, FontProvider.FAMILY, CERT)));
  }
}
