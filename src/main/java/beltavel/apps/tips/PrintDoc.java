package beltavel.apps.tips;

import android.content.SharedPreferences;

// Header, footer and separator lines of every printed document, appended to Print.canvasp.
// The header and footer texts are the ones saved in the Printer screen.
public class PrintDoc {
	Print mprint = new Print();

	public void AddHeader(SharedPreferences pref, boolean b) {
		mprint.addtext(1, pref.getString("printerhdr", "ENCABEZADO"));
	}

	public void PrintSep() {
		int ncol = TIPSActivity.pcolumns == 0 ? 48 : TIPSActivity.pcolumns;
		mprint.addtext(0, new String(new char[ncol]).replace('\0', '-'));
	}

	public void AddFooter(SharedPreferences pref) {
		mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
	}
}
