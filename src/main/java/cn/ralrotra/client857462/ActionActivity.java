/*
 * Shows one action item's page: it reads the ActionItem and a title from the launching intent and
 * fills the screen with a single TextView. For title "Sport" and item "Teams", the text is "Sport:
 * Teams".
 */
package cn.ralrotra.client857462;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.ralrotra.client857462.api.Model;

/** An action item's page: shows the section title it is given and the item's name. */
public class ActionActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This extra must be present. Without it, item is null and building the text below throws.
		Model.ActionItem item = (Model.ActionItem) getIntent()
				.getSerializableExtra("actionitem");
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("innerBasicTitle") + ": "
				+ item.ActionName);
		setContentView(text);
	}
}
