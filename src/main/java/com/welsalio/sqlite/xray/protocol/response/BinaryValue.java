/*
 * Reads and writes a FlatBuffers table whose single required field is a byte vector. Writers
 * either pass a whole array to createValueVector, or call startValueVector, add the bytes
 * themselves and end the vector. They then wrap the resulting offset with createBinaryValue.
 * Readers use valueLength() with value(j), or valueAsByteBuffer() for a view on the same buffer.
 */
package com.welsalio.sqlite.xray.protocol.response;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Binary result value.
 */
public final class BinaryValue extends Table {
  public static BinaryValue getRootAsBinaryValue(final ByteBuffer _bb) {
    return getRootAsBinaryValue(_bb, new BinaryValue());
  }

  public static BinaryValue getRootAsBinaryValue(final ByteBuffer _bb, final BinaryValue obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addValue(final FlatBufferBuilder builder, final int valueOffset) { builder.addOffset(0, valueOffset, 0); }

  public static int createValueVector(final FlatBufferBuilder builder, final byte[] data) {
    builder.startVector(1, data.length, 1);
    // The builder grows backwards from the end of its buffer, so bytes go in last-first: for {1,
    // 2, 3} it adds 3, 2, 1, and value(0) later reads 1.
    for (int i = data.length - 1; i >= 0; i--) builder.addByte(data[i]);
    return builder.endVector();
  }

  public static void startValueVector(final FlatBufferBuilder builder, final int numElems) { builder.startVector(1, numElems, 1); }

  public static int createBinaryValue(final FlatBufferBuilder builder, final int valueOffset) {
    builder.startObject(1);
    addValue(builder, valueOffset);
    return endBinaryValue(builder);
  }

  public static void startBinaryValue(final FlatBufferBuilder builder) { builder.startObject(1); }

  public static int endBinaryValue(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    builder.required(o, 4);  // value
    return o;
  }

  public byte value(final int j) {
    final int o = __offset(4);
    // j is used directly as a byte index from the start of the vector, so callers keep it below
    // valueLength().
    return o != 0 ? bb.get(__vector(o) + j * 1) : 0;
  }

  public int valueLength() {
    final int o = __offset(4);
    return o != 0 ? __vector_len(o) : 0;
  }

  public ByteBuffer valueAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  public BinaryValue __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
