// Stand-in for the SQLite inspector server library (an on-device server for desktop database browsing).
// It starts nothing: the app only calls create() at start and ignores what it returns.
package com.welsalio.sql;

import android.content.Context;

public final class SqlScoutServer {
	public static SqlScoutServer create(Context context, String packageName) {
		return new SqlScoutServer();
	}
}
