package com.welsalio.sqlite.xray.google.fbs;

/**
 * The FlatBuffers builder under this package's name (flatbuffers-java 1.10.0, pre-1.12 API).
 */
public class FlatBufferBuilder extends com.google.flatbuffers.FlatBufferBuilder {
  public FlatBufferBuilder() {
    super();
  }

  public FlatBufferBuilder(final int initialSize) {
    super(initialSize);
  }
}
