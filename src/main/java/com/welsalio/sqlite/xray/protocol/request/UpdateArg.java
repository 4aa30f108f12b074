/*
 * Describes one update argument as a FlatBuffers table: an int type, a one-byte tag naming which
 * table the union field value holds, and the required value itself. The value table is built
 * first. createUpdateArg then writes the offset and the int before the byte to keep padding small,
 * and endUpdateArg rejects a table without value. Readers check valueType() and give value() an
 * instance of the matching table class.
 */
package com.welsalio.sqlite.xray.protocol.request;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Update arguments.
 */
public final class UpdateArg extends Table {
  public static UpdateArg getRootAsUpdateArg(final ByteBuffer _bb) {
    return getRootAsUpdateArg(_bb, new UpdateArg());
  }

  public static UpdateArg getRootAsUpdateArg(final ByteBuffer _bb, final UpdateArg obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addType(final FlatBufferBuilder builder, final int type) {
    builder.addInt(0, type, 0);
  }

  public static void addValueType(final FlatBufferBuilder builder, final byte valueType) {
    builder.addByte(1, valueType, 0);
  }

  public static void addValue(final FlatBufferBuilder builder, final int valueOffset) {
    builder.addOffset(2, valueOffset, 0);
  }

  public static int createUpdateArg(final FlatBufferBuilder builder, final int type, final byte valueType, final int valueOffset) {
    builder.startObject(3);
    addValue(builder, valueOffset);
    addType(builder, type);
    addValueType(builder, valueType);
    return endUpdateArg(builder);
  }

  public static void startUpdateArg(final FlatBufferBuilder builder) {
    builder.startObject(3);
  }

  public static int endUpdateArg(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    // Slot 2 maps to vtable offset 4 + 2·2 = 8.
    builder.required(o, 8);  // value
    return o;
  }

  public int type() {
    final int o = __offset(4);
    // A missing field reads back as 0, and so does a type of 0, which the builder skipped because
    // it equals the default.
    return o != 0 ? bb.getInt(o + bb_pos) : 0;
  }

  public byte valueType() {
    final int o = __offset(6);
    return o != 0 ? bb.get(o + bb_pos) : 0;
  }

  /**
   * The argument value.
   */
  public Table value(final Table obj) {
    final int o = __offset(8);
    return o != 0 ? __union(obj, o) : null;
  }

  public UpdateArg __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
