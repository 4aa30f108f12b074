/*
 * Carries the result of a select as a FlatBuffers table with two required vectors: column name
 * strings and RowResult tables. Construction runs bottom-up. Create each name string and each row
 * table, turn their offsets into vectors with the vector helpers, then call
 * createExecuteQueryResponse, whose end step throws if either vector is missing. Readers iterate
 * with columnNamesLength() or rowsLength() and the indexed getters, which return null when a field
 * is absent.
 */
package com.welsalio.sqlite.xray.protocol.response;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Results of select query.
 */
public final class ExecuteQueryResponse extends Table {
  public static ExecuteQueryResponse getRootAsExecuteQueryResponse(final ByteBuffer _bb) {
    return getRootAsExecuteQueryResponse(_bb, new ExecuteQueryResponse());
  }

  public static ExecuteQueryResponse getRootAsExecuteQueryResponse(final ByteBuffer _bb, final ExecuteQueryResponse obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addColumnNames(final FlatBufferBuilder builder, final int columnNamesOffset) { builder.addOffset(0, columnNamesOffset, 0); }

  public static int createColumnNamesVector(final FlatBufferBuilder builder, final int[] data) {
    builder.startVector(4, data.length, 4);
    // Offsets are added last-first because the builder writes backwards; for names {a, b} it adds
    // b then a, so columnNames(0) reads a.
    for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
    return builder.endVector();
  }

  /**
   * Four-byte elements with four-byte alignment, one per string offset; the caller adds offsets in
   * reverse order and then ends the vector.
   */
  public static void startColumnNamesVector(final FlatBufferBuilder builder, final int numElems) { builder.startVector(4, numElems, 4); }

  public static void addRows(final FlatBufferBuilder builder, final int rowsOffset) {
    builder.addOffset(1, rowsOffset, 0);
  }

  public static int createRowsVector(final FlatBufferBuilder builder, final int[] data) {
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
    return builder.endVector();
  }

  public static void startRowsVector(final FlatBufferBuilder builder, final int numElems) { builder.startVector(4, numElems, 4); }

  public static int createExecuteQueryResponse(final FlatBufferBuilder builder, final int columnNamesOffset, final int rowsOffset) {
    builder.startObject(2);
    addRows(builder, rowsOffset);
    addColumnNames(builder, columnNamesOffset);
    return endExecuteQueryResponse(builder);
  }

  public static void startExecuteQueryResponse(final FlatBufferBuilder builder) {
    builder.startObject(2);
  }

  public static int endExecuteQueryResponse(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    builder.required(o, 4);  // columnNames
    builder.required(o, 6);  // rows
    return o;
  }

  public String columnNames(final int j) {
    final int o = __offset(4);
    // Each element is a four-byte relative offset, and __string follows it from that element's
    // position to the string.
    return o != 0 ? __string(__vector(o) + j * 4) : null;
  }

  public int columnNamesLength() {
    final int o = __offset(4);
    return o != 0 ? __vector_len(o) : 0;
  }

  /**
   * The query results.
   */
  public RowResult rows(final int j) { return rows(new RowResult(), j); }

  /**
   * Passing one RowResult and reusing it across indices avoids allocating per row; the
   * one-argument form creates a new object on each call.
   */
  public RowResult rows(final RowResult obj, final int j) {
    final int o = __offset(6);
    // __indirect adds the stored offset to the element's own position to reach the row table.
    return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
  }

  public int rowsLength() {
    final int o = __offset(6);
    return o != 0 ? __vector_len(o) : 0;
  }

  public ExecuteQueryResponse __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
