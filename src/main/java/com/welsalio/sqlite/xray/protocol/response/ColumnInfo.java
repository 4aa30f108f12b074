/*
 * Describes one table column as a FlatBuffers table: required name and declared type strings plus
 * not-null and primary-key flags. Both strings must be created with the builder before the table
 * is started. createColumnInfo writes the two offsets before the two booleans to limit padding,
 * and endColumnInfo throws if either string is missing. The getters fall back to null or false
 * when a field is absent.
 */
package com.welsalio.sqlite.xray.protocol.response;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ColumnInfo extends Table {
  public static ColumnInfo getRootAsColumnInfo(final ByteBuffer _bb) {
    return getRootAsColumnInfo(_bb, new ColumnInfo());
  }

  public static ColumnInfo getRootAsColumnInfo(final ByteBuffer _bb, final ColumnInfo obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addName(final FlatBufferBuilder builder, final int name) { builder.addOffset(0, name, 0); }

  public static void addType(final FlatBufferBuilder builder, final int type) { builder.addOffset(1, type, 0); }

  /**
   * A false flag equals the default and is not written, which is why the getters treat an absent
   * field as false.
   */
  public static void addNotNull(final FlatBufferBuilder builder, final boolean notNull) { builder.addBoolean(2, notNull, false); }

  public static void addPrimaryKey(final FlatBufferBuilder builder, final boolean primaryKey) { builder.addBoolean(3, primaryKey, false); }

  public static int createColumnInfo(final FlatBufferBuilder builder, final int name, final int type, final boolean notNull, final boolean primaryKey) {
    builder.startObject(4);
    addType(builder, type);
    addName(builder, name);
    addPrimaryKey(builder, primaryKey);
    addNotNull(builder, notNull);
    return endColumnInfo(builder);
  }

  public static void startColumnInfo(final FlatBufferBuilder builder) {
    builder.startObject(4);
  }

  public static int endColumnInfo(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    // Slots 0 and 1 sit at vtable offsets 4 and 6.
    builder.required(o, 4);  // name
    builder.required(o, 6);  // type
    return o;
  }

  /**
   * Column name.
   */
  public String name() {
    final int o = __offset(4);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  /**
   * Declared data type of the column.
   */
  public String type() {
    final int o = __offset(6);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public ByteBuffer typeAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }

  /**
   * Does this column have a "not null" constraint?
   */
  public boolean notNull() {
    final int o = __offset(8);
    // Any non-zero stored byte reads as true.
    return o != 0 ? 0!=bb.get(o + bb_pos) : false;
  }

  /**
   * Is this column a part of a primary key?
   */
  public boolean primaryKey() {
    final int o = __offset(10);
    return o != 0 ? 0!=bb.get(o + bb_pos) : false;
  }

  public ColumnInfo __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
