/*
 * Reads and writes the FlatBuffers table that wraps a request: a one-byte content type tag and a
 * required union field, content, that points at another table. Writers build the content table
 * first and then call createRequest, or startRequest, the add methods and endRequest in that
 * order. They then pass the returned offset to finishRequestBuffer. Readers call getRootAsRequest,
 * check contentType() and give content() a table object of the matching kind; content() does not
 * check the tag itself.
 */
package com.welsalio.sqlite.xray.protocol.request;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SqliteXRay request object
 */
public final class Request extends Table {
  public static Request getRootAsRequest(final ByteBuffer _bb) {
    return getRootAsRequest(_bb, new Request());
  }

  public static Request getRootAsRequest(final ByteBuffer _bb, final Request obj) {
    // Sets little-endian order on the caller's buffer, then adds the root offset stored at the
    // current position to that position to locate the table.
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public static void addContentType(final FlatBufferBuilder builder, final byte contentType) {
    builder.addByte(0, contentType, 0);
  }

  public static void addContent(final FlatBufferBuilder builder, final int contentOffset) {
    builder.addOffset(1, contentOffset, 0);
  }

  public static int createRequest(final FlatBufferBuilder builder, final byte contentType, final int contentOffset) {
    builder.startObject(2);
    addContent(builder, contentOffset);
    addContentType(builder, contentType);
    return endRequest(builder);
  }

  public static void startRequest(final FlatBufferBuilder builder) {
    builder.startObject(2);
  }

  public static int endRequest(final FlatBufferBuilder builder) {
    final int o = builder.endObject();
    // Slot 1 maps to vtable offset 4 + 2·1 = 6, and the builder throws if content was never added.
    builder.required(o, 6);  // content
    return o;
  }

  public static void finishRequestBuffer(final FlatBufferBuilder builder, final int offset) {
    builder.finish(offset);
  }

  /**
   * Request content type.
   */
  public byte contentType() {
    final int o = __offset(4);
    return o != 0 ? bb.get(o + bb_pos) : 0;
  }

  /**
   * Request content.
   */
  public Table content(final Table obj) {
    final int o = __offset(6);
    return o != 0 ? __union(obj, o) : null;
  }

  public Request __assign(final int _i, final ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public void __init(final int _i, final ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
}
