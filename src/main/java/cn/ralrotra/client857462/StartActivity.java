/*
 * The launch step starts CheckNewService and parses the bundled home.json into a ZIDInfo holding a
 * section name and its items. It hands that ZIDInfo to ContentActivityGroup as "zidinfo", then
 * finishes so this screen leaves the back stack.
 */
package cn.ralrotra.client857462;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ralrotra.client857462.api.Model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The launcher: starts CheckNewService, opens ContentActivityGroup with the home section from
 * res/raw/home.json, and finishes.
 */
public class StartActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, CheckNewService.class));
		Model.ZIDInfo home = new Model.ZIDInfo();
		try {
			// With the delimiter \A (start of input), Scanner returns the whole resource as one
			// token.
			JSONObject json = new JSONObject(new Scanner(getResources()
					.openRawResource(R.raw.home), "UTF-8").useDelimiter("\\A").next());
			home.ZName = json.getString("ZName");
			JSONArray items = json.getJSONArray("ActionItems");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				Model.ActionItem item = new Model.ActionItem();
				// ActionID and ActionName are required: a missing key throws JSONException.
				// DefaultAction falls back to false, and IMG is never read, so it stays empty.
				item.ActionID = o.getInt("ActionID");
				item.ActionName = o.getString("ActionName");
				item.DefaultAction = o.optBoolean("DefaultAction");
				home.ActionItems.add(item);
			}
		} catch (Exception e) {
			// Any read or parse failure crashes the launch rather than opening an empty section.
			throw new RuntimeException(e);
		}
		startActivity(new Intent(this, ContentActivityGroup.class).putExtra(
				"zidinfo", home));
		finish();
	}
}
