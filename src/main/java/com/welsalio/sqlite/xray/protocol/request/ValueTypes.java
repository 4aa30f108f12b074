/*
 * Lists the byte tags used for argument values, with a names array whose index matches each tag.
 * The static initializer builds that array with the same step-driven scheme as the request types,
 * but with four slots and a different five-entry key.
 */
package com.welsalio.sqlite.xray.protocol.request;

public final class ValueTypes {
  private ValueTypes() {}

  public static final byte NONE = 0;
  public static final byte TextValue = 1;
  public static final byte BinaryValue = 2;
  public static final byte NullValue = 3;

  /**
   * Four entries for tags 0 through 3; the field is set only once the last slot has been stored.
   */
  public static final String names[];

  // Decodes the type names when the class is loaded.
  static {
    final String[] decoded = new String[4];
    String encoded = "";
    // Starting at -1 makes the first pass store at index 0. Steps 0 and 1 fill indices 1 and 2,
    // and step 2 fills index 3 and leaves the loop.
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
            switch (keyPos % 5) {
              case 0:
                key = 82;
                break;
              case 1:
                key = 104;
                break;
              case 2:
                key = 43;
                break;
              case 3:
                key = 49;
                break;
              default:
                key = 85;
                break;
            }
            // The position-based key means the same character can XOR to different values at
            // different positions.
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
              index = 3;
              encoded = "";
              step = 2;
              break;
            case 2:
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
   * name(NullValue) returns names[3], and any value outside 0..3 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String name(final int e) { return names[e]; }
}
