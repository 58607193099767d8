/*
 * Runs the new-content check. It builds a GET URL from the ContentServer string resource, the
 * package name, lastid and URLParam.LoginStr. It then reads the whole reply as one JSON object and
 * copies it into a Model.NewCheck. The call blocks on the network.
 */
package cn.ralrotra.client857462.api;

import android.content.Context;

import cn.ralrotra.client857462.R;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Requests to the content server, whose address is the ContentServer string. */
public class Content {
	/** Asks the content server what is new after lastid. */
	public static Model.NewCheck NewCheck(Context context, String lastid)
			throws Exception {
		// Every value is URL-encoded, and lastid must not be null because URLEncoder.encode throws
		// on null. For lastid "3" the query ends "&lastid=3&login=".
		String url = context.getString(R.string.ContentServer) + "?appid="
				+ URLEncoder.encode(context.getPackageName(), "UTF-8")
				+ "&lastid=" + URLEncoder.encode(lastid, "UTF-8")
				+ "&login=" + URLEncoder.encode(URLParam.LoginStr, "UTF-8");
		LogPrint.d("Content", "NewCheck:" + url);
		JSONObject json;
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			json = new JSONObject(in.useDelimiter("\\A").next());
		}
		Model.NewCheck check = new Model.NewCheck();
		// Status is the only required key; if it is missing, the call throws. The other keys fall
		// back to "0", 0 or "", and an empty NewLastID stays "".
		check.Status.Status = json.getBoolean("Status");
		check.NewLastID = json.optString("NewLastID", "0");
		check.NewCount = json.optInt("NewCount");
		check.NewContent = json.optString("NewContent");
		check.ZhuiType = json.optInt("ZhuiType");
		check.ZhuiID = json.optInt("ZhuiID");
		return check;
	}
}
