package beltavel.apps.tips;

import android.graphics.Bitmap;

import com.mivevio.helper.printer.PrintService;

import java.io.ByteArrayOutputStream;

/**
 * A bitmap as Star raster lines ("b" n1 n2 and the line's bytes), at most maxWidth dots wide;
 * dark pixels print. Dithering is not done: each pixel is dark or light by its brightness.
 */
public class StarBitmap {
	private final byte[][] rows;

	public StarBitmap(Bitmap bitmap, boolean dithering, int maxWidth) {
		rows = PrintService.raster(bitmap, Math.min(bitmap.getWidth(), maxWidth));
	}

	/** With compression each line leaves out its trailing blank bytes, which print blank anyway. */
	public byte[] getImageRasterDataForPrinting(boolean compression) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (byte[] row : rows) {
			int k = row.length;
			while (compression && k > 0 && row[k - 1] == 0) {
				k--;
			}
			data.write('b');
			data.write(k % 256);
			data.write(k / 256);
			data.write(row, 0, k);
		}
		return data.toByteArray();
	}
}
