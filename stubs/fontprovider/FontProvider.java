// Stand-in for a downloadable-font provider app. It serves one font file, a copy of Debian's
// DejaVu Sans, to the query "DejaVu Sans"; a blank query gets a malformed-query row and any other
// name no rows. A test registers it with Robolectric under its authority and package.
package fontprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class FontProvider extends ContentProvider {
  public static final String FAMILY = "DejaVu Sans";
  static final long FILE_ID = 1;
  private static final String FILE_NAME = "DejaVuSans.ttf";

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
    MatrixCursor cursor = new MatrixCursor(new String[] {
      Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC,
      Columns.RESULT_CODE
    });
    if (query == null || query.trim().isEmpty()) {
      cursor.addRow(new Object[] {0, 0, 0, 400, 0, Columns.RESULT_CODE_MALFORMED_QUERY});
    } else if (query.equals(FAMILY)) {
      cursor.addRow(new Object[] {FILE_ID, FILE_ID, 0, 400, 0, Columns.RESULT_CODE_OK});
    }
    return cursor;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    if (!uri.getLastPathSegment().equals(String.valueOf(FILE_ID))) {
      throw new FileNotFoundException(uri.toString());
    }
    File file = new File(getContext().getFilesDir(), FILE_NAME);
    if (!file.exists()) {
      try (InputStream in = FontProvider.class.getResourceAsStream(FILE_NAME)) {
        Files.copy(in, file.toPath());
      } catch (IOException e) {
        throw new FileNotFoundException(e.getMessage());
      }
    }
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public String getType(Uri uri) {
    return "font/ttf";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
