package com.bixolon.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BxlServiceTest.RealSleepClock.class)
public class BxlServiceTest {
  /** BxlService waits for the printer's replies with SystemClock.sleep, so it has to take real time. */
  @Implements(value = SystemClock.class, isInAndroidSdk = false)
  public static class RealSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
      try {
        Thread.sleep(ms);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  // Requests of the printer's model, stored image list and free image memory (SPP-R300).
  private static final String MODEL = "\u001dIC";
  private static final String NV_LIST = "\u001d(L\u0004\u00000@KC";
  private static final String NV_FREE = "\u001d(L\u0002\u000003";

  /** A printer that is paired and on, with the address prefix Connect() looks for. */
  private static BluetoothDevice pairedPrinter() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:19:01:23:45:67");
    shadowOf(adapter).setEnabled(true);
    shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    return printer;
  }

  /**
   * The replies (ISO-8859-1) of a printer in order: the link check, both status queries and the
   * power query, then each further request and reply pair given.
   */
  private static Map<String, String> replies(String... more) {
    Map<String, String> replies = new HashMap<>();
    replies.put("\u001bMI", "7\u0080A\u0000");
    replies.put("\u0010\u0004\u0002", "\u0012");
    replies.put("\u0010\u0004\u0004", "\u0012");
    replies.put("\u001dIb", "7E0\u0000");
    for (int i = 0; i < more.length; i += 2) {
      replies.put(more[i], more[i + 1]);
    }
    return replies;
  }

  /**
   * Starts a fake printer on the socket that the next connect gets (the shadow hands out one
   * socket for every device). It keeps what it is sent in received and answers each request with
   * its reply; the stream its replies go to is returned.
   */
  private static OutputStream startPrinter(BluetoothDevice printer, ByteArrayOutputStream received,
      Map<String, String> replies) throws IOException {
    ShadowBluetoothSocket socket = shadowOf(printer.createRfcommSocketToServiceRecord(
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    InputStream fromApp = socket.getOutputStreamSink();
    OutputStream toApp = socket.getInputStreamFeeder();
    Thread fakePrinter = new Thread(() -> {
      try {
        for (int b; (b = fromApp.read()) >= 0; ) {
          synchronized (received) {
            received.write(b);
            String sent = received.toString("ISO-8859-1");
            for (Map.Entry<String, String> reply : replies.entrySet()) {
              if (sent.endsWith(reply.getKey())) {
                toApp.write(reply.getValue().getBytes("ISO-8859-1"));
                toApp.flush();
              }
            }
          }
        }
      } catch (Exception ignored) {
      }
    });
    fakePrinter.setDaemon(true);
    fakePrinter.start();
    return toApp;
  }

  private static BxlService connected(BluetoothDevice printer) {
    BxlService bxl = new BxlService();
    assertEquals(BxlService.BXL_SUCCESS, bxl.Connect(printer.getAddress()));
    return bxl;
  }

  /** A white PNG image file of the given size, with no alpha as a printed logo has. */
  private static String png(int width, int height) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    bitmap.eraseColor(Color.WHITE);
    File file = File.createTempFile("image", ".png");
    file.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  @Test
  public void printsTextToPairedPrinter() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    startPrinter(printer, received, replies());

    BxlService bxl = connected(printer);
    assertEquals(BxlService.BXL_SUCCESS, bxl.PrintText("Hola mundo\n", BxlService.BXL_ALIGNMENT_CENTER,
        BxlService.BXL_FT_BOLD, BxlService.BXL_TS_0WIDTH | BxlService.BXL_TS_0HEIGHT));
    String sent = "";
    for (int i = 0; i < 100 && !sent.endsWith("Hola mundo\n\0"); i++) {
      Thread.sleep(20);
      synchronized (received) {
        sent = received.toString("ISO-8859-1");
      }
    }
    assertTrue(sent, sent.endsWith("\u001b\u0061\u0001\u001d\u0021\u0000Hola mundo\n\0"));
  }

  @Test
  public void printWithoutLinkFailsAsWriteError() {
    assertEquals(BxlService.BXL_ERR_WRITE, new BxlService().PrintText("Hola\n", 0, 0, 0));
  }

  @Test
  public void connectsAgainWhileCardReaderArmed() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    startPrinter(printer, new ByteArrayOutputStream(), replies());
    BxlService bxl = connected(printer);
    assertEquals(BxlService.BXL_SUCCESS, bxl.MsrReady());

    ShadowBluetoothDevice.reset(); // the next connect gets a new socket
    startPrinter(printer, new ByteArrayOutputStream(), replies());
    assertEquals(BxlService.BXL_SUCCESS, bxl.Connect(printer.getAddress()));
  }

  @Test
  public void readsPowerWhileCardReaderArmed() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    startPrinter(printer, new ByteArrayOutputStream(), replies());
    BxlService bxl = connected(printer);
    assertEquals(BxlService.BXL_SUCCESS, bxl.MsrReady());
    assertEquals(BxlService.BXL_PWR_HIGH, bxl.GetPowerStatus());
  }

  @Test
  public void reconnectsAfterPrinterClosesLink() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    OutputStream toApp = startPrinter(printer, new ByteArrayOutputStream(), replies());
    BxlService bxl = connected(printer);
    assertEquals(BxlService.BXL_SUCCESS, bxl.MsrReady()); // the reader waits for card data
    toApp.close();
    Thread.sleep(300);

    ShadowBluetoothDevice.reset();
    startPrinter(printer, new ByteArrayOutputStream(), replies());
    assertEquals(BxlService.BXL_SUCCESS, bxl.GetStatus());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void printsImageAtItsOwnWidth() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    startPrinter(printer, new ByteArrayOutputStream(), replies());
    BxlService bxl = connected(printer);
    assertEquals(BxlService.BXL_SUCCESS, bxl.PrintImage(png(100, 40), BxlService.BXL_WIDTH_NONE,
        BxlService.BXL_ALIGNMENT_LEFT, 50));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void nvDownloadRefusesCodeStoredAtAnotherPosition() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    startPrinter(printer, new ByteArrayOutputStream(),
        replies(MODEL, "SPP-R300\0", NV_LIST, "7r@0102\0", NV_FREE, "7199999\0"));
    BxlService bxl = connected(printer);
    assertEquals(BxlService.BXL_ERR_ARGUMENT,
        bxl.DownloadNVImage(new String[] {png(1152, 20)}, new byte[] {2}));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void nvDownloadChecksImagesTogetherAgainstFreeMemory() throws Exception {
    BluetoothDevice printer = pairedPrinter();
    startPrinter(printer, new ByteArrayOutputStream(),
        replies(MODEL, "SPP-R300\0", NV_LIST, "7r@0102\0", NV_FREE, "712000\0"));
    BxlService bxl = connected(printer);
    // Each image takes 16 + 72 * 20 = 1456 bytes: one fits in 2000, both do not.
    String image = png(1152, 40);
    assertEquals(BxlService.BXL_ERR_BUFFER_FULL,
        bxl.DownloadNVImage(new String[] {image, image}, new byte[] {5, 6}));
  }
}
