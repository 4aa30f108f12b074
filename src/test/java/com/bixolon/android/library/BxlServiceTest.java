package com.bixolon.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

  @Test
  public void printsTextToPairedPrinter() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:19:01:23:45:67");
    shadowOf(adapter).setEnabled(true);
    shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    // The shadow hands out one socket for every device; the fake printer answers on it.
    ShadowBluetoothSocket socket = shadowOf(printer.createRfcommSocketToServiceRecord(
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    InputStream fromApp = socket.getOutputStreamSink();
    OutputStream toApp = socket.getInputStreamFeeder();
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    Thread fakePrinter = new Thread(() -> {
      try {
        for (int b; (b = fromApp.read()) >= 0; ) {
          synchronized (received) {
            received.write(b);
            byte[] r = received.toByteArray();
            int n = r.length; // Connect's link check 1B 4D 49 gets the reply 37 80 41 00
            if (n >= 3 && r[n - 3] == 0x1B && r[n - 2] == 0x4D && r[n - 1] == 0x49) {
              toApp.write(new byte[] {0x37, (byte) 0x80, 0x41, 0x00});
              toApp.flush();
            }
          }
        }
      } catch (Exception ignored) {
      }
    });
    fakePrinter.setDaemon(true);
    fakePrinter.start();

    BxlService bxl = new BxlService();
    assertEquals(BxlService.BXL_SUCCESS, bxl.Connect(printer.getAddress()));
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
}
