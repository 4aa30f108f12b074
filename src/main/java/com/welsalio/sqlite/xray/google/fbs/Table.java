package com.welsalio.sqlite.xray.google.fbs;

/**
 * The FlatBuffers table base under this package's name (flatbuffers-java 1.10.0, pre-1.12 API).
 */
public class Table extends com.google.flatbuffers.Table {
  protected Table __union(final com.google.flatbuffers.Table t, final int offset) {
    return (Table) super.__union(t, offset);
  }
}
