package com.mivevio.helper.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;

/**
 * Turns text and pictures into the bytes a receipt printer takes. imageWidth is the width of a
 * raster line in bytes (48 = 384 dots for 58 mm paper, 72 = 576 dots for 80 mm); isFUll is set
 * while the printer reports its buffer full.
 */
public class PrintService {
	public static int imageWidth = 48;
	public static boolean isFUll = false;

	/** One byte per character (ISO-8859-1), so command characters 0-255 pass through unchanged. */
	public byte[] getText(String textStr) {
		return textStr.getBytes(Charset.forName("ISO-8859-1"));
	}

	public byte[] getTextUnicode(String textStr) {
		return textStr.getBytes(Charset.forName("UTF-8"));
	}

	/** The bitmap as one raster bit image (GS v 0), imageWidth bytes a line. */
	public byte[] getImage(Bitmap bitmap) {
		byte[][] rows = raster(bitmap, imageWidth * 8);
		byte[] cmd = new byte[8 + rows.length * imageWidth];
		cmd[0] = 0x1d;
		cmd[1] = 0x76;
		cmd[2] = 0x30;
		cmd[3] = 0;
		cmd[4] = (byte) (imageWidth % 256);
		cmd[5] = (byte) (imageWidth / 256);
		cmd[6] = (byte) (rows.length % 256);
		cmd[7] = (byte) (rows.length / 256);
		for (int y = 0; y < rows.length; y++) {
			System.arraycopy(rows[y], 0, cmd, 8 + y * imageWidth, imageWidth);
		}
		return cmd;
	}

	/**
	 * The bitmap in dark/light dots, one bit a dot and the first dot in the high bit, each line
	 * (dots + 7) / 8 bytes. A bitmap wider than dots is scaled down to it; a transparent pixel is
	 * light.
	 */
	public static byte[][] raster(Bitmap bitmap, int dots) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int dw = Math.min(w, dots);
		int dh = Math.max(1, h * dw / Math.max(1, w));
		byte[][] rows = new byte[dh][(dots + 7) / 8];
		for (int y = 0; y < dh; y++) {
			for (int x = 0; x < dw; x++) {
				int p = bitmap.getPixel(x * w / dw, y * h / dh);
				int lum = (int) (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
				if (Color.alpha(p) >= 128 && lum < 155) {
					rows[y][x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return rows;
	}
}
