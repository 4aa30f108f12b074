/*
 * Holds one cell of a result row as a FlatBuffers table: a one-byte tag naming the kind of table
 * stored in the required union field value, plus an int type. The value table is built before the
 * cell. createColumnResult writes the int and the offset ahead of the tag byte so the builder pads
 * less. Readers check valueType() and then call value() with a table object of that kind.
 */
package com.welsalio.sqlite.xray.protocol.response;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A single column value in the result row.
 */
public final class ColumnResult extends Table {
  public static ColumnResult getRootAsColumnResult(final ByteBuffer _bb) {
    return getRootAsColumnResult(_bb, new ColumnResult());
  }

  public static ColumnResult getRootAsColumnResult(final ByteBuffer _bb, final ColumnResult obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addValueType(final FlatBufferBuilder builder, final byte valueType) {
    builder.addByte(0, valueType, 0);
  }

  public static void addValue(final FlatBufferBuilder builder, final int valueOffset) {
    builder.addOffset(1, valueOffset, 0);
  }

  public static void addType(final FlatBufferBuilder builder, final int type) { builder.addInt(2, type, 0); }

  public static int createColumnResult(final FlatBufferBuilder builder, final byte valueType, final int valueOffset, final int type) {
    builder.startObject(3);
    addType(builder, type);
    addValue(builder, valueOffset);
    addValueType(builder, valueType);
    return endColumnResult(builder);
  }

  public static void startColumnResult(final FlatBufferBuilder builder) {
    builder.startObject(3);
  }

  public static int endColumnResult(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    // value is slot 1, at vtable offset 6; endObject succeeds regardless, but this call throws
    // when value was never added.
    builder.required(o, 6);  // value
    return o;
  }

  /**
   * Type of the value union.
   */
  public byte valueType() {
    final int o = __offset(4);
    return o != 0 ? bb.get(o + bb_pos) : 0;
  }

  public Table value(final Table obj) {
    final int o = __offset(6);
    // __union only positions obj at the referenced table; it does not consult valueType().
    return o != 0 ? __union(obj, o) : null;
  }

  public int type() {
    final int o = __offset(8);
    return o != 0 ? bb.getInt(o + bb_pos) : 0;
  }

  public ColumnResult __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
