package beltavel.apps.tips;

import android.content.SharedPreferences;

public class PrintDoc {
	public void AddHeader(SharedPreferences pref, boolean b) {
	}

	public void PrintSep() {
	}

	public void AddFooter(SharedPreferences pref) {
	}
}
