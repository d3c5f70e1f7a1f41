package com.galvitro.mm.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown when the user goes off duty from the tracking notification.
 */
public class OffDutyActivity extends Activity {
  static final String MESSAGE = "You are off duty. Location tracking has stopped.";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setText(MESSAGE);
    text.setGravity(Gravity.CENTER);
    setContentView(text);
  }
}
