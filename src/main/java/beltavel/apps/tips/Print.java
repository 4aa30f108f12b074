/*
 * Collects receipt output in one static string buffer, canvasp, then sends it to a receipt or
 * label printer. Text, blank lines, cut and drawer commands, barcodes, QR codes and images are
 * appended to that buffer. FlushPrint then adds a setup and justification header chosen by the
 * "printermod", "pw57mm", "pdoubleh" and "justif" preferences, and routes the result by
 * "printerif". Most routes go through the shared PrinterClass pl after prtchready has connected
 * it; model 3 over USB instead turns the text into a raster image and writes it through a
 * StarIOPort. Callers append content first and call FlushPrint last, which moves the content into
 * prevcanvasp and empties the buffer; the two static handlers turn printer-class messages into
 * toasts, status flags and a list of discovered devices.
 */
package beltavel.apps.tips;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.wch.wchusbdriver.CH34xAndroidDriver;
import com.mivevio.helper.printer.BarcodeCreater;
import com.mivevio.helper.printer.Device;
import com.mivevio.helper.printer.PrintService;
import com.mivevio.helper.printer.PrinterClass;
import com.mivevio.helper.printer.PrinterClassFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class Print {
    /**
     * Message kinds sent by the printer classes and matched on msg.what in mhandler; only
     * MESSAGE_STATE_CHANGE and MESSAGE_READ have handling there.
     */
    public final static int MESSAGE_STATE_CHANGE = 1;
    public final static int MESSAGE_READ = 2;
    public final static int MESSAGE_WRITE = 3;
    public final static int MESSAGE_DEVICE_NAME = 4;
    public final static int MESSAGE_TOAST = 5;
    public static String chosserial;
    public static int chossebaud;
    public static CH34xAndroidDriver uartInterface;
    /**
     * Pending print content shared by every Print instance because it is static. Each append
     * method concatenates onto it, and FlushPrint sends it and sets it back to empty, so two
     * callers building receipts at once would mix their output.
     */
    public static String canvasp = "";
    /**
     * Copy of the content of the last flush, or of canvasporig when multic was set. FlushPrint
     * does not overwrite it when the buffer is empty or when opencd is set.
     */
    public static String prevcanvasp = "";
    /**
     * Only read here: FlushPrint copies it into prevcanvasp, in place of canvasp, when multic is
     * true.
     */
    public static String canvasporig = "";

    /**
     * One-shot switch: when FlushPrint sees it set, it saves canvasporig as the previous content
     * and clears the flag again.
     */
    public static boolean multic = false;
    /**
     * Lets a flush go through when the "printdocs" preference is off. The first FlushPrint call
     * with printing off sets it, so the next call sends; the sending call resets it.
     */
    public static boolean forcep = false;
    /**
     * Set on the path where printing is off, so the next flush that sends the queued drawer
     * content leaves prevcanvasp holding the receipt rather than that content, and then clears the
     * flag.
     */
    public boolean opencd = false;

    private static String TAG = "IMGPRINT";
    /**
     * Holds the barcode or QR bitmap most recently made by BarcodeCreater, which is then passed to
     * pl.printImage1.
     */
    private Bitmap btMap=null;
    String cs = "";
    StarIOPort port = null;

    public static boolean usbready = true ;
    /**
     * Printer connection shared by all instances, created lazily by PrinterClassFactory for the
     * "printerif" value in force at the first call that needs it. The code here does not rebuild
     * it when that preference changes later.
     */
    public static PrinterClass pl = null;

    /**
     * Scratch command bytes, turned into text with ISO-8859-1. That charset maps each byte from 0
     * to 255 to exactly one char, so the bytes can travel inside the canvasp String.
     */
    private byte[] PrCommand;
    int counter;
    SharedPreferences pref1;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    /**
     * Sends the buffered content. It first checks the print-disabled case, then adds a model
     * header for the paper width, then a justification header, then dispatches on model and
     * interface, and finally records the sent content and empties the buffer. No status is
     * returned: a failed connection still ends with the buffer cleared.
     */
    public void FlushPrint(Context myctx, SharedPreferences ppref) {

        // Printing is switched off and this is not the forced follow-up call: the receipt is only
        // saved for reprint, the buffer is cleared, and drawer-open content is queued into it for
        // the next flush, which forcep lets through.
        if (!ppref.getBoolean("printdocs", true) && (forcep == false)) {
            if (multic) {
                prevcanvasp = canvasporig;
                multic = false;
            } else {
                prevcanvasp = canvasp;
            }
            canvasp = "";
            forcep = true;
            opencd = true;
            opencd(myctx, ppref);
        } else {
            // Resetting here means the call after this one checks "printdocs" again.
            forcep = false;

            // With nothing buffered, this call sends nothing and leaves prevcanvasp and opencd as
            // they were.
            if ((canvasp != null) && (!canvasp.equals(""))) {
                // The first header step has two near-identical switches: the 57 mm branch and the
                // wider-paper branch differ in the values written, such as font "1" against "6"
                // for label models and the SETLP and LMARGIN arguments for model 21.
                if (ppref.getBoolean("pw57mm", false)) {
                    ppref.getInt("printermod", 0);
                    // Models 0 to 11, 13 to 16, 18 to 20 and 27 fall through to the shared case 27
                    // body, where "pdoubleh" picks the header.
                    switch (ppref.getInt("printermod", 0)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:

                        case 13:
                        case 14:
                        case 15:
                        case 16:

                        case 18:
                        case 19:
                        case 20:

                        case 27:
                            if (ppref.getBoolean("pdoubleh", false)) {
                                canvasp = "" + canvasp;
                            } else {
                                canvasp = "" + canvasp;
                            }
                            break;
                        case 12:
                            canvasp = "" + canvasp;
                            break;
                        // Label model: unless TIPSActivity.labelp is set, each line becomes its
                        // own label job. The text starts a TEXT field, and every newline closes
                        // the quote, adds PRINT 1,1 and opens a new SIZE/GAP/CLS/TEXT block. For
                        // "A\nB" this gives a TEXT field "A", a PRINT 1,1, then a new block whose
                        // TEXT field begins with B.
                        case 17:
                            if (!TIPSActivity.labelp) {
                                canvasp = "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"1\",0,1,2,\"" + canvasp.replace("\n", "\"\n" +
                                        "PRINT 1,1\n" +
                                        "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"1\",0,1,2,\"");
                                canvasp = canvasp.replace("", "SIZE 80 mm, 12mm\n" +
                                        "CLS\n" +
                                        "BARCODE ");

                                canvasp = canvasp.replace("", "");
                            }

                            break;
                        // Line-printer text commands with CRLF endings; "pdoubleh" picks only the
                        // SETLP arguments, while SETSP and LMARGIN stay the same.
                        case 21:
                            if (ppref.getBoolean("pdoubleh", false)) {
                                canvasp = "! U1 SETLP 0 2 10\r\n" +
                                        "! U1 SETSP 1\r\n" +
                                        "! U1 LMARGIN 20\r\n" + canvasp;
                            } else {
                                canvasp = "! U1 SETLP 0 0 0\r\n" +
                                        "! U1 SETSP 1\r\n" +
                                        "! U1 LMARGIN 20\r\n" + canvasp;
                            }
                            break;
                        case 22:
                            // The byte array is chosen by "pdoubleh" and prepended as ISO-8859-1
                            // text, one char per byte.
                            byte[] printInfoCommand;
                            if (ppref.getBoolean("pdoubleh", false)) {
                                printInfoCommand = new byte[]{};
                            } else {
                                printInfoCommand = new byte[]{};
                            }
                            try {
                                canvasp = new String(printInfoCommand, "ISO-8859-1") + canvasp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 23:
                        case 24:
                            // This local array shadows the PrCommand field, so in the 57 mm branch
                            // the field keeps its earlier value; the wider-paper branch for these
                            // models assigns the field itself.
                            byte[] PrCommand;
                            if (ppref.getBoolean("pdoubleh", false)) {
                                PrCommand = new byte[]{};
                            } else {
                                PrCommand = new byte[]{};
                            }
                            try {
                                canvasp = new String(PrCommand, "ISO-8859-1") + canvasp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;

                        // Model 25 builds its label jobs exactly as model 17 does.
                        case 25:
                            if (!TIPSActivity.labelp) {
                                canvasp = "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"1\",0,1,2,\"" + canvasp.replace("\n", "\"\n" +
                                        "PRINT 1,1\n" +
                                        "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"1\",0,1,2,\"");
                                canvasp = canvasp.replace("", "SIZE 80 mm, 12mm\n" +
                                        "CLS\n" +
                                        "BARCODE ");

                                canvasp = canvasp.replace("", "");
                            }
                            break;

                        case 26:
                            byte[] prefixCommand;
                            if (ppref.getBoolean("pdoubleh", false)) {
                                prefixCommand = new byte[]{};
                            } else {
                                prefixCommand = new byte[]{};
                            }

                            try {
                                canvasp = new String(prefixCommand, "ISO-8859-1") + canvasp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            break;


                    }
                }  else {


                    // Header step for paper other than 57 mm, selected when "pw57mm" is false or
                    // unset.
                    switch (ppref.getInt("printermod", 0)) {

                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:

                        case 13:
                        case 14:
                        case 15:
                        case 16:

                        case 18:
                        case 19:
                        case 20:

                        case 27:
                            if (ppref.getBoolean("pdoubleh", false)) {
                                canvasp = "" + canvasp;
                            } else {
                                canvasp = "" + canvasp;
                            }
                            break;
                        case 12:
                            canvasp = "\u001bM0" + canvasp;
                            break;
                        // Same per-line label wrapping as the 57 mm branch, but using font "6".
                        case 17:
                            if (!TIPSActivity.labelp) {
                                canvasp = "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"6\",0,1,2,\"" + canvasp.replace("\n", "\"\n" +
                                        "PRINT 1,1\n" +
                                        "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"6\",0,1,2,\"");
                                canvasp = canvasp.replace("", "SIZE 80 mm, 12mm\n" +
                                        "CLS\n" +
                                        "BARCODE ");

                                canvasp = canvasp.replace("", "");
                            }
                            break;
                        // Same command set as the 57 mm branch of model 21, with different SETLP,
                        // SETSP and LMARGIN arguments.
                        case 21:
                            if (ppref.getBoolean("pdoubleh", false)) {
                                canvasp = "! U1 SETLP 7 2 30\r\n" +
                                        "! U1 SETSP 0\r\n" +
                                        "! U1 LMARGIN 15\r\n" + canvasp;
                            } else {
                                canvasp = "! U1 SETLP 7 0 15\r\n" +
                                        "! U1 SETSP 0\r\n" +
                                        "! U1 LMARGIN 15\r\n" + canvasp;
                            }
                            break;
                        case 22:
                            byte[] printInfoCommand;
                            if (ppref.getBoolean("pdoubleh", false)) {
                                printInfoCommand = new byte[]{};
                            } else {
                                printInfoCommand = new byte[]{};
                            }
                            try {
                                canvasp = new String(printInfoCommand, "ISO-8859-1") + canvasp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 23:
                        case 24:


                            // Here the field PrCommand is assigned, unlike the local used in the
                            // 57 mm branch; the justification step below may overwrite it again.
                            if (ppref.getBoolean("pdoubleh", false)) {
                                PrCommand = new byte[]{};
                            } else {
                                PrCommand = new byte[]{};
                            }
                            try {
                                canvasp = new String(PrCommand, "ISO-8859-1") + canvasp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 25:
                            if (!TIPSActivity.labelp) {
                                canvasp = "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"6\",0,1,2,\"" + canvasp.replace("\n", "\"\n" +
                                        "PRINT 1,1\n" +
                                        "SIZE 80 mm,4 mm\n" +
                                        "GAP 0,0\n" +
                                        "CLS\n" +
                                        "TEXT 15,0,\"6\",0,1,2,\"");
                                canvasp = canvasp.replace("", "SIZE 80 mm, 12mm\n" +
                                        "CLS\n" +
                                        "BARCODE ");

                                canvasp = canvasp.replace("", "");
                            }
                            break;

                        case 26:
                            byte[] prefixCommand;
                            if (ppref.getBoolean("pdoubleh", false)) {
                                prefixCommand = new byte[]{};
                            } else {
                                prefixCommand = new byte[]{};
                            }
                            try {
                                canvasp = new String(prefixCommand, "ISO-8859-1") + canvasp;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                }
                // Justification header from "justif" (1, 2 or 3, default 1). Any other value
                // leaves the buffer unchanged. Label models 17 and 25 are not listed, so they get
                // no justification header.
                switch (ppref.getInt("printermod", 0)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 26:
                    case 27:
                        switch (ppref.getInt("justif", 1)) {
                            case 1:
                                canvasp = "" + canvasp;
                                break;
                            case 2:
                                canvasp = "" + canvasp;
                                break;
                            case 3:
                                canvasp = "" + canvasp;
                                break;
                        }
                        break;

                    case 23:
                    case 24:

                        // For models 23 and 24 the justification bytes go into the PrCommand
                        // field. If "justif" is outside 1 to 3, the field keeps whatever an
                        // earlier step put there, and that is prepended.
                        switch (ppref.getInt("justif", 1)) {
                            case 1:

                                PrCommand = new byte[]{};
                                break;
                            case 2:
                                PrCommand = new byte[]{};
                                break;
                            case 3:
                                PrCommand = new byte[]{};
                                break;
                        }
                        try {
                            canvasp = new String(PrCommand, "ISO-8859-1") + canvasp;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Transport dispatch on model, then "printerif" (1 USB, 2 network, 3 bluetooth, 4
                // serial). A supported pair connects through prtchready and then hands the text to
                // pl.printText; an unsupported pair shows the ifnotsup toast. A model or interface
                // value outside these cases sends nothing and shows nothing.
                switch (ppref.getInt("printermod", 0)) {
                    case 0:
                        // Model 0 prints over USB or network; bluetooth and serial are reported as
                        // unsupported.
                        switch (ppref.getInt("printerif", 1)) {
                            case 1:
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;

                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                // Unsupported pairs still fall through to the bookkeeping after
                                // the switch, so the buffer is moved to prevcanvasp and cleared
                                // without printing.
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    // Model 1 supports network and bluetooth only.
                    case 1:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1:
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;

                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 2:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    // Model 3 over USB skips PrinterClass. The command list is built as
                    // begin-document bytes, then a raster image of the text, then end-document
                    // bytes, then one trailing byte, and all of it is written to port "usb:" by
                    // sendCommand.
                    case 3:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://usb
                                ArrayList<Byte> commands = new ArrayList<Byte>();

                                Byte[] list;
                                byte[] command;

                                // createRasterCommand reads the static printableArea for both the
                                // layout width and the bitmap width, so the value has to be set
                                // before that call.
                                printableArea = 576;
                                RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);

                                // Each byte[] is copied into a boxed Byte[] so Arrays.asList can
                                // append it to the ArrayList; convertFromListByteArrayTobyteArray
                                // undoes this before the write.
                                command = rasterDoc.BeginDocumentCommandData();

                                list = new Byte[command.length];
                                CopyArray(command, list);
                                commands.addAll(Arrays.asList(list));

                                // Text size 20 and style 1, which is Typeface.BOLD in Android.
                                command = createRasterCommand(canvasp, 20, 1);

                                list = new Byte[command.length];
                                CopyArray(command, list);
                                commands.addAll(Arrays.asList(list));

                                command = rasterDoc.EndDocumentCommandData();

                                list = new Byte[command.length];
                                CopyArray(command, list);
                                commands.addAll(Arrays.asList(list));

                                commands.addAll(Arrays.asList(new Byte[] {0x07}));

                                sendCommand(myctx,"usb:", "" /*portSettings*/, commands);

                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial


                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 4:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 5:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 6:

                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 7:


                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    // Model 8 works over USB only; models 18 and 20 below are the same.
                    case 8:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB

                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    // Model 9 works over bluetooth only, as do models 11, 22 and 24.
                    case 9:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1:
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;

                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 10:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 11:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    // Models 12 and 13 work over serial only.
                    case 12:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;

                            case 4://serial
                                if(prtchready(myctx,ppref)) {
                                   pl.printText(canvasp);
                                }
                                break;
                        }
                        break;
                    case 13:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                        }
                        break;

                    case 14:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 15:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 16:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB

                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case 17:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 18:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 19:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 20:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 21:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 22:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;


                    case 23:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 24:
                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    // Model 25 supports USB and network; models 26 and 27 support USB and
                    // bluetooth.
                    case 25:



                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 3://bluetooth
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 26:


                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                    case 27:


                        switch (ppref.getInt("printerif", 1)) {
                            case 1://USB
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 2://network
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                            case 3://bluetooth
                                if(prtchready(myctx,ppref)) {
                                    pl.printText(canvasp);
                                }
                                break;
                            case 4://serial
                                Toast.makeText(myctx, myctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;

                }

                // Bookkeeping runs after the dispatch, whatever its result. opencd set means this
                // flush sent the drawer content queued on the print-disabled path, so the receipt
                // saved there stays in prevcanvasp.
                if (!opencd) {
                    if (multic) {
                        prevcanvasp = canvasporig;
                        multic = false;
                    } else {
                        prevcanvasp = canvasp;
                    }
                } else {
                    opencd = false;
                }
                // Emptied even when the printer was not ready or the pair was unsupported, so
                // failed content is kept only in prevcanvasp.
                canvasp = "";

            }

        }
    }
    /**
     * Raster width in dots for the model 3 path, used as the StaticLayout wrap width and the
     * StarBitmap width.
     */
    private static int printableArea = 576;

    /**
     * Copies cpyArray.length elements with autoboxing, so the source must be at least as long as
     * the target.
     */
    private static void CopyArray(byte[] srcArray, Byte[] cpyArray) {

        for (int n = 0; n < cpyArray.length; n++) {

            cpyArray[n] = srcArray[n];
        }
    }

    /**
     * Renders text to a bitmap and turns it into raster printer data. It lays out the text in a
     * monospace typeface (falling back to the default one) at textSize pixels, wraps lines at
     * printableArea, draws black on white and passes the bitmap to StarBitmap. The bitmap height
     * follows the number of wrapped lines, so longer text gives a taller image.
     */
    private static byte[] createRasterCommand(String printText, int textSize, int bold) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        Typeface typeface;

        try {
            typeface = Typeface.create(Typeface.MONOSPACE, bold);
        } catch (Exception e) {

            typeface = Typeface.create(Typeface.DEFAULT, bold);
        }
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setLinearText(true);


        TextPaint textpaint = new TextPaint(paint);
        textpaint.setLinearText(true);


        // Spacing multiplier 1, extra spacing 0 and no font padding, so line height comes from the
        // font metrics alone.
        StaticLayout staticLayout = new StaticLayout(printText, textpaint, printableArea, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        int height = staticLayout.getHeight();
        // RGB_565 has no alpha channel; the white fill that follows gives the bitmap a defined
        // background before the text is drawn.
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);

        c.drawColor(Color.WHITE);
        c.translate(0, 0);
        staticLayout.draw(c);

        StarBitmap starbitmap = new StarBitmap(bitmap, false, printableArea);
        return starbitmap.getImageRasterDataForPrinting(true);
    }

    /**
     * Appends text wrapped to the receipt column width. Each input line is cut into column-wide
     * chunks, each chunk is padded for the alignment (1 centre, 2 right, any other value left as
     * is), and each result goes into canvasp with a newline.
     */
    public void addtext(int align, String data) {
        String[] aux3;
        ArrayList<String> mydata = new ArrayList<String>();

        String bline = "                                                ";

        // Width comes from TIPSActivity.pcolumns; only 32, 40, 42 and 48 are matched, and any
        // other value keeps the 48-space default.
        switch (TIPSActivity.pcolumns) {

            case 32:
                bline = "                                ";
                break;
            case 48:
                bline = "                                                ";
                break;
            case 40:
                bline = "                                        ";
                break;
            case 42:
                bline = "                                          ";
                break;

        }

        // String.split drops trailing empty strings, so trailing newlines in data add no blank
        // lines. Input made only of newlines gives an empty array and adds nothing, while an empty
        // data string gives one empty line.
        aux3 = data.split("\n");

        for (int i = 0; i < aux3.length; i++) {
            if (aux3[i].length() > bline.length()) {
                // getdvalue turns the width into a Double so the division is not integer division.
                // For a 70-char line at width 32, k = ceil(70 / 32.0) = 3.
                int k = (int) Math.ceil(aux3[i].length() / getdvalue("" + bline.length(), 1.0));
                for (int j = 0; j < k; j++) {
                    try {
                        // Continuing the 70/32 example: chunks 0-32 and 32-64 come from here,
                        // while the third asks for end 96 past length 70 and throws, so the catch
                        // takes the rest, 64-70.
                        mydata.add(aux3[i].substring(bline.length() * j, bline.length() * j + bline.length()));
                    } catch (IndexOutOfBoundsException E) {
                        mydata.add(aux3[i].substring(bline.length() * j));
                    }
                }
            } else {
                mydata.add(aux3[i]);
            }
        }

        switch (align) {
            case 1:

                for (int i = 0; i < mydata.size(); i++) {
                    // Same padding on both sides: a 10-char line at width 32 gets 11 spaces each
                    // side, giving 32. An odd gap such as 11 chars leaves (21)/2 = 10 per side, so
                    // the line is 31 chars.
                    int aux1 = (bline.length() - mydata.get(i).length()) / 2;
                    mydata.set(i, bline.substring(0, aux1) + mydata.get(i) + bline.substring(0, aux1));
                }

                break;
            case 2:
                for (int i = 0; i < mydata.size(); i++) {
                    // Right alignment pads with the whole gap on the left; chunking above keeps
                    // the gap at zero or more.
                    int aux1 = bline.length() - mydata.get(i).length();

                    mydata.set(i, bline.substring(0, aux1).concat(mydata.get(i)));
                }
                break;
        }

        for (int i = 0; i < mydata.size(); i++) {

            canvasp = canvasp + mydata.get(i) + "\n";
        }

    }

    /**
     * Appends one line as is, with no wrapping, padding or splitting.
     */
    public void addtextlp(String data) {
        canvasp = canvasp + data + "\n";
    }

    public void clearcp() {
        canvasp = "";
    }

    /**
     * Appends CRLF pairs, unlike the plain "\n" used by addtext; zero or a negative count appends
     * nothing.
     */
    public void printbl(int lines) {
        for (int i = 0; i < lines; i++) {
            canvasp = canvasp + "\r\n";
        }
    }

    public void cutpaper(Context myctx, SharedPreferences ppref) {
        // Feed lines come from the string preference "adv2cut" (default "2"); text that is not a
        // number gives 0 through checkint, so nothing is fed.
        printbl(checkint(ppref.getString("adv2cut", "2")));
        // The cut suffix is chosen by model; models not listed get only the feed lines.
        switch (ppref.getInt("printermod", 0)) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 14:
            case 15:
            case 20:
                canvasp = canvasp + "";
                break;
            case 24:
                canvasp = canvasp + "";
                break;
        }


    }

    /**
     * Appends drawer-open content for the listed models. When "printermod" is unset this method
     * falls back to model 1, which is not in the list, so nothing is appended then, whereas
     * FlushPrint falls back to model 0.
     */
    public void opencd(Context myctx, SharedPreferences ppref) {
        switch (ppref.getInt("printermod", 1)) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
                canvasp = canvasp + "";
                break;
            case 24:
                canvasp = canvasp + "";
                break;


        }

    }

    /**
     * Appends a barcode for bc in the command form of the current model; tofcode 0 chooses one
     * symbology variant and any other value the second. Models not listed append nothing, and
     * model 7 prints a localized notice instead.
     */
    public void PrintBarCode(Context myctx, SharedPreferences ppref, String bc, int tofcode) {
        switch (ppref.getInt("printermod", 1)) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 27:

                canvasp = canvasp + "";
                // For this group the data is followed by a NUL char as terminator.
                if (tofcode == 0) {
                    canvasp = canvasp + "" + bc + (char) 0;

                } else {
                    canvasp = canvasp + "" + bc + (char) 0;
                }
                break;

            case 7:
                addtext(1, myctx.getResources().getText(R.string.prnsfbc).toString());
                break;

            // Models 9 and 10 prefix the data with its length as a single char instead of
            // terminating it.
            case 9:
            case 10:
                canvasp = canvasp + "";
                canvasp = canvasp + "";
                if (tofcode == 0) //"UPCA";
                {
                    canvasp = canvasp + "" + (char) bc.length() + bc;

                } else //"EAN13";
                {
                    canvasp = canvasp + "" + (char) bc.length() + bc;
                }

                break;

            // Models 12 and 13 print the barcode as an image: a 384 x 120 bitmap, style argument 1
            // (PrintQrCode passes 2), with whatever string pl.printImage1 returns appended to the
            // buffer. If the bitmap could not be made, nothing is appended.
            case 12:
            case 13:


                PrintService.imageWidth = 48;

                btMap = BarcodeCreater.creatBarcode(myctx, bc, 384, 120, true, 1);
                if (btMap != null) {
                    // pl is created here without prtchready, so the image bytes are produced
                    // before any connection is made.
                    if (pl == null)
                        pl = PrinterClassFactory.create(ppref.getInt("printerif", 1),myctx, mhandler, handler);

                    canvasp = canvasp + pl.printImage1(btMap);
                }


                break;

            // Label models quote the symbology name "128" only when tofcode is 0; the data and a
            // newline follow.
            case 17:

                String strcod = "";
                if (tofcode == 0) {
                    strcod = "\"128\"";
                }
                canvasp = canvasp + "" + strcod + "" + bc + "\n";
                break;

            // Line-printer commands centre the barcode, set its text, draw it with the listed
            // BARCODE parameters and turn the text off again; tofcode is not used here.
            case 21:
                canvasp = canvasp + "! U1 CENTER\r\n" +
                        "! U1 BARCODE-TEXT 0 0 10 \r\n" +
                        "! U1 BARCODE 128 1 2 50 10 10 " + bc + "\r\n" +
                        "! U1 BARCODE-TEXT OFF\r\n";

                break;
            case 22:
                canvasp = canvasp + "";
                canvasp = canvasp + "";
                if (tofcode == 0) {
                    // For tofcode 0 a single-character code is padded with a leading zero, so "7"
                    // is sent as "07" with length prefix 2.
                    if (bc.length() == 1) {
                        bc = "0" + bc;
                    }

                    canvasp = canvasp + "" + (char) bc.length() + bc + "\n";
                } else {
                    canvasp = canvasp + "" + (char) bc.length() + bc + "\n";
                }
                break;


            // The symbology bytes go into the PrCommand field, then the data, then a terminator
            // byte 0x1e, which overwrites the field.
            case 23:
            case 24:
                if (tofcode == 0) {
                    PrCommand = new byte[]{};
                } else {
                    PrCommand = new byte[]{};
                }

                try {
                    canvasp = canvasp + new String(PrCommand, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                canvasp = canvasp + bc;
                PrCommand = new byte[]{0x1e};
                try {
                    canvasp = canvasp + new String(PrCommand, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 25:

                String strcod1 = "";
                if (tofcode == 0) {
                    strcod1 = "\"128\"";
                }
                canvasp = canvasp + "" + strcod1 + "" + bc + "\n";
                break;

            case 26:

                byte[] barcodeCommand;
                if (tofcode == 0) {
                    barcodeCommand = new byte[]{};
                  } else {
                    barcodeCommand = new byte[]{};
                }

                try {

                    // Going through ISO-8859-1 bytes turns chars outside Latin-1 into '?', as
                    // String.getBytes does, so the buffered data is one char per byte.
                    byte []bcdata=bc.getBytes("ISO-8859-1");
                    canvasp = canvasp + new String(barcodeCommand, "ISO-8859-1") +new String(bcdata, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Appends a QR code for bc in the command form of the current model. Models that cannot print
     * one add a localized notice, models 12 and 13 add an image, and models not listed, such as 19
     * or 21, append nothing.
     */
    public void PrintQrCode(Context myctx, SharedPreferences ppref, String bc) {

        switch (ppref.getInt("printermod", 1)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 11:
            case 18:
            case 27:
                addtext(1, myctx.getResources().getText(R.string.prnsfqrc).toString());

                break;
            case 4:
            case 6:
            case 14:
            case 16:
            case 20:
                // The length field counts the data plus 3 and is split into low and high bytes:
                // 300 chars give 303, so lsb = 47 and msb = 1. The module size comes from
                // TIPSActivity.qrcsize.
                int lsb = (bc.length() + 3) % 256;
                int msb = (bc.length() + 3) / 256;
                canvasp = canvasp + "" + (char) TIPSActivity.qrcsize;
                canvasp = canvasp + "";
                canvasp = canvasp + "" + (char) lsb + (char) msb + "" + bc;
                canvasp = canvasp + "";
                break;
            case 9:
            case 10:
                // lsb and msb were declared in the case 4 group; Java scopes them to the whole
                // switch block, so later cases can reuse them.
                lsb = (bc.length() + 3) % 256;
                msb = (bc.length() + 3) / 256;
                canvasp = canvasp + "" + (char) lsb + (char) msb + "";
                canvasp = canvasp + "" + (char) lsb + (char) msb + "" + bc;

                canvasp = canvasp + "" + (char) lsb + (char) msb + "";
                break;
            // Image route as for barcodes, with style argument 2 passed to BarcodeCreater.
            case 12:
            case 13:

                PrintService.imageWidth = 48;

                btMap = BarcodeCreater.creatBarcode(myctx, bc, 384, 120, true, 2);
                if (btMap != null) {
                    if (pl == null)
                        pl = PrinterClassFactory.create(ppref.getInt("printerif", 1),myctx, mhandler, handler);

                    canvasp = canvasp + pl.printImage1(btMap);
                }

                break;

            // Model 15 counts only the data length, without the extra 3, and ends the data with
            // CRLF.
            case 15:
                int l = bc.length() % 256;
                int h = bc.length() / 256;
                canvasp = canvasp + "";
                canvasp = canvasp + "";
                canvasp = canvasp + "" + (char) l + (char) h + bc + "\r\n";
                canvasp = canvasp + "";
                break;

            // Label models append the QR command and data with a newline; qrcsize is not used.
            case 17:
                canvasp = canvasp + "" + bc + "\n";

                break;

            case 22:
                lsb = (bc.length() + 3) % 256;
                msb = (bc.length() + 3) / 256;
                canvasp = canvasp + "" + (char) TIPSActivity.qrcsize;
                canvasp = canvasp + "";
                canvasp = canvasp + "" + (char) lsb + (char) msb + "" + bc;
                canvasp = canvasp + "";
                break;

            case 23:
            case 24:

                lsb = bc.length() % 256;
                msb = bc.length() / 256;
                // The size and data length are placed inside one command array: a 10-char code
                // gives lsb 10 and msb 0.
                PrCommand = new byte[]{0x1B, 0x1D, 0x79, 0x53, 0x32, (byte) TIPSActivity.qrcsize, 0x1B, 0x1D, 0x79, 0x44, 0x31, 0x00, (byte) lsb, (byte) msb};
                try {
                    canvasp = canvasp + new String(PrCommand, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                canvasp = canvasp + bc;
                PrCommand = new byte[]{};
                try {
                    canvasp = canvasp + new String(PrCommand, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                canvasp = canvasp + "" + bc + "\n";
                break;
            case 26:
                    // Length again counts data plus 3; the same lsb/msb pair appears in the suffix
                    // that follows the data.
                    int llongitud = bc.length()+3;
                    lsb = llongitud % 256;
                    msb = llongitud / 256;
                byte[] qrPrefix = new byte[]{};
                        byte[] qrSuffix =new byte[]{ 29, 40, 107, (byte) lsb, (byte) msb, 49, 81,0x30};


                try {
                    byte []qrdata=bc.getBytes("ISO-8859-1");

                    canvasp = canvasp
                            + new String(qrPrefix, "ISO-8859-1").concat(new String(qrdata, "ISO-8859-1"))
                            .concat(new String(qrSuffix, "ISO-8859-1")) + "\n";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Appends an image for printing. The width setting follows the paper width, the bitmap is
     * turned into the dots bit set, and then either 8-row graphics bands, a PrinterClass image
     * string or a notice for models that cannot print images is appended. Models not listed append
     * nothing.
     */
    public void print_imagebmp(Context myctx, Bitmap img, SharedPreferences ppref) {

        // A null bitmap only shows the filenotfound toast; nothing is appended.
        if (img != null) {
            if (ppref.getBoolean("pw57mm", false)) {
                PrintService.imageWidth = 48;
            } else {
                PrintService.imageWidth = 72;
            }
            int h = img.getHeight();
            int w = img.getWidth();
            // Has to run before graphicsDataLoop, which reads the dots set it fills.
            convertArgbToGrayscale(img);
            byte m = 1;
            // Width split into high and low bytes: 600 dots give nh = 2 and nl = 88.
            // graphicsDataLoop recomputes both after clamping, so these values are overwritten
            // there.
            int nh = w / 256;//image width as 2-byte big number
            int nl = w % 256;

            switch (ppref.getInt("printermod", 1)) {


                case 0:
                case 1:
                case 2:
                case 3:
                case 8:
                case 23:
                case 24:
                case 27:
                    addtext(1, myctx.getResources().getText(R.string.prnsfimg).toString());
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 14:
                case 15:
                case 16:
                case 18:
                case 22:

                    // The return value is not needed because graphicsDataLoop appends to canvasp
                    // itself; m = 1 is written as the first byte of every band header.
                    graphicsDataLoop(m, nh, nl, h, w, ppref);

                    break;
                // Models 9 and 12 force width 48 and 10 forces 72, whatever "pw57mm" says. These
                // paths connect through prtchready first and append nothing when it fails.
                case 9:
                case 12:

                    PrintService.imageWidth = 48;
                    if (pl == null)
                        pl = PrinterClassFactory.create(ppref.getInt("printerif", 1),myctx, mhandler, handler);

                    if(prtchready(myctx,ppref)) {
                        canvasp = canvasp+ pl.printImage1(img);
                    }


                    break;
                case 10:

                    PrintService.imageWidth = 72;

                    if (pl == null)
                        pl = PrinterClassFactory.create(ppref.getInt("printerif", 1),myctx, mhandler, handler);

                    if(prtchready(myctx,ppref)) {
                    canvasp = canvasp+ pl.printImage1(img);
                    }


                    break;


                case 26:
                    graphicsDataLoop(m, nh, nl, h, w, ppref);

                    break;
            }


        } else {
            Toast.makeText(myctx, myctx.getResources().getText(R.string.filenotfound).toString(), Toast.LENGTH_LONG).show();


        }

    }


    /**
     * JPEG at quality 70, so the bytes are lossy and carry no alpha.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Any text that is not an int, null included since Integer.parseInt throws
     * NumberFormatException for it, gives 0.
     */
    private int checkint(String myns) {
        int myNum = 0;
        try {
            myNum = Integer.parseInt(myns);
        } catch (NumberFormatException e) {
        }
        return myNum;
    }

    /**
     * Unboxes each element, so a null entry would throw NullPointerException.
     */
    private static byte[] convertFromListByteArrayTobyteArray(List<Byte> ByteArray) {
        byte[] byteArray = new byte[ByteArray.size()];

        for (int index = 0; index < byteArray.length; index++) {
            byte b = ByteArray.get(index);
            byteArray[index] = b;
        }

        return byteArray;
    }

    /**
     * Writes a byte list to a StarIO port inside a checked block. Each StarIOPortException,
     * whether from opening, from the status checks or from the write, ends in a "Failure" alert
     * showing its message. The port is always released in finally, and errors during release are
     * ignored.
     */
    private static void sendCommand(Context context, String portName, String portSettings, ArrayList<Byte> byteList) {
        StarIOPort port = null;
        try {
            // 10000 ms timeout for opening the port.
            port = StarIOPort.getPort(portName, portSettings, 10000, context);

            try {
                // Short pause after opening, before the status is read; an interrupt is swallowed
                // and the call goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            // Offline is checked before anything is written, so an offline printer gets no data.
            StarPrinterStatus status = port.beginCheckedBlock();

            if (true == status.offline) {
                throw new StarIOPortException("A printer is offline");
            }

            byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(byteList);
            port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

            // After the write, cover open is checked first, then paper empty, then offline, and
            // only the first match is reported.
            status = port.endCheckedBlock();

            if (true == status.coverOpen) {
                throw new StarIOPortException("Printer cover is open");
            } else if (true == status.receiptPaperEmpty) {
                throw new StarIOPortException("Receipt paper is empty");
            } else if (true == status.offline) {
                throw new StarIOPortException("Printer is offline");
            }

        } catch (StarIOPortException e) {
            // The alert needs a Context that can show a dialog; the negative button only dismisses
            // it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setNegativeButton("", null);
            AlertDialog alert = dialog.create();
            alert.setTitle("Failure");
            alert.setMessage(e.getMessage());
            alert.show();
        } finally {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                }
            }
        }
    }

    public String[] splitInParts(String s, int partLength) {
        int len = s.length();

        // Number of parts
        int nparts = (len + partLength - 1) / partLength;
        // The part count is a ceiling division: "abcdefg" with length 3 gives 3 parts, "abc",
        // "def" and "g". An empty string gives zero parts, and a partLength of 0 throws
        // ArithmeticException.
        String parts[] = new String[nparts];

        // Break into parts
        int offset = 0;
        int i = 0;
        while (i < nparts) {
            parts[i] = s.substring(offset, Math.min(offset + partLength, len));
            offset += partLength;
            i++;
        }

        return parts;
    }

    /**
     * Packs the dots bit set into column-format graphics bands, 8 pixel rows per band. Each band
     * is a header (m, width low byte, width high byte), then one char per column whose bits from 7
     * down to 0 are the 8 rows from top to bottom, then "\n". stride keeps the full image width
     * for indexing, so cutting w drops right-hand columns and does not shear the picture.
     */
    private String graphicsDataLoop(int m, int nh, int nl, int h, int w, SharedPreferences ppref) {
        // dots rows keep the image's own width; only the columns sent are limited
        int stride = w;
        // With "pw57mm" set, widths above 450 are cut to 450; on other paper the full image width
        // is sent.
        if (ppref.getBoolean("pw57mm", false)) {
            if (w > 450) {
                w = 450;
            } else {
                if (w > 638) {
                    w = 638;
                }
            }
        }
        // Header bytes are recomputed from the clamped width: 450 gives nh 1 and nl 194.
        nh = w / 256;
        nl = w % 256;
        canvasp = canvasp + "";
        for (int offset = 0; offset < h; offset += 8) {
            canvasp = canvasp + "" + (char) m + (char) nl + (char) nh;

            for (int x = 0; x < w; x++) {
                char slice = 0;
                for (int b = 0; b < 8; b++) {
                    // offset is always a multiple of 8, so y = offset + b. In the band at offset
                    // 8, b = 3 reads row 11, index 11 * stride + x.
                    int y = (((offset / 8) * 8) + b);
                    // index of pixel (x, y) in the row-major dot array
                    int i = ((y * stride) + x);
                    boolean v = false;
                    // BitSet.length() is the highest set bit plus one, so a pixel past it is
                    // white. Rows below the image in a last, partial band index past every set bit
                    // and print white.
                    if (i < dots.length()) {
                        v = dots.get(i);
                    }
                    // Row b of the band goes to bit 7 - b, so the top row is the most significant
                    // bit.
                    slice |= (v ? 1 : 0) << (7 - b);
                }
                // The packed value is appended as one char; like the byte-array text, it stands
                // for one raw byte.
                canvasp = canvasp + slice;
            }
            canvasp = canvasp + "\n";
        }
        canvasp = canvasp + "";
        return canvasp;
    }

    private String graphicsDataLoop1(int m, int nh, int nl, int h, int w, SharedPreferences ppref) {

        if (ppref.getBoolean("pw57mm", false)) {
            if (w > 450) {
                w = 450;
            } else {
                if (w > 576) {
                    w = 576;
                }
            }
        }

        canvasp = canvasp + "";
        int hi = h / 256;
        int lo = h % 256;
        long area = w * h;
        long datac = 38836L;
        canvasp = canvasp + "";
        for (long x = 0; x < datac; x++) {
            canvasp = canvasp + "";
        }
        canvasp = canvasp + "";

        return canvasp;
    }

    /**
     * Parses val as a Double, or returns def when it is not a number; a null val makes
     * Double.parseDouble throw NullPointerException, which is not caught here.
     */
    public Double getdvalue(String val, Double def) {
        Double resp = 0.0;
        try {
            resp = Double.parseDouble(val);
        } catch (NumberFormatException e) {
            resp = def;
        }
        return resp;
    }

    /**
     * Same band packing as the preference-aware overload, but with no width clamping, with stride
     * equal to w, and with the nh and nl passed in used as given.
     */
    private String graphicsDataLoop(int m, int nh, int nl, int h, int w) {

        canvasp = canvasp + "";
        for (int offset = 0; offset < h; offset += 8) {
            canvasp = canvasp + "" + (char) m + (char) nl + (char) nh;

            for (int x = 0; x < w; x++) {
                char slice = 0;
                for (int b = 0; b < 8; b++) {
                    int y = (((offset / 8) * 8) + b);
                    // index of pixel (x, y) in the row-major dot array
                    int i = ((y * w) + x);
                    boolean v = false;
                    if (i < dots.length()) {
                        v = dots.get(i);
                    }
                    slice |= (v ? 1 : 0) << (7 - b);
                }
                canvasp = canvasp + slice;
            }
            canvasp = canvasp + "\n";
        }
        canvasp = canvasp + "";
        return canvasp;
    }

    /**
     * Dark-pixel map in row-major order: bit y * width + x is set for a dark pixel.
     * convertArgbToGrayscale fills it and graphicsDataLoop reads it.
     */
    BitSet dots;

    /**
     * Replaces dots with a fresh set and marks pixels whose luma 0.299R + 0.587G + 0.114B is below
     * 155. Pure red (255,0,0) gives 76 and is dark; grey (160,160,160) gives 160 and stays white.
     * Alpha is ignored, so a fully transparent pixel with RGB 0 counts as dark.
     */
    private void convertArgbToGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        int k = 0;
        dots = new BitSet();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                try {
                    int pixel = bmpOriginal.getPixel(x, y);

                    int R = Color.red(pixel);
                    int G = Color.green(pixel);
                    int B = Color.blue(pixel);
                    R = (int) (0.299 * R + 0.587 * G + 0.114 * B);

                    if (R < 155)
                        dots.set(k);
                    k++;
                } catch (Exception e) {
                    // On an error the method logs and stops, leaving a partly filled set whose
                    // missing pixels print white.
                    Log.e(TAG, e.toString());
                    return;
                }
            }
        }
    }

    public static boolean checkState = true;
    /**
     * Static Handler made with the no-argument constructor, so it is bound to the Looper of the
     * thread that first loads Print. Its toasts use App.context rather than a caller's Context.
     */
    public static Handler  mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // Connection state codes in arg1: 2 and 4 to 6 show toasts, 3 only logs, and 1
                    // or any other value does nothing. prtchready treats getState() == 3 as
                    // connected.
                    switch (msg.arg1) {
                        case 5:
                            Toast.makeText(App.context, App.context.getResources().getText(R.string.printernotready), Toast.LENGTH_SHORT).show();
                            break;
                        case 6://连接成功
                            Log.d(TAG, "conexion realizada");
                            Toast.makeText(App.context, App.context.getResources().getText(R.string.str_succonnect), Toast.LENGTH_SHORT).show();
                            break;
                        case 4://失去连接
                            Toast.makeText(App.context, App.context.getResources().getText(R.string.str_lose), Toast.LENGTH_SHORT).show();
                            break;
                        case 3://连接成功
                            Log.d(TAG, "conexion realizada");
                            break;
                        case 2://正在连接
                            Toast.makeText(App.context, App.context.getResources().getText(R.string.str_connecting), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            break;
                        default:
                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    // The first byte of a read is a status code: 0x13 sets PrintService.isFUll,
                    // 0x11 clears it, 0x08, 0x04 and 0x02 show the matching string, and 0x01 is
                    // ignored. An empty buffer would throw on readBuf[0].
                    byte[] readBuf = (byte[]) msg.obj;


                    Log.i(TAG, "readBuf:" + readBuf[0]);
                    if (readBuf[0] == 0x13) {
                        PrintService.isFUll = true;
                        ShowMsg(App.context.getResources().getString(R.string.str_printer_state) + ":"
                                + App.context.getResources().getString(R.string.str_printer_bufferfull));
                    } else if (readBuf[0] == 0x11) {
                        PrintService.isFUll = false;
                        ShowMsg(App.context.getResources().getString(R.string.str_printer_state) + ":"
                                + App.context.getResources().getString(R.string.str_printer_buffernull));
                    } else if (readBuf[0] == 0x08) {
                        ShowMsg(App.context.getResources().getString(R.string.str_printer_state) + ":"
                                + App.context.getResources().getString(R.string.str_printer_nopaper));
                    } else if (readBuf[0] == 0x01) {
                    } else if (readBuf[0] == 0x04) {
                        ShowMsg(App.context.getResources().getString(R.string.str_printer_state) + ":"
                                + App.context.getResources().getString(R.string.str_printer_hightemperature));
                    } else if (readBuf[0] == 0x02) {
                        ShowMsg(App.context.getResources().getString(R.string.str_printer_state) + ":"
                                + App.context.getResources().getString(R.string.str_printer_lowpower));
                    } else {
                        // Other replies are decoded as text from arg1 bytes in the default
                        // charset. A reply containing "800" sets image width 72 and one containing
                        // "580" sets 48, with "800" tested first.
                        String readMessage = new String(readBuf, 0, msg.arg1);

                        if (readMessage.contains("800")) {
                            PrintService.imageWidth = 72;
                            Toast.makeText(App.context, "", Toast.LENGTH_SHORT).show();
                        } else if (readMessage.contains("580")) {
                            PrintService.imageWidth = 48;
                            Toast.makeText(App.context, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    break;
                case MESSAGE_TOAST:
                    break;
            }
            // Passed on to the Handler superclass after the local handling.
            super.handleMessage(msg);

        }
    };

    private static void ShowMsg(String msg) {
        Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show();
    }

     /**
      * Receives device discovery messages (what == 1) and collects each Device into
      * PrintSettingActivity.deviceList, creating the list on first use. A null Device is ignored,
      * and a device whose address is already listed is not added again.
      */
     public static  Handler  handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 1:// a discovered device
                    Device d = (Device) msg.obj;
                    if (d != null) {
                        if (PrintSettingActivity.deviceList == null)
                            PrintSettingActivity.deviceList = new ArrayList<Device>();

                        if (!checkData(PrintSettingActivity.deviceList, d)) {
                            PrintSettingActivity.deviceList.add(d);
                        }
                    }
                    break;
            }
        }

    };


    /**
     * Linear scan that reports whether a device with an equal deviceAddress is already in the
     * list, so duplicate discoveries are dropped.
     */
    private static boolean checkData(List<Device> list, Device d) {
        for (Device device : list) {
            if (device.deviceAddress.equals(d.deviceAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes sure pl exists, is open and is connected, and returns true only when the device check
     * passed and the state ended at 3. It blocks the calling thread for up to about 2.5 s while
     * waiting for the connection.
     */
    public boolean prtchready(Context ctx,SharedPreferences pref) {

        boolean lresp = true;
        int waiti=5;
        String errmes = "";
        String strip = "";
        // The default port 9100 is used by the connect call on every interface; only the network
        // case replaces it from "printerport", where text that is not a number gives 0.
        int nport=9100;
        // The target string comes from "printerbd" for both USB and bluetooth, from "printerip"
        // for network and from "rs232portno" for serial; errmes is the toast shown when no device
        // is found.
        switch (pref.getInt("printerif", 1)) {
            case 1:
                errmes=ctx.getResources().getString(R.string.nousbif);
                strip = pref.getString("printerbd", "");
                break;
            case 2:

                errmes=ctx.getResources().getString(R.string.nowifiif);
                strip = pref.getString("printerip", "");
                nport=checkint(pref.getString("printerport", "9100"));
                break;
            case 3:
                errmes=ctx.getResources().getString(R.string.nobluettothif);
                strip = pref.getString("printerbd", "");
                break;
            case 4:
                errmes=ctx.getResources().getString(R.string.nors232if);

                strip = pref.getString("rs232portno", "");
                break;
        }

        if (pl == null)
            pl = PrinterClassFactory.create(pref.getInt("printerif", 1), ctx, mhandler, handler);
        // A missing device shows the toast and makes the result false, but the method still goes
        // on to open and connect, so the result stays false even if that succeeds.
        if(! pl.HasDevice(ctx)){
            Toast.makeText(ctx,errmes, Toast.LENGTH_SHORT).show();
            lresp = false;
        }


        if(!pl.IsOpen())
        {
            pl.open(ctx);
        }
        // Already connected (state 3) means no connect call and no waiting.
        if (pl.getState() != 3) {
            pl.connect(strip, nport);
            // Polls five times, 500 ms apart; an interrupt is printed and the loop keeps counting
            // down.
            while((pl.getState() != 3)&&(waiti!=0)){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            waiti--;}
            if (pl.getState() != 3) {
                lresp = false;
            }
        }




        return lresp;
    }


    /**
     * Scales bm to exactly newWidth x newHeight, with independent horizontal and vertical factors.
     * For example 600 x 300 scaled to 384 x 192 gives 0.64 on both axes.
     */
    public Bitmap resizeImage(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // filter false picks nearest-neighbour sampling, which keeps the sharp black and white
        // edges that thresholding relies on later.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }


}
