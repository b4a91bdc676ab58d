/*
 * Static wrappers over BitmapFactory that decode a whole image from a stream or a file at its full
 * size, with no decoding options.
 */
package info.obteto.android.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes image files into bitmaps; null when the file is missing or cannot be decoded.
 */
public class ImageHelper {

	/**
	 * Does not close the stream; the caller does.
	 */
	public static Bitmap decodeImageFile(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public static Bitmap decodeImageFile(File f) {
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}
}
