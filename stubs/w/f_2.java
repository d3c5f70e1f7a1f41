// Stub standing in for AndroidX's NotificationCompat (minified name w.f_2): its builder and action
// builder, handing on to Notification.Builder and Notification.Action.Builder.
package w;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class f_2 {
  private f_2() {
  }

  public static class d_2 {
    private final Notification.Builder builder;

    public d_2(Context context, String channelId) {
      builder = new Notification.Builder(context, channelId);
    }

    @SuppressWarnings("deprecation")
    public d_2(Context context) {
      builder = new Notification.Builder(context);
    }

    public d_2 j(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    public d_2 i(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    public d_2 n(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    public d_2 b(a_2 action) {
      builder.addAction(action.action);
      return this;
    }

    public Notification c() {
      return builder.build();
    }
  }

  public static class a_2 {
    final Notification.Action action;

    a_2(Notification.Action action) {
      this.action = action;
    }

    public static class a_3 {
      private final Notification.Action.Builder builder;

      @SuppressWarnings("deprecation")
      public a_3(int icon, CharSequence title, PendingIntent intent) {
        builder = new Notification.Action.Builder(icon, title, intent);
      }

      public a_2 a() {
        return new a_2(builder.build());
      }
    }
  }
}
