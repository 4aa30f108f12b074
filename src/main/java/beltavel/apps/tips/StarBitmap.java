package beltavel.apps.tips;

import android.graphics.Bitmap;

public class StarBitmap {
	public StarBitmap(Bitmap bitmap, boolean dithering, int maxWidth) {
	}

	public byte[] getImageRasterDataForPrinting(boolean compress) {
		return new byte[0];
	}
}
