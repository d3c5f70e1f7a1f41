package app.fonts;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.FontsContract.Columns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Asks a font provider for the fonts that a request names.
 */
final class FontProviderClient {
  private static final Comparator<byte[]> BYTES_ORDER = (x, y) -> Arrays.compare(x, y);

  private FontProviderClient() {
  }

  /**
   * Status 1 when the provider's package is not signed with the request's certificates.
   */
  static FontContract.FontFamilyResult getFontFamilyResult(
      Context context, FontRequest request, CancellationSignal cancellationSignal)
      throws PackageManager.NameNotFoundException {
    PackageManager pm = context.getPackageManager();
    ProviderInfo provider = pm.resolveContentProvider(request.getProviderAuthority(), 0);
    if (provider == null) {
      throw new PackageManager.NameNotFoundException(
          "No provider for authority " + request.getProviderAuthority());
    }
    if (!provider.packageName.equals(request.getProviderPackage())) {
      throw new PackageManager.NameNotFoundException(
          "Provider " + request.getProviderAuthority() + " belongs to " + provider.packageName
              + ", not " + request.getProviderPackage());
    }
    Signature[] signatures =
        pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
    if (!sameCertificates(signatures, request.getCertificates())) {
      return new FontContract.FontFamilyResult(1, null);
    }
    return new FontContract.FontFamilyResult(0, query(context, request, cancellationSignal));
  }

  private static boolean sameCertificates(Signature[] signatures, List<byte[]> certificates) {
    List<byte[]> signed = new ArrayList<>();
    if (signatures != null) {
      for (Signature signature : signatures) {
        signed.add(signature.toByteArray());
      }
    }
    List<byte[]> wanted = new ArrayList<>(certificates);
    if (signed.size() != wanted.size()) {
      return false;
    }
    signed.sort(BYTES_ORDER);
    wanted.sort(BYTES_ORDER);
    for (int i = 0; i < signed.size(); i++) {
      if (!Arrays.equals(signed.get(i), wanted.get(i))) {
        return false;
      }
    }
    return true;
  }

  private static FontContract.FontInfo[] query(
      Context context, FontRequest request, CancellationSignal cancellationSignal) {
    Uri base =
        new Uri.Builder().scheme("content").authority(request.getProviderAuthority()).build();
    String[] columns = {
      Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC,
      Columns.RESULT_CODE
    };
    List<FontContract.FontInfo> fonts = new ArrayList<>();
    try (Cursor cursor = context.getContentResolver().query(
        base, columns, "query = ?", new String[] {request.getQuery()}, null, cancellationSignal)) {
      while (cursor != null && cursor.moveToNext()) {
        // A provider that serves no separate files names each font by its row id.
        int fileId = cursor.getColumnIndex(Columns.FILE_ID);
        long id = cursor.getLong(fileId != -1 ? fileId : cursor.getColumnIndexOrThrow(Columns._ID));
        fonts.add(new FontContract.FontInfo(
            ContentUris.withAppendedId(base, id),
            intColumn(cursor, Columns.TTC_INDEX, 0),
            intColumn(cursor, Columns.WEIGHT, 400),
            intColumn(cursor, Columns.ITALIC, 0) == 1,
            intColumn(cursor, Columns.RESULT_CODE, Columns.RESULT_CODE_OK)));
      }
    }
    return fonts.toArray(new FontContract.FontInfo[0]);
  }

  private static int intColumn(Cursor cursor, String column, int missing) {
    int index = cursor.getColumnIndex(column);
    return index == -1 ? missing : cursor.getInt(index);
  }
}
