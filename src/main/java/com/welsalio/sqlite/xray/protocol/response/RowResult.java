/*
 * A FlatBuffers view of one row: __assign points this object at a table position in a buffer, so
 * one instance can be reused.
 */
package com.welsalio.sqlite.xray.protocol.response;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One row of a select query.
 */
public final class RowResult extends Table {
  public RowResult __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
