package com.welsalio.sqlite.xray.protocol.response;

import com.welsalio.sqlite.xray.google.fbs.Table;

/**
 * A table of the database.
 */
public final class TableInfo extends Table {
  // When not 0, field accessors return the raw vtable offset and vectors are built empty.
  public static int guardMode = 0;
}
