package com.welsalio.sqlite.xray.protocol.response;

import com.google.flatbuffers.Table;

/**
 * A table of the database.
 */
public final class TableInfo extends Table {
}
