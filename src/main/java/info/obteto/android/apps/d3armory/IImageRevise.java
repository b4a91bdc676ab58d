/*
 * Single-method contract mapping an input Bitmap to a revised Bitmap.
 */
package info.obteto.android.apps.d3armory;

import android.graphics.Bitmap;

public interface IImageRevise
{
	Bitmap revise(Bitmap bm);
}
