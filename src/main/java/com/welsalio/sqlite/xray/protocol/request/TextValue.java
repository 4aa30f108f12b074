/*
 * Reads and writes a one-field FlatBuffers table that holds a required string. The string must be
 * created with the builder before createTextValue or startTextValue, because addValue stores its
 * offset.
 */
package com.welsalio.sqlite.xray.protocol.request;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Text value.
 */
public final class TextValue extends Table {
  public static TextValue getRootAsTextValue(final ByteBuffer _bb) {
    return getRootAsTextValue(_bb, new TextValue());
  }

  public static TextValue getRootAsTextValue(final ByteBuffer _bb, final TextValue obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addValue(final FlatBufferBuilder builder, final int valueOffset) { builder.addOffset(0, valueOffset, 0); }

  public static int createTextValue(final FlatBufferBuilder builder, final int valueOffset) {
    builder.startObject(1);
    addValue(builder, valueOffset);
    return endTextValue(builder);
  }

  public static void startTextValue(final FlatBufferBuilder builder) { builder.startObject(1); }

  public static int endTextValue(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    // Slot 0 is vtable offset 4, and the builder throws if value was not added before endObject.
    builder.required(o, 4);  // value
    return o;
  }

  /**
   * The actual text value.
   */
  public String value() {
    final int o = __offset(4);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  /**
   * Returns the string's UTF-8 bytes as a view on the same buffer (element size 1), or null when
   * the field is absent.
   */
  public ByteBuffer valueAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  public TextValue __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
