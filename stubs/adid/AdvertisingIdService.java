// Stand-in for Play services' advertising-id service, the one AdIdClient binds to. It answers an
// id that it makes once (a random UUID, kept for the process) and limit-ad-tracking false.
package adid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdService extends Service {
  public static final String DESCRIPTOR =
      "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  static final int TRANSACTION_GET_ID = 1;
  static final int TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2;
  private static final String ID = UUID.randomUUID().toString();

  @Override
  public IBinder onBind(Intent intent) {
    return new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
        if (code == TRANSACTION_GET_ID) {
          data.enforceInterface(DESCRIPTOR);
          reply.writeNoException();
          reply.writeString(ID);
          return true;
        }
        if (code == TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED) {
          data.enforceInterface(DESCRIPTOR);
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        return super.onTransact(code, data, reply, flags);
      }
    };
  }
}
