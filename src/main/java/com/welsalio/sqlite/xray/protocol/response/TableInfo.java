package com.welsalio.sqlite.xray.protocol.response;

import com.welsalio.sqlite.xray.google.fbs.Table;

/**
 * A table of the database.
 */
public final class TableInfo extends Table {
}
