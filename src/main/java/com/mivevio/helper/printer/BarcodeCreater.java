package com.mivevio.helper.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

/** Barcode pictures for printers that take codes only as images; zxing computes the bars. */
public class BarcodeCreater {
	private static final int TEXT_HEIGHT = 24;

	/**
	 * A black-on-white bitmap of contents: barcodeType 1 a Code 128 bar code, with the text under
	 * it when displayCode is set; 2 a QR code. Null when the contents can't be coded.
	 */
	public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight, boolean displayCode, int barcodeType) {
		boolean qr = barcodeType == 2;
		boolean text = displayCode && !qr;
		BitMatrix m;
		try {
			m = new MultiFormatWriter().encode(contents, qr ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128,
					desiredWidth, text ? desiredHeight - TEXT_HEIGHT : desiredHeight);
		} catch (WriterException | IllegalArgumentException e) {
			return null;
		}
		int w = m.getWidth();
		int h = m.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(w, h + (text ? TEXT_HEIGHT : 0), Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		if (text) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setTextSize(TEXT_HEIGHT - 4);
			p.setTextAlign(Paint.Align.CENTER);
			new Canvas(bmp).drawText(contents, w / 2, h + TEXT_HEIGHT - 4, p);
		}
		return bmp;
	}
}
