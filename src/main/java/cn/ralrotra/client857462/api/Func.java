/*
 * Fetches an image on a new background thread and hands the decoded bitmap back to the view's own
 * thread through View.post.
 */
package cn.ralrotra.client857462.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Helpers shared by the app's screens. */
public class Func {
	/** Loads the image at url off the main thread and sets it on view. */
	public static void setViewImage(Context context, final ImageView view,
			final String url) {
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					// decodeStream gives null for data it cannot decode, and that null is then set
					// on the view.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views may only be changed on their UI thread, so the setter is posted there.
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure, whether network or decoding, is only logged, and the view keeps
					// whatever image it had.
					LogPrint.d("Func", "setViewImage:" + url + ":" + e.getMessage());
				}
			}
		}.start();
	}
}
