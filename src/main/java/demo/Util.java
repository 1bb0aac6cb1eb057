/*
 * A single helper that squeezes a Bitmap into JPEG bytes under a size cap.
 */
package demo;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 将图片压缩为不超过maxSize字节的JPEG数据：先降低质量，仍然过大时每次缩小一半
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int maxSize) {
		Bitmap current = bmp;
		int quality = 100;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		current.compress(CompressFormat.JPEG, quality, output);
		// Quality falls 100, 90, ..., 10 over nine passes; only after that does each pass halve
		// both sides, e.g. 400x300 to 200x150 to 100x75.
		while (output.size() > maxSize) {
			if (quality > 10) {
				quality -= 10;
			} else {
				current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
			}
			output.reset();
			current.compress(CompressFormat.JPEG, quality, output);
		}
		if (needRecycle) {
			// Only the bitmap passed in is recycled; output already holds the bytes.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
