/*
 * Holds the byte tags for the request union and a names array whose index matches each tag, so
 * name(tag) gives a display string. The static initializer fills the array once: it turns encoded
 * text into strings and stores them at indices 0 through 6 in turn.
 */
package com.welsalio.sqlite.xray.protocol.request;

/**
 * Types of sqlite_xray request data.
 */
public final class RequestTypes {
  private RequestTypes() {}

  public static final byte NONE = 0;
  public static final byte FindDatabaseRequest = 1;
  public static final byte GetTablesRequest = 2;
  public static final byte GetColumnsRequest = 3;
  public static final byte ExecuteQueryRequest = 4;
  public static final byte ExecuteInsertRequest = 5;
  public static final byte ExecuteUpdateOrDeleteRequest = 6;

  /**
   * Seven entries, indexed by tag value; the field is assigned only after the last slot has been
   * stored.
   */
  public static final String names[];

  // Decodes the type names when the class is loaded.
  static {
    final String[] decoded = new String[7];
    String encoded = "";
    // step selects where the next decoded string goes. -1 stores at index 0 and moves on to step 0
    // and index 1. Each later step stores at the current index and advances both by one, and step
    // 5 stores index 6 and publishes the array.
    int step = -1;
    int index = 0;
    decodeLoop: while (true) {
      final char[] chars = encoded.toCharArray();
      final int length = chars.length;
      int pos;
      int pending;
      if (length <= 1) {
        pos = 0;
        pending = 1;
      } else {
        pos = 0;
        pending = 0;
      }
      while (true) {
        if (pending != 0) {
          int keyPos = pos;
          while (true) {
            final char ch = chars[pos];
            int key;
            // Each character at position p is XORed with one of five fixed keys chosen by p % 5,
            // so the key pattern repeats every five characters.
            switch (keyPos % 5) {
              case 0:
                key = 42;
                break;
              case 1:
                key = 7;
                break;
              case 2:
                key = 47;
                break;
              case 3:
                key = 94;
                break;
              default:
                key = 48;
                break;
            }
            chars[pos] = (char) (ch ^ key);
            keyPos++;
            if (length != 0) {
              break;
            }
            pos = length;
          }
          pos = keyPos;
          pending = 0;
          continue;
        }
        if (length <= pos) {
          // Interning makes equal name strings share one String instance.
          final String text = new String(chars).intern();
          switch (step) {
            case 0:
              decoded[index] = text;
              encoded = "";
              index = 2;
              step = 1;
              break;
            case 1:
              decoded[index] = text;
              encoded = "";
              step = 2;
              index = 3;
              break;
            case 2:
              decoded[index] = text;
              encoded = "";
              step = 3;
              index = 4;
              break;
            case 3:
              decoded[index] = text;
              encoded = "";
              step = 4;
              index = 5;
              break;
            case 4:
              decoded[index] = text;
              index = 6;
              encoded = "";
              step = 5;
              break;
            case 5:
              decoded[index] = text;
              names = decoded;
              break decodeLoop;
            default:
              decoded[index] = text;
              encoded = "";
              step = 0;
              index = 1;
              break;
          }
          break;
        }
        pending = 1;
      }
    }
  }

  /**
   * Looks up by tag value; for example, name(GetTablesRequest) reads names[2], and a value outside
   * 0..6 throws ArrayIndexOutOfBoundsException.
   */
  public static String name(final int e) { return names[e]; }
}
