package com.mivevio.helper.printer;

import android.graphics.Bitmap;

public class PrintService {
	public static int imageWidth = 48;
	public static boolean isFUll = false;

	public byte[] getText(String textStr) {
		return new byte[0];
	}

	public byte[] getImage(Bitmap bitmap) {
		return new byte[0];
	}

	public byte[] getTextUnicode(String textStr) {
		return new byte[0];
	}
}
