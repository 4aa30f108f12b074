/*
 * Checks that FlatBuffers messages survive a build-and-read round trip: first a request whose
 * union content is a query text, then a query response with two column names and no rows. Each
 * message is built child-first into a builder, finished as root, and read back from the builder's
 * data buffer.
 */
package com.welsalio.sqlite.xray.protocol;

import static org.junit.Assert.assertEquals;

import com.google.flatbuffers.FlatBufferBuilder;
import com.welsalio.sqlite.xray.protocol.request.Request;
import com.welsalio.sqlite.xray.protocol.request.RequestTypes;
import com.welsalio.sqlite.xray.protocol.request.TextValue;
import com.welsalio.sqlite.xray.protocol.response.ExecuteQueryResponse;
import org.junit.Test;

public class ProtocolTest {
  @Test
  public void requestAndQueryResponseRoundTrip() {
    FlatBufferBuilder b = new FlatBufferBuilder();
    // The string and TextValue table must exist in the buffer before the Request that points to
    // them.
    int text = TextValue.createTextValue(b, b.createString("select * from mnlus"));
    b.finish(Request.createRequest(b, RequestTypes.ExecuteQueryRequest, text));
    Request req = Request.getRootAsRequest(b.dataBuffer());
    assertEquals(RequestTypes.ExecuteQueryRequest, req.contentType());
    // The cast relies on the content type checked just above.
    assertEquals("select * from mnlus", ((TextValue) req.content(new TextValue())).value());

    b = new FlatBufferBuilder();
    int names = ExecuteQueryResponse.createColumnNamesVector(b, new int[] {b.createString("codigo"), b.createString("descripcion")});
    // An empty rows vector is still written, so rowsLength reads back 0.
    int rows = ExecuteQueryResponse.createRowsVector(b, new int[0]);
    b.finish(ExecuteQueryResponse.createExecuteQueryResponse(b, names, rows));
    ExecuteQueryResponse resp = ExecuteQueryResponse.getRootAsExecuteQueryResponse(b.dataBuffer());
    assertEquals(2, resp.columnNamesLength());
    assertEquals("descripcion", resp.columnNames(1));
    assertEquals(0, resp.rowsLength());
  }
}
