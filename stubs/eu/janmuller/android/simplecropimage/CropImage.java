// Stand-in for the simple crop image library's crop screen: with no user to drag a frame, it takes
// the largest centred region of aspect aspectX:aspectY (else outputX:outputY, else the whole image),
// scales it to outputX x outputY when given and "scale" is on, writes it back to "image-path" as
// JPEG and returns RESULT_OK with "image-path"; RESULT_CANCELED when the image cannot be read or written.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra(IMAGE_PATH);
		int outX = in.getIntExtra(OUTPUT_X, 0), outY = in.getIntExtra(OUTPUT_Y, 0);
		int aspX = in.getIntExtra(ASPECT_X, 0), aspY = in.getIntExtra(ASPECT_Y, 0);
		if (aspX <= 0 || aspY <= 0) {
			aspX = outX;
			aspY = outY;
		}
		Bitmap src = null;
		if (path != null) {
			try (FileInputStream fis = new FileInputStream(path)) {
				src = BitmapFactory.decodeStream(fis);
			} catch (IOException e) {
				src = null;
			}
		}
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = src.getWidth(), h = src.getHeight();
		if (aspX > 0 && aspY > 0) {
			if ((long) w * aspY > (long) h * aspX)
				w = Math.max(1, (int) ((long) h * aspX / aspY));
			else
				h = Math.max(1, (int) ((long) w * aspY / aspX));
		}
		Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		if (outX > 0 && outY > 0 && in.getBooleanExtra(SCALE, true))
			out = Bitmap.createScaledBitmap(out, outX, outY, true);
		try (FileOutputStream fos = new FileOutputStream(path)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
