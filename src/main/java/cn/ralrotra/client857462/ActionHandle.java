/*
 * Maps an action item to an explicit Intent for ActionActivity; the caller has to start it.
 */
package cn.ralrotra.client857462;

import android.content.Context;
import android.content.Intent;

import cn.ralrotra.client857462.api.Model;

/** Turns an action item into the Intent that opens its page. */
public class ActionHandle {
	/** The page of item, handed the item and param as extras. */
	public static Intent GetIntent(Context context, Model.ActionItem item,
			String param) {
		Intent intent = new Intent(context, ActionActivity.class);
		// ActionItem is Serializable, so it travels as a serialized extra, and ActionActivity
		// reads it back under this same key.
		intent.putExtra("actionitem", item);
		intent.putExtra("param", param);
		return intent;
	}
}
