/*
 * Shows the notification's message. The "NewContent" string extra becomes a lone TextView, and a
 * missing extra leaves the text empty.
 */
package cn.ralrotra.client857462;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Opened from the new-content notification: shows the NewContent it is handed. */
public class AlarmAlert extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("NewContent"));
		setContentView(text);
	}
}
