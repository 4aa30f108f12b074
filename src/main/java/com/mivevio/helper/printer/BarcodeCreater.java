package com.mivevio.helper.printer;

import android.content.Context;
import android.graphics.Bitmap;

public class BarcodeCreater {
	public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight, boolean displayCode, int barcodeType) {
		return null;
	}
}
