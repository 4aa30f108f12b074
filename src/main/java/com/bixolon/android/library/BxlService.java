/*
 * Drives a printer over either a Bluetooth RFCOMM socket or a TCP socket, turning text, barcodes,
 * images, magnetic-card and IC-card requests into byte commands. A Connect overload opens the link
 * through ConnectThread and then starts ConnectedThread, which reads replies in the background,
 * while requests go out through the synchronized write, which cuts them into packets. Replies pass
 * through shared fields: a caller sets MsgType, clears recievedState and sends; the reader appends
 * bytes to recvBuffer until the MsgType length or framing rule is met, then sets recvBytes and
 * recievedState; and the caller polls for that. m_lState switches the reader into collecting
 * card-swipe frames, which it parses into the MsrTrack arrays. Failed writes and reply timeouts
 * tear both threads down and clear connectState, and the status calls reconnect through ReConnect
 * when they find it cleared.
 */
package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * This class allows to communicate with Bixolon Printer Library
 * Each public call returns an int result code: 0 is success, 103 a call refused in the current
 * mode or state, 201 a bad argument, 102 a reply too large, 401 a failed reconnect, 402 a failed
 * write and 403 a bad or missing reply. MSR track data and IC power state are tracked in m_lState.
 */
public class BxlService {

    /**
     * Alignment codes: prnAlignMode, PrintBarcode, PrintImage and SetImage copy 0, 1 or 2 into the
     * third byte of an alignment command, and any other value gets 201 from each of them.
     */
    public static final int BXL_ALIGNMENT_LEFT = 0;
    public static final int BXL_ALIGNMENT_CENTER = 1;
    public static final int BXL_ALIGNMENT_RIGHT = 2;
	
    /**
     * One-dimensional symbologies. PrintBarcode sends any Symbology outside the 2D group below to
     * bcMake1st, which turns each code here into a type byte of the barcode command; the JAN codes
     * share the EAN cases, and an unknown code ends in that method's default with 103.
     */
    public static final int BXL_BCS_UPCA = 101;
    public static final int BXL_BCS_UPCE = 102;
    public static final int BXL_BCS_EAN13 = 103;
    public static final int BXL_BCS_JAN13 = 104;	//Equivalent to EAN13
    public static final int BXL_BCS_EAN8 = 105;
    public static final int BXL_BCS_JAN8 = 106;		//Equivalent to EAN8
    public static final int BXL_BCS_Code39 = 107;
    public static final int BXL_BCS_ITF = 108;		//Interleaved 2 of 5
    public static final int BXL_BCS_Codabar = 109;
    public static final int BXL_BCS_Code93 = 110;
    public static final int BXL_BCS_Code128 = 111;
	
	/**
	 * Two-dimensional symbologies, which PrintBarcode hands to bcMake2st. 201 has no constant, so
	 * a Symbology of 201 goes to bcMake1st and returns 103 from its default case.
	 */
	public static final int BXL_BCS_PDF417 = 200;
    public static final int BXL_BCS_QRCODE_MODEL2 = 202;
    public static final int BXL_BCS_QRCODE_MODEL1 = 203;
    public static final int BXL_BCS_DATAMATRIX = 204;
    public static final int BXL_BCS_MAXICODE_MODE2 = 205;
    public static final int BXL_BCS_MAXICODE_MODE3 = 206;
    public static final int BXL_BCS_MAXICODE_MODE4 = 207;
    
    /**
     * TextPosition values for 1D barcodes; bcMake1st writes 0, 1 or 2 into its text-position
     * command and returns 201 for anything else.
     */
    public static final int BXL_BC_TEXT_NONE = 0;
    public static final int BXL_BC_TEXT_ABOVE = 1;
    public static final int BXL_BC_TEXT_BELOW = 2;
    
    /**
     * Width multipliers sit in the high nibble and the height constants below sit in the low
     * nibble, so a TextSize for PrintText is one of each ORed together. Example: BXL_TS_2WIDTH |
     * BXL_TS_1HEIGHT is 0x21 = 33, which prnTextSizeMode accepts because it lies in 32..39.
     */
    public static final int BXL_TS_0WIDTH = 0x00;//1
    public static final int BXL_TS_1WIDTH = 0x10;//2
    public static final int BXL_TS_2WIDTH = 0x20;//3
    public static final int BXL_TS_3WIDTH = 0x30;//4
    public static final int BXL_TS_4WIDTH = 0x40;//5
    public static final int BXL_TS_5WIDTH = 0x50;//6
    public static final int BXL_TS_6WIDTH = 0x60;//7
    public static final int BXL_TS_7WIDTH = 0x70;//8
    
    public static final int BXL_TS_0HEIGHT = 0;//1
    public static final int BXL_TS_1HEIGHT = 1;//2
    public static final int BXL_TS_2HEIGHT = 2;//3
    public static final int BXL_TS_3HEIGHT = 3;//4
    public static final int BXL_TS_4HEIGHT = 4;//5
    public static final int BXL_TS_5HEIGHT = 5;//6
    public static final int BXL_TS_6HEIGHT = 6;//7
    public static final int BXL_TS_7HEIGHT = 7;//8
    
    /**
     * Code page 27 falls inside the 21..31 range that SetCharacterSet accepts.
     */
    public static final int BXL_CS_FARSI = 27;

    /**
     * Values for the static iMsrReadMode. MsrReady and MsrCancel go on only for 1 through 7;
     * MSR_NOTUSED (8) is refused at once, and 0 reaches their not-supported branch. The IC calls
     * skip their card-reader-mode refusal only when the mode is 8.
     */
    public static final int MSR_TRACK123_AUTO  	 = 7;
    public static final int MSR_TRACK23_AUTO     = 6;
    public static final int MSR_TRACK12_AUTO     = 5;
    public static final int MSR_TRACK3_AUTO      = 4;
    public static final int MSR_TRACK2_AUTO      = 3;
    public static final int MSR_TRACK1_AUTO      = 2;
    public static final int MSR_TRACK123_COMMAND = 1;
    public static final int MSR_ERR_CONNECT      = 0;
    public static final int MSR_NOTUSED          = 8;
    
    public static final int BXL_MSR_TRACK123 = 0;
    public static final int BXL_MSR_TRACK1 = 1;
    public static final int BXL_MSR_TRACK2 = 2;
    public static final int BXL_MSR_TRACK3 = 3;
    public static final int BXL_MSR_TRACK12 = 4;
    public static final int BXL_MSR_TRACK23 = 5;
    
    public static final int BXL_INIT_BUFFER_MODE = 0;
    public static final int BXL_INIT_BLUETOOTH_MODE = 1;
    
    //*******Return Value Constants********
    public static final int BXL_SUCCESS = 0;

    /**
     * Further result codes: 107 comes from DownloadNVImage when image data exceeds its capacity
     * checks, 301 from bcMake1st when barcode data breaks its symbology's rules, and 501 from
     * PrintDownloadedImage and from DownloadNVImage's catch-all handler.
     */
    public static final int BXL_ERR_INITIALIZE = 101;
    public static final int BXL_ERR_OVERFLOW = 102;
    public static final int BXL_ERR_NOTSUPPORT = 103;
    public static final int BXL_ERR_INVALID_MODE = 104;
    public static final int BXL_ERR_BUFFER_FULL = 107;

    public static final int BXL_ERR_ARGUMENT = 201;
    public static final int BXL_ERR_INVALIDDATA = 202;

    public static final int BXL_ERR_BARCODEDATA = 301;

    public static final int BXL_ERR_IMAGEOPEN = 501;
    
    public static final int BXL_ERR_OPEN = 401;
    public static final int BXL_ERR_WRITE = 402;
    public static final int BXL_ERR_READ = 403;

    //*******Printer Status Constants********
    public static final int BXL_STS_NORMAL = 600;
    /**
     * Status results of GetStatus: 601 and 606 come from bits of the first one-byte reply, 602
     * from the second, and 603 when GetPowerStatus reports 704. 604 and 605 are held in m_lState
     * as the card-reader and IC-card modes; they are not read from the printer.
     */
    public static final int BXL_STS_COVEROPEN = 601;
    public static final int BXL_STS_EMPTYPAPER = 602;
    public static final int BXL_STS_POWEROVER = 603;
    public static final int BXL_STS_MSRMODE = 604;
    public static final int BXL_STS_ICMODE = 605;
    public static final int BXL_STS_ERROR = 606;
    
    //*******CodePage CHR TABLES********
    public static final int  BXL_CS_PC437  = 0;
    /**
     * Code-page numbers accepted by SetCharacterSet. Numbers in the gaps, such as 6..15, 20 or 32,
     * are refused with 201 and reset the code page to 0. The stored value becomes the third byte
     * of the code-table commands built by prnBaseMode and ptrPrintEscText.
     */
    public static final int  BXL_CS_Katakana= 1;
    public static final int  BXL_CS_PC850   = 2;
    public static final int  BXL_CS_PC860   = 3;
    public static final int  BXL_CS_PC863   = 4;
    public static final int  BXL_CS_PC865   = 5;
    public static final int  BXL_CS_WPC1252 = 16;
    public static final int  BXL_CS_PC866   = 17;
    public static final int  BXL_CS_PC852   = 18;
    public static final int  BXL_CS_PC858   = 19;
    public static final int  BXL_CS_PC862   = 21;
    public static final int  BXL_CS_PC864   = 22;
    public static final int  BXL_CS_THAI42  = 23;
    public static final int  BXL_CS_WPC1253 = 24;
    public static final int  BXL_CS_WPC1254 = 25;
    public static final int  BXL_CS_WPC1257 = 26;
    public static final int  BXL_CS_WPC1251 = 28;
    public static final int  BXL_CS_PC737   = 29;
    public static final int  BXL_CS_PC775   = 30;
    public static final int  BXL_CS_THAI14  = 31;
    public static final int  BXL_CS_WPC1255 = 33;
    public static final int  BXL_CS_THAI11  = 34;
    public static final int  BXL_CS_THAI18  = 35;
    public static final int  BXL_CS_PC855   = 36;
    public static final int  BXL_CS_PC857   = 37;
    public static final int  BXL_CS_PC928   = 38;
    public static final int  BXL_CS_THAI16  = 39;
    public static final int  BXL_CS_WPC1256 = 40;
    public static final int  BXL_CS_WPC1258 = 41;
    
    /**
     * Special Width values for PrintImage and SetImage: -1 becomes 384, and -2 keeps the bitmap's
     * own width, still capped at 384.
     */
    public static final int BXL_WIDTH_FULL = -1;
    public static final int BXL_WIDTH_NONE = -2;
    
    /**
     * Attribute bits for PrintText. prnBaseMode maps 0x01, 0x02 and 0x04 to the print-mode bits
     * 0x01, 0x08 and 0x80, and uses 0x08 to choose the enabled or disabled GS_B command; values
     * outside 0..15 are refused with 201.
     */
    public static final int BXL_FT_DEFAULT = 0;
    public static final int BXL_FT_FONTB = 0x01;
    public static final int BXL_FT_BOLD = 0x02;
    public static final int BXL_FT_UNDERLINE = 0x04;
    public static final int BXL_FT_REVERSE = 0x08;
    
    /**
     * 255 is accepted by SetCharacterSet as well.
     */
    public static final int BXL_CS_USER = 0xFF;//255
    
    /**
     * International character sets for SetInterCharacterSet, which accepts any value 0..13,
     * including 8, which has no constant here; prnBaseMode writes the stored value into its
     * international-set command.
     */
    public static final int BXL_ICS_USA = 0 ;
    public static final int BXL_ICS_FRANCE = 1 ;
    public static final int BXL_ICS_GERMANY = 2 ;
    public static final int BXL_ICS_UK = 3 ;
    public static final int BXL_ICS_DENMARK1 = 4 ;
    public static final int BXL_ICS_SWEDEN = 5 ;
    public static final int BXL_ICS_ITALY = 6 ;
    public static final int BXL_ICS_SPAIN1 = 7 ;
    public static final int BXL_ICS_NORWAY = 9 ;
    public static final int BXL_ICS_DENMARK2 = 10 ;
    public static final int BXL_ICS_SPAIN2 = 11 ;
    public static final int BXL_ICS_LATINAMERICA = 12 ;
    public static final int BXL_ICS_KOREA = 13;
    
    /**
     * Results of GetPowerStatus, mapped in order from reply bytes 0x30..0x34. GetStatus turns 704
     * into 603 and the four others into 0.
     */
    public static final int BXL_PWR_HIGH    = 700;	
    public static final int BXL_PWR_MIDDLE  = 701;	
    public static final int BXL_PWR_LOW     = 702;	
    public static final int BXL_PWR_SMALL   = 703;	
    public static final int BXL_PWR_NOT     = 704;	
    
    private static final int Data_Load = 0;
    private static final int Data_Stor = 1;
    
    private static final String TAG = "BXLSERVICE";

    // Serial Port Profile UUID
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Handshake flag between callers and ConnectedThread: the reader starts a socket read only
     * while it is false, and sets it true once a reply is complete. Callers set it true before
     * plain print data, so the reader stops starting new reads, and set it false just before a
     * request that expects a reply.
     */
    private boolean recievedState			= true;
    
    /**
     * Set true after a link opens, and cleared by any write or read failure, teardown or cancel;
     * GetStatus, GetPowerStatus, MsrGetData, MsrCancel and the MsrTrack getters call ReConnect
     * when it is false.
     */
    private boolean connectState			= false;
    //Bluetooth
    private BluetoothAdapter mAdapter		= null;
    /**
     * mSocket is filled by ConnectThread's Bluetooth constructor and nulled by its run on a failed
     * connect; the Connect methods treat a finished thread with a non-null mSocket as success.
     */
    private BluetoothDevice mDevice			= null;
    private BluetoothSocket mSocket			= null;
    private InputStream mInStream			= null;
    private OutputStream mOutStream			= null;
    /**
     * The connect thread and the reader thread. Teardown nulls both, and until a reconnect the
     * missing reader makes write fail.
     */
    private ConnectThread mConnectThread	= null;
    private ConnectedThread mConnectedThread= null;
    /**
     * Static, so one read mode is shared by every instance. Its starting value 1 is
     * MSR_TRACK123_COMMAND, under which MsrGetData needs MsrReady to have been called first.
     */
    public static int iMsrReadMode = 1;
    /**
     * TCP socket, opened synchronously by ConnectThread's address-and-port constructor.
     */
    private Socket wSocket					= null;

    /**
     * Set by the reader to the byte count of each single read while a reply is being assembled,
     * then to the assembled total when it sets recievedState; callers check both before using it.
     */
    private int recvBytes					= 0;
    /**
     * recvBuffer collects a reply across reads, and recvBuffer2 receives each single read of up to
     * 1024 bytes. When a read would push the total past 3074 bytes, assembly restarts at index 0.
     * Some calls parse recvBuffer2 directly, so they see only the last single read.
     */
    private byte[] recvBuffer				= new byte[3074];
    private byte[] recvBuffer2				= new byte[1024];
    
    /**
     * Staging arrays reused by write for full-size packets: 4096 bytes on the default path and 256
     * bytes on the other device path. Because these arrays are shared, write has to be
     * synchronized.
     */
    private byte[] PackagectsendBuffer		= new byte[4096];
    private byte[] PackagectsendBuffer1		= new byte[256];
    
    /**
     * Host and port of the last successful TCP connect, reused by ReConnect.
     */
    private String reAddr					= new String();
    private int rePort						= 0;
    /**
     * The mode the library believes the printer is in: BXL_STS_MSRMODE after MsrReady,
     * BXL_STS_ICMODE after a successful IcOn, and back to BXL_STS_NORMAL after MsrCancel or a
     * successful IcOff.
     */
    private int m_lState					= BXL_STS_NORMAL;
    /**
     * Stored by SetCharacterSet and SetInterCharacterSet. They are applied only when PrintText or
     * PrintEscText later builds its setup commands.
     */
    private int m_cCodePage					= 0;
    private int m_cInterCharSet				= 0;
	// Debuging variable
    private boolean logenable				= false;

    // Recv Message
	private int MsgType;

    /**
     * Transport in use. Connect() and Connect(String) refuse with 401 while TCP is recorded, and
     * Connect(Addr, Port) refuses while Bluetooth is recorded. Disconnect, and Connect() when the
     * adapter is missing or off, put Com_Mode back to Com_Initial.
     */
    private static final int Com_Initial = 0; 
    private static final int Com_BlueTooth = 1;
    private static final int Com_WiFi_TCP = 2;

    private int Com_Mode					= Com_Initial;
    
    /**
     * Chooses the packet size and pauses used by write; set once in the constructor from
     * Build.MODEL.
     */
    private int DeviceMoldel				= 1;
    private static final int Samsung_GalaxyA	= 0;
    private static final int Samsung_GalaxyS	= 1;
    private static final int HTC_Desire			= 2;
    
    /**
     * Print and NV-image calls return this value instead of sending anything whenever it is
     * non-zero.
     */
    private int	StatusCheck					= 0;

    /**
     * Track data filled by ptrmsrGetDataReceiveData on the reader thread, at most 200 bytes each.
     * A status of 1 means the track holds fresh data, and each MsrTrack getter resets its status
     * to 0 when it hands the data out.
     */
    private byte[] MsrTrack1				= new byte[200];
    private byte[] MsrTrack2				= new byte[200];
    private byte[] MsrTrack3				= new byte[200];
    private int MsrTrack1_Status			= 0;
    private int MsrTrack2_Status			= 0;
    private int MsrTrack3_Status			= 0;
        
	/** ESC command */
    private static final byte[] ESC_AlignNormal ={0x1B,0x61,0x00}; //Left
	private static final byte[] ESC_AlignCenter ={0x1B,0x61,0x01}; //Center
	private static final byte[] ESC_AlignRight ={0x1B,0x61,0x02}; //Right
	
	/** GS command */
	private static final byte[] GS_B_Enabled ={0x1D,0x42,0x01};
	private static final byte[] GS_B_Disabled ={0x1D,0x42,0x00};
	
	/**
	 * Both arrays are static and not final: prnTextSizeMode, prnBaseMode and ptrPrintEscText
	 * overwrite their third byte in place, so the last size or mode written carries over into
	 * later calls and across instances.
	 */
	private static byte[] GS_FontSize = {0x1D,0x21,0x00};
	private static byte[] ESC_FontChar = {0x1B,0x21,0x00};
	
	/**
	 * Three-byte commands sent as they are: ChangeMode sends Receipt_Mode for true and Label_Mode
	 * for false, and AutoCalibration sends Auto_Calibration. None of these calls waits for a
	 * reply.
	 */
	private static final byte[] Label_Mode  = {0x08, 0x4C, 0x4C};
	private static final byte[] Receipt_Mode = {0x08, 0x4C, 0x52};
	private static final byte[] Auto_Calibration = {0x08, 0x4C, 0x41};
	
	/**
	 * Status requests sent by GetStatus. Each is answered with one byte that is tested with bit
	 * masks: 0x04 and 0x40 for the first request, 0x60 for the second.
	 */
	private static final byte[] czESC02 = {0x10, 0x04, 0x02};
    private static final byte[] czESC04 = {0x10, 0x04, 0x04};
    
    /**
     * Power request; GetPowerStatus expects a four-byte reply to it.
     */
    private static final byte[] GetCmdPower = {0x1D, 0x49, 0x62};

    private static final byte[] MSR_TRACK123_READERMODE_COMMAND = {0x1B, 0x4D, 0x42};  // Initial Reader Mode for read all tracks
    private static final byte[] MSR_CANCEL_READERMODE_COMMAND    = {0x1B, 0x4D, 0x63};                    // Cancel Reader Mode
    private static final byte[] IC_PowerON                     = {0x1F, 0x53, 0x12};                   // IC Card Power ON
    private static final byte[] IC_PowerOFF                    = {0x1F, 0x53, 0x11};                    // IC Card Power OFF
    private static final byte[] IC_StatusGet                   = {0x1F, 0x53, 0x17};                   // IC Card Status
    private static final byte[] MSR_SETTING_VALUE_COMMAND        = {0x1B, 0x4D, 0x49};                    // MSR Setting value for read command
    /**
     * Single control bytes: LineFeed repeats ESC_LF, MarkFeed repeats ESC_FF, and ptrPrintEscText
     * copies the CR and LF found in its text through these arrays.
     */
    private static final byte[] ESC_CR = {0x0D};
    private static final byte[] ESC_LF = {0x0A};
    private static final byte[] ESC_FF = {0x0C};
    /**
     * Three bytes that close a card-track frame; the reader and ptrmsrGetDataReceiveData both
     * require them at the end of the assembled data.
     */
    private static final byte[] msr_track_tail = {0x03,0x0D,0x0A};
    private static final byte[] IC_ApduHeader   = {0x1F, 0x53, 0x15};                   // IC Card APDU header
    
    /**
     * Model IDs that GetPrinterModel returns and caches in PrinterModelID; the NV-image calls
     * compare its result against them.
     */
    private final int SPP_R200 = 2000; 
    private final int SPP_R300 = 3000;
    
    /**
     * Two raster slots filled by SetImage, each holding an alignment command plus a raster, with
     * the valid length in the matching Size field; ptrPrintEscText splices a slot into the text
     * when it meets ESC|1B or ESC|2B.
     */
    private byte[] iImage1 = null;
    private byte[] iImage2 = null;
    private int iImage1Size = 0;
    private int iImage2Size = 0;
    private ByteBuffer iImage1_ByteBuffer = null;
    private ByteBuffer iImage2_ByteBuffer = null;
    
	//입력Buffer
    private byte[] globaliOutBuffer_iOutBuffer = null;
    private int globaliOutBuffer_MaxLength = 0;
    private int globaliOutBuffer_Size = 0;
    private ByteBuffer globaliOutBuffer_ByteBuffer = null;
    
    /**
     * Two-byte NV image addresses from GetNVImageAddressList, each wrapped in its own ByteBuffer;
     * the list is created on first use.
     */
    private ArrayList<ByteBuffer> NVImageAddressList;
    
    /**
     * Milliseconds that Disconnect() sleeps, after a fixed 100 ms wait, before it stops the
     * threads; the default is 3000.
     */
    private int nWaitTimeforDisconnect = 3000;
    
    /**
     * Stop flag for ConnectedThread's loop. It is set before each teardown and cleared just before
     * a new reader is started.
     */
    private boolean bTerminate = false;
    
    /**
     * 0 until GetPrinterModel identifies the printer. After that the cached ID is returned without
     * a query, also after reconnecting to another printer, since only GetPrinterModel assigns it.
     */
    private int PrinterModelID = 0;
    
	/**
	 * Charset name from getEncoding at construction. It may be null, and PrintText then falls back
	 * to the platform default.
	 */
	private String mstrEncoding;
	
	/**
	 * Picks the device path that write uses by comparing Build.MODEL with one fixed model string.
	 * It also fixes the text encoding from the locale current at construction, so a later locale
	 * change does not affect PrintText.
	 */
	public BxlService (){
		Log.i(TAG, "ON Contructor_BxlService");
		
	    final String DeviceModeName_HTC_Desire = "HTC Desire";
	    // Every other model takes the default value and with it the 4096-byte path in write.
	    if(DeviceModeName_HTC_Desire.equals(Build.MODEL)){
	    	DeviceMoldel = HTC_Desire;
	    	Log.i(TAG, Build.MODEL+" "+DeviceModeName_HTC_Desire.equals(Build.MODEL));
	    }
	    else{
	    	DeviceMoldel = Samsung_GalaxyS;
	    	Log.i(TAG, Build.MODEL+" "+DeviceModeName_HTC_Desire.equals(Build.MODEL));
	    }
	    
		this.mstrEncoding = getEncoding();
	}

    //******************************************************************************************************//
    // * For BlueTooth 
    //******************************************************************************************************//
    
    // Sends the data in packets sized for the device model, pausing between packets.
    synchronized public int write(byte[] out)
    {
		// Example on the default path: a 10000-byte array gives 2 packets of 4096 and a remainder
		// of 1808, each followed by a 20 ms pause. A failed full packet returns at once; otherwise
		// the remainder's result is returned.
		int TheNumberOfPackage=0,counter0=0,counter1=0,TheRemainderOfPackage=0; 
		
		int returnvalue=0;
		Log.i(TAG, "write out.length " + out.length);
		// With no open link (never connected, or torn down after an error) the send fails as a
		// failed write does.
		if (mConnectedThread == null) return BXL_ERR_WRITE;
		
	    // The matched device path uses 256-byte packets and longer pauses: 50 ms after a single
	    // packet, 60 ms between packets. Example: 600 bytes go out as 256, 256 and 88.
	    if (DeviceMoldel == HTC_Desire) {
	    	TheNumberOfPackage     = out.length / PackagectsendBuffer1.length;
		    TheRemainderOfPackage = out.length % PackagectsendBuffer1.length;
		    if (out.length <= PackagectsendBuffer1.length) {
		    	Log.i(TAG,"write(outSize<=PackagectsendBuffer1Size)");
		    	returnvalue = mConnectedThread.write(out);
		    	SystemClock.sleep(50);
		    	return returnvalue;
		    }
		    
		    Log.i(TAG,"write(outSize>PackagectsendBuffer1Size)");
		
		    // Each packet is copied into the shared staging array, and the whole array is written,
		    // so a full packet is exactly the staging length.
		    for (counter0=0; counter0<TheNumberOfPackage; counter0++){
		    	for (counter1=0; counter1<PackagectsendBuffer1.length; counter1++) {
		    		PackagectsendBuffer1[counter1] = out[PackagectsendBuffer1.length * counter0 + counter1];
		    	}
		    	
		    	Log.i(TAG,"write(outSize<=PackagectsendBuffer1Size) :" +counter0+" "+TheNumberOfPackage);
		    	
		    	// A failed packet returns its code at once; packets already written stay sent.
		    	returnvalue = mConnectedThread.write(PackagectsendBuffer1);
		    	
	    		if (returnvalue != 0) return returnvalue;
			    SystemClock.sleep(60);
		    }
		
		    // The tail goes through a fresh array of exactly the remaining length, so no stale
		    // staging bytes are sent.
		    if (TheRemainderOfPackage != 0) {
		    	byte[] temp = new byte[TheRemainderOfPackage]; 
		    	Log.i(TAG,"write(outSize<=PackagectsendBuffer1Size) :" +TheRemainderOfPackage);
		    	for (counter1 = 0; counter1 < TheRemainderOfPackage; counter1++) {
		    		temp[counter1] = out[PackagectsendBuffer1.length * TheNumberOfPackage + counter1];
		    	}
		    	Log.i(TAG, "remind : "+ TheRemainderOfPackage + " write(RemainderOfPackage1):" +
					 temp.length);
		    	returnvalue = mConnectedThread.write(temp);
		    	SystemClock.sleep(60);

		    }
	    } else {
	    	TheNumberOfPackage = out.length / PackagectsendBuffer.length;
		    TheRemainderOfPackage = out.length % PackagectsendBuffer.length;
		    // Input no longer than one packet, including an empty array, is written in one call.
		    if(out.length <= PackagectsendBuffer.length) {
			    Log.i(TAG, "write(outSize<=PackagectsendBufferSize):"+out.length);
			    returnvalue = mConnectedThread.write(out);
			    SystemClock.sleep(20);
			    return returnvalue;
		    }
		
		    for(counter0=0; counter0<TheNumberOfPackage; counter0++) {
		    	for (counter1=0; counter1 <PackagectsendBuffer.length; counter1++) {
		    		PackagectsendBuffer[counter1] = out[PackagectsendBuffer.length * counter0 + counter1];
		    	}
		    	returnvalue = mConnectedThread.write(PackagectsendBuffer);
			    Log.i(TAG,"write(outSize>PackagectsendBufferSize):" +PackagectsendBuffer.length);
	    		if (returnvalue != 0) return returnvalue;
			    SystemClock.sleep(20);
		    }
		
		    if(TheRemainderOfPackage != 0){
		    	byte[] temp = new byte[TheRemainderOfPackage]; 
				    
		    	for (counter1 = 0; counter1 < TheRemainderOfPackage; counter1++) {
		    		temp[counter1] = out[PackagectsendBuffer.length * TheNumberOfPackage + counter1];
		    	}
		    	returnvalue = mConnectedThread.write(temp);
					    
			    Log.i(TAG, "remind : "+ TheRemainderOfPackage + " write(RemainderOfPackage):" + temp.length);

			    SystemClock.sleep(20);
			    
		    }
	    }
	    if(logenable)Log.i(TAG,"write out.length  "+out.length+"ended..................");
	    // On the multi-packet paths the remainder's write result is returned, or the last full
	    // packet's result when there is no remainder.
	    return returnvalue;
    }
    
    /**
     * Opens Bluetooth without an address: scans the bonded devices and uses the first whose
     * address starts with one of two fixed prefixes. Only that device is tried; if its connect
     * fails or times out, 401 is returned without looking at the others. With no bonded match the
     * result is also 401.
     */
    synchronized public int Connect (){
    	Log.i(TAG, "Bluetooth connect");
	
    	if (Com_Mode == Com_WiFi_TCP) {
			Log.e(TAG, "fail : Opened Connection of the WiFi_TCP ");
			return BXL_ERR_OPEN;
	    }
		
	    // Any earlier link is stopped first: bTerminate ends the reader loop, the 100 ms sleep
	    // gives it a chance to leave, and cancel closes the streams and sockets.
	    if(mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
	    }
	    
	    if(mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate = true;
			SystemClock.sleep(100);
			mConnectedThread.cancel();
			mConnectedThread = null;
	    }
	    
	    // A missing or disabled adapter resets Com_Mode to Com_Initial and fails with 401.
	    mAdapter = BluetoothAdapter.getDefaultAdapter();
	    if(mAdapter == null) {
			Log.e(TAG, "Device does not support Bluetooth");
			Com_Mode=Com_Initial;
			return BXL_ERR_OPEN;
	    } else {
			if (!mAdapter.isEnabled()) {
			    Log.e(TAG, "Bluetooth is disable...trun on bluetooth.");
			    Com_Mode=Com_Initial;
			    return BXL_ERR_OPEN;
			}//end of if (!mAdapter.isEnabled())
	    }
		
	    Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
	    if (pairedDevices.size() > 0 ) {
	    	for (BluetoothDevice device : pairedDevices) {
	    		// The first device matching a prefix ends the scan, whatever the outcome of its
	    		// connect.
	    		if(device.getAddress().startsWith("00:06")||device.getAddress().startsWith("00:19")){
				Log.e(TAG, "Bluetooth ConnectThread new ConnectThread(device)...");
				
				mConnectThread = new ConnectThread(device);
				
				mConnectThread.setDaemon(true);					 
				mConnectThread.start();
				
				// Polls every 10 ms for up to 499 rounds, about 5 seconds. The connect thread
				// finishing with mSocket set means run returned after connecting; finishing with
				// mSocket null means the connect failed and run closed the socket.
				for(int i=1; i < 500; i++){
				    SystemClock.sleep(10);														
				    if(!mConnectThread.isAlive() && mSocket != null){
						Log.e(TAG, "Bluetooth connect success");				   					   
						// The stale byte count and the stop flag are cleared before the reader
						// starts; with bTerminate still true, its loop would exit at once.
						recvBytes = 0;
						bTerminate = false;
						
						// The reader takes the streams of the newly connected socket.
						mConnectedThread = new ConnectedThread(mSocket);
						mConnectedThread.setDaemon(true);
						mConnectedThread.start();
						
						connectState = true;
						Com_Mode = Com_BlueTooth;

						return BXL_SUCCESS;
				    }else if(!mConnectThread.isAlive() && mSocket == null){
				    	Log.e(TAG, "Bluetooth connect exception");		
				    	return BXL_ERR_OPEN;
					}else{
			    		if(logenable)Log.e(TAG, "Bluetooth connect waiting...."+String.valueOf(i*10)+"msec");
			    	}//end of else
				}//end of for loop
								
				Log.e(TAG, "Bluetooth connect timeout");	
				if(mConnectThread != null) {
					mConnectThread.cancel();
					mConnectThread = null;
				}//end of if(mConnectThread != null)
				return BXL_ERR_OPEN;		

			}//end of address prefix check
		}//end of for loop
	    }//end of if (pairedDevices.size() > 0 )
    	Log.e(TAG, "Bluetooth does not exist");	
		return BXL_ERR_OPEN;	
    }
    /**
     * Connects to the given address through _Connect, then sends MSR_SETTING_VALUE_COMMAND and
     * waits up to about 1.1 s (11 polls of 100 ms) for a four-byte reply. The result of _Connect
     * is replaced by the result of that write: a failed _Connect leaves no reader, so write
     * returns 402, and that is what is returned.
     */
    synchronized public int Connect (String BtAddr){
		int[] returnValue = new int[1];
		returnValue[0] = 0;
	
	    if (Com_Mode == Com_WiFi_TCP) {
			Log.e(TAG, "fail : Opened Connection of the WiFi_TCP ");
			return BXL_ERR_OPEN;
	    }
		returnValue[0]=0;
		returnValue[0] = _Connect(BtAddr);

		// MsgType 1 tells the reader to complete the reply once four bytes have arrived.
		MsgType=1;
		recvBytes = 0;
		// The receive path sets recievedState back to true. It is cleared before the request, so
		// a reply that comes in while write still pauses is counted.
		recievedState = false;
		returnValue[0] = write(MSR_SETTING_VALUE_COMMAND);
		if (returnValue[0] == BXL_ERR_WRITE) {
		    Log.e(TAG, "GetStatus_write_ERROR");
		    return returnValue[0];
		}
		
		for (int i = 0; i <= 10; i++) {
			if ((recievedState) && (recvBytes != 0)) {
			
				// A reply of 0x37, 0x80, any byte, 0x00 is success whatever its third byte is. A
				// four-byte reply of another shape, or a reply of any other length, returns 403.
				// Both outcomes record Com_Mode as Bluetooth and leave the link open.
				if (recvBytes == 4) {	
				    if ((recvBuffer[0] == 0x37) && (recvBuffer[1] == (byte)0x80) && (recvBuffer[3] == 0x00) ) {
						if (recvBuffer[2] == 0x41) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
						else if (recvBuffer[2] == 0x42) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
						else if (recvBuffer[2] == 0x43) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
						else if (recvBuffer[2] == 0x44) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
						else if (recvBuffer[2] == 0x45) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
						else if (recvBuffer[2] == 0x46) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
						else if (recvBuffer[2] == 0x47) {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS; }	    
						else {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_SUCCESS;}
				    } else {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_ERR_READ;}
				} else {recvBytes = 0;Com_Mode = Com_BlueTooth; return BXL_ERR_READ;}
			}
	
			SystemClock.sleep(100);
		}
	
		// No reply within the polls: the link is torn down and 403 returned.
		connectState = false;
		recievedState = true;
		recvBytes = 0;
		
		if (mConnectThread != null) {
		    mConnectThread.cancel();
		    mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate = true;
			SystemClock.sleep(100);
		    mConnectedThread.cancel();
		    mConnectedThread = null;
		}
		Log.e(TAG, "Unable to read; close the socket and get out");
		return BXL_ERR_READ;
    }

	/**
	 * Opens an RFCOMM link to one address. ConnectThread is polled every 100 ms for up to 50
	 * rounds, about 5 s; on success the reader is started, connectState set and Com_Mode recorded
	 * as Bluetooth. It does not check for an open TCP link; the public Connect(String) does that
	 * first. BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for an address it
	 * rejects, and that exception leaves this method.
	 */
	public synchronized int _Connect(String BtAddr) {
		Log.i("BXLSERVICE","Bluetooth connect");

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate=true;
			SystemClock.sleep(100);
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mAdapter == null) {
			Log.e("BXLSERVICE","Device does not support Bluetooth");
			return BXL_ERR_OPEN;
		}
		
		// getRemoteDevice does not contact the device, so an unreachable printer shows up only as
		// a failed connect in ConnectThread.run.
		mDevice = mAdapter.getRemoteDevice(BtAddr);
		if (mDevice == null) {
			Log.e("BXLSERVICE","Device does not support Bluetooth");
			return BXL_ERR_OPEN;
		}
		
		mConnectThread = new ConnectThread(mDevice); 
		mConnectThread.setDaemon(true);
		mConnectThread.start();
		
		for(int i = 0; i < 50; i++){
			SystemClock.sleep(100);
			// The same success and failure tests as in Connect(), checked every 100 ms.
			if(!mConnectThread.isAlive() && mSocket != null){
				Log.e("BXLSERVICE","Bluetooth connect success");
				
				recvBytes = 0;
				bTerminate = false; 
				mConnectedThread = new ConnectedThread(mSocket);
				mConnectedThread.setDaemon(true);
				mConnectedThread.start();
				connectState = true;
				Com_Mode = Com_BlueTooth;
				return 0;
			}
			else if(!mConnectThread.isAlive() && mSocket==null){
				Log.e("BXLSERVICE","Bluetooth connect exception");
				return BXL_ERR_OPEN;
			}
		}
		
		Log.e("BXLSERVICE","Bluetooth connect timeout");
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
    	}
		return BXL_ERR_OPEN;
	}
	
	/**
	 * Opens a TCP link. The ConnectThread constructor connects synchronously, so the socket is
	 * ready or null when it returns, and the thread is never started. A one-shot status request is
	 * then written and read directly on the streams before the reader starts, so the reader cannot
	 * take that reply. Host and port are kept for ReConnect only after this succeeds.
	 */
	public int Connect(String Addr, int Port) {
		synchronized (this) {
			Log.i("BXLSERVICE","Wifi connect");
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.interrupt();
				bTerminate=true;
				SystemClock.sleep(100);
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			if(Com_Mode == Com_BlueTooth) {
				Log.e("BXLSERVICE","fail : Opened Connection of the BlueTooth ");
				return BXL_ERR_OPEN;
			}

			mConnectThread = new ConnectThread(Addr, Port);
			mConnectThread.setDaemon(true);

			// A null wSocket means the constructor's connect threw, which also cleared
			// connectState.
			if (wSocket == null) {
				Log.e("BXLSERVICE","WiFi Connetion Error_Connect(String BtAddr)");
				return BXL_ERR_OPEN;
			} 
			else {
				Log.e("BXLSERVICE","WiFi connect success");
				
				recvBytes = 0;
				bTerminate = false; 
				mConnectedThread = new ConnectedThread(wSocket);
				mConnectedThread.setDaemon(true);
				SystemClock.sleep(100);
		       byte[] sendApdu = new byte[3];
		       try {
		    	 // DLE EOT 2 status request to probe the link
		    	 sendApdu = new byte[] {0x10, 0x04, 0x02};

					mOutStream.write(sendApdu, 0, sendApdu.length);
					// Blocking read of the probe reply into recvBuffer2; it returns once at least
					// one byte arrives, and an IOException here fails the connect with 401.
					mInStream.read(recvBuffer2,0,1024);
					
					Log.e("BXLSERVICE","WiFi_readTest "+ recvBuffer2[0]);
								   
				} catch (IOException ex) {
					Log.e("BXLSERVICE","Fail to close Socket");
					ex.printStackTrace();
					return BXL_ERR_OPEN;
				}

				bTerminate = false;
				// setDaemon on a started thread throws IllegalThreadStateException, which is
				// caught and logged; the thread was already marked daemon before the probe.
				mConnectedThread.start();				
				try {
					mConnectedThread.setDaemon(true);
				} catch (IllegalThreadStateException e1) {
					e1.printStackTrace();
					Log.i("BXLSERVICE",mConnectedThread.getState().toString());
				}
			
				connectState=true;
				Com_Mode = Com_WiFi_TCP;
				reAddr = Addr;
				rePort = Port;
				return 0;
			}
		}
	}

	
	/**
	 * Reopens the last transport: Bluetooth through Connect(), which rescans the bonded devices
	 * instead of reusing an address given to Connect(String), or TCP through the saved host and
	 * port. With Com_Mode at Com_Initial, as after Disconnect, nothing is attempted and 0 is
	 * returned.
	 */
	public synchronized int ReConnect() {
		int[] returnValue = new int[1]; 
		returnValue[0] = 0;
		Log.i("BXLSERVICE","ReConnect");
		
		if (Com_Mode == Com_BlueTooth) {
			returnValue[0] = Connect();
		}
		else if(Com_Mode == Com_WiFi_TCP) {
			returnValue[0] = Connect(reAddr,rePort);
		}
		 
		return returnValue[0];
	}

	
	/**
	 * Uses the wait set by setnWaitTimeforDisconnect, 3000 ms unless changed.
	 */
	public synchronized int Disconnect() {
		return Disconnect(nWaitTimeforDisconnect);
	}

	public int getnWaitTimeforDisconnect()
	{
		return nWaitTimeforDisconnect;
	}
	
    public void setnWaitTimeforDisconnect(int nWaitTimeforDisconnect)
	{
		this.nWaitTimeforDisconnect = nWaitTimeforDisconnect;
	}
	/**
	 * Closes the link in a fixed order: raise bTerminate, wait 100 ms plus waitTimeforDisconnect,
	 * interrupt and cancel the reader and then the connect thread with short waits, and finally
	 * reset Com_Mode. Unlike Disconnect(), this overload is not synchronized, and it returns 0 in
	 * every case.
	 */
	public int Disconnect(int waitTimeforDisconnect ) {
		
		Log.i("BXLSERVICE","Bluetooth disconnect");
		// Raising the flag first lets the reader leave its loop on its next pass.
		bTerminate = true;
		
		Log.i("BXLSERVICE","Bluetooth disconnect : sleep= " +waitTimeforDisconnect);
		mywait(100);
		
	
		// Nothing is closed until this wait ends.
		SystemClock.sleep(waitTimeforDisconnect);

		
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
		    bTerminate=true;
			
		    mywait(100);
			
			mConnectedThread.cancel();
				 

			mConnectedThread = null;
	       }

		if (mConnectThread != null) {
			mConnectThread.interrupt();
			
			mywait(100);
			mConnectThread.cancel();
			mConnectThread = null;
		}
		
		mywait(100);
				
		// Resetting Com_Mode lets either transport be opened next and makes ReConnect do nothing.
		Com_Mode = Com_Initial;
        
		return 0;
	}
	
	/**
	 * Maps the default locale to a charset name: ko gives EUC_KR, ja gives SJIS, zh with country
	 * CN gives EUC_CN and any other zh gives BIG5, tr gives ISO-8859-9, and every other language
	 * gives null. Example: a zh locale with country TW yields BIG5.
	 */
	public String getEncoding(){
    	Locale locale = Locale.getDefault();
    	String lang = locale.getLanguage();
    	String country = locale.getCountry();
    	
    	Log.i("BXLSERVICE","Current language :" + lang+", country :"+country);
    	
		if(lang.equals("ko"))
			return "EUC_KR";
		else if(lang.equals("ja"))
			return "SJIS";
		else if(lang.equals("zh")){
			if(country.equals("CN"))
				return "EUC_CN";
			else
				return "BIG5";
		}
		else if(lang.equals("tr"))
			return "ISO-8859-9";
		else
			return null;
	}
	
	/**
	 * Uses the encoding fixed at construction.
	 */
	public int PrintText(String Data, int Alignment, int Attribute, int TextSize){
		return PrintText(Data,Alignment,Attribute,TextSize,mstrEncoding);
	}
	
	
	/**
	 * Sends one text block in a single write: security prefix, 14-byte base mode, alignment, text
	 * size, the encoded text and a closing 0 byte. The argument checks run before anything is
	 * sent, and each one returns 201. No reply is awaited.
	 */
	public int PrintText(String Data, int Alignment, int Attribute, int TextSize, String encoding){
		
		byte[] Buff = new byte[128];
		int len;
		byte[] pszAlignMode = new byte[3];
		byte[] pszBaseMode = new byte[14];
		byte[] pszTsMode = new byte[3];
		int[] returnValue = new int[1]; 
		
		Log.i("BXLSERVICE","PrintText");
		
		// A non-zero StatusCheck is returned as it is, before any other check.
		if( StatusCheck !=0 ){
			Log.e("BXLSERVICE","PrintText_Printer status fail : ");
			return StatusCheck;
		}
		
       	returnValue[0] = 0;
       	
       	// In card-reader mode every exit re-arms the reader with MsgType 2 and recievedState
       	// false, so it keeps collecting swipes; the same pair recurs throughout this class.
       	if(m_lState == BXL_STS_MSRMODE){
   			recievedState=false;
   			MsgType=2;
   		}

   		// Buff receives the random prefix from MakeSecurityCode, 18 to 25 bytes long; len is its
   		// length.
   		len = MakeSecurityCode(Buff);

		// The checks run in the order alignment, attribute, size; the first failure returns 201.
		returnValue[0] = prnAlignMode(Alignment, pszAlignMode);
		if (returnValue[0] == BXL_ERR_ARGUMENT) {
			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			return BXL_ERR_ARGUMENT;
		} 
		
		returnValue[0] = prnBaseMode(Attribute, pszBaseMode);
		if (returnValue[0] == BXL_ERR_ARGUMENT) {
			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			return BXL_ERR_ARGUMENT;
		}  
		
		returnValue[0] = prnTextSizeMode(TextSize, pszTsMode);
		if (returnValue[0] == BXL_ERR_ARGUMENT) {
			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			return BXL_ERR_ARGUMENT;
		}  

		int Totallen = (pszAlignMode.length + len + pszBaseMode.length + pszTsMode.length + Data.getBytes().length +1) ;
		ByteBuffer sendBuffer = ByteBuffer.allocate(Totallen);	
		byte[] SendBuffer = sendBuffer.array();
		for(int i =0 ; i<SendBuffer.length; i++ ) {
			SendBuffer[i] = 0;
		}

		// Layout in SendBuffer: security prefix, base mode, alignment, size, text. Only the sum in
		// Totallen matters for the size, not the order of its terms.
		for(int i =0 ; i<len; i++ ) {
			SendBuffer[i] = Buff[i];
		}
		for(int i =0 ; i<pszBaseMode.length; i++ ) {
			SendBuffer[i+len] = pszBaseMode[i];
		}
		for(int i =0 ; i<pszAlignMode.length; i++ ) {
			SendBuffer[i+ pszBaseMode.length  + len] = pszAlignMode[i];
		}
		for(int i =0 ; i<pszTsMode.length; i++ ) {
			SendBuffer[i+ pszBaseMode.length  + len + pszAlignMode.length] = pszTsMode[i];
		}
		
		// An encoding name that getBytes does not know, or a null one, falls back to the platform
		// default charset.
		byte[] SendData = null;
		try {
			SendData = Data.getBytes(encoding);
		} catch (NullPointerException nE) {
			nE.printStackTrace();
			SendData = Data.getBytes();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			SendData = Data.getBytes();
		}

		for(int i =0 ; i<SendData.length; i++ ) {
			SendBuffer[i+ pszBaseMode.length  + len + pszAlignMode.length + pszTsMode.length ] = SendData[i];
		}
		// The last slot holds the closing 0 byte.
		SendBuffer[SendBuffer.length-1] = '\0';
		
        // recievedState true keeps the reader from starting new reads during plain output;
        // clearing recvBytes keeps an earlier reply from being taken for a new one.
        recievedState = true ; recvBytes=0;
		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();
		
		// On a failed send the link is marked down and both threads are stopped, so the next
		// status call reconnects; most failed writes and reply timeouts below are handled the same
		// way.
		if (returnValue[0] == BXL_ERR_WRITE) {
			Log.e("BXLSERVICE","PrintText_write_ERROR");
			
			connectState=false;
			
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
	        	} 

		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate=true;
			
			SystemClock.sleep(100);
			
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
			
			Log.e("BXLSERVICE","PrintText_Unable to write; closed the socket and get out");
		  }
		  if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
		return returnValue[0];
	}
	
	/**
	 * Checks the printer in three steps and returns the first problem found: a one-byte reply to
	 * czESC02 (0x04 gives 601, 0x40 gives 606), a one-byte reply to czESC04 (0x60 gives 602), and
	 * on Bluetooth only a power query (704 gives 603). Each reply may take up to 101 polls of 100
	 * ms, about 10 s, before the link is torn down with 403. A reply longer than one byte returns
	 * 403 without teardown. 0 means every check passed.
	 */
	public int GetStatus() { 
		int[] returnValue = new int[1];
       	
       	returnValue[0] = 0;
		
		Log.i("BXLSERVICE","GetStatus");
		
		// A link marked down is reopened first; a failed reopen returns 401.
		if (connectState == false) {

			if (ReConnect() != 0) {
	   			if(m_lState == BXL_STS_MSRMODE){
	   	   			recievedState=false;
	   	   			MsgType=2;
	   	   		}
				Log.e("BXLSERVICE","GetStatus_Bluetooth reconnect fail");
				return BXL_ERR_OPEN;
			} else
				SystemClock.sleep(50);
		}
		
       	// MsgType 0 completes the reply as soon as any byte arrives.
       	MsgType=0 ;
       	recvBytes = 0;
       	if(logenable){
       		Log.i("BXLSERVICE","GetStatus_receivedState to false......: current vlaue"+recievedState);
    	}
		// Clearing recievedState is what lets the reader start reading, so it has to happen before
		// the write for the reply to be picked up.
		recievedState = false;

		Log.i("BXLSERVICE","GetStatus_write_DLE_02");
		// A failed write tears the link down and returns 402.
		returnValue[0] = write(czESC02);
		
		if (returnValue[0] == BXL_ERR_WRITE) {
			Log.e("BXLSERVICE","GetStatus_write_ERROR");
			recievedState=true;

			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			
		connectState=false;
			
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
        	} 


		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
		    bTerminate=true;
			
			SystemClock.sleep(100);
			
			mConnectedThread.cancel();
				 

			mConnectedThread = null;
       	}
			
			Log.e("BXLSERVICE","GetStatus_Unable to write; closed the socket and get out");

			return returnValue[0];
		}
		 
		int count=0;
		while ( count <= 100)
		{
			if(logenable){
         		 Log.i("BXLSERVICE","GetStatus :  recvBuffer[0]:" + recvBuffer[0] +"length :" + recvBytes+"receivedStatus "+recievedState);
         	}
			if(recievedState && recvBytes!=0) break;
			Log.e("BXLSERVICE","GetStatus_readBuffer check repeat :"+count);
			SystemClock.sleep(100);
			count++;
		}
			
		// count stays at or below 100 only when the loop broke on a reply.
		if( count <= 100)  {

			if (recvBytes == 1) {


				// Example: a reply byte of 0x16 has 0x04 set and returns 601; 0x12 has neither
				// 0x04 nor 0x40 and moves on to the second request.
				if ((recvBuffer[0] & 0x4) == 0x4) {
				if(m_lState == BXL_STS_MSRMODE){
			    	recievedState=false;
			    	MsgType=2;
			    }

					return BXL_STS_COVEROPEN;
				} 
			
				if ((recvBuffer[0] & 0x40) == 0x40) {
					if(m_lState == BXL_STS_MSRMODE){
				    	recievedState=false;
				    	MsgType=2;
			   		}

					return BXL_STS_ERROR;
				}
				
				Log.e("BXLSERVICE","GetStatus_paper sensor ok");

			} else {
				if (m_lState == BXL_STS_MSRMODE) {
					recievedState = false;
					MsgType = 2;
				}

				return BXL_ERR_READ;
			}

		}
		else {
			// Timeout: the link is torn down and 403 returned, while card-reader mode still
			// re-arms the reader flags.
			Log.e("BXLSERVICE","GetStatus_Unable to read; close the socket and get out"); 

			connectState = false;
			recievedState = true;
			recvBytes = 0;

			if (m_lState == BXL_STS_MSRMODE) {
				recievedState = false;
				MsgType = 2;
			}
				
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
		    bTerminate=true;
			
			SystemClock.sleep(100);
			
			mConnectedThread.cancel();
				 

			mConnectedThread = null;
        }
			
			Log.e("BXLSERVICE","GetStatus_Unable to read; closed the socket and get out");
			
			
			return BXL_ERR_READ;
		}

		if (connectState == false) {

			if (ReConnect() != 0) {
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}
				Log.e("BXLSERVICE","Bluetooth reconnect fail");

				return BXL_ERR_OPEN;
			} else
				SystemClock.sleep(50);
		}
		
		returnValue[0] = 0;
		
       	MsgType=0 ;
       	recvBytes = 0;
		recievedState = false;
		
		Log.i("BXLSERVICE","GetStatus_write_DLE_04");
		returnValue[0] = write(czESC04);
		
		if (returnValue[0] == BXL_ERR_WRITE) {
			Log.i("BXLSERVICE","GetStatus_write_ERROR");
			recievedState=true;
			
			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			
			connectState=false;
			
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if (mConnectedThread != null) {
				mConnectedThread.interrupt();
			    bTerminate=true;
				
				SystemClock.sleep(100);
				
				mConnectedThread.cancel();
					 

				mConnectedThread = null;
			}
			
			Log.e("BXLSERVICE","GetStatus_Unable to write; closed the socket and get out");

			return returnValue[0];
		}

		count=0;
		
		while ( count <= 100)
		{
			if(recievedState && recvBytes!=0) break;
			SystemClock.sleep(100);
			Log.e("BXLSERVICE","GetStatus_readBuffer check repeat :"+count);
			count++;
		}
		
		if( count <= 100)  {
			
			if (recvBytes == 1) {

				// Both bits of 0x60 must be set: 0x72 gives 602, while 0x32 has only 0x20 and
				// passes.
				if ((recvBuffer[0] & 0x60) == 0x60) {
					if(m_lState == BXL_STS_MSRMODE){
			   			recievedState=false;
			   			MsgType=2;
					}

					return BXL_STS_EMPTYPAPER;
				} 
				
			} else {
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return BXL_ERR_READ;
			}
			
		} else {
			Log.e("BXLSERVICE","GetStatus_Unable to read; close the socket and get out"); 

			connectState=false;
			recievedState= true ;
			recvBytes = 0; 

			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
        	} 


			if (mConnectedThread != null) {
				mConnectedThread.interrupt();
				bTerminate=true;
				
				SystemClock.sleep(100);
				
				mConnectedThread.cancel();
				mConnectedThread = null;
        }
			
			Log.e("BXLSERVICE","GetStatus_Unable to read; closed the socket and get out");
			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		} 
			
			return BXL_ERR_READ;
		}

		returnValue[0] = 0;
		// Over TCP the power query is skipped, and 0 is returned once both status bytes pass.
		if (Com_Mode != Com_WiFi_TCP && returnValue[0] == 0) {
			returnValue[0] = GetPowerStatus();
			if (returnValue[0] == BXL_PWR_NOT) {
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return BXL_STS_POWEROVER;
			}
			else if (returnValue[0] == BXL_PWR_HIGH ||
					 returnValue[0] == BXL_PWR_MIDDLE 	||
					 returnValue[0] == BXL_PWR_LOW 		||
					 returnValue[0] == BXL_PWR_SMALL ) 
			{
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return 0;
			} 
			
			else {
				// Other results, such as 606 or a 401 or 403 from the power query, are passed back
				// unchanged.
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return returnValue[0];
			}
		}

		if(m_lState == BXL_STS_MSRMODE){
   			recievedState=false;
   			MsgType=2;
   		}

		return returnValue[0];
	}


	/**
	 * Sends GetCmdPower and expects the four bytes 0x37, 0x45, level, 0x00. A level of 0x30
	 * through 0x34 maps to 700 through 704, any other level to 606, and a reply of another shape
	 * or length to 403. It reconnects first when the link is marked down; after 101 polls without
	 * a reply the link is torn down and 403 returned.
	 */
	public int GetPowerStatus() {
		int[] returnValue = new int[1];
		returnValue[0] = 0;
		
		Log.i("BXLSERVICE","GetPowerStatus");
		
		if (connectState == false) {

			if (ReConnect() != 0) {
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}
				Log.i("BXLSERVICE","GetPowerStatus_Bluetooth reconnect fail");
			
				return BXL_ERR_OPEN;
			} else
				SystemClock.sleep(50);
		}
		
       	// MsgType is 1 for this request. As in GetStatus, recievedState is cleared before the write.
       	MsgType=1 ;
       	recvBytes = 0;
		recievedState = false;
		returnValue[0] = write(GetCmdPower);

		if (returnValue[0] == BXL_ERR_WRITE) {
			Log.i("BXLSERVICE","GetPowerStatus_write_ERROR");
			recievedState=true;

			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}

			connectState=false;
			
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
        	} 
			
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
		    bTerminate=true;
			
			SystemClock.sleep(100);
			
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
			
			Log.e("BXLSERVICE","GetPowerStatus_Unable to write; closed the socket and get out");

			return returnValue[0];
		}

		
		
		// Up to 101 polls of 100 ms, about 10 s.
		int count=0;
		
		while ( count <= 100)
		{
			if( recievedState && recvBytes!=0 ) break;
			SystemClock.sleep(100);
			count++;
		}
			
		if( count <= 100)  {
			if (recvBytes == 4) {
				if (recvBuffer[0] == 0x37 && recvBuffer[1] == 0x45
					&& recvBuffer[3] == 0x00) {
					if (recvBuffer[2] == 0x30) {
						recvBytes = 0;
						if(m_lState == BXL_STS_MSRMODE){
				   			recievedState=false;
				   			MsgType=2;
				   		}

						return BXL_PWR_HIGH;
					} 
					else if (recvBuffer[2] == 0x31) {
							recvBytes = 0;
							if(m_lState == BXL_STS_MSRMODE){
					   			recievedState=false;
					   			MsgType=2;
					   		}

							return BXL_PWR_MIDDLE;
					} 
					else if (recvBuffer[2] == 0x32) {
							recvBytes = 0;
							if(m_lState == BXL_STS_MSRMODE){
					   			recievedState=false;
					   			MsgType=2;
					   		}

							return BXL_PWR_LOW;
					} 
					else if (recvBuffer[2] == 0x33) {
							recvBytes = 0;
							if(m_lState == BXL_STS_MSRMODE){
					   			recievedState=false;
					   			MsgType=2;
					   		}

							return BXL_PWR_SMALL;
					} 
					else if (recvBuffer[2] == 0x34) {
						recvBytes = 0;
						if(m_lState == BXL_STS_MSRMODE){
				   			recievedState=false;
				   			MsgType=2;
				   		}

						return BXL_PWR_NOT;
					} 
					else {
						recvBytes = 0;
						if(m_lState == BXL_STS_MSRMODE){
				   			recievedState=false;
				   			MsgType=2;
				   		}

						return BXL_STS_ERROR;
					}
				} 
				else {
					recvBytes = 0;
					if(m_lState == BXL_STS_MSRMODE){
			   			recievedState=false;
			   			MsgType=2;
			   		}
					return BXL_ERR_READ;
				}
			} 
			else {
				recvBytes = 0;
				if(m_lState == BXL_STS_MSRMODE){
		   			recievedState=false;
		   			MsgType=2;
		   		}
				return BXL_ERR_READ;
			}
		} 
		else {
			connectState = false;
			recievedState = true;
			recvBytes = 0;
		
			Log.e("BXLSERVICE","GetPowerStatusUnable to read; close the socket and get out");
			
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
        	} 


				if (mConnectedThread != null) {
					mConnectedThread.interrupt();
					bTerminate=true;
					
					SystemClock.sleep(100);
					
					mConnectedThread.cancel();
					mConnectedThread = null;
			}
			
			Log.e("BXLSERVICE","GetPowerStatusUnable to read; closed the socket and get out");
			
			if(m_lState == BXL_STS_MSRMODE){
	   			recievedState=false;
	   			MsgType=2;
	   		}

			return BXL_ERR_READ;
		}			
	}
	
	/**
	 * Only records the code page; it reaches the printer with the next PrintText or PrintEscText.
	 * Example: 20 lies in none of the accepted ranges, so the stored code page becomes 0 and 201
	 * is returned.
	 */
	public int SetCharacterSet(int Value) {
		
		Log.i("BXLSERVICE","SetCharacterSet");
		
		if((Value >= 0  && Value <= 5)||
	       (Value >= 16 && Value <= 19)||
	       (Value >= 21 && Value <= 31)||
	       (Value >= 33 && Value <= 41)||
	       (Value == 255))
		{
			m_cCodePage = Value;
			return 0;
		}
		else
		{
			m_cCodePage = 0;
			return BXL_ERR_ARGUMENT;
		}
	}
	
	/**
	 * Returns the stored code page, which is 0 after a rejected set.
	 */
	public int CheckSetCharacterSet() {
		
		Log.i("BXLSERVICE","CheckSetCharacterSet");
		return m_cCodePage;
	}

    /**
     * Accepts 0..13; anything else stores 0 and returns 201.
     */
    public int SetInterCharacterSet(int Value) {
    	Log.i("BXLSERVICE", "SetInterCharacterSet");
		if ((Value < 0) || (Value > 13)) {
			m_cInterCharSet = 0;
			return BXL_ERR_ARGUMENT;
		}
		m_cInterCharSet = Value;
    	return 0;
    }
    
	public int CheckSetInterCharacterSet() {
    	Log.i("BXLSERVICE", "CheckSetCharacterSet");
    	return m_cInterCharSet;
    }
    
    /**
     * Turns text with embedded ESC| sequences into printer commands through ptrPrintEscText and
     * sends the result in one write. Data must not be null; its bytes are used as given, without
     * charset conversion, and a 0 byte ends processing. No reply is awaited.
     */
    public int PrintEscText(byte[] Data)
	{
    	int[] returnValue = new int[1];
    	Log.i("BXLSERVICE", "PrintEscText");
    	
    	if(StatusCheck != 0)
    	{
    		Log.e("BXLSERVICE","PrintEscText_Printer status fail : ");
			return StatusCheck;
    	}
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	returnValue[0] = 0;
	
	Log.e("BXLSERVICE","PrintEscText_Step0 : ");

	// The previous output buffer is dropped, so every call starts from an empty 999-byte buffer
	// that inputOutBuffer enlarges as needed.
	if(globaliOutBuffer_ByteBuffer != null)
		{
			globaliOutBuffer_ByteBuffer.clear();
			globaliOutBuffer_ByteBuffer = null;
		}
		
	if(globaliOutBuffer_iOutBuffer != null)
		{
			globaliOutBuffer_iOutBuffer = null;
			globaliOutBuffer_MaxLength = 0;
			globaliOutBuffer_Size = 0;
		}
		
	globaliOutBuffer_ByteBuffer = ByteBuffer.allocate(999);
	globaliOutBuffer_iOutBuffer = globaliOutBuffer_ByteBuffer.array();
	globaliOutBuffer_MaxLength = 999;
	globaliOutBuffer_Size = 0;

	for(int k = 0; k < globaliOutBuffer_iOutBuffer.length; k++)
       	globaliOutBuffer_iOutBuffer[k] = 0;

	
	Log.e("BXLSERVICE","PrintEscText_Step1 : ");
	
    // The whole array is passed, and scanning stops at its first 0 byte.
    returnValue[0] = ptrPrintEscText(Data, Data.length);
    
    Log.e("BXLSERVICE","PrintEscText_Step2 : ");
    
    if(returnValue[0] != 0 ) 
    {
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	return returnValue[0];
    }

	// Exactly Size bytes are copied out, so the unused capacity of the output buffer is not sent.
	ByteBuffer sendBuffer = ByteBuffer.allocate(globaliOutBuffer_Size);
	byte[] SendBuffer = sendBuffer.array();
	for (int k =0; k < SendBuffer.length; k++)
		SendBuffer[k] = globaliOutBuffer_iOutBuffer[k];
   	returnValue[0]= 0;
    	recievedState = true;
    	recvBytes = 0;
    	
    	returnValue[0]=write(SendBuffer);

    	if(returnValue[0] == BXL_ERR_WRITE)
    	{
    
    		connectState = false;
    		Log.e("BXLSERVICE","PrintEscText_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) 
    		{
    			mConnectedThread.interrupt();
    			bTerminate = true;
    			SystemClock.sleep(100);
    			mConnectedThread.cancel(); 
    			mConnectedThread = null;
    		}
			Log.e("BXLSERVICE","GetStatus_Unable to write; closed the socket and get out");
    	}    
		
    	recievedState = true;
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    return returnValue[0];
	}
    
    
    /**
     * Builds one write of security prefix, alignment command and barcode commands; the 1D builder
     * also adds its own alignment, text-position, height and width commands. pParsedData holds
     * 1024 bytes, so DataSize plus the commands the builder adds must fit in it, and DataSize must
     * not exceed Data.length. No reply is awaited.
     */
    public int PrintBarcode(byte[] Data, int DataSize, int Symbology, int Height, int Width, int Alignment, int TextPosition)
	{
    	byte[] Buff = new byte[128];
    	byte[] pParsedData = new byte[1024];
    	int[] uiParsedData = new int[1];
    	byte[] alignCmd   = new byte[3];
    	alignCmd[0] = 0x1B;
    	alignCmd[1] = 0x61;
    	int len;
    	int Totallen;
    	int[] returnValue = new int[1]; 
    	
    	Log.i("BXLSERVICE", "PrintBarcode");
    	if(StatusCheck != 0)
    	{
    		Log.e("BXLSERVICE","PrintBarcode_Printer status fail : ");
			return StatusCheck;
    	}
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	
    	for(int k = 0; k < Buff.length; k++)
    		Buff[k] = 0;
    	for(int k = 0; k < pParsedData.length; k++)
    		pParsedData[k] = 0;
    	// The random prefix comes first in the final buffer.
    	len = MakeSecurityCode(Buff);
    
    	uiParsedData[0] = 0;
    
    	// 2D symbologies go to bcMake2st and all others to bcMake1st, whose default case returns
    	// 103 for an unknown code.
    	switch(Symbology)
    	{
    	    case BXL_BCS_PDF417:
            case BXL_BCS_QRCODE_MODEL2:
            case BXL_BCS_QRCODE_MODEL1:
            case BXL_BCS_DATAMATRIX:
            case BXL_BCS_MAXICODE_MODE2:
            case BXL_BCS_MAXICODE_MODE3:
            case BXL_BCS_MAXICODE_MODE4:
                returnValue[0] = bcMake2st(Data, DataSize, Symbology, Height, Width, Alignment, TextPosition, pParsedData, uiParsedData);
            	break;
    	    default:
    	        returnValue[0] = bcMake1st(Data, DataSize, Symbology, Height, Width, Alignment, TextPosition, pParsedData, uiParsedData);
            	break;
    	}
    	
    	// A builder error (301, 201 or 103) is returned before anything is sent.
    	if(returnValue[0] != 0)
    	{
    		if(m_lState==BXL_STS_MSRMODE)
        	{
        		recievedState = false;
        		MsgType = 2;
        	}
    		return returnValue[0];
    	}
  
    	// Alignment is checked here after the builder ran; for 2D codes this is its only check,
    	// while for 1D codes bcMake1st has already refused a bad value.
    	switch(Alignment)
    	{
    	    case 0:
    	        alignCmd[2] = 0x00;
            	break;
    		case 1:
    			alignCmd[2] = 0x01;
    			break;
    		case 2:
    			alignCmd[2] = 0x02;
    			break;
    		default:
    			if(m_lState==BXL_STS_MSRMODE)
            	{
            		recievedState = false;
            		MsgType = 2;
            	}
    			return BXL_ERR_ARGUMENT;
    	}
    
    	// Example: EAN13 with 13 digits makes bcMake1st report 17 + 4 + 13 = 34 bytes, so Totallen
    	// is the prefix length plus 37.
    	Totallen = len + uiParsedData[0] + alignCmd.length;
    	
		ByteBuffer sendBuffer = ByteBuffer.allocate(Totallen);
		byte[] SendBuffer = sendBuffer.array();
    	for(int j = 0; j < len;j++)
    	{
    		SendBuffer[j] = Buff[j];
    	}
    	for(int j = 0; j < alignCmd.length;j++)
    	{
    		SendBuffer[j+len] = alignCmd[j];
    	}
    	for(int j = 0; j < uiParsedData[0];j++)
    	{
    		SendBuffer[j+len+alignCmd.length] = pParsedData[j];
    	}
    	
		returnValue[0]= 0;
    	recievedState = true;
    	recvBytes = 0;
    	returnValue[0] = write(SendBuffer);
    	sendBuffer.clear();

    	if(returnValue[0] == BXL_ERR_WRITE)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE","PrintBarcode_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null)  
    		{
    			mConnectedThread.interrupt();
    			bTerminate = true;
    			SystemClock.sleep(100);
    			mConnectedThread.cancel(); 
    			mConnectedThread = null;
    		}
			Log.e("BXLSERVICE","PrintBarcode_Unable to write; closed the socket and get out");
    	}
    
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}

    	return returnValue[0];
	}
    
    
    /**
     * Downloads FileURL over HTTP into WorkingDirectory, replacing any file of the same name, and
     * then prints that file through PrintImage. The file name is the text after the last '/' of
     * the URL. Any exception during the download returns 501 without printing.
     */
    public int PrintDownloadedImage(String FileURL, String WorkingDirectory, int Width, int Alignment, int Level)
    {
        String ImagePathURL = FileURL;
        String fileName = ImagePathURL.substring(ImagePathURL.lastIndexOf('/') + 1);
        String imageRootPath = WorkingDirectory;          
      
        String imagePath;
         if(imageRootPath.lastIndexOf('/') != imageRootPath.length())
         {
             imagePath = imageRootPath + "/" + fileName;
         }
         else
         {
        	 imagePath = imageRootPath + fileName;
         }
  
       
        File file = new File(imagePath);

        // If file exists, then Delete file to Download new file
        if(file.exists()){
        	file.delete();
        }

        try {
            // Create a new file to store the downloaded image using the File IO operations
            file.createNewFile();

            // Make a URL connection to the server using the input URL
            URL ImageUrl = new URL(ImagePathURL);
            HttpURLConnection conn = (HttpURLConnection)ImageUrl.openConnection();

            // Download the image using the InputStream
            // Initialize conn.getContentLength 
            int len = conn.getContentLength();
            // The content length is unknown (-1) when the server does not send it
            if(len <= 0)
            	len = 8192;

            // Initialize byte variable buffer for image downloading
            byte[] rasterData = new byte[len];
            
            // Initialize rasterData 
            for(int i=0; i<len; i++){
            	rasterData[i] = 0; 
            }

        	// Use BufferedInputStream for the req conn input
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), len);   
               
            // Use Initialize FileOutputStream for creating a downloaded file from input url 
            FileOutputStream fos = new FileOutputStream(imagePath);
              
            // Read the data from the input and store it in the file
            int readCount = 0;

            // read returns -1 at end of stream, which ends the copy, and each pass writes only the
            // bytes actually read.
            while ((readCount = bis.read(rasterData)) > 0) {
            	fos.write(rasterData, 0, readCount);
            }

            // Close the stream after reading all the data
            bis.close();
            fos.close();

            // Disconnect the http connection to the server as the image downloading is no longer required
            conn.disconnect();
        } catch (Exception e) {
            // Creating the downloaded file failed, e.g. invalid URL or no connection
            e.printStackTrace();
            Log.i("TAG", "Create Image file fail");
            return BXL_ERR_IMAGEOPEN;
        }
        
        // PrintImage decodes the saved file, so its checks and results apply here.
        return PrintImage(imagePath, Width, Alignment, Level);
    }

    
    /**
     * Prints a bitmap file: decodes it as RGB_565, scales it, converts it to a one-bit raster with
     * Mono_Gsv, and sends the alignment command and the raster as two writes. Width must be
     * positive, -1 or -2, Level 0..100 and Alignment 0..2, otherwise 201 is returned; an
     * undecodable file also gives 201.
     */
    public int PrintImage(String FileName, int Width, int Alignment, int Level)
   	{
    	byte[] alignCmd   = new byte[3];
    	alignCmd[0] = 0x1B;
    	alignCmd[1] = 0x61;
       	int[] returnValue = new int[1]; 
       	int[] pdwValue   = new int[1];
       	Log.i("BXLSERVICE", "PrintImage "+ FileName);  
       	Log.i("BXLSERVICE", "PrintImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());
       	Log.i("BXLSERVICE", "PrintImage_ExternalStorageState " + Environment.getExternalStorageState());
		if(Width != -1 && Width != -2 && Width < 1) //값 확인하고
		{ 
			Log.i("BXLSERVICE", "PrintImage_Width(or Alignment or Level)' value Error");
			return BXL_ERR_ARGUMENT;
		}
		if(Level < 0 || Level > 100 || Alignment < 0 || Alignment > 2) //값 확인하고
		{
			Log.i("BXLSERVICE", "PrintImage_Width(or Alignment or Level)' value Error");
			return BXL_ERR_ARGUMENT;
		}
		// Here StatusCheck is tested only after the argument checks, unlike in the text calls.
		if(StatusCheck != 0)
		{
			Log.e("BXLSERVICE","Printer status fail : ");
			return StatusCheck;
		}
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	returnValue[0] = 0;
    	
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inJustDecodeBounds = false;
    	opts.inSampleSize = 1;
    	opts.inPreferredConfig = Bitmap.Config.RGB_565;

    	// decodeFile returns null for a missing or unreadable file, which is reported as 201.
    	Bitmap orgImage = BitmapFactory.decodeFile(FileName, opts);

    	if(orgImage == null)
    	{
			Log.e("BXLSERVICE", FileName + " does not exist_PrintImage");
	        return BXL_ERR_ARGUMENT;
    	}
    	int aHeight = orgImage.getHeight();
    	int aWidth = orgImage.getWidth();

    	// Scaling keeps the aspect ratio with integer math and caps the width at 384. Example: an
    	// 800 x 600 bitmap with Width -1 gets Width 384, so aHeight = 384 * 600 / 800 = 288 and
    	// aWidth = 384.
    	if(Width == -1)  
    		Width = 384;
    	else if(Width == -2)  
    		Width = aWidth;

    	// Example for -2: a 500 x 100 bitmap keeps Width 500, which is over the cap, so it becomes
    	// 384 x 76 (384 * 100 / 500, rounded down).
    	if(aWidth == Width) 
    	{
    		if (Width > 384)   
    		{
    			aWidth = 384;
    			aHeight = aWidth * aHeight / Width;
    		}  
    	} 
    	else if(Width <= 384) 
	    {
	        aHeight = Width * aHeight / aWidth;
            aWidth = Width;
	    } 
	    else 
	    {
	    	aHeight = 384 * aHeight / aWidth;
	        aWidth = 384;
	    }

	    Bitmap sclaledImage = Bitmap.createScaledBitmap(orgImage, aWidth, aHeight, true);

	    // At its own size the image comes back as it is, and it is still to be read.
	    if (sclaledImage != orgImage) orgImage.recycle();
	    
	    // Two bytes per pixel, matching the RGB_565 format requested from the decoder; GetPixel
	    // reads the pixels from this array.
	    ByteBuffer DataRGB = ByteBuffer.allocate(aWidth*aHeight*2);
   	 	sclaledImage.copyPixelsToBuffer(DataRGB);
   	 	sclaledImage.recycle();

   	 	int bmp_bytewidth = 0;
            
  	 	// Bytes per raster row, rounded up: a 383-pixel row needs 47 + 1 = 48 bytes.
  	 	bmp_bytewidth = aWidth / 8;
   	 	if((aWidth % 8) !=0)
   	 		bmp_bytewidth = bmp_bytewidth + 1;

   		// Mono_Gsv writes an 8-byte header and the raster, so the last 3 of the 11 extra bytes
   		// stay 0; the whole array is written, so those zeros are sent too.
   		ByteBuffer DataRGB_Out = ByteBuffer.allocate(11 + (bmp_bytewidth * aHeight));
   		byte[] temBuffer = DataRGB_Out.array();
   		for( int k = 0; k < temBuffer.length; k++)
   			temBuffer[k] = 0;
   		
   		Mono_Gsv(DataRGB.array(), DataRGB_Out.array(), aWidth, aHeight, pdwValue, Level);
   		
   		// Alignment was validated above, so the default case is not reached.
   		switch(Alignment)
      	{
          case 0:
              alignCmd[2] = 0x00;
              break;
      	  case 1:
      		alignCmd[2] = 0x01;
      		break;
      	  case 2:
      		alignCmd[2] = 0x02;
      		break;
      	  default:
      		break;
      	}

   	 	DataRGB.clear();

   	 	returnValue[0]= 0;
    	recievedState = true;
    	recvBytes = 0;
    	// The alignment command goes out in its own write before the raster.
    	returnValue[0] = write(alignCmd);
    	if(returnValue[0] == BXL_ERR_WRITE)
    	{
    		recievedState = true;
    		if(m_lState==BXL_STS_MSRMODE)
    		{
    			recievedState = false;
    			MsgType = 2;
    		}
    		connectState = false;
    		DataRGB_Out.clear();
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) 
    		{
    			mConnectedThread.interrupt();
    			bTerminate = true;
    			SystemClock.sleep(100);
    			mConnectedThread.cancel(); 
    			mConnectedThread = null;
    		}
			Log.e("BXLSERVICE","GetPowerStatus_Unable to write; closed the socket and get out");
    		return returnValue[0];
    	}
    	// The raster write's result is returned; a 402 is followed by the usual teardown.
    	returnValue[0] = write(DataRGB_Out.array());
    	
    	DataRGB_Out.clear();
    	if(returnValue[0] == BXL_ERR_WRITE)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE","PrintImage_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) 
    		{
    			mConnectedThread.interrupt();
    			bTerminate = true;
    			SystemClock.sleep(100);
    			mConnectedThread.cancel(); 
    			mConnectedThread = null;
    		}
			Log.e("BXLSERVICE","PrintImage_Unable to write; closed the socket and get out");
    	}
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	
    	return returnValue[0];
   	}
    
    /**
     * Prepares an image exactly as PrintImage does but stores it instead of sending it: Number 1
     * fills slot 1 and any other number fills slot 2. It still queries the printer first through
     * GetStatus, so it needs an open link.
     */
    public int SetImage(int Number, String FileName, int Width, int Alignment, int Level)
   	{
   		byte[] alignCmd   = new byte[3];
    	alignCmd[0] = 0x1B;
    	alignCmd[1] = 0x61;
       	int[] pdwValue   = new int[1];
       	byte[] SetBuffer = null;
       	int[] returnValue = new int[1];
    	Log.i("BXLSERVICE", "SetImage "+ FileName);
       	Log.i("BXLSERVICE", "SetImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());
       	Log.i("BXLSERVICE", "SetImage_ExternalStorageState " + Environment.getExternalStorageState());

		if(Width != -1 && Width != -2 && Width < 1)
		{ 
			Log.e("BXLSERVICE", "SetImage_Width(or Alignment or Level)' value Error");
			return BXL_ERR_ARGUMENT;
		}
		if(Level < 0 || Level > 100 || Alignment < 0 || Alignment > 2)
		{
			Log.e("BXLSERVICE", "SetImage_Width(or Alignment or Level)' value Error");
			return BXL_ERR_ARGUMENT;
		}
	
		returnValue[0] = GetStatus();
        if(returnValue[0] != 0)
        {
        	// Status codes 603, 604 and 605 are let through, so an image can still be stored
        	// while the printer reports them; any other non-zero status aborts.
        	if((returnValue[0] == BXL_STS_MSRMODE) || (returnValue[0] == BXL_STS_ICMODE) || (returnValue[0] == BXL_STS_POWEROVER)) 
        	{
        	} 
        	else
        	{
        		Log.e("BXLSERVICE","SetImage_Printer status fail : " + returnValue[0]);
        		if(m_lState==BXL_STS_MSRMODE)
        		{
        			recievedState = false;
        			MsgType = 2;
        		}
        		return returnValue[0];
        	}
        	
        }
    	if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	returnValue[0] = 0;
      	Bitmap sclaledImage;
      	
      	BitmapFactory.Options opts = new BitmapFactory.Options();
      	opts.inJustDecodeBounds = false;
    	opts.inSampleSize = 1;
    	opts.inPreferredConfig = Bitmap.Config.RGB_565;

    	// Same decode and scaling as in PrintImage.
    	Bitmap orgImage = BitmapFactory.decodeFile(FileName, opts);
    	
    	if(orgImage == null)
    	{
			Log.e("BXLSERVICE", FileName + " does not exist_SetImage");
	        return BXL_ERR_ARGUMENT;
    	}
    	int aHeight = orgImage.getHeight();
    	int aWidth = orgImage.getWidth();

		if(Width == -1)  
    		Width = 384;
    	else if(Width == -2)  
    		Width = aWidth;

    	if(aWidth == Width) 
    	{
    		if (Width > 384)   
    		{
    			aWidth = 384;
    			aHeight = aWidth * aHeight / Width;
    		}  
    	} 
    	else if(Width <= 384) 
	    {
	        aHeight = Width * aHeight / aWidth;
            aWidth = Width;
	    } 
	    else 
	    {
	    	aHeight = 384 * aHeight / aWidth;
	        aWidth = 384;
	    }

	    sclaledImage = Bitmap.createScaledBitmap(orgImage, aWidth, aHeight, true);

	    if (sclaledImage != orgImage) orgImage.recycle();
	    
		if(logenable)Log.i("BXLSERVICE", "SetImage: " + sclaledImage.getConfig() + ' ' + sclaledImage.getWidth() + ' ' + sclaledImage.getHeight());
	   	
	    ByteBuffer DataRGB = ByteBuffer.allocate(aWidth*aHeight*2);
	    sclaledImage.copyPixelsToBuffer(DataRGB);
	    sclaledImage.recycle();
  
	    int bmp_bytewidth = 0;
            
	    bmp_bytewidth = aWidth / 8;
	    if((aWidth % 8) !=0)
	   	 bmp_bytewidth = bmp_bytewidth + 1;
   
	    ByteBuffer DataRGB_Out = ByteBuffer.allocate(11 + (bmp_bytewidth * aHeight));
   	
	    // pdwValue receives the index just past the last raster byte, that is 8 + row bytes *
	    // height.
	    Mono_Gsv(DataRGB.array(), DataRGB_Out.array(), aWidth, aHeight, pdwValue, Level);
	    	
	    SetBuffer	= DataRGB_Out.array();
	    	
	    switch(Alignment)
	    {
	          case 0:
	              alignCmd[2] = 0x00;
	              break;
	      	  case 1:
	      		alignCmd[2] = 0x01;
	      		break;
	      	  case 2:
	      		alignCmd[2] = 0x02;
	      		break;
	      	  default:
	      		break;
	    }
		    
	    if(Number == 1)
	    {
	    	if(iImage1 != null)
	    	{
	    			iImage1_ByteBuffer.clear();
	    			iImage1_ByteBuffer = null;
	    			iImage1 = null;
	    			iImage1Size = 0;
	    	}
	    	// The slot holds 3 alignment bytes plus the raster, with 999 spare bytes; only the
	    	// first 3+pdwValue[0] bytes count as valid, as recorded in iImage1Size.
	    	iImage1_ByteBuffer = ByteBuffer.allocate(999+3+pdwValue[0]);
	    	iImage1 = iImage1_ByteBuffer.array();
	    	for(int j = 0; j<iImage1.length; j++)
	    	{ 
	    		iImage1[j] = 0;
	    	}
	    	for(int j = 0; j<alignCmd.length; j++)
	    	{
	    		iImage1[j] = alignCmd[j];
	    	}
	    	// All of SetBuffer is copied, including its 3 zero tail bytes; the 999 spare bytes of
	    	// the slot make room for them.
	    	for(int j = 0; j< SetBuffer.length; j++)
		    {
	    		iImage1[j+3] = SetBuffer[j];
	    	}
	    	iImage1Size = 3+pdwValue[0];
	    }
	    else
	    {
	    	if(iImage2 != null)
	    	{
	    			iImage2_ByteBuffer.clear();
	    			iImage2_ByteBuffer = null;
	    			iImage2 = null;
	    			iImage2Size = 0;
	    	}
	    	iImage2_ByteBuffer = ByteBuffer.allocate(999+3+pdwValue[0]);
	    	iImage2 = iImage2_ByteBuffer.array();
	    	for(int j = 0; j<iImage2.length; j++)
	    	{ 
	    		iImage2[j] = 0;
	    	}
	    	for(int j = 0; j<alignCmd.length; j++)
	    	{
	    		iImage2[j] = alignCmd[j];
	    	}
	    	for(int j = 0; j< SetBuffer.length; j++)
		    {
	    		iImage2[j+3] = SetBuffer[j];
	    	}
	    	iImage2Size = 3+pdwValue[0];
	    }
	    	
	    return returnValue[0];
   	}
    
 
   
	/**
	 * Sends the calibration command in one write; the printer's answer is not read.
	 */
	public int AutoCalibration()
	{
		int[] returnValue = new int[1];
        Log.i("BXLSERVICE", "AutoCalibration");
        if(StatusCheck != 0)
    	{
    		Log.e("BXLSERVICE","AutoCalibration_Printer status fail : ");
			return StatusCheck;
    	}
        if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
        returnValue[0]= 0;
        
        ByteBuffer sendBuffer = ByteBuffer.allocate(Auto_Calibration.length);
		byte[] SendBuffer = sendBuffer.array();
		
        for(int i = 0; i < SendBuffer.length; i++){
           	SendBuffer[i] = Auto_Calibration[i];
        }
       
        returnValue[0]= 0;
        recievedState = true;
        recvBytes = 0;
        returnValue[0] = write(sendBuffer.array());   
        sendBuffer.clear();
        
        if(returnValue[0] == BXL_ERR_WRITE)
        {
        	connectState = false;
        	Log.e("BXLSERVICE","AutoCalibration_write_ERROR");
        	if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        	if (mConnectedThread != null) 
        	{
        		mConnectedThread.interrupt();
    			bTerminate = true;
        		SystemClock.sleep(100);
    			mConnectedThread.cancel(); 
    			mConnectedThread = null;
        	}
        	Log.e("BXLSERVICE","AutoCalibration_Unable to write; closed the socket and get out");
        }
        
        if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
        
        return returnValue[0];
	 }
		
	
	/**
	 * true selects receipt mode and false label mode; the result is only the write result.
	 */
	public int ChangeMode(boolean mode)
	{
		int[] returnValue = new int[1];
        Log.i("BXLSERVICE", "AutoCalibration");
        if(StatusCheck != 0)
    	{
    		Log.e("BXLSERVICE","ChangeMode_Printer status fail : ");
			return StatusCheck;
    	}
        if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
        returnValue[0]= 0;
        
        ByteBuffer sendBuffer = ByteBuffer.allocate(Receipt_Mode.length);
        byte[] SendBuffer = sendBuffer.array();
       
        if(mode == true)
        {
        	for(int i = 0; i < SendBuffer.length; i++){
        		SendBuffer[i] = Receipt_Mode[i];
        	}
        }
        else
        {
        	for(int i = 0; i < SendBuffer.length; i++){
        		SendBuffer[i] = Label_Mode[i];
        	}
        }
        returnValue[0]= 0;
        recievedState = true;
        recvBytes = 0;
        returnValue[0] = write(sendBuffer.array());   
        sendBuffer.clear();
        
        if(returnValue[0] == BXL_ERR_WRITE)
        {
        	connectState = false;
        	Log.e("BXLSERVICE","ChangeMode_write_ERROR");
        	if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        	if (mConnectedThread != null) 
        	{
        		mConnectedThread.interrupt();
    			bTerminate = true;
        		SystemClock.sleep(100);
    			mConnectedThread.cancel(); 
    			mConnectedThread = null;
        	}
        	Log.e("BXLSERVICE","ChangeMode_Unable to write; closed the socket and get out");
        }
        
        if(m_lState==BXL_STS_MSRMODE)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
        
        return returnValue[0];
	 }

    /**
     * Sends Value line-feed bytes in one write. Value 0 sends an empty array, and a negative Value
     * makes ByteBuffer.allocate throw IllegalArgumentException.
     */
    public int LineFeed(int Value)
    {
        int[] returnValue = new int[1];

        Log.i("BXLSERVICE", "LineFeed");

        if(StatusCheck != 0)
        {
            Log.e("BXLSERVICE", "LineFeed_Printer status fail : " );
            return StatusCheck;
        }

        if(m_lState == BXL_STS_MSRMODE)
        {
            recievedState = false;
            MsgType = 2;
        }

        returnValue[0] = 0;

        ByteBuffer sendBuffer = ByteBuffer.allocate(ESC_LF.length*Value);

        byte[] SendBuffer = sendBuffer.array();

        Arrays.fill(SendBuffer, (byte) 0);

        for(int ia=0; ia<SendBuffer.length; ia++)
            SendBuffer[ia] = ESC_LF[0];

        returnValue[0] = 0;

        recievedState = true;
        recvBytes = 0;

        returnValue[0] = write(sendBuffer.array());

        ((Buffer) sendBuffer).clear();

        if(returnValue[0] == BXL_ERR_WRITE)
        {
            connectState = false;
            Log.e("BXLSERVICE", "LineFeed_write_ERROR");

            if (mConnectThread != null)
            {
                 mConnectThread.cancel();
                 mConnectThread = null;
            }

            if (mConnectedThread != null)
            {
                 mConnectedThread.interrupt();
                 bTerminate = true;
                 SystemClock.sleep(100);
                 mConnectedThread.cancel();
                 mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "LineFeed_Unable to write; closed the socket and get out");
        }

        if(m_lState == BXL_STS_MSRMODE)
        {
            recievedState = false;
            MsgType = 2;
        }

        return returnValue[0];
    }

    /**
     * Same as LineFeed with the form-feed byte: Value copies in one write.
     */
    public int MarkFeed(int Value)
    {
        int[] returnValue = new int[1];

        Log.i("BXLSERVICE", "LineFeed");

        if(StatusCheck != 0)
        {
            Log.e("BXLSERVICE", "MarkFeed_Printer status fail : " + returnValue[0]);
            return StatusCheck;
        }

        if(m_lState == BXL_STS_MSRMODE)
        {
            recievedState = false;
            MsgType = 2;
        }

        returnValue[0] = 0;

        ByteBuffer sendBuffer = ByteBuffer.allocate(ESC_FF.length*Value);

        byte[] SendBuffer = sendBuffer.array();

        Arrays.fill(SendBuffer, (byte) 0);

        for(int ia=0; ia<SendBuffer.length; ia++)
            SendBuffer[ia] = ESC_FF[0];


        returnValue[0] = 0;

        recievedState = true;
        recvBytes = 0;

        returnValue[0] = write(sendBuffer.array());

        ((Buffer) sendBuffer).clear();

        if(returnValue[0] == BXL_ERR_WRITE)
        {
            connectState = false;
            Log.e("BXLSERVICE", "MarkFeed_write_ERROR");

            if (mConnectThread != null)
            {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mConnectedThread != null)
            {
                mConnectedThread.interrupt();
                bTerminate = true;
                SystemClock.sleep(100);
                mConnectedThread.cancel();
                mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "MarkFeed_Unable to write; closed the socket and get out");
        }

        if(m_lState == BXL_STS_MSRMODE)
        {
            recievedState = false;
            MsgType = 2;
        }


        return returnValue[0];
    }


    /**
     * Puts the library into card-reader mode without sending anything: checks the read mode and
     * the printer status, then sets m_lState to BXL_STS_MSRMODE, MsgType to 2 and recievedState to
     * false, so the reader starts collecting swipe frames. It is refused with 103 while IC mode is
     * active or the read mode is unused or unknown.
     */
    public int MsrReady()
    {
            int[] returnValue = new int[1];

            Log.i("BXLSERVICE", "MsrReady");

            if( (iMsrReadMode == MSR_NOTUSED) || (m_lState == BXL_STS_ICMODE) )
            {
                return BXL_ERR_NOTSUPPORT;
            }

            if( (iMsrReadMode == MSR_TRACK123_COMMAND) ||
                  (iMsrReadMode == MSR_TRACK1_AUTO) ||
                  (iMsrReadMode == MSR_TRACK2_AUTO) ||
                  (iMsrReadMode == MSR_TRACK3_AUTO) ||
                  (iMsrReadMode == MSR_TRACK12_AUTO) ||
                  (iMsrReadMode == MSR_TRACK23_AUTO) ||
                  (iMsrReadMode == MSR_TRACK123_AUTO))
            {

            }
            else
            {
                    if(m_lState == BXL_STS_MSRMODE)
                    {
                           recievedState = false;
                           MsgType = 2;
                    }

                    returnValue[0] = BXL_ERR_NOTSUPPORT;

                    if(m_lState == BXL_STS_MSRMODE)
                    {
                            recievedState = false;
                            MsgType = 2;
                    }

                    return returnValue[0];
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    // Being in card-reader mode already, or status 603, does not stop the switch;
                    // any other non-zero status is returned.
                    if((returnValue[0] == BXL_STS_MSRMODE) ||
                          (returnValue[0] == BXL_STS_POWEROVER))
                    {

                    }
                    else
                    {
                            Log.e("BXLSERVICE", "MsrReady_Printer status fail : " + returnValue[0]);

                            if(m_lState == BXL_STS_MSRMODE)
                            {
                                    recievedState = false;
                                    MsgType = 2;
                            }

                            return returnValue[0];
                    }
            }

            if(m_lState == BXL_STS_MSRMODE)
            {
                    recievedState = false;
                    MsgType = 2;
            }

            //no command Success. return always 0
            returnValue[0] = 0;

            m_lState = BXL_STS_MSRMODE;
            MsgType = 2;
            recievedState = false;
            recvBytes = 0;

            return returnValue[0];
    }

    /**
     * Sends the reader-mode command. Under MSR_TRACK123_COMMAND it needs card-reader mode from
     * MsrReady and otherwise returns 103; the other read modes send it in any mode. The tracks
     * arrive later through the reader thread, so the result is only the write result, and the
     * caller then polls the MsrTrack getters.
     */
    public int MsrGetData()
    {
        int[] returnValue = new int[1];

        Log.i("BXLSERVICE", "msrGetData");

        if (!this.connectState)
        {
            if (ReConnect() != 0)
            {
                Log.i("BXLSERVICE", "MsrGetData_Bluetooth reconnect fail"   );

                if (m_lState == BXL_STS_MSRMODE)
                {
                    recievedState = false;
                    MsgType = 2;
                }

                return BXL_ERR_OPEN;
            } else
            SystemClock.sleep(50);

        }



        if (m_lState == BXL_STS_MSRMODE)
        {
            recievedState = false;
            MsgType = 2;
        }

        Log.i("BXLSERVICE", "msrGetData");


        if( (iMsrReadMode == MSR_TRACK123_COMMAND) && (m_lState != BXL_STS_MSRMODE))
        {
                return BXL_ERR_NOTSUPPORT;
        }

                returnValue[0] = 0;
        returnValue[0] = write(MSR_TRACK123_READERMODE_COMMAND);
                if(returnValue[0] == BXL_ERR_WRITE)
                {
                           connectState = false;

                           if(m_lState == BXL_STS_MSRMODE)
                           {
                                   recievedState = false;
                                   MsgType = 2;
                           }

                           Log.e("BXLSERVICE", "MsrReady_write_ERROR");

                           if (mConnectThread != null)
                           {
                                    mConnectThread.cancel();
                                    mConnectThread = null;
                           }

                           if (mConnectedThread != null)
                           {
                                    mConnectedThread.interrupt();
                                    bTerminate = true;
                                    SystemClock.sleep(100);
                                    mConnectedThread.cancel();
                                    mConnectedThread = null;
                           }

                           Log.e( "BXLSERVICE", "MsrReady_Unable to write; closed the socket and get out");
        }

        return returnValue[0];
    }


    /**
     * Leaves card-reader mode: sends the cancel command and sets m_lState back to BXL_STS_NORMAL,
     * even when that write fails. Outside card-reader mode it returns 0 without sending anything.
     */
    public int MsrCancel()
    {
        int[] returnValue = new int[1];

        Log.i("BXLSERVICE", "MsrCancel");

        if( (iMsrReadMode == MSR_NOTUSED) || (m_lState == BXL_STS_ICMODE) )
        {
               return BXL_ERR_NOTSUPPORT;
        }

        if (!this.connectState)
        {
            if (ReConnect() != 0)
            {
                Log.e("BXLSERVICE", "MsrCancel_Bluetooth reconnect fail"   );

                if (m_lState == BXL_STS_MSRMODE)
                {
                    recievedState = false;
                    MsgType = 2;
                }

                return BXL_ERR_OPEN;
            } else
            SystemClock.sleep(50);

        }

        if (m_lState == BXL_STS_MSRMODE)
        {
                recievedState = false;
                MsgType = 2;
        }

        if( (iMsrReadMode == MSR_TRACK123_COMMAND) ||
            (iMsrReadMode == MSR_TRACK1_AUTO) ||
            (iMsrReadMode == MSR_TRACK2_AUTO) ||
            (iMsrReadMode == MSR_TRACK3_AUTO) ||
            (iMsrReadMode == MSR_TRACK12_AUTO) ||
            (iMsrReadMode == MSR_TRACK23_AUTO) ||
            (iMsrReadMode == MSR_TRACK123_AUTO))
        {
        }
        else
        {
                if(m_lState == BXL_STS_MSRMODE)
                {
                        recievedState = false;
                        MsgType = 2;
                }

                returnValue[0] = BXL_ERR_NOTSUPPORT;

                return returnValue[0];
        }

        if(m_lState != BXL_STS_MSRMODE)
        {
            return 0;
        }

        returnValue[0] = 0;

        // recievedState true stops the reader from starting further reads once the mode ends.
        recievedState = true;
        recvBytes = 0;

        returnValue[0] = write(MSR_CANCEL_READERMODE_COMMAND);

        if(returnValue[0] == BXL_ERR_WRITE)
        {
                   connectState = false;
                   Log.e("BXLSERVICE", "MsrReady_write_ERROR");

                   if (mConnectThread != null)
                   {
                            mConnectThread.cancel();
                            mConnectThread = null;
                   }

                   if (mConnectedThread != null)
                   {
                            mConnectedThread.interrupt();
                            bTerminate = true;
                            SystemClock.sleep(100);
                            mConnectedThread.cancel();
                            mConnectedThread = null;
                   }

                    Log.e("BXLSERVICE", "MsrReady_Unable to write; closed the socket and get out");
        }

        m_lState = BXL_STS_NORMAL;

        return returnValue[0];
    }


    /**
     * Returns the track-1 array itself, not a copy, when a swipe has filled it, and clears its
     * status so the next call returns null until another swipe arrives. Without fresh data the
     * array is zeroed and null returned. The reader thread may overwrite the returned array on the
     * next swipe.
     */
    public byte[] MsrTrack1()
    {
        Log.i("BXLSERVICE", "Msrtrack1");

        if (!this.connectState)
        {
             if (ReConnect() != 0)
             {
                    if (m_lState == BXL_STS_MSRMODE)
                    {
                            recievedState = false;
                            MsgType = 2;
                    }

                    Log.e("BXLSERVICE", "MsrTrack1_Bluetooth reconnect fail"   );
                    return null;
             }
        }

        if (m_lState == BXL_STS_MSRMODE)
        {

                recievedState = false;
                MsgType = 2;
        }

        if(MsrTrack1_Status != 0)
        {
            MsrTrack1_Status = 0;
        }
        else
        {
            for (int k=0 ; k < MsrTrack1.length ; k++)
                MsrTrack1[k] = 0;
            return null;
        }

        return MsrTrack1;
    }

    /**
     * Same as MsrTrack1, for track 2.
     */
    public byte[] MsrTrack2()
    {
        Log.i("BXLSERVICE", "Msrtrack2");

        if (!this.connectState)
        {
                if (ReConnect() != 0)
                {
                        if (m_lState == BXL_STS_MSRMODE)
                        {
                                recievedState = false;
                                MsgType = 2;
                        }

                        Log.e("BXLSERVICE", "MsrTrack2_Bluetooth reconnect fail"   );

                        return null;
                }
        }

        if (m_lState == BXL_STS_MSRMODE)
        {
                recievedState = false;
                MsgType = 2;
        }

        if(MsrTrack2_Status != 0)
        {
            MsrTrack2_Status = 0;
        }
        else
        {
            for (int k=0 ; k < MsrTrack2.length ; k++)
                MsrTrack2[k] = 0;
            return null;
        }

        return MsrTrack2;
    }

        /**
         * Same as MsrTrack1, for track 3.
         */
        public byte[] MsrTrack3()
        {
        Log.i("BXLSERVICE", "Msrtrack3");

            if (!this.connectState)
            {
                 if (ReConnect() != 0)
                 {
                        if (m_lState == BXL_STS_MSRMODE)
                        {
                                recievedState = false;
                                MsgType = 2;
                        }

                        Log.e("BXLSERVICE", "MsrTrack3_Bluetooth reconnect fail"   );
                        return null;
                 }
            }

            if (m_lState == BXL_STS_MSRMODE)
            {

                   recievedState = false;
                   MsgType = 2;
            }

            if(MsrTrack3_Status != 0)
            {
                MsrTrack3_Status = 0;
            }
            else
            {
                for (int k=0 ; k < MsrTrack3.length ; k++)
                    MsrTrack3[k] = 0;
                return null;
            }

            return MsrTrack3;
        }

    /**
     * Powers the IC card on: checks the status, sends IC_PowerON and waits up to 101 polls of 100
     * ms for a reply of at least four bytes starting 0x02, 0x80. The fourth byte is returned as a
     * signed int, and 0 switches m_lState to BXL_STS_ICMODE. Example: a fourth byte of 0x05
     * returns 5 and leaves the mode unchanged.
     */
    public int IcOn()
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "icOn");


            // Refused while card-reader mode is active, unless the read mode is MSR_NOTUSED.
            if( (iMsrReadMode != MSR_NOTUSED) && (m_lState == BXL_STS_MSRMODE) )
            {
                    return BXL_ERR_NOTSUPPORT;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == BXL_STS_MSRMODE) ||
                               (returnValue[0] == BXL_STS_ICMODE)   ||
                               (returnValue[0] == BXL_STS_POWEROVER))
                    {
                    }
                    else
                    {
                            Log.e("BXLSERVICE", "IcOn_Printer status fail : " + returnValue[0]);
                            return returnValue[0];
                    }
            }

            returnValue[0] = 0;
            // A failed write returns 402 before any wait.
            returnValue[0]   = write(IC_PowerON);
            iCount = 0;

            if(returnValue[0] == BXL_ERR_WRITE)
            {
                   connectState = false;
                   Log.e("BXLSERVICE", "IcOn_write_ERROR");

                   recievedState = true;

                   if (mConnectThread != null)
                   {
                            mConnectThread.cancel();
                            mConnectThread = null;
                   }

                   if (mConnectedThread != null)
                   {
                            mConnectedThread.interrupt();
                            bTerminate = true;
                            SystemClock.sleep(100);
                            mConnectedThread.cancel();
                            mConnectedThread = null;
                   }



                   Log.e("BXLSERVICE", "IcOn_Unable to write; closed the socket and get out");
                   return returnValue[0];
            }

            returnValue[0] = 0;
            MsgType = 1;

            // The reader does not read while recievedState is true, so a reply that comes in
            // before this point waits in the socket until the flag is cleared here.
            recievedState = false;
            recvBytes = 0;

            for(iCount=0; iCount<=100; iCount++)
            {
                    if(recievedState == true  &&  recvBytes != 0)
                    {
                            if(recvBytes < 4 )
                            {
                                    recvBytes = 0;
                                    return BXL_ERR_READ;
                            }

                            recvBytes = 0;

                            if( (recvBuffer[0] == 0x02) && (recvBuffer[1] == (byte)0x80) )
                            {
                               // sucess
                            }
                            else
                            {
                                    recvBytes = 0;
                                    return BXL_ERR_READ;
                            }

                            // A status byte of 0 marks success and switches the mode; any other
                            // value is only returned.
                            if(recvBuffer[3] == 0)
                            {
                                 m_lState = BXL_STS_ICMODE;
                            }
                            recvBytes = 0;
                            // The byte is sign-extended: 0x90 comes back as -112.
                            return recvBuffer[3];
                    }

                    SystemClock.sleep(100);

            }

            //This is Tiomeout Error
            connectState = false;
            recievedState = true;
            recvBytes = 0;
            Log.e("BXLSERVICE", "IcOn_Unable to read; close the socket and get out");
            if (mConnectThread != null)
            {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mConnectedThread != null)
            {
                mConnectedThread.interrupt();
                bTerminate = true;
                SystemClock.sleep(100);
                mConnectedThread.cancel();
                mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "IcOn_Unable to read; closed the socket and get out");
            return BXL_ERR_READ;
    }

    /**
     * Mirror of IcOn with IC_PowerOFF; a fourth reply byte of 0 puts m_lState back to
     * BXL_STS_NORMAL.
     */
    public int IcOff()
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "icOff");

            if((iMsrReadMode != MSR_NOTUSED) && (m_lState == BXL_STS_MSRMODE))
            {
                    return BXL_ERR_NOTSUPPORT;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == BXL_STS_MSRMODE) ||
                               (returnValue[0] == BXL_STS_ICMODE)   ||
                               (returnValue[0] == BXL_STS_POWEROVER))
                    {
                    }
                    else
                    {
                            Log.e("BXLSERVICE", "IcOff_Printer status fail : " + returnValue[0]);
                            return returnValue[0];
                    }
            }

            returnValue[0] = 0;
            returnValue[0]   = write(IC_PowerOFF);

            iCount = 0;

            if(returnValue[0] == BXL_ERR_WRITE)
            {
                   connectState = false;
                   Log.e("BXLSERVICE", "IcOff_write_ERROR");

                   recievedState = true;

                   if (mConnectThread != null)
                   {
                            mConnectThread.cancel();
                            mConnectThread = null;
                   }

                   if (mConnectedThread != null)
                   {
                            mConnectedThread.interrupt();
                            bTerminate = true;
                            SystemClock.sleep(100);
                            mConnectedThread.cancel();
                            mConnectedThread = null;
                   }

                   Log.e("BXLSERVICE", "IcOff_Unable to write; closed the socket and get out");
                   return returnValue[0];
            }

            returnValue[0] = 0;
            MsgType = 1;

            recievedState = false;
            recvBytes = 0;

            for(iCount=0; iCount<=100; iCount++)
            {
                    if(recievedState == true  &&  recvBytes != 0)
                    {
                            if(recvBytes < 4 )
                            {
                                    recvBytes = 0;
                                    return BXL_ERR_READ;
                            }

                            recvBytes = 0;

                            if( (recvBuffer[0] == 0x02) && (recvBuffer[1] == (byte)0x80) )
                            {
                               // sucess
                            }
                            else
                            {
                                    recvBytes =0;
                                    return BXL_ERR_READ;
                            }

                            // 0 marks success and returns the mode to normal.
                            if(recvBuffer[3] == 0)
                            {
                                 m_lState = BXL_STS_NORMAL;
                            }

                            recvBytes = 0;
                            return recvBuffer[3];
                    }

                    SystemClock.sleep(100);

            }

            //This is Tiomeout Error
            connectState = false;
            recievedState = true;
            recvBytes = 0;
            Log.e("BXLSERVICE", "IcOff_Unable to read; close the socket and get out");
            if (mConnectThread != null)
            {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mConnectedThread != null)
            {
                mConnectedThread.interrupt();
                bTerminate = true;
                SystemClock.sleep(100);
                mConnectedThread.cancel();
                mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "IcOff_Unable to read; close the socket and get out");
            return BXL_ERR_READ;
    }

    /**
     * Sends IC_StatusGet and returns the fourth byte of a reply starting 0x02, 0x80, without
     * changing m_lState; the checks and the timeout are the same as in IcOn.
     */
    public int IcGetStatus()
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "IcGetStatus");

            if((iMsrReadMode != MSR_NOTUSED) && (m_lState == BXL_STS_MSRMODE))
            {
                    return BXL_ERR_NOTSUPPORT;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == BXL_STS_MSRMODE) ||
                               (returnValue[0] == BXL_STS_ICMODE)   ||
                               (returnValue[0] == BXL_STS_POWEROVER))
                    {
                    }
                    else
                    {
                            Log.e("BXLSERVICE", "IcGetStatus_Printer status fail : " + returnValue[0]);
                            return returnValue[0];
                    }
            }

            returnValue[0] = 0;
            returnValue[0]   =     write(IC_StatusGet);

            iCount = 0;

            if(returnValue[0] == BXL_ERR_WRITE)
            {
                   connectState = false;
                   Log.e("BXLSERVICE", "IcGetStatus_write_ERROR");

                   recievedState = true;

                   if (mConnectThread != null)
                   {
                            mConnectThread.cancel();
                            mConnectThread = null;
                   }

                   if (mConnectedThread != null)
                   {
                            mConnectedThread.interrupt();
                            bTerminate = true;
                            SystemClock.sleep(100);
                            mConnectedThread.cancel();
                            mConnectedThread = null;
                   }

                   Log.e("BXLSERVICE", "IcGetStatus_Unable to write; closed the socket and get out");
                   return returnValue[0];
            }

            returnValue[0] = 0;
            MsgType = 1;

            recievedState = false;
            recvBytes = 0;

            for(iCount=0; iCount<=100; iCount++)
            {
                    if(recievedState == true  &&  recvBytes != 0)
                    {
                            if(recvBytes < 4 )
                            {
                                    recvBytes = 0;
                                    return BXL_ERR_READ;
                            }

                            recvBytes = 0;

                            if( (recvBuffer[0] == 0x02) && (recvBuffer[1] == (byte)0x80) )
                            {
                               // sucess
                            }
                            else
                            {
                                    recvBytes = 0;
                                    return BXL_ERR_READ;
                            }
                            recvBytes = 0;
                            // Returned sign-extended, as in IcOn.
                            return recvBuffer[3];
                    }

                    SystemClock.sleep(100);
            }

            //This is Tiomeout Error
            connectState = false;
            recievedState = true;
            recvBytes = 0;
            Log.e("BXLSERVICE", "IcGetStatus_Unable to read; close the socket and get out");
            if (mConnectThread != null)
            {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mConnectedThread != null)
            {
                mConnectedThread.interrupt();
                bTerminate = true;
                SystemClock.sleep(100);
                mConnectedThread.cancel();
                mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "IcGetStatus_Unable to read; close the socket and get out");
            return BXL_ERR_READ;
    }

    /**
     * Sends raw bytes and copies the printer's reply into pReceive, setting uiReceiveLength[0] to
     * its length. It is refused in card-reader or IC mode, and needs pSend, pReceive, a non-zero
     * uiLength and a non-zero capacity, else 201. The whole pSend array is written.
     */
    public int Directio(byte[] pSend, int uiLength, byte[] pReceive, int[] uiReceiveLength)
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "Directio");

            if( (m_lState == BXL_STS_ICMODE) || (m_lState == BXL_STS_MSRMODE) )
            {
                return BXL_ERR_NOTSUPPORT;
            }

            if( (pSend == null) || (uiLength == 0) || (pReceive == null) || (uiReceiveLength[0] == 0) )
            {
                    return BXL_ERR_ARGUMENT;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == BXL_STS_MSRMODE) ||
                               (returnValue[0] == BXL_STS_ICMODE)   ||
                               (returnValue[0] == BXL_STS_POWEROVER))
                    {
                    }
                    else
                    {
                            Log.e("BXLSERVICE", "Directio_Printer status fail : " + returnValue[0]);
                            return returnValue[0];
                    }
            }

            returnValue[0] = 0;
            returnValue[0]   = write(pSend);

            iCount = 0;

            if(returnValue[0] == BXL_ERR_WRITE)
            {
                   connectState = false;
                   Log.e("BXLSERVICE", "DirectioSendData_write_ERROR");

                   recievedState = true;

                   if (mConnectThread != null)
                   {
                            mConnectThread.cancel();
                            mConnectThread = null;
                   }

                   if (mConnectedThread != null)
                   {
                            mConnectedThread.interrupt();
                            bTerminate = true;
                            SystemClock.sleep(100);
                            mConnectedThread.cancel();
                            mConnectedThread = null;
                   }

                   Log.e("BXLSERVICE", "DirectioSendData_Unable to write; closed the socket and get out");
                   return returnValue[0];
            }

            // MsgType 0 completes the reply with whatever the first read returned.
            MsgType = 0;

            recvBytes = 0;
            recievedState = false;

            for(iCount=0; iCount<=100; iCount++)
            {
                    if((recievedState == true) && (recvBytes != 0))
                    {
                            // A reply longer than the capacity in uiReceiveLength[0] returns 102
                            // without copying.
                            if(recvBytes > uiReceiveLength[0])
                            {
                                    recvBytes = 0;
                                    recievedState = true;
                                    return BXL_ERR_OVERFLOW;
                            }

                            // Copies recvBytes bytes from the assembly buffer, so pReceive must be
                            // at least uiReceiveLength[0] long.
                            for(int j = 0 ; j < recvBytes ; j++)
                            {
                                pReceive[j] = recvBuffer[j];
                            }
                            uiReceiveLength[0] = recvBytes;

                            return 0;
                    }

                    SystemClock.sleep(100);

            }

            //This is Tiomeout Error
            connectState = false;
            recievedState = true;
            recvBytes = 0;
            Log.e("BXLSERVICE", "Directio_Unable to read; close the socket and get out");
            if (mConnectThread != null)
            {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mConnectedThread != null)
            {
                mConnectedThread.interrupt();
                bTerminate = true;
                SystemClock.sleep(100);
                mConnectedThread.cancel();
                mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "Directio_Unable to read; closed the socket and get out");
            return BXL_ERR_READ;
    }

	/**
	 * Wraps an APDU in a frame of IC_ApduHeader, one length byte and the APDU bytes, sends it, and
	 * waits for a reply of at least five bytes. A reply starting 0x02, 0x80 returns its fourth
	 * byte as status and copies the bytes from index 4 up to, but not including, the last byte
	 * into pReceive; uiReceiveLength[0] is 0 on every failure.
	 */
	public int IcApdu(byte[] pApdu, int uiLength, byte[] pReceive, int[] uiReceiveLength) {
		int status[]={0};
		Log.i("BXLSERVICE","IcApdu");
		
		// The card-reader-mode refusal applies only when the card reader is in use.
		if( iMsrReadMode != MSR_NOTUSED ) {
			if( m_lState == BXL_STS_MSRMODE ) {
				uiReceiveLength[0] = 0;
				return BXL_ERR_NOTSUPPORT;
			}
		}

		if( pApdu == null || uiLength == 0 || pReceive == null || uiReceiveLength[0] == 0 ) {
			uiReceiveLength[0] = 0;
			return BXL_ERR_ARGUMENT;
		}
		
		// Status 0, 603, 604 and 605 let the exchange go ahead.
		status[0] = GetStatus();  //Status Check
		if( status[0] != 0 && status[0] != BXL_STS_MSRMODE && status[0] != BXL_STS_ICMODE && status[0] != BXL_STS_POWEROVER) {
			Log.e("BXLSERVICE","IcApdu_Printer status fail : " + status[0]);
			uiReceiveLength[0] = 0;
			return status[0];
		}
	
		// Exact frame size: 3 header bytes, 1 length byte and uiLength APDU bytes. The length byte
		// keeps only the low 8 bits, so uiLength must not exceed 255 or pApdu.length.
		ByteBuffer sendBuffer = ByteBuffer.allocate(IC_ApduHeader.length + uiLength + 1);
	

		
		for (int i = 0; i < IC_ApduHeader.length; i++) {
			sendBuffer.array()[i] = IC_ApduHeader[i];
		}
		sendBuffer.array()[IC_ApduHeader.length] = (byte)uiLength;
		
		for (int i = 0; i < uiLength; i++) {
			sendBuffer.array()[IC_ApduHeader.length+1+i] = pApdu[i];
		}
		
		/*========================IC_write============================*/
		MsgType = 3;
		// MsgType 3 completes the reply once five bytes have arrived.
		status[0] = 0x00;		
		recievedState = false;
		recvBytes = 0x00;

		status[0] = write(sendBuffer.array());
		sendBuffer.clear();
		if(status[0] == BXL_ERR_WRITE) {
			connectState = false;
			Log.e("BXLSERVICE","IcApduSendData_write_ERROR");
			recievedState = true;
			
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","IcApduSendData_Unable to write; closed the socket and get out");
		
			uiReceiveLength[0] = 0;
			return status[0];
			
		}
		/*============================================================*/

		/*=========================IC_read============================*/
		// Polls 101 times at 100 ms, so a reply has about ten seconds to arrive before the
		// connection is torn down and 403 is returned.
		for(int i = 0; i <= 100; i++)
		{	
			if(recievedState && recvBytes != 0){
				// pReceive's stated capacity must cover the whole reply count, not just the
				// payload.
				if( recvBytes > uiReceiveLength[0] ) {
					recvBytes = 0;
					recievedState = true;
					status[0] = BXL_ERR_OVERFLOW;
					uiReceiveLength[0] = 0;
					return status[0];
				}
				// The header is checked only after the length, so a long reply of another shape
				// still returns 102.
				if( recvBuffer[0] == 0x02 && recvBuffer[1] == (byte)0x80  ) {
					// Example: a 9-byte reply copies bytes 4..7 and reports 4; byte 8, the last
					// one, is not copied.
					for( int j = 0; j < recvBytes-5; j++ ) {
						pReceive[j] = recvBuffer[j+4];
					}
					uiReceiveLength[0] = recvBytes - 5;
					status[0] = recvBuffer[3];
					return status[0];
				} else {
					uiReceiveLength[0] = 0;
					status[0] = BXL_ERR_READ;
					return status[0];
				}
				
			}
			SystemClock.sleep(100);
		}
		connectState = false;
		recievedState = true;
		recvBytes = 0;
		status[0] = BXL_ERR_READ;
		uiReceiveLength[0] = 0;
		Log.e("BXLSERVICE","IcApdu_Unable to read; close the socket and get out");
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
     
		Log.e("BXLSERVICE","IcApdu_Unable to read; close the socket and get out");
		return status[0];
	}
	
	/**
	 * Asks for the printer name and waits up to 100 polls of 100 ms. The reply is read from
	 * recvBuffer2, the buffer of the last single read: it must start 0x37, 0x42, 0x64, and the
	 * final element of that 1024-byte array must be 0. The name is the bytes from index 3 up to
	 * the second-to-last, trimmed; null is returned on any failure.
	 */
	public String GetPrinterName() {
		String printername = null;
		byte[] send = {0x1F,0x1F,(byte)'i',(byte)'d'};
		
		int status = -1;
		Log.i("BXLSERVICE","GetPrinterName");
		
		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","GetPrinterName fail : ");
			return null;
		}
		
		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}
		
		// MsgType 1 means the reader completes the reply once four bytes are in.
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send); 
		// After a failed write the method does not return; with no reader left, the polling runs
		// out and null is returned.
		if( status == BXL_ERR_WRITE ) {
			connectState = false;
			Log.e("BXLSERVICE","GetPrinterName_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","GetPrinterName_Unable to write; closed the socket and get out");
		}
		
		status = -1;
		// Up to 100 polls of 100 ms.
		for(int k = 0; k < 100; k++){
			if( recievedState && recvBytes != 0 && recvBuffer2[0] == 0x37 && recvBuffer2[1] == 0x42 && recvBuffer2[2] == 0x64 && recvBuffer2[recvBuffer2.length-1] == 0x00 ) {
				try {
					// Example: the reply 0x37 0x42 0x64 'A' 'B' 0x00 has recvBytes 6 and yields a
					// String from index 3 of length 2, that is "AB".
					printername = new String(recvBuffer2, 3, recvBytes - 4);
					printername = printername.trim();
					status = 0;					
				} catch(Exception e) {
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
				}
				break;
			} else {
				Log.e("BXLSERVICE","GetPrinterName_readBuffer check repeat :" + k);
			}
			SystemClock.sleep(100);
		}
		if( status != 0 ) {
			Log.e("BXLSERVICE","GetPrinterName_Unable to read; close the socket and get out");
			connectState = false;
			recievedState = true;
			recvBytes = 0;
			status = -1;
			if( m_lState == BXL_STS_MSRMODE ) {
				recievedState = false;
				MsgType = 2;
			}
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
		}
		
		return printername;
	}

	/**
	 * Builds one command: a 3-byte header, '1' or '0' for IsAuthentication, '1', '2' or '3' for
	 * ConnectionMode, the PIN bytes, a CR, the name and a CR. It is sent without reading any
	 * reply, and any other ConnectionMode returns 201 before anything is sent.
	 */
	public int SetBluetoothInterface(boolean IsAuthentication, int ConnectionMode, byte[] PINCode, String PrinterName) {	
		
		byte[] send = {0x1F,0x1F,(byte)'p'};
		ByteBuffer sendBuffer;
		int status = -1;
		Log.i("BXLSERVICE","SetBluetoothInterface");
		
		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","SetBluetoothInterface fail : ");
			return StatusCheck;
		}
		
		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}

		// Sized exactly for that layout: 3 + 2 + PIN length + 1 + name length + 1.
		sendBuffer = ByteBuffer.allocate(send.length+2+PINCode.length+1+PrinterName.length()+1);
		try {
			sendBuffer.put(send);
			if(IsAuthentication) sendBuffer.put((byte)'1');
			else sendBuffer.put((byte)'0');
			
			if(ConnectionMode == 1) sendBuffer.put((byte)'1');
			else if(ConnectionMode == 2) sendBuffer.put((byte)'2');
			else if(ConnectionMode == 3) sendBuffer.put((byte)'3');
			else {
				Log.e("BXLSERVICE","SetBluetoothInterface_argument_ERROR");
				return BXL_ERR_ARGUMENT;
			}
			
			sendBuffer.put(PINCode);
			sendBuffer.put((byte)0x0D);
			
			// Each char is cut to its low 8 bits, so only single-byte characters arrive intact.
			for (int i = 0; i < PrinterName.length(); i++) {
				sendBuffer.put((byte) PrinterName.charAt(i));
			}
			sendBuffer.put((byte)0x0D);	

		} catch (BufferOverflowException e) {
			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());
			return BXL_ERR_OVERFLOW;
		}
				
		// MsgType is set for a reply, but none is read; the result is the write result.
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(sendBuffer.array()); 
		if( status == BXL_ERR_WRITE ) {
			connectState = false;
			Log.e("BXLSERVICE","SetBluetoothInterface_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","SetBluetoothInterface_Unable to write; closed the socket and get out");
		}
		return status;
	}
	
	/**
	 * Identifies the printer once and caches the ID: sends a model query, waits for any reply, and
	 * searches the last single read, decoded as a String of all 1024 bytes, for the two model
	 * names. If neither name is found, 103 is returned and nothing is cached, so the next call
	 * asks again. Write or read failures tear the link down and return their code.
	 */
	private int GetPrinterModel() {
		int status = -1;
		Log.i("BXLSERVICE","GetPrinterModel");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","GetPrinterModel fail : ");
			return StatusCheck;
		}
		
		// A cached ID skips the query.
		if( PrinterModelID == 0 ) {
			if( m_lState == BXL_STS_MSRMODE ){
				recievedState = false;
				MsgType = 2;
			}
			
			MsgType = 1;
			recvBytes = 0;
			recievedState = false;	
			String BXL_Model = null;
			byte[] send = {0x1D,(byte)'I',(byte)'C'};
	
			status = write(send); 
			// Any non-zero write result counts as failure here, not only 402.
			if( status != 0 ) {
				connectState = false;
				Log.e("BXLSERVICE","GetPrinterModel_write_ERROR");
				if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
	            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
				Log.e("BXLSERVICE","GetPrinterModel_Unable to write; closed the socket and get out");
				return status;
			}
			status = BXL_ERR_READ;
			for(int k = 0; k < 100; k++){
				if(recievedState && recvBytes != 0){

					try {
						// All 1024 bytes of recvBuffer2 are decoded, including bytes left from
						// earlier reads, before the search.
						BXL_Model = new String(recvBuffer2);								
						status = 0;					
					} catch(Exception e) {
						e.printStackTrace();
						Log.e("BXLSERVICE", e.toString());
						status = BXL_ERR_READ;
					}
					break;
				} else {
					Log.e("BXLSERVICE","GetPrinterModel_readBuffer check repeat :" + k);
				}
				SystemClock.sleep(100);
			}
			if( status != 0 ) {
				Log.e("BXLSERVICE","GetPrinterModel_Unable to read; close the socket and get out");
				connectState = false;
				recievedState = true;
				recvBytes = 0;
				if( m_lState == BXL_STS_MSRMODE ) {
					recievedState = false;
					MsgType = 2;
				}
				if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
	            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
				return status;
			}
			
			if(BXL_Model.indexOf("SPP-R200") >= 0) {
				PrinterModelID = SPP_R200;
			} else if(BXL_Model.indexOf("SPP-R300") >= 0 ){
				PrinterModelID = SPP_R300;
			} else
				return BXL_ERR_NOTSUPPORT;
		}
		return PrinterModelID;
	}
	
	/**
	 * Prints one stored NV image. The command depends on the model: the SPP_R200 form carries the
	 * index as a raw byte, the SPP_R300 form as two ASCII digits. Example: index 7 becomes '0',
	 * '7' and 42 becomes '4', '2'. Another model, or a failed model query, returns 103.
	 */
	public int PrintNVImage(int ImageIndex) {
		byte[] send = null;
		int status = -1;
		
		Log.i("BXLSERVICE","PrintNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","PrintNVImage fail : ");
			return StatusCheck;
		}
		
		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if ( status == SPP_R200) {
			send = new byte[] {0x08,0x5E,0x4C,0x04,0x00,0x45,(byte)ImageIndex,0x01,0x01};
		} else if (status == SPP_R300) {
			send = new byte[] {0x1D,0x28,0x4C,0x06,0x00,0x30,0x45,(byte)(ImageIndex/10+'0'),(byte)(ImageIndex%10+'0'),0x01,0x01};
		} else
			return BXL_ERR_NOTSUPPORT;
	
		// No reply is awaited after the print command.
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send);
		if( status == BXL_ERR_WRITE ) {
			connectState = false;
			Log.e("BXLSERVICE","PrintNVImage_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","PrintNVImage_Unable to write; closed the socket and get out");
			return status;
		}
		return 0;
	}

	/**
	 * Prints every stored NV image with one write per image: for SPP_R200 the indices 0 to 77, for
	 * SPP_R300 each address from GetNVImageAddressList, whose two bytes go into the command. The
	 * first failed write stops the loop and returns 402.
	 */
	public int PrintAllNVImage() {
		byte[] send = null;
		int status = -1;
		int maxImageCount;

		Log.i("BXLSERVICE","PrintAllNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","PrintAllNVImage fail : ");
			return StatusCheck;
		}

		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if ( status == SPP_R200) {
			send = new byte[] {0x08,0x5E,0x4C,0x04,0x00,0x45,0x00,0x01,0x01};
			maxImageCount = 78;
		} else if (status == SPP_R300) {
			send = new byte[] {0x1D,0x28,0x4C,0x06,0x00,0x30,0x45,0x00,0x00,0x01,0x01};
			// A failed address fetch returns its code before anything is printed.
			status = GetNVImageAddressList();
			if( status != 0 ) return status;
			maxImageCount = NVImageAddressList.size();
		} else
			return BXL_ERR_NOTSUPPORT;
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		// PrinterModelID was set by the GetPrinterModel call above, so it agrees with the model
		// chosen there.
		for( int i = 0; i < maxImageCount; i++ ) {
			if ( PrinterModelID == SPP_R200) {
				send[6] = (byte)i;
			} else if (PrinterModelID == SPP_R300) {
				// Bytes 7 and 8 take the two address bytes.
				send[7] = NVImageAddressList.get(i).get(0);
				send[8] = NVImageAddressList.get(i).get(1);
			}
			
			status = write(send);
			if( status == BXL_ERR_WRITE ) {
				connectState = false;
				Log.e("BXLSERVICE","PrintAllNVImage_write_ERROR");
				if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
	            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
	         
				Log.e("BXLSERVICE","PrintAllNVImage_Unable to write; closed the socket and get out");
				return status;
			}
		}
		return 0;
	}

	/**
	 * Only the SPP_R300 model is handled: the index is sent as two ASCII digits, 5 as '0', '5';
	 * other models get 103.
	 */
	public int RemoveNVImage(int Index) {
		byte[] send = null;
		int status = -1;

		Log.i("BXLSERVICE","RemoveNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","RemoveNVImage fail : ");
			return StatusCheck;
		}

		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if( (status == SPP_R300) ) {
			send = new byte[] {0x1D,0x28,0x4C,0x04,0x00,0x30,0x42,(byte)(Index/10+'0'),(byte)(Index%10+'0')};
		} else
			return BXL_ERR_NOTSUPPORT;
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send);
		if( status != 0 ) {
			connectState = false;
			Log.e("BXLSERVICE","RemoveNVImage_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","RemoveNVImage_Unable to write; closed the socket and get out");
			return status;
		}
		return 0;
	}

	/**
	 * Deletes all NV images with the model's own command; no reply is read.
	 */
	public int RemoveAllNVImage() {
		byte[] send = null;
		int status = -1;

		Log.i("BXLSERVICE","RemoveAllNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","RemoveAllNVImage fail : ");
			return StatusCheck;
		}

		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if( status == SPP_R200) {
			send = new byte[] {0x08,0x5E,0x4C,0x01,0x00,0x41};			
		} else if (status == SPP_R300) {
			send = new byte[] {0x1D,0x28,0x4C,0x05,0x00,0x30,0x41,0x43,0x4C,0x52};
		} else
			return BXL_ERR_NOTSUPPORT;
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send);
		if( status == BXL_ERR_WRITE ) {
			connectState = false;
			Log.e("BXLSERVICE","RemoveAllNVImage_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","RemoveAllNVImage_Unable to write; closed the socket and get out");
			return status;
		}
		return 0;
	}

	/**
	 * Asks an SPP_R300 model for its free NV capacity and returns it as a decimal string; other
	 * models get null. The reply in recvBuffer2 must start 0x37, 0x31 and end with 0, and each
	 * byte in between is turned into its digit value. On timeout an empty string is returned after
	 * teardown.
	 */
	private String GetUnusedNVImageCapacity() {
		byte[] send = null;
		int status = -1;
		StringBuffer sb = new StringBuffer();

		Log.i("BXLSERVICE","GetUnusedNVImageCapacity");

		// Here the model check comes before the StatusCheck test.
		status = GetPrinterModel();
		if( status == SPP_R300) {
			send = new byte[] {0x1D,0x28,0x4C,0x02,0x00,0x30,0x33};			
		} else
			return null;
		

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","GetUnusedNVImageCapacity fail : ");
			return null;
		}

		if( m_lState == BXL_STS_MSRMODE ){
			recievedState = false;
			MsgType = 2;
		}
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send);
		if( status != 0 ) {
			connectState = false;
			Log.e("BXLSERVICE","GetUnusedNVImageCapacity_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","GetUnusedNVImageCapacity_Unable to write; closed the socket and get out");
			return null;
		}
		// Stays 403 unless a valid reply arrives.
		status = BXL_ERR_READ;
		for(int k = 0; k < 100; k++){
			if( recievedState && recvBytes != 0 && recvBuffer2[0] == 0x37 && recvBuffer2[1] == 0x31 && recvBuffer2[recvBytes-1] == 0x00 ) {
				// Example: 0x37 0x31 '1' '2' '8' 0x00 has recvBytes 6, the loop takes bytes 2..4,
				// and the result is "128".
				for (int i = 0; i < recvBytes-3; i++ ) {
					sb.append(recvBuffer2[i+2]- '0');
				}
				status = 0;
				break;
			} else {
				Log.e("BXLSERVICE","GetUnusedNVImageCapacity_readBuffer check repeat :" + k);
			}
			SystemClock.sleep(100);
		}
		if( status != 0 ) {
			Log.e("BXLSERVICE","GetUnusedNVImageCapacity_Unable to read; close the socket and get out");
			connectState = false;
			recievedState = true;
			recvBytes = 0;
			if( m_lState == BXL_STS_MSRMODE ) {
				recievedState = false;
				MsgType = 2;
			}
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
		}

		return sb.toString();
	}

	/**
	 * Fetches the addresses of the stored NV images: sends a 9-byte request, waits for a reply in
	 * recvBuffer2 starting 0x37, 0x72, '@' with the last element of that array 0, reads two-byte
	 * addresses from index 3 until a 0 byte, and acknowledges with 0x06. Example: '@' followed by
	 * '0', '1', '0', '5', 0x00 gives the two entries "01" and "05". Without a valid reply within
	 * 100 polls, 403 is returned after teardown.
	 */
	private int GetNVImageAddressList() {
		int errorCode = 0;
		
		Log.i("BXLSERVICE", "GetNVImageAddressList");
		
		if ((errorCode=StatusCheck) != 0) {
			Log.e("BXLSERVICE", "GetNVImageAddressList fail : ");
			return errorCode;
		}
		
		if (m_lState == BXL_STS_MSRMODE) {
			recievedState = false;
			MsgType = 2;
		}
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;
		
		// request the NV image address list
		byte[] byPrintData = new byte[9];
		
		// Byte 4 stays 0 from the array allocation.
		byPrintData[0] = 0x1D;
		byPrintData[1] = 0x28;
		byPrintData[2] = 0x4C;
		byPrintData[3] = 0x04;
		byPrintData[5] = 0x30;
		byPrintData[6] = 0x40;
		byPrintData[7] = 0x4B;
		byPrintData[8] = 0x43;

		errorCode=write(byPrintData);
		if (errorCode != 0) {
			connectState = false;
			Log.e("BXLSERVICE", "GetNVImageAddressList_write_ERROR");
			
			if ( mConnectThread != null ) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if ( mConnectedThread != null ) {
				mConnectedThread.interrupt();
				bTerminate = true;
				SystemClock.sleep(100);
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			
			Log.e("BXLSERVICE", "GetNVImageAddressList_Unable to write; closed the socket and get out");
			return errorCode;
		}
		
		try {
			if (NVImageAddressList == null) {
				NVImageAddressList = new ArrayList<ByteBuffer>();
			}
			
			// Stays 403 unless a valid list arrives within the polls.
			errorCode = BXL_ERR_READ;
			for (int i=0; i<100; i++) {
				if (recievedState && (recvBytes != 0) &&
						recvBuffer2[0] == 0x37 && recvBuffer2[1] == 0x72 &&this.recvBuffer2[2] == '@' &&
						recvBuffer2[recvBuffer2.length - 1] == 0x00) {
					// The list is cleared only when a valid reply arrives, so a failed fetch keeps
					// the previous entries.
					NVImageAddressList.clear();
					
					int iAddress=3;
					
					// Each step takes two bytes, and scanning stops at the first 0 found at an
					// even offset from index 3.
					while (this.recvBuffer2[iAddress] != 0x00 ) {
						byte[] address = new byte[2];
						address[0] = recvBuffer2[iAddress++];
						address[1] = recvBuffer2[iAddress++];
						
						ByteBuffer wrap = ByteBuffer.wrap(address);
						NVImageAddressList.add(wrap);
					}

					// acknowledge the received list
					byPrintData = new byte[1];
					byPrintData[0] = 0x06;
					
					errorCode=write(byPrintData);
					if (errorCode != 0) {
						connectState = false;
						Log.e("BXLSERVICE", "GetNVImageAddressList_write_ERROR");
						if ( mConnectThread != null ) {
							mConnectThread.cancel();
							mConnectThread = null;
						}

						if ( mConnectedThread != null ) {
							mConnectedThread.interrupt();
							bTerminate = true;
							SystemClock.sleep(100);
							mConnectedThread.cancel();
							mConnectedThread = null;
						}

						Log.e("BXLSERVICE", "GetNVImageAddressList_Unable to write; closed the socket and get out");
					}
					errorCode = 0;
					break;
				} else {
					Log.e("BXLSERVICE", "GetPrinterName_readBuffer check repeat :" + i );
					
					SystemClock.sleep(100);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = BXL_ERR_READ;
		}
		
		if (errorCode != 0) {
			Log.e("BXLSERVICE", "GetPrinterName_Unable to read; close the socket and get out");
			connectState = false;

			recievedState = true;
			recvBytes = 0;
			
			if (m_lState == BXL_STS_MSRMODE) {
				recievedState = false;
				MsgType = 2;
			}
			
			if ( mConnectThread != null ) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
			if ( mConnectedThread != null ) {
				mConnectedThread.interrupt();
				bTerminate = true;
				SystemClock.sleep(100);
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
		}		
		
		return errorCode;
	}
	
	/**
	 * Stores images in the printer's NV memory. For SPP_R200 one image is built per file; for
	 * SPP_R300 one per address code, and address codes already in use are refused with 201. Each
	 * image is scaled to at most 384 pixels wide, or 576 on SPP_R300, dithered into a raster with
	 * a model header, checked against capacity, and finally sent in chunks of up to 4096 bytes.
	 * Exceptions map to codes: IllegalArgumentException to 201, index and underflow errors to 402,
	 * OutOfMemoryError to 102, any other exception to 501.
	 */
	public int DownloadNVImage(String[] ImageFiles, byte[] AddressCodes) {
		int errorCode = 0;
		ByteBuffer[] bitmapBuffer;

		for (int i = 0; i < ImageFiles.length; i++) {
			Log.i("BXLSERVICE", "DownloadNVImage " + ImageFiles[i]);
		}
		
		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageState " + Environment.getExternalStorageState());
		
		// Status 603, 604 and 605 do not stop the download.
		errorCode = GetStatus();
		   
		if( errorCode != 0 ) {
			if (errorCode != BXL_STS_MSRMODE &&
					errorCode != BXL_STS_ICMODE &&
					errorCode != BXL_STS_POWEROVER) {
				Log.e("BXLSERVICE", "DownloadNVImage_Printer status fail : " + errorCode);
				if (m_lState == BXL_STS_MSRMODE) {
					recievedState = false;
					MsgType = 2;
				}
				return errorCode;
			}
		}

		if ((errorCode=StatusCheck) != 0) {
			Log.e("BXLSERVICE", "Printer status fail : ");
			return errorCode;
		}
		
		if (m_lState == BXL_STS_MSRMODE) {
			recievedState = false;
			MsgType = 2;
		}
		
		byte[] byPrintData;
		
		try {
			int nImageCount = 0;
			// GetPrinterModel results other than the two IDs, errors included, return 103.
			int printerModel = GetPrinterModel();
			
			switch(printerModel) {
			case SPP_R200:
				
				// SPP_R200: one image per file; AddressCodes is not read.
				nImageCount = ImageFiles.length;
				break;
			case SPP_R300:
				
				// SPP_R300 builds AddressCodes.length images but reads ImageFiles[i] for each one,
				// so ImageFiles needs at least that many entries.
				nImageCount = AddressCodes.length;
				
				errorCode = GetNVImageAddressList();
				if (errorCode != 0) {
					return errorCode;
				}
				// check duplicated address
				if (NVImageAddressList.size() > 0) {
					// Example: address code 12 is compared as the digits '1' and '2' (12 / 10 + 48
					// and 12 % 10 + 48) against each stored address.
					for (int i=0; i<AddressCodes.length; i++) {
						for (ByteBuffer byteBuffer : NVImageAddressList) {
							if (byteBuffer.get(0) == (AddressCodes[i] / 10 + 48) &&
									byteBuffer.get(1) == (AddressCodes[i] % 10 + 48)) {
								return BXL_ERR_ARGUMENT;
							}
						}
					}
				}		
				break;
			default:
				return BXL_ERR_NOTSUPPORT;
			}
			
			// make bitmap data
			int allBitmapBufferSize = 0;

			ByteBuffer byteBuffer;

			// One buffer per image, all built before any image data is sent.
			bitmapBuffer = new ByteBuffer[nImageCount];

			for (int i = 0; i < bitmapBuffer.length; i++) {
				BitmapFactory.Options bmpFactoryOption = new BitmapFactory.Options();
				bmpFactoryOption.inJustDecodeBounds = false;
				bmpFactoryOption.inSampleSize = 1;
				bmpFactoryOption.inPreferredConfig = Bitmap.Config.RGB_565;

				// An undecodable file returns 201 before anything is sent.
				Bitmap bitmap = BitmapFactory.decodeFile(ImageFiles[i], bmpFactoryOption);
				if (bitmap == null) {
					Log.e("BXLSERVICE", ImageFiles[i] + " does not exist_DownloadNVImage");
					return BXL_ERR_ARGUMENT;
				}

				int cxBitmap = bitmap.getWidth();
				int cyBitmap = bitmap.getHeight();

				int nChangeWidth = 384;
				
				switch(printerModel) {
				case SPP_R300:
					nChangeWidth = 576;
					break;
				default:
					break;
				}

				// Only images wider than the limit are scaled, keeping the aspect ratio: 1000 x
				// 500 on SPP_R200 becomes 384 x 192.
				if (cxBitmap > nChangeWidth) {
					cyBitmap = (cyBitmap * nChangeWidth) / cxBitmap;
					cxBitmap = nChangeWidth;
				}

				Bitmap ChangedBitmap = Bitmap.createScaledBitmap(bitmap,
						cxBitmap, cyBitmap, true);
				if (ChangedBitmap != bitmap) bitmap.recycle();

				int nBytePerPixel = 2;

				// Two bytes per pixel, as requested from the decoder.
				byte[] DataRGB = new byte[cxBitmap * cyBitmap * nBytePerPixel];

				byteBuffer = ByteBuffer.wrap(DataRGB);

				ChangedBitmap.copyPixelsToBuffer(byteBuffer);

				// Header length before the raster: 6 bytes for SPP_R200, 16 for SPP_R300.
				int BitmapBufferSize = 6;
				
				switch(printerModel) {
				case SPP_R300:
					BitmapBufferSize = 16;
					break;
				default:
					break;
				}

				// Bytes per row, rounded up; 100 pixels take 13.
				int cxBitmapByte = cxBitmap / 8;

				if ((cxBitmap % 8) != 0)
					cxBitmapByte++;

				BitmapBufferSize += (cxBitmapByte * cyBitmap);

				// nv image capacity check
				switch(printerModel) {
				case SPP_R300:
					// The free capacity is queried again for every image and compared with the
					// running total. An empty or null answer makes parseInt throw
					// NumberFormatException, which the IllegalArgumentException handler turns into
					// 201.
					String strNvUnusedCapacity = GetUnusedNVImageCapacity();
					int nvUnusedCapacity = Integer.parseInt(strNvUnusedCapacity);
					
					if (allBitmapBufferSize + BitmapBufferSize > nvUnusedCapacity) {
						return BXL_ERR_BUFFER_FULL;
					}
					break;
				default:
					break;
				}
				allBitmapBufferSize += BitmapBufferSize;

				// 0x40000 bytes is the cap on all images together, for either model.
				if (allBitmapBufferSize > 0x40000)
				{
					// Too large total image file size
					return BXL_ERR_BUFFER_FULL;
				}

				ChangedBitmap.recycle();

				// The buffer starts zeroed, which the bit packing below relies on.
				bitmapBuffer[i] = ByteBuffer.allocate(BitmapBufferSize);
				byte[] byBitmapBuffer = bitmapBuffer[i].array();

				byte color = 0;

				int byIndex = 0;
				int iBitmapIndex = 0;

				iBitmapIndex = 6;

				switch(printerModel) {
				case SPP_R300:
					iBitmapIndex = 16;
					break;
				default:
					break;
				}

				byte bitCount = 0;

				byte[] rgbColor = new byte[3];
				
				// Fixed dither: cells whose map value is 5 or less are always left white, so at
				// most 4 of every 9 dots print; the other cells print unless the pixel is pure
				// white.
				byte[] dither3x3_map = {1, 5, 8, 7, 9, 3, 4, 2, 6};

				for (int y = 0; y < cyBitmap; y++) {
					bitCount = 0;
					for (int x = 0; x < cxBitmap; x++) {
						color = 0;

						GetPixel(DataRGB, cxBitmap, cyBitmap, rgbColor, x, y);
						
						//색상으로 이진화 가중치방법
						if (dither3x3_map[x % 3 + y % 3 * 3] <= (byte)5) {
							color = 0;
						} else {
							// Pure white in 5/6/5 form leaves the dot off.
							if(rgbColor[0] == (byte)0x1F && rgbColor[1] == (byte)0x3F && rgbColor[2] == (byte)0x1F) { //  R:0x001F, G:0x003F, B:0x001F
								color = 0;
							} else {
								color = 1;
							}
						}

						// make image data to send
						byIndex = iBitmapIndex;

						// Bits go in most significant first, and the zeroed buffer lets adding set
						// the bit. Example: x = 10 lands at 7 - 2 = bit 5, value 0x20.
						byBitmapBuffer[byIndex] += color << (7 - x % 8);

						// After eight pixels the write index moves to the next byte.
						if (bitCount == 7) {
							iBitmapIndex++;
							bitCount = 0;
						} else {
							bitCount++;
						}
					}
					// A partial final byte still ends the row, so every row starts on a byte
					// boundary.
					if (bitCount != 0)
						iBitmapIndex++;
				}

				switch(printerModel) {
				case SPP_R200:
					byBitmapBuffer[0] = 0x01;
					byBitmapBuffer[1] = (byte) (cxBitmap % 256);
					byBitmapBuffer[2] = (byte) (cxBitmap / 256);
					byBitmapBuffer[3] = (byte) (cyBitmap % 256);
					byBitmapBuffer[4] = (byte) (cyBitmap / 256);
					byBitmapBuffer[5] = '1';// 0x31
					
					break;
				case SPP_R300:
					byBitmapBuffer[0] = 0x1D;
					byBitmapBuffer[1] = 0x28;
					byBitmapBuffer[2] = 0x4C;
					// The length field is the buffer size minus 5, little-endian: 4816 bytes give
					// 4811 = 0x12CB, stored as 0xCB then 0x12.
					byBitmapBuffer[3] = (byte) ((BitmapBufferSize - 5) % 256);
					byBitmapBuffer[4] = (byte) ((BitmapBufferSize - 5) / 256);
					byBitmapBuffer[5] = '0';// 0x30
					byBitmapBuffer[6] = 'C';// 0x43
					byBitmapBuffer[7] = '0';// 0x30
					// The address code is written as two ASCII digits, as in the duplicate check.
					byBitmapBuffer[8] = (byte) (AddressCodes[i] / 10 + 48);
					byBitmapBuffer[9] = (byte) (AddressCodes[i] % 10 + 48);
					byBitmapBuffer[10] = 0x01;
					byBitmapBuffer[11] = (byte) (cxBitmap % 256);
					byBitmapBuffer[12] = (byte) (cxBitmap / 256);
					byBitmapBuffer[13] = (byte) (cyBitmap % 256);
					byBitmapBuffer[14] = (byte) (cyBitmap / 256);
					byBitmapBuffer[15] = '1';// 0x31
					
					break;
				default:
					break;
				}
				
				// A one-second pause per image while building, before anything is sent.
				SystemClock.sleep(1000);
			}
			
			// SPP_R200 needs a size header first; SPP_R300 buffers carry their own command header.
			switch(printerModel) {
			case SPP_R200:
				byPrintData = new byte[9];
				byPrintData[0] = 0x08;
				byPrintData[1] = (byte) '^';// 0x5e
				byPrintData[2] = (byte) '7';// 0x37
				
				byPrintData[7] = (byte) 'C';// 0x43
				// Byte 8 carries the image count.
				byPrintData[8] = (byte) bitmapBuffer.length;

				// Example: a total of 70000 becomes 70002, stored as byte 3 = 0x72, byte 4 = 0x11,
				// byte 5 = 0x01 and byte 6 = 0, since 65536 + 17 * 256 + 114 = 70002.
				allBitmapBufferSize += 2;

				int remainder = allBitmapBufferSize % (256 * 256 * 256);
				byPrintData[5] = (byte) (remainder / (256 * 256));

				byPrintData[6] = (byte) (allBitmapBufferSize / (256 * 256 * 256));

				remainder = remainder % (256 * 256);

				byPrintData[3] = (byte) (remainder % 256);
				byPrintData[4] = (byte) (remainder / 256);

				errorCode=write(byPrintData);
				if (errorCode != 0) {
					recievedState = true;
					
					if (m_lState == BXL_STS_MSRMODE) {
						recievedState = false;
						MsgType = 2;
					}
					connectState = false;
					
					if ( mConnectThread != null ) {
						mConnectThread.cancel();
						mConnectThread = null;
					}
					if ( mConnectedThread != null ) {
						mConnectedThread.interrupt();
						bTerminate = true;
						SystemClock.sleep(100);
						mConnectedThread.cancel();
						mConnectedThread = null;
					}
					
					Log.e("BXLSERVICE", "DownloadNVImage_Unable to write; closed the socket and get out");
					return errorCode;
				}
				break;
			default:
				break;
			}
			
			// Each chunk is capped at 4096 bytes, and write may cut it further into packets.
			final int MAX_SIZE_TO_SEND = 1024 * 4;
			for (int i = 0; i < bitmapBuffer.length; i++) {
				int sentBytes = 0;
				// capacity is the full image size, since each buffer was allocated to fit its
				// image.
				int imageSize = bitmapBuffer[i].capacity();

				// Each get advances the buffer's position, so chunks follow on. After a failed
				// chunk errorCode stays non-zero, and the remaining images send nothing.
				while ((sentBytes < imageSize) && errorCode == 0) {
					byte[] chunk = null;
					if ((imageSize - sentBytes) > MAX_SIZE_TO_SEND)
						chunk = new byte[MAX_SIZE_TO_SEND];
					else
						chunk = new byte[(imageSize - sentBytes)];

					bitmapBuffer[i].get(chunk, 0,
							chunk.length);
					sentBytes += chunk.length;

					errorCode=write(chunk);
					if (errorCode == BXL_ERR_WRITE) {
						connectState = false;
						Log.e("BXLSERVICE", "DownloadNVImage_write_ERROR");

						if ( mConnectThread != null ) {
							mConnectThread.cancel();
							mConnectThread = null;
						}
						if ( mConnectedThread != null ) {
							mConnectedThread.interrupt();
							bTerminate = true;
							SystemClock.sleep(100);
							mConnectedThread.cancel();
							mConnectedThread = null;
						}
						Log.e("BXLSERVICE", "DownloadNVImage_Unable to write; closed the socket and get out");
					}
				}
			}
			
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = BXL_ERR_ARGUMENT;
		} catch (IndexOutOfBoundsException e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = BXL_ERR_WRITE;
		} catch (BufferUnderflowException e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = BXL_ERR_WRITE;
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = BXL_ERR_OVERFLOW;
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = BXL_ERR_IMAGEOPEN;
		} 
		
		return errorCode;
	}
	
	/**
	 * Parses one card-swipe frame into the track arrays and runs on the reader thread. A frame is
	 * 0x02, a type byte 'A' to 'F', '1', the data, and the 0x03, 0x0D, 0x0A tail; all three tracks
	 * are cleared first, so a frame that fails the checks leaves them empty with status 0. 'A',
	 * 'B' and 'D' carry one track from index 5; 'C', 'E' and 'F' carry two or three tracks from
	 * index 6 separated by 0x1C. Each copy stops at 200 bytes.
	 */
	private void ptrmsrGetDataReceiveData(final byte trackBuffer[], final int trackBufferSize) {
			int nTr1Len = 0;
			int nTr2Len = 0;
			int nTr3Len = 0;
			int nTr1Idx = 0;
			int nTr2Idx = 0;
			int nTr3Idx = 0;

			//Clear
			for ( int i = 0 ; i < MsrTrack1.length ;i++ ) MsrTrack1[i] = 0;
			MsrTrack1_Status = 0;
			for ( int i = 0 ; i < MsrTrack2.length ;i++ ) MsrTrack2[i] = 0;
			MsrTrack2_Status = 0;
			for ( int i = 0 ; i < MsrTrack3.length ;i++ ) MsrTrack3[i] = 0;
			MsrTrack3_Status = 0;

	        // Check
	        if ( 3 <= trackBufferSize ) {
	            // The type byte must be 'A' to 'F' and the third byte '1'.
	            if ( trackBuffer[0] == (byte)0x02 &&
	                 (byte)0x41 <= trackBuffer[1] && trackBuffer[1] <= (byte)0x46 &&
	                 trackBuffer[2] == (byte)0x31 ) {
	            	// The tail is checked against the last three bytes of the data.
	            	if ( trackBuffer[trackBufferSize-3] == msr_track_tail[0] &&
	            	     trackBuffer[trackBufferSize-2] == msr_track_tail[1] &&
	                     trackBuffer[trackBufferSize-1] == msr_track_tail[2]   ) {
	            		// Example: an 'A' frame of 12 bytes holds track 1 in bytes 5..8, 12 - 3 -
	            		// 5 = 4 bytes.
	            		if (trackBuffer[1] <= (byte)0x41) { // A
	            			nTr1Idx = 5;
		            		nTr1Len = trackBufferSize - 3 - nTr1Idx;
			                for (int i = 0; i < Math.min(nTr1Len, MsrTrack1.length); ++i) MsrTrack1[i] = trackBuffer[nTr1Idx  + i];
			                MsrTrack1_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x42 ) { // B
	            			nTr2Idx = 5;
		            		nTr2Len = trackBufferSize - 3 - nTr2Idx;
	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = trackBuffer[nTr2Idx  + i];
							MsrTrack2_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x43 ) { // C
	            			// Without a 0x1C separator both lengths stay 0, yet both status flags
	            			// are set, so the getters hand out zero-filled arrays.
	            			nTr1Idx = 6;
	            			for(int i=nTr1Idx; i<trackBufferSize; i++) {
	            				if ( trackBuffer[i] == 0x1C ) {
	        	            		nTr1Len = i - nTr1Idx;
	        	            		nTr2Idx = i + 1;
	        	            		nTr2Len = trackBufferSize - 3 - nTr2Idx;
	            					break;
	            				}
	            			}

	                        for (int i = 0; i < Math.min(nTr1Len, MsrTrack1.length); ++i) MsrTrack1[i] = trackBuffer[nTr1Idx  + i];
	                        MsrTrack1_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = trackBuffer[nTr2Idx  + i];
	                        MsrTrack2_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x44 ) { // D
	            			nTr3Idx = 5;
		            		nTr3Len = trackBufferSize - 3 - nTr3Idx;
	                        for (int i = 0; i < Math.min(nTr3Len, MsrTrack3.length); ++i) MsrTrack3[i] = trackBuffer[nTr3Idx  + i];
	                        MsrTrack3_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x45 ) { // E
	            			nTr2Idx = 6;
	            			for(int i=nTr2Idx; i<trackBufferSize; i++) {
	            				if ( trackBuffer[i] == 0x1C ) {
	        	            		nTr2Len = i - nTr2Idx;
	        	            		nTr3Idx = i + 1;
	        	            		nTr3Len = trackBufferSize - 3 - nTr3Idx;
	            					break;
	            				}
	            			}

	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = trackBuffer[nTr2Idx  + i];
	                        MsrTrack2_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr3Len, MsrTrack3.length); ++i) MsrTrack3[i] = trackBuffer[nTr3Idx  + i];
	                        MsrTrack3_Status = 1;
						}
						else if ( trackBuffer[1] <= (byte)0x46 ) { // F
	            			nTr1Idx = 6;
	            			for(int i=nTr1Idx; i<trackBufferSize; i++) {
	            				if ( trackBuffer[i] == 0x1C ) {
	        	            		nTr1Len = i - nTr1Idx;
	        	            		nTr2Idx = i + 1;
	            					break;
	            				}
	            			}
	            			// The second separator is searched from just after the first.
	            			for(int i=nTr2Idx; i<trackBufferSize; i++) {
	            				if ( trackBuffer[i] == 0x1C ) {
	        	            		nTr2Len = i - nTr2Idx;
	        	            		nTr3Idx = i + 1;
	        	            		nTr3Len = trackBufferSize - 3 - nTr3Idx;
	            					break;
	            				}
	            			}

	                        for (int i = 0; i < Math.min(nTr1Len, MsrTrack1.length); ++i) MsrTrack1[i] = trackBuffer[nTr1Idx  + i];
	                        MsrTrack1_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = trackBuffer[nTr2Idx  + i];
	                        MsrTrack2_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr3Len, MsrTrack3.length); ++i) MsrTrack3[i] = trackBuffer[nTr3Idx  + i];
	                        MsrTrack3_Status = 1;
						}
	    			}
	            }
	        }	

	}

	/**
	 * Interprets Data into printer commands appended to the output buffer: a security prefix, the
	 * base settings, then each byte of Data up to its first 0. A sequence of ESC '|', optional
	 * decimal digits, an optional lower-case letter and a letter is a command; anything else after
	 * ESC is printed as text. Font-mode and size changes are held back and emitted just before the
	 * next printed character or CR/LF. The base settings and the GS_B disable command end the
	 * buffer, and 0 is returned in every case.
	 */
	private int ptrPrintEscText(byte[] Data, int DataSize)
		{
		        byte[] s_Defaults = {0x1b, 0x3d, 0x01, //Send command			
			        						 0x1b, 0x61, 0x00, //Select justification (default left justification)
		        						};		       
		        byte[] s_PrintMode = {0x1b, 0x21, 0x00, //Select print mode
		     				 	  };
			
			int i, cnt = 0, len;
			boolean ProcessCharacter = true;
			byte[] Buff = new byte[128];
			
			byte[] aBuf = new byte[1];
			byte[] szBuf = null; //szBuf is the pointer to the data						
			byte[] iPrinterSettings = new byte[12];
			byte    cPrintMode, cOldPrintMode = 0, cIntialMode = 0;
			int     nNumber;
			byte	lowchar, highchar;
			byte[] ESC_UnderLinethick = {0x1b, 0x2d, 0x00};
			byte[] strChrSizeCmd = new byte[3]; //Character size command
			boolean bChrSizeChange = false;
			byte[] strBasePrinterSet = null;
			int  strBasePrinterSetSize;
			int num;
			int iPrinterSettingsSize;
			
			for (i=0; i < Buff.length; i++)
				Buff[i] = 0;
			// The random prefix goes first into the output buffer.
			len = MakeSecurityCode(Buff); //Make security code of random type

			inputOutBuffer(Buff, len);

			// The copy is one byte longer and ends with 0, which stops the loop below even when
			// Data has no 0 of its own.
			ByteBuffer TemData_ByteBuffer = ByteBuffer.allocate(Data.length + 1);
			szBuf = TemData_ByteBuffer.array();
			for(i = 0; i < Data.length; i++)
			{
				szBuf[i] = Data[i];
			}
			szBuf[Data.length] = 0x00;
			num = 0;
			nNumber = 0;
			lowchar = highchar = '-';
			cPrintMode = 0x00;
			//Initial Setting for each transmit.
			for(i = 0; i < s_Defaults.length; i++)
			{
				iPrinterSettings[i] = s_Defaults[i];
			}
			// Base settings: the two default commands, the code-page command with m_cCodePage,
			// then the print mode; 6 + 3 + 3 fills the 12-byte array exactly.
			iPrinterSettingsSize = s_Defaults.length;
						
			//Enable page code
			if (m_cCodePage >= 0)
				{
				// m_cCodePage is only ever set to 0 or more, so the code-page command is always
				// included.
				byte TChar = 0x1b;
				iPrinterSettings[iPrinterSettingsSize] = TChar;
				iPrinterSettingsSize++;
				TChar = 0x74; //t
				iPrinterSettings[iPrinterSettingsSize] = TChar;
				iPrinterSettingsSize++;
				TChar = (byte)(m_cCodePage & 0xFF);
				iPrinterSettings[iPrinterSettingsSize] = TChar;
				iPrinterSettingsSize++;
				}
						
			for(i = 0; i < s_PrintMode.length; i++)
			{
				iPrinterSettings[i + iPrinterSettingsSize] = s_PrintMode[i];
			}
			iPrinterSettingsSize += s_PrintMode.length;
													
			//Send Printer Settings
			strBasePrinterSet = iPrinterSettings;
			strBasePrinterSetSize = iPrinterSettingsSize;
			
			inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);

			//Process the data from the user
			while(szBuf[num] != '\0')
			{
				// Trace: ESC '|' '2' 'h' 'C' gives nNumber 2, lowchar 'h' and highchar 'C', sets
				// the width nibble to 0x10, and advances num by 2 + 3 = 5.
				switch(szBuf[num])
				{
					case 0x1b: //ESC character
						//If not a RP command, process as a text
						if(szBuf[num+1] != '|')
						{
							// An ESC not followed by '|' is printed as an ordinary character
							// through the default case.
							ProcessCharacter = false;
						}

						//If a RP command, parse data else, do not process
						if(ProcessCharacter)
						{
							//Checks for the following characters after 0x1b
							nNumber = 0;
							// Each candidate sequence starts from a zero number and placeholder
							// letters.
							cnt = 0;
							lowchar = highchar = '-';
							//Check if number (After escape character)
							if ((szBuf[num+2+cnt] >= '0') && (szBuf[num+2+cnt] <= '9'))
							{
								nNumber = 0;
								// Digits build nNumber: '1' then '2' gives 12.
								do
								{
									nNumber = nNumber * 10 + (szBuf[num+2+cnt]-0x30);
									cnt++;	
								}
								while((szBuf[num+2+cnt] >= '0') && (szBuf[num+2+cnt] <= '9'));
							}
						}

						//if command is valid, parse data else, do not process
						if(ProcessCharacter)
						{
							//Check if Upper or Lower character(After the number)
							if ((szBuf[num+2+cnt] >= 'a') && (szBuf[num+2+cnt] <= 'z'))
							{
								// A lower-case letter must be followed by another letter;
								// otherwise the sequence is printed as text.
								lowchar = szBuf[num+2+cnt];
								cnt++;
								//Check if a upper character or lower character
								if((szBuf[num+2+cnt] >= 'A') && (szBuf[num+2+cnt] <= 'Z'))						
								{
									highchar = szBuf[num+2+cnt];
									cnt++;
								}
								else if ((szBuf[num+2+cnt] >= 'a') && (szBuf[num+2+cnt] <= 'z'))						
								{
									highchar = szBuf[num+2+cnt];
									cnt++;	
								}
								else
								{
									ProcessCharacter = false;
								}
							} //if ((szBuf[num+2+cnt] >= 'a') && (szBuf[num+2+cnt] <= 'z'))
							else if((szBuf[num+2+cnt] >= 'A') && (szBuf[num+2+cnt] <= 'Z'))						
							{
								// A single upper-case letter after the number is allowed, with
								// lowchar left as '-'.
								highchar = szBuf[num+2+cnt];
								cnt++;
							} //else if((szBuf[num+2+cnt] >= 'A') && (szBuf[num+2+cnt] <= 'Z'))						
							else if (szBuf[num+2+cnt] == 'v') //Vertical Expand
							{
							}
							else
							{
								ProcessCharacter = false;
							}
						}

						if(ProcessCharacter)
						{
							// A recognized sequence is consumed whole, and a highchar with no case
							// below is dropped silently.
							num = num + 2 + cnt;
							switch(highchar)
							{
							// ESC|N resends the base settings, size 0 and the disable command;
							// cPrintMode returns to 0, which is emitted before the next character
							// if it differs from what was last sent.
							case 'N':
								//Reset the printer settings
								inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);
								
								GS_FontSize[2] = 0x00;
								inputOutBuffer(GS_FontSize, GS_FontSize.length);

								cPrintMode = cIntialMode;

								inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);
								break;

							// Character attributes: b sets 0x08 in cPrintMode, u with 0 sets 0x80,
							// and - with 1..4 rewrites the 0x30 bits (2 and 4 set 0x20, 3 and 4
							// set 0x10). r with 0, and u with 1 or 2, send their commands at once.
							case 'C': //Character Attributes
								switch(lowchar)
								{
								case 'b':
									if (nNumber == 0)
									{
										cPrintMode |= 0x08;				
									}
									break;

								case 'r':
									if (nNumber == 0)
									{
										inputOutBuffer(GS_B_Enabled, GS_B_Enabled.length);
									}
									break;

								case 'u': 
									if(nNumber == 0)
									{
										cPrintMode |= 0x80;
									}
									else if(nNumber == 1)
									{
										ESC_UnderLinethick[2] = 0x01;
										inputOutBuffer(ESC_UnderLinethick, ESC_UnderLinethick.length);
									}
									else if(nNumber == 2)
									{
										ESC_UnderLinethick[2] = 0x02;
										inputOutBuffer(ESC_UnderLinethick, ESC_UnderLinethick.length);
									}
									break;

								case 'h': //CharSizeHorizontal
									if((nNumber >= 1) && (nNumber <= 8))
									{
										// Example: ESC|3hC keeps the height nibble and sets the
										// width nibble to (3 - 1) * 16 = 0x20; values outside 1..8
										// are ignored.
										GS_FontSize[2] &= 0x0F;
										GS_FontSize[2] += (byte)((nNumber-1)*16 & 0xFF);
										bChrSizeChange = true;
										for(i = 0; i < GS_FontSize.length; i++)
										{
											strChrSizeCmd[i] = GS_FontSize[i];
										}
									}
									break;
								case 'v': //CharSizeVertical
									if((nNumber >= 1) && (nNumber <= 8))
									{
										GS_FontSize[2] &= 0xF0;
										GS_FontSize[2] += (byte)((nNumber - 1) & 0xFF);
										bChrSizeChange = true;
										for(i = 0; i < GS_FontSize.length; i++)
										{
											strChrSizeCmd[i] = GS_FontSize[i];
										}
									}
									break;
								case '-': 
									if ((1 <= nNumber) && (nNumber <= 4))
									{
										cPrintMode &= 0xCF;						
										if ((nNumber == 2)||(nNumber == 4))
										{
											cPrintMode |= 0x20;	
										}
										if (nNumber >= 3)
										{
											cPrintMode |= 0x10;
										}
									}
									break;
								} //(lowchar)
							break;

							case 'F': //Feed lines
								// ESC|lF feeds one line and ESC|3lF three; a count below 1 becomes
								// 1.
								if (nNumber < 1) nNumber = 1;

									switch(lowchar)
									{
									case 'l':
										if (nNumber != 0)
										{
											//Process ESC_LF command
											inputOutBuffer_uiCount(ESC_LF, ESC_LF.length, nNumber);
										}
										break;
										default:
											ProcessCharacter = false;
									}//(lowchar)
									break;

							// ESC|lA, ESC|cA and ESC|rA append the alignment commands directly.
							case 'A': //Paragraph Attribute
								switch(lowchar)
								{
									case 'l':
										inputOutBuffer(ESC_AlignNormal, ESC_AlignNormal.length);
										break;
									case 'c':
										inputOutBuffer(ESC_AlignCenter, ESC_AlignCenter.length);
										break;
									case 'r':
										inputOutBuffer(ESC_AlignRight,  ESC_AlignRight.length);
										break;
								}//(lowchar)
								break;

							// ESC|1B and ESC|2B splice in the valid part of image slot 1 or 2; an
							// empty slot adds nothing.
							case 'B': //Set resources
								switch(nNumber) //iImage keycode number
								{
									case 1: //iImage1
										if (iImage1 != null)
										{
											//Send Image1 data
											inputOutBuffer(iImage1, iImage1Size);
										} //if (iImage1 != null)
										break;
									case 2: //iImage2		
										if (iImage2 != null)
										{
											//Send Image2 data
											inputOutBuffer(iImage2, iImage2Size);
										}
										break;
								}//(nNumber)
								break;

							default:
								break;
							}//(highchar)

							//Command processed, go on with the next character
							if(ProcessCharacter)
							{
								// A processed command skips the default case; an unprocessed one
								// falls through and prints the current byte as text.
								break;
							}
						}//(ProcessCharacter)
						//Not processed as a command: print the current character as text

					default: //Process with data collection on screen
						// The flag is restored so the next ESC is parsed again.
						if (!ProcessCharacter)
						{
							ProcessCharacter = true;
						}
						//Compare Font Command
						if(cOldPrintMode != cPrintMode)
						{
							// The font mode goes out only when it changed since it was last
							// emitted.
							cOldPrintMode = cPrintMode;
							ESC_FontChar[2] = cPrintMode;
							inputOutBuffer(ESC_FontChar, ESC_FontChar.length);
						}

						if (bChrSizeChange)
						{
							bChrSizeChange = false;
							inputOutBuffer(strChrSizeCmd, strChrSizeCmd.length);
						}
					
						 //collect data until getting one of ESC, CR, LF
						aBuf[0] = szBuf[num++];
						// Plain bytes are appended one at a time, and num moves past each.
						inputOutBuffer(aBuf, 1);

						break;

					case '\n': //Data is LF
						//Process data(Remained characters) before LF
						//Compare Font Command
						if(cOldPrintMode != cPrintMode)
						{
							cOldPrintMode = cPrintMode;
							ESC_FontChar[2] = cPrintMode;
							inputOutBuffer(ESC_FontChar, ESC_FontChar.length);
						}
						//Process characters before LF
						if(bChrSizeChange)
						{
							bChrSizeChange = false;
							inputOutBuffer(strChrSizeCmd, strChrSizeCmd.length);
						}
						// CR and LF flush any pending mode and size first, and are then appended
						// as the matching single byte.
						inputOutBuffer(ESC_LF, ESC_LF.length);
						num++;
						break;

					case '\r':
						//Process data(Remained characters) before CR
						//Compare Font Command
						if(cOldPrintMode != cPrintMode)
						{
							cOldPrintMode = cPrintMode;
							ESC_FontChar[2] = cPrintMode;
							inputOutBuffer(ESC_FontChar, ESC_FontChar.length);
						}
						if(bChrSizeChange)
						{
							bChrSizeChange = false;
							inputOutBuffer(strChrSizeCmd, strChrSizeCmd.length);
						}
						inputOutBuffer(ESC_CR, ESC_CR.length);
						num++;
						break;
				}
			} //while(szBuf[num] != 0x00)
			// The buffer ends by restoring the base settings and turning the GS_B option off.
			inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);

			inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);
					
			return 0;
		}
	
	//Create Random
	private int RandomFun(int startNum, int endNum)
		{
			// Returns startNum plus nextInt(32767) reduced modulo the size of the range. Example:
			// RandomFun(0, 300) with a draw of 1000 gives 1000 % 301 = 97.
			Random m_Rand;
			m_Rand = new Random();
			int ranNum = 0;
			ranNum = m_Rand.nextInt(32767);
			if(ranNum < 0)
				ranNum = (-1)*ranNum;
			
			return (ranNum%(endNum - startNum +1)) + startNum;
		}
	
	/**
	 * Fills Buff with a randomized prefix and returns its length. It draws m in 81..99 and n in
	 * 1..29, with m not a multiple of n, then sets T = m % n, X = T / 5, Y = T % 5 and k = X + Y.
	 * T lies in 1..28, so k is between 1 and 8, always becomes 20 - k (12 to 19), and the prefix
	 * is 6 + k = 18 to 25 bytes long.
	 */
	private int MakeSecurityCode(byte[] Buff)
		{
			int i, k, X, Y, T, m, n, kCount, Dbc;
			kCount = 0;
			Dbc = 0;

			byte SECURITY_COMMAND[] = {0x1b, 0x1d, 0x00, 0x1c, 0x7a, 0x00}; 
			// Print mode
			byte PRINTMODE_COMMAND[] = {0x1b, 0x21, 0x10};

			// Justification
			byte JUSTIFICATION_COMMAND[] = {0x1b, 0x61, 0x02};

			// CharacterSize
			byte CHARACTERSIZE_COMMAND[] = {0x1d, 0x21, 0x10};
    
			// Cutting
			byte CUTTING_COMMAND[] = {0x1d, 0x56, 0x42};  

			// NVDownload
			byte NVDOWNLOAD_COMMAND[] = {0x1c, 0x71, 0x01};
    
			// Printer security data (placeholder)
			byte SECURITY_DATA[] = new byte[30];

			// Random
			do
				{
				m = RandomFun(0, 300) % 100;
				} while (!(m>80 && m<100));
  

			do
				{
				// n must not divide m, so T below is never 0.
				n = RandomFun(0, 300) % 30;
				} while (!(n > 0 && n < 30) || ((m % n  == 0)));

			
			// Example: m = 85 and n = 7 give T = 1, X = 0, Y = 1 and k = 19: 6 command bytes, 3
			// data bytes, the 3 JUSTIFICATION_COMMAND bytes, then 13 more data bytes, 25 in all.
			T = m % n ;
			X = T / 5;
			Y = T % 5;
   
			k = X + Y;
			if (k < 10)
			{
				k = 20 - k;
			}

			// Security password
			SECURITY_COMMAND[2] = (byte)(m & 0xFF);

			// Security command parameter
			SECURITY_COMMAND[5] = (byte)(n & 0xFF);
    
			// SECURITY COMMAND AND PARAM
			for (i = 0; i < 6; i++) 
				Buff[Dbc++] = SECURITY_COMMAND[i]; 

			// Just security data
			for (i = 0; i < Y + 2;  i++) 
			{
				// Y + 2 bytes of SECURITY_DATA, 2 to 6, go in before the chosen command.
				Buff[Dbc++] = SECURITY_DATA[kCount++];
			}

			// A COMMAND IS SELECTED RANDOMLY IN THE FOLLOWING COMMANDS.
			switch (Y) 
			{
				case 0 :
						 for (i = 0; i < 3; i++) 
							 Buff[Dbc++] = PRINTMODE_COMMAND[i]; 
						 break;

				case 1 :
					 	 for (i = 0; i < 3; i++) 
							 Buff[Dbc++] = JUSTIFICATION_COMMAND[i]; 
					 	 break;

				case 2 :
					 	 for (i = 0; i < 3; i++) 
							 Buff[Dbc++] = CHARACTERSIZE_COMMAND[i]; 
					 	 break;

				case 3 :
					 	 for (i = 0; i < 3; i++) 
							 Buff[Dbc++] = CUTTING_COMMAND[i]; 
					 	 break;

				case 4 :
						 for (i = 0; i < 3; i++) 
							 Buff[Dbc++] = NVDOWNLOAD_COMMAND[i]; 
						 break;

				default :
					 	 for (i = 0; i < 3; i++) 
							 Buff[Dbc++] = PRINTMODE_COMMAND[i]; 
				    	 	 break;
			}

			// The loop runs k - kCount - 3 times, which brings the total to 6 + k.
			for (i = kCount + 3; i <  k; i++) 
				Buff[Dbc++] = SECURITY_DATA[kCount++];

			return Dbc;
		}
	
	/**
	 * Turns RGB_565 pixels into a one-bit raster with an 8-byte header. It writes the raster from
	 * index 8, then the header with the row byte width and the height, each little-endian, and
	 * stores in pdwValue[0] the index just past the raster, 8 + row bytes * height. DataRGB_Out
	 * must be zeroed and at least that long.
	 */
	private void Mono_Gsv(byte DataRGB[], byte DataRGB_Out[], int cxBitmap, int cyBitmap, int pdwValue[], int Level)
		{
		// dwRBitMask : 0xF800
		// dwGBitMask : 0x07E0
		// dwBBitMask : 0x001F
		int bmp_bitwidth, bmp_bytewidth, bmp_height;
		int x, y;
		byte Buffer[];
		byte aColor[] = new byte[3];

		byte dbBrightness[] = {1, 5, 8, 7, 9, 3, 4, 2, 6};
		byte color;
		int SendBufferCount = 8;
		int count = 0;

		bmp_bitwidth = cxBitmap;
		bmp_height = cyBitmap;
		if (bmp_bitwidth % 8 == 0)
			bmp_bytewidth = bmp_bitwidth/8;
		else
			bmp_bytewidth = bmp_bitwidth/8+1;

		//Bitmap data is written after the 8 byte header
		Buffer = DataRGB_Out;

		// Level 0..100 becomes a dither threshold 0..9, and cells whose map value is at or below
		// it stay white. Level 0 leaves every cell to the pixel test, Level 50 (threshold 5)
		// whitens 5 of 9 cells, and Level 100 (capped at 9) whitens all of them, giving a blank
		// raster.
		Level = Level/10;
		if (Level > 9) Level = 9;
		else if (Level < 0) Level = 0;
		// Rows and columns are visited in order, so the raster bytes follow row by row.
		for(y = 0; y < bmp_height; y++) //Heightmax 
		{
			count = 0;					
			for(x = 0; x < bmp_bitwidth; x++) //Widthmax
			{
				GetPixel(DataRGB, cxBitmap, cyBitmap, aColor, x, y);
				//3x3 dither threshold against the level
				if(dbBrightness[x % 3 + y % 3 * 3] <= Level)
					color = 0;
				else if ((aColor[0] == 31)&&(aColor[1] == 63)&&(aColor[2] == 31)) //white
					color = 0;
				else
					color = 1;
											
				// Pixels are packed eight per byte, the leftmost in the high bit.
				Buffer[SendBufferCount] += color << (byte)(7 - x % 8);

				if(count == 7) //8 dots
				{
					SendBufferCount++; 
					count = 0; 
				} //if(count == 7)
				else
					count++; 

			} //for(x = 0; x < bmp_bitwidth; x++)

			if (count != 0)
				SendBufferCount++;
				
		} //for(y = 0; y < bmp_height; y++)

		Buffer[0]    = 0x1d;
		Buffer[1]    = 0x76;
		Buffer[2]    = 0x30;
		Buffer[3]    = 0x00;	
		Buffer[4]    = (byte)((bmp_bytewidth) % 256);
		Buffer[5]    = (byte)((bmp_bytewidth) / 256);
		Buffer[6]    = (byte)((bmp_height) % 256);
		Buffer[7]    = (byte)((bmp_height) / 256);
				
		pdwValue[0] = SendBufferCount;
		} //Mono_Gsv()
	
	//prnAlignMode()
	private int prnAlignMode(int Alignment, byte pAlignMode[])
		{
		// Copies the three-byte alignment command for 0, 1 or 2 into pAlignMode; any other value
		// returns 201 and leaves it untouched.
		int i;
		switch(Alignment)
		{
			case 0:
			for(i = 0; i < ESC_AlignNormal.length; i++)
			{
				pAlignMode[i] = ESC_AlignNormal[i];
			}
			break;

			case 1:
				for(i = 0; i < ESC_AlignCenter.length; i++)
				{
					pAlignMode[i] = ESC_AlignCenter[i];
				}
				break;

			case 2:
				for(i = 0; i < ESC_AlignRight.length; i++)
				{
					pAlignMode[i] = ESC_AlignRight[i];
				}
				break;
			
			default:
				return BXL_ERR_ARGUMENT;
		}
			return 0;
		}
	
	//prnBaseMode()
	private int prnBaseMode(int Attribute, byte pBaseMode[])
		{
			// Fills the 14-byte pBaseMode: 2 zero bytes, ESC_FontChar with the mode bits, the GS_B
			// command chosen by bit 0x08, the code-table command with m_cCodePage and the
			// international-set command with m_cInterCharSet (2 + 3 + 3 + 3 + 3 = 14). Example:
			// Attribute 0x03 gives the mode byte 0x09 and the disabled GS_B command.
			int nPos = 0, i;
			byte cMode = 0;
			byte ESC_Init[] = new byte[2];

			byte ChrSet[] = {0x1b, 0x74, 0x11}; //Select character code table
			byte IChrSet[] = {0x1b, 0x52, 0x11}; //Select international character set

			if (0 <= Attribute && 15 >= Attribute)
			{
				for(i = 0; i < ESC_Init.length; i++)
				{
					pBaseMode[nPos + i] = ESC_Init[i];
				}
				nPos += ESC_Init.length;

				if ((Attribute & 0x01) == 0x01)
				{
					cMode |= 0x01;
				}

				if ((Attribute & 0x02) == 0x02)
				{
					cMode |= 0x08;
				}

				if ((Attribute & 0x04) == 0x04)
				{
					cMode |= 0x80;
				}
		
				ESC_FontChar[2] = cMode;
				for(i = 0; i < ESC_FontChar.length; i++)
				{
					pBaseMode[nPos + i] = ESC_FontChar[i];
				}
				nPos += ESC_FontChar.length;

				if ((Attribute & 0x08) == 0x08)
				{
					for(i = 0; i < GS_B_Enabled.length; i++)
					{
						pBaseMode[nPos + i] = GS_B_Enabled[i];
					}
					nPos += GS_B_Enabled.length;
				}
				else
				{
					for(i = 0; i < GS_B_Disabled.length; i++)
					{
						pBaseMode[nPos + i] = GS_B_Disabled[i];
					}
					nPos += GS_B_Disabled.length;
				}

				// Code page and international set come from the stored settings.
				ChrSet[2] = (byte)(m_cCodePage & 0xFF);
				IChrSet[2] = (byte)(m_cInterCharSet & 0xFF);
				for(i = 0; i < ChrSet.length; i++)
				{
				pBaseMode[nPos + i] = ChrSet[i];
				}
				nPos += ChrSet.length;

				for(i = 0; i < IChrSet.length; i++)
				{
					pBaseMode[nPos + i] = IChrSet[i];
				}
				nPos += IChrSet.length;
			
			} //if (0 <= Attribute && 15 >= Attribute)
			else
			{
				return BXL_ERR_ARGUMENT;
			}
			return 0;
		}
	
	//prnTextSizeMode()
	private int prnTextSizeMode(int TextSize, byte pTsMode[])
		{
			// Accepts values whose high nibble and low nibble are each 0..7, the eight ranges
			// below, and copies the size command with that byte into pTsMode. Example: 0x21 is
			// accepted, 0x28 is not, since its low nibble is 8.
			int nPos = 0, i;
			byte cMode = 0; 
			if((0 <= TextSize && TextSize <= 7) ||
				(16 <= TextSize && TextSize <= 23) ||
				(32 <= TextSize && TextSize <= 39) ||
				(48 <= TextSize && TextSize <= 55) ||
				(64 <= TextSize && TextSize <= 71) ||
				(80 <= TextSize && TextSize <= 87) ||
				(96 <= TextSize && TextSize <= 103) ||
				(112 <= TextSize && TextSize <= 119)
			)
			{
				cMode = (byte)(TextSize & 0xFF);
				GS_FontSize[2] = cMode;
				for(i = 0; i < GS_FontSize.length; i++)
				{
					pTsMode[nPos + i] = GS_FontSize[i];
				}
				nPos += GS_FontSize.length;
			}
			else
			{
				return BXL_ERR_ARGUMENT;
			}
				return 0;
		}
	
	/**
	 * Reads pixel (x, y) from a row-major array of two bytes per pixel, taking the first byte as
	 * the high half, and splits it 5/6/5 into aColor. Example: bytes 0xF8, 0x00 give 0xF800, so
	 * 31, 0, 0; bytes 0xFF, 0xFF give 31, 63, 31, the value the raster code treats as white.
	 */
	private void GetPixel(byte DataRGB[], int cxBitmap, int cyBitmap, byte aColor[], int x, int y)
		{
			int X_axis = 0;
			int Y_axis = 0;
			int Tem_DataRGB = 0;
			X_axis = x*2;
			Y_axis = cxBitmap*y*(2);
			Tem_DataRGB = ((DataRGB[X_axis+Y_axis] & 0xFF) << 8) + (DataRGB[X_axis+Y_axis+1] & 0xFF);
			aColor[0] = (byte)((0xF800 & Tem_DataRGB) >> 0x0B);
			aColor[1] = (byte)((0x07E0 & Tem_DataRGB) >> 0x05);
			aColor[2] = (byte)(0x001F & Tem_DataRGB);
		}

    /**
     * This method generates a barcode(1D) command.
     * */
    private int bcMake1st(byte[] Data, int DataSize, int Symbology, int Height, int Width,
                          int Alignment, int TextPosition, byte[] pParsedData, int[] uiParsedData)
    {
        // Validates 1D barcode data and writes into pParsedData a 17-byte settings block followed
        // by the barcode command, setting uiParsedData[0] to the total. The block holds two zero
        // bytes, then the alignment, text-position, a fixed three-byte command, and the height and
        // width commands; the barcode command is two bytes, a type byte, a length byte and the
        // data. Data errors return 301 before Alignment, TextPosition, Height (1..255) and Width
        // (2..6) are checked for 201.
        byte[] RData = new byte[300];
        int      nDS = 0;

        int      BarDataSize;

        byte[] pBData;
        byte[] pData = new byte[17];

        /* Init */
        for (int i = 0; i < RData.length; i++) {
            RData[i] = 0;
        }
        BarDataSize = DataSize;
        pBData = Data;
        /* Check symbology */
        RData[nDS++] = 0x1d;
        RData[nDS++] = 0x6b;
        // nDS counts the barcode command bytes written into RData.
        switch (Symbology) {
            case BXL_BCS_UPCA: // bar code UPC-A
                RData[nDS++] = 0x41;
                // UPC-A takes 11 or 12 digits; UPC-E takes the same count, but its first digit
                // must be '0'.
                if (BarDataSize > 12 || BarDataSize < 11) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_UPCE: // bar code UPC-E
                RData[nDS++] = 0x42;
                if (BarDataSize > 12 || BarDataSize < 11) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (i == 0 && pBData[i] != 0x30) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_EAN13: // bar code JAN13(EAN13)
            case BXL_BCS_JAN13: // bar code JAN13(EAN13)
                RData[nDS++] = 0x43;
                if (BarDataSize > 13 || BarDataSize < 12) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_EAN8:  // bar code JAN8(EAN8)
            case BXL_BCS_JAN8:  // bar code JAN8(EAN8)
                RData[nDS++] = 0x44;
                if (BarDataSize > 8 || BarDataSize < 7) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_Code39: // bar code Code39
                RData[nDS++] = 0x45;
                if (BarDataSize > 0xff) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    // Code39 accepts digits, upper-case letters, space and the symbols $ % + - .
                    // /, at most 0xff bytes.
                    if (pBData[i] != 0x20 && pBData[i] != 0x24 && pBData[i] != 0x25
                            && pBData[i] != 0x2b && pBData[i] != 0x2d && pBData[i] != 0x2e
                            && pBData[i] != 0x2f && (pBData[i] < 0x41 || pBData[i] > 0x5a)
                            && (pBData[i] < 0x30 || pBData[i] > 0x39)) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_ITF:  // bar code Interleaved 2 of 5
                RData[nDS++] = 0x46;
                // ITF needs an even count of digits.
                if (BarDataSize > 0xff || (BarDataSize % 2) != 0) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_Codabar: // bar code Codabar
                int nCount = 0;
                RData[nDS++] = 0x47;
                if (BarDataSize > 0xff) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    // Codabar: the first byte must be an upper-case letter, and every byte must be
                    // a digit, A to D, $, -, +, ., / or :, so in effect the first byte must be A
                    // to D.
                    if (i == 0 && (pBData[i] < 0x41 || pBData[i] > 0x5a)) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    if ((pBData[i] >= 0x30 && pBData[i] <= 0x39) || pBData[i] == 0x41 || pBData[i] == 0x42
                            || pBData[i] == 0x43 || pBData[i] == 0x44 || pBData[i] == 0x24 || pBData[i] == 0x2d) {
                        nCount++;
                    } else if (pBData[i] != 0x2b && pBData[i] != 0x2e && pBData[i] != 0x2f && pBData[i] != 0x3a) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_Code93: // bar code Code93
                RData[nDS++] = 0x48;
                if (BarDataSize > 0xff) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (-128 > pBData[i] && pBData[i] < 0) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case BXL_BCS_Code128: // bar code Code128
                RData[nDS++] = 0x49;
                // Code128 needs 2 to 255 bytes.
                if (BarDataSize > 0xff || BarDataSize < 2) {
                    return BXL_ERR_BARCODEDATA;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    // Without a leading 0x7B, the pair 0x7B 0x41 is inserted and the length byte
                    // raised by 2. Example: "12345" is sent with length 7 as 0x7B 0x41 '1' .. '5'.
                    if (i == 0 && pBData[i] != 0x7B) {
                        RData[nDS - 1] = (byte) ((BarDataSize + 2) & 0xff);
                        RData[nDS++] = 0x7B;
                        // if user doesn't specify code set, we set code A.
                        RData[nDS++] = 0x41;
                    }
                    if (-128 > pBData[i] && pBData[i] < 0) {
                        return BXL_ERR_BARCODEDATA;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            default:
                return BXL_ERR_NOTSUPPORT;
        }
        // Init
        byte BarWidth = (byte) (Width & 0xff); //Narrow Bar
        byte BarHeight = (byte) (Height & 0xff);
        for (int i = 0; i < pData.length; i++) {
            pData[i] = 0;
        }
        pData[0] = 0;
        pData[1] = 0;
        pData[2] = 0x1b;
        pData[3] = 0x61;

        // Check Alignment
        switch (Alignment) {
            case 0: //Left Align
                pData[4] = 0x00;
                break;
            case 1: //Center Align
                pData[4] = 0x01;
                break;
            case 2: //Right Align
                pData[4] = 0x02;
                break;
            default:
                return BXL_ERR_ARGUMENT;
        }

        pData[5] = 0x1d;
        pData[6] = 0x48;

        // Check Text Position
        switch (TextPosition) {
            case 0 : //No Text Print
                pData[7] = 0x00;
                break;
            case 1: //Above
                pData[7] = 0x01;
                break;
            case 2: //Below
                pData[7] = 0x02;
                break;
            default:
                return BXL_ERR_ARGUMENT;
        }

        pData[8] = 0x1d;
        pData[9] = 0x66;
        pData[10] = 0x01;
        if (Height < 1 || Height > 255) {
            return BXL_ERR_ARGUMENT;
        }
        pData[11] = 0x1d;
        pData[12] = 0x68; //Generate Barcode Height
        pData[13] = BarHeight;
        if (Width < 0x02 || Width > 0x06) {
            return BXL_ERR_ARGUMENT;
        }
        pData[14] = 0x1d;
        pData[15] = 0x77;
        pData[16] = BarWidth; // Generate Barcode Width



        // The settings block goes first, and the barcode command starts at index 17.
        for (int i = 0; i < pData.length; i++) {
            pParsedData[i] = pData[i];
        }
        // Make RAW Command
        for (int i = 0; i < nDS; i++) {
            pParsedData[i + 17] = RData[i];
        }
        // Total length: 17 settings bytes plus the barcode command.
        uiParsedData[0] = (17 + nDS);
        return 0;
    }
    /**
     * Writes the set, store and print commands for a 2D symbology into pParsedData and sets
     * uiParsedData[0] to their total. Each store command carries 3 + DataSize as a little-endian
     * length in its bytes 3 and 4 and is followed by the data.
     */
    private int bcMake2st(byte[] Data, int DataSize, int Symbology, int Height, int Width,
                          int Alignment, int TextPosition, byte[] pParsedData, int[] uiParsedData) {
        /* pdf417 set max columnrow index*/
        byte[] pdf417Cmd_Set_columnrow = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, 0x00,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, 0x00};
        /* pdf417 set width*/
        byte[] pdf417Cmd_Set_width_mod = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, 0x03};
        /* pdf417 set height*/
        byte[] pdf417Cmd_Set_high_mod = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, 0x03};
        /* pdf417 store data in symbol storage area*/
        byte[] pdf417Cmd_Set_store = {
                0x1D, 0x28, 0x6B, 0x00, 0x00, 0x30, 0x50, 0x30};
        /*pdf417 print barcode data in symbol storage area*/
        byte[] pdf417Cmd_Set_print = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30};

        /*QR Code*/
        byte[] QrCodeCmd_Set_model= {
                0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
        /* QR Code set module size*/
        byte[] QrCodeCmd_Set_mod = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x03};
        /* QR Code store data in symbol storage area*/
        byte[] QrCodeCmd_Set_store = {
                0x1D, 0x28, 0x6B, 0x00, 0x00, 0x31, 0x50, 0x30};
        /*QR Code print barcode data in symbol storage area*/
        byte[] QrCodeCmd_Set_print = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};

         /*DataMatrix*/
        byte[] DataMatrix_Set_mod = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x43, 0x03};
        /* DataMatrix store data in symbol storage area*/
        byte[] DataMatrix_Set_store = {
                0x1D, 0x28, 0x6B, 0x00, 0x00, 0x33, 0x50, 0x30};
        /*DataMatrix print barcode data in symbol storage area*/
        byte[] DataMatrix_Set_print = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x51, 0x30};

        /*MaxiCode*/
        byte[] MaxiCodeCmd_SetMode = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x32, 0x41, 0x32 };
        /* MaxiCode store data in symbol storage area*/
        byte[] MaxiCodeCmd_Set_store = {
                0x1D, 0x28, 0x6B, 0x00, 0x00, 0x32, 0x50, 0x30};
        /*MaxiCode print barcode data in symbol storage area*/
        byte[] MaxiCodeCmd_Set_print = {
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x32, 0x51, 0x30};
        // Example: a QR code with 300 data bytes gets a store length of 303, written as 0x2F,
        // 0x01, and a total of 9 + 8 + 8 + 300 + 8 = 333 bytes.
        switch(Symbology){
            case BXL_BCS_PDF417: // PDF417
                for ( int i = 0; i < pdf417Cmd_Set_columnrow.length; i++ ) {
                    pParsedData[i] = pdf417Cmd_Set_columnrow[i];
                }
                uiParsedData[0] = pdf417Cmd_Set_columnrow.length;
                // The PDF417 module width is 3 for any Width above 2 and 2 otherwise; the height
                // module stays at 3.
                int ColWidthPerMod = Width;
                if (ColWidthPerMod > 0x02) {
                        ColWidthPerMod = 0x03;
                }else {
                    ColWidthPerMod = 0x02;
                }
                pdf417Cmd_Set_width_mod[pdf417Cmd_Set_width_mod.length - 1] = (byte) (ColWidthPerMod & 0xFF);

                for (int i = 0; i < pdf417Cmd_Set_width_mod.length; i++) {
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_width_mod[i];
                }
                uiParsedData[0] += pdf417Cmd_Set_width_mod.length;

                /* set height*/
                for (int i = 0; i < pdf417Cmd_Set_high_mod.length; i++) {
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_high_mod[i];
                }
                uiParsedData[0] += pdf417Cmd_Set_high_mod.length;

                /*store data */
                int uiFunLength = 3 + DataSize;
                pdf417Cmd_Set_store[pdf417Cmd_Set_store.length - 5] = (byte) ((uiFunLength % 256) & 0xFF);
                pdf417Cmd_Set_store[pdf417Cmd_Set_store.length - 4] = (byte) ((uiFunLength / 256) & 0xFF);

                for (int i = 0; i < pdf417Cmd_Set_store.length; i++) {
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_store[i];
                }
                uiParsedData[0] += pdf417Cmd_Set_store.length;

                /*pdf417data*/
                for (int i = 0; i < DataSize; i++) {
                    pParsedData[uiParsedData[0] + i] = Data[i];
                }
                uiParsedData[0] += DataSize;
                /*print*/

                for (int i = 0; i < pdf417Cmd_Set_print.length; i++) {
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_print[i];
                }
                uiParsedData[0] += pdf417Cmd_Set_print.length;
                break;
            case BXL_BCS_QRCODE_MODEL1: // QR Code model 1
            case BXL_BCS_QRCODE_MODEL2: // QR Code model 2
                if (Symbology == BXL_BCS_QRCODE_MODEL1) {
                    QrCodeCmd_Set_model[7] = 0x31;
                }
                else{
                    QrCodeCmd_Set_model[7] = 0x32;
                }
                for ( int i = 0; i < QrCodeCmd_Set_model.length; i++ ) {
                    pParsedData[i] = QrCodeCmd_Set_model[i];
                }
                uiParsedData[0] = QrCodeCmd_Set_model.length;

                // The QR module size is clamped to 1..8.
                if(Width > 0x08) {
                    Width = 0x08;
                }
                if(Width < 0x01) {
                    Width = 0x01;
                }
                QrCodeCmd_Set_mod[QrCodeCmd_Set_mod.length - 1] = (byte) (Width & 0xFF); /* module size: 1 to 8  */
                for (int i = 0; i < QrCodeCmd_Set_mod.length; i++) {
                    pParsedData[uiParsedData[0] + i] = QrCodeCmd_Set_mod[i];
                }
                uiParsedData[0] += QrCodeCmd_Set_mod.length;

                /*store data */
                int QrCodeuiFunLength = 3 + DataSize;
                QrCodeCmd_Set_store[QrCodeCmd_Set_store.length - 5] = (byte) ((QrCodeuiFunLength % 256) & 0xFF);
                QrCodeCmd_Set_store[QrCodeCmd_Set_store.length - 4] = (byte) ((QrCodeuiFunLength / 256) & 0xFF);

                for (int i = 0; i < QrCodeCmd_Set_store.length; i++) {
                    pParsedData[uiParsedData[0] + i] = QrCodeCmd_Set_store[i];
                }
                uiParsedData[0] += QrCodeCmd_Set_store.length;

                /*QrCodedata*/
                for (int i = 0; i < DataSize; i++){
                    pParsedData[uiParsedData[0] + i] = Data[i];
                }
                uiParsedData[0] += DataSize;
                /*print*/
                for (int i = 0; i < QrCodeCmd_Set_print.length; i++ ) {
                    pParsedData[uiParsedData[0] + i] = QrCodeCmd_Set_print[i];
                }
                uiParsedData[0] += QrCodeCmd_Set_print.length;
                break;
            case BXL_BCS_DATAMATRIX: // DataMatrix
                if(Width > 0x08)
                {
                    Width = 0x07;
                }
                if(Width < 0x02) {
                    Width = 0x02;
                }

                DataMatrix_Set_mod[DataMatrix_Set_mod.length - 1] = (byte)(Width & 0xFF);
                for(int i=0;i<DataMatrix_Set_mod.length;i++){
                    pParsedData[i] = DataMatrix_Set_mod[i];
                }
                uiParsedData[0] = DataMatrix_Set_mod.length;

                /*store data */
                int DataMatrixuiFunLength = 3 + DataSize;
                DataMatrix_Set_store[DataMatrix_Set_store.length - 5] = (byte)((DataMatrixuiFunLength%256)&0xFF);
                DataMatrix_Set_store[DataMatrix_Set_store.length - 4] = (byte)((DataMatrixuiFunLength/256)&0xFF);

                for(int i =0; i<DataMatrix_Set_store.length;i++)
                {
                    pParsedData[uiParsedData[0] + i] = DataMatrix_Set_store[i];
                }
                uiParsedData[0] += DataMatrix_Set_store.length;

                /*DataMatrixdata*/
                for (int i = 0; i < DataSize; i++){
                    pParsedData[uiParsedData[0] + i] = Data[i];
                }
                uiParsedData[0] += DataSize;
                /*print*/
                for (int i = 0; i < DataMatrix_Set_print.length; i++ ) {
                    pParsedData[uiParsedData[0] + i] = DataMatrix_Set_print[i];
                }
                uiParsedData[0] += DataMatrix_Set_print.length;
                break;
            case BXL_BCS_MAXICODE_MODE2: // MaxiCode mode 2
            case BXL_BCS_MAXICODE_MODE3: // MaxiCode mode 3
            case BXL_BCS_MAXICODE_MODE4: // MaxiCode mode 4
                // The MaxiCode mode byte is '2', '3' or '4', taken from the symbology.
                if (Symbology == BXL_BCS_MAXICODE_MODE2) {
                    MaxiCodeCmd_SetMode[MaxiCodeCmd_SetMode.length - 1] = 0x32;
                }
                else if(Symbology == BXL_BCS_MAXICODE_MODE3){
                    MaxiCodeCmd_SetMode[MaxiCodeCmd_SetMode.length - 1] = 0x33;
                }
                else{
                    MaxiCodeCmd_SetMode[MaxiCodeCmd_SetMode.length - 1] = 0x34;
                }
                for ( int i = 0; i < MaxiCodeCmd_SetMode.length; i++ ) {
                    pParsedData[i] = MaxiCodeCmd_SetMode[i];
                }
                uiParsedData[0] = MaxiCodeCmd_SetMode.length;
                /*store data */
                int MaxicodeuiFunLength = 3 + DataSize;
                MaxiCodeCmd_Set_store[MaxiCodeCmd_Set_store.length - 5] = (byte)(( MaxicodeuiFunLength % 256 ) & 0xFF);
                MaxiCodeCmd_Set_store[MaxiCodeCmd_Set_store.length - 4] = (byte)((MaxicodeuiFunLength / 256) & 0xFF);

                for(int i =0; i< MaxiCodeCmd_Set_store.length; i++)
                {
                    pParsedData[uiParsedData[0] + i] = MaxiCodeCmd_Set_store[i];
                }
                uiParsedData[0] += MaxiCodeCmd_Set_store.length;

                /*Maxicodedata*/
                for (int i = 0; i < DataSize; i++){
                    pParsedData[uiParsedData[0] + i] = Data[i];
                }
                uiParsedData[0] += DataSize;
                /*print*/
                for (int i = 0; i < MaxiCodeCmd_Set_print.length; i++ ) {
                    pParsedData[uiParsedData[0] + i] = MaxiCodeCmd_Set_print[i];
                }
                uiParsedData[0] += MaxiCodeCmd_Set_print.length;



                break;
            default:
                return BXL_ERR_NOTSUPPORT;
        }
        return 0;
    }

	//////////////////////////////////////////////////////////////
	// Funcation Name:  inputOutBuffer_init
	//
	// Description:	    프린트 명령을 입력 버퍼에 저장
	//
	// Input Arguments:	byte[] Buff : 저장할 데이터.
	//
	/////////////////////////////////////////////////////////////	
	private int inputOutBuffer_init(byte[] Buff)
	{
		return 	inputOutBuffer(Buff,Buff.length);
	}

	//////////////////////////////////////////////////////////////
	// Funcation Name:  inputOutBuffer_uiCount
	//
	// Description:	    프린트 명령을 uiCount 만큼 입력 버퍼에 저장 
	//
	// Input Arguments:	byte[] Buff : 저장할 데이터.
	//					uiLength : 바이트 수
	//					uiCount :  입력 수
	//
	/////////////////////////////////////////////////////////////	
	private int	inputOutBuffer_uiCount(byte[] Buff, int uiLength, int uiCount)
	{
		// Appends Buff uiCount times; ptrPrintEscText uses it for repeated line feeds. A uiCount
		// of 0 or less appends nothing and returns 0.
		int returnvalue = 0;

		for(int Count =0 ; Count < uiCount ; Count++)
		{
			returnvalue = inputOutBuffer(Buff,uiLength);

			if(returnvalue != 0)
				break;

		}

		return returnvalue;

	}

	//////////////////////////////////////////////////////////////
	// Funcation Name:  inputOutBuffer
	//
	// Description:	    ByteBuffer형식으로 차례데로 입력값을 저장하는 버퍼를 생성
	//					공간이 부족하면 버퍼를 확장한다.
	//	
	// Input Arguments:	byte[] Buff : 저장할 데이터.
	//					uiLength : 바이트 수
	//
	/////////////////////////////////////////////////////////////	
	private int	inputOutBuffer(byte[] Buff, int uiLength)
	{
		// Appends uiLength bytes of Buff to the output buffer and grows it when the total would
		// exceed capacity. Example: with 990 bytes used in a 999-byte buffer, adding 20 needs
		// 1010, so a new 1010 + 999 = 2009-byte buffer is allocated and the 990 bytes are copied
		// in first. PrintEscText must have allocated the buffer before the first call.
		byte[]	tem_point_buffer;
		int         tem_current_size;
		int			i;
		int 		needBytes;

		// 현재 버퍼 크기를 초과했을 경우만 확장한다. (확장전에는 아직 크기가 변하지 않음)
		if (globaliOutBuffer_Size + uiLength > globaliOutBuffer_MaxLength)
        {
            // 기존의 버퍼 데이터를 복사 시키고 
            ByteBuffer TemglobaliOutBuffer_ByteBuffer;
            // The old bytes are parked in a temporary array while the larger buffer is allocated.
            TemglobaliOutBuffer_ByteBuffer = ByteBuffer.allocate(globaliOutBuffer_Size);
            tem_point_buffer = TemglobaliOutBuffer_ByteBuffer.array();
            for (i = 0; i < globaliOutBuffer_Size; i++)
                tem_point_buffer[i] = globaliOutBuffer_iOutBuffer[i];
            tem_current_size = globaliOutBuffer_Size;

            // 필요한 크기만큼 새롭게 할당한다.
            needBytes = (globaliOutBuffer_Size + uiLength) + (1000 - 1); // 해당 입력값과 확보할 여분의 공간의 합.
            globaliOutBuffer_ByteBuffer.clear();
            globaliOutBuffer_ByteBuffer = null;

            globaliOutBuffer_ByteBuffer = ByteBuffer.allocate(needBytes);
            globaliOutBuffer_iOutBuffer = globaliOutBuffer_ByteBuffer.array();

            globaliOutBuffer_MaxLength = needBytes;
            globaliOutBuffer_Size = 0;

            //복사기존의 보관 중인 데이터를 복구 시킨다.
            for (i = 0; i < tem_current_size; i++)
                globaliOutBuffer_iOutBuffer[globaliOutBuffer_Size + i] = tem_point_buffer[i];

            globaliOutBuffer_Size = tem_current_size;

            TemglobaliOutBuffer_ByteBuffer.clear();
        }

		// 전달된 데이터를 버퍼에 복사한다.
        for (i = 0; i < uiLength; i++)
            globaliOutBuffer_iOutBuffer[globaliOutBuffer_Size + i] = Buff[i];
        globaliOutBuffer_Size += uiLength;

		return 0;
	}

	/**
	 * Logs each byte in decimal and hex, only when logenable is set.
	 */
	public void PrintOutput(String FunctionName, byte[] Data)
	{
		if(logenable == true) {
            char[] HexData = new char[2];
			for (int i = 0; i < Data.length; i++) {
				DexToHex(Data[i], HexData);
				Log.i("BXLSERVICE", FunctionName + "Data["+ i +"]= Dec:"+ Data[i] +", Hex:0x" + HexData[0] + HexData[1]);
			}
		}
	}

	/**
	 * Writes the two lower-case hex digits of Data into Charbuf. Example: 0xAB gives 'a', 'b', and
	 * -1 is taken as 255 and gives 'f', 'f'.
	 */
	public void DexToHex (byte Data ,char [] Charbuf)
	{
		byte temData0 = 0, temData1 = 0;

        temData0  = (byte)(((Data & 0xff) / 16));
        temData1  = (byte)(((Data & 0xff) % 16));

		if(temData0 < 10)
		{
			Charbuf[0] = (char)(temData0+48);
		}
		else
		{
			Charbuf[0] = (char)(( temData0 - 10)+'a');

		}

		if(temData1 < 10)
		{
			Charbuf[1]= (char)(temData1 +48);
		}
		else
		{

			Charbuf[1] = (char)((temData1 - 10) + 'a');


			}
	}

	/**
	 * Waits up to waitTime ms on the Runtime object's monitor; an interrupt ends the wait early
	 * and is swallowed.
	 */
	private static void mywait(int waitTime) {
		Runtime runtimein = Runtime.getRuntime();

		synchronized (runtimein) {

			// Blocks the calling thread until notified or until the specified
			// milliseconds have elapsed.
			try {
				runtimein.wait(waitTime);
			} catch (InterruptedException e) {

			}
		}
	}

    private void checkGC() {
        System.runFinalization();
        System.gc();
    }

	/**
	 * Holds the connect step for either transport and stores its socket in the outer fields. The
	 * Bluetooth form creates the RFCOMM socket in its constructor and connects in run; the TCP
	 * form connects inside its constructor and is not started.
	 */
	private class ConnectThread extends Thread {

		public ConnectThread(BluetoothDevice device) {
			Log.e("BXLSERVICE","Bluetooth ConnectThread ..");
			BluetoothSocket tmp = null;
			mDevice = device;

			try {
				// If socket creation fails, mSocket is set to null and run() returns at once.
				tmp = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e1) {
				e1.printStackTrace();
				connectState = false;
			}
			mSocket = tmp;
		}

		public ConnectThread(String Addr, int Port) {
			wSocket = null;
			try {
				// The Socket constructor connects before returning, on the caller's thread.
				wSocket = new Socket(Addr, Port);

			} catch (IOException e) {
				e.printStackTrace();
				connectState = false;
			}
		}

		public void run() {
			if (mSocket == null) return;

			if (mAdapter.isDiscovering()) {
				Log.i("BXLSERVICE","BXLSERVICE cancelDiscovery");
				mAdapter.cancelDiscovery();
			}
			try {
				Log.i("BXLSERVICE","BXLSERVICE connect thread try connect bluetooth socket");
				// connect blocks until the link is up or fails; on failure the socket is closed
				// and mSocket nulled, which the polling Connect methods read as failure.
				mSocket.connect();
			} catch (IOException connectException) {
				connectException.printStackTrace();
				connectState = false;
				try {

					if (mSocket != null) {
						mSocket.close();
						mSocket = null;
					}
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
				Log.i("BXLSERVICE","BXLSERVICE connection errors");
				return;
			}
			Log.i("BXLSERVICE","BXLSERVICE connection : mConnectThread connection complete..");
		}

		/**
		 * Closes the socket that matches Com_Mode and clears connectState; close errors are only
		 * logged.
		 */
		public void cancel() {
			try {
				Log.i("BXLSERVICE", "ConnectThread close socket");
				connectState = false;
				// Com_Mode 1: Bluetooth
				if (Com_Mode == Com_BlueTooth) {

					if (mSocket != null) {
						mSocket.close();
						mSocket = null;
					}
				} else {
					if (wSocket != null) {
						wSocket.close();
						wSocket = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reader thread bound to the open streams. Its loop idles in 100 ms steps while recievedState
	 * is true and otherwise blocks in read, appending each chunk to recvBuffer until the rule for
	 * MsgType is met. write and cancel run on the caller's thread.
	 */
	private class ConnectedThread extends Thread {
		char[]	HexValue = new char[2];

		public ConnectedThread(BluetoothSocket socket) {
			Log.i("BXLSERVICE", "ConnectedThread_Start");
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				connectState = false;
			}

			// The streams go into the outer fields, which the TCP connect probe also uses
			// directly.
			mInStream = tmpIn;
			mOutStream = tmpOut;
		}

		public ConnectedThread(Socket socket) {
			Log.i("BXLSERVICE", "ConnectedThread_Start");
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				connectState = false;
			}
		}

		public void run() {
			int totalRecvBytes = 0;
			int i=0;
			Log.i("BXLSERVICE", "ConnectedThread Run Starated");

			try {
				// bTerminate is checked only between reads; a read blocked in the socket ends when
				// cancel closes the streams, through the IOException handler.
				while (!bTerminate) {

					// Idle while no reply is expected.
					if (recievedState) {
						if(logenable == true)
							Log.i("BXLSERVICE", "Thread(run) : Thread count :"+Thread.activeCount()+"\n");
						try {
							Thread.sleep(100);}
							catch (InterruptedException e) {

								e.printStackTrace();
							}

					} else {

						Log.i("BXLSERVICE", "ConnectedThread(StandBYGet_message)");

						// A blocking read of up to 1024 bytes. End of stream ends the link like a
						// read error.
						recvBytes = mInStream.read(recvBuffer2, 0, 1024);
						if (recvBytes < 0) throw new IOException("end of stream");

						Log.i("BXLSERVICE", "ConnectedThread(Get_throw away message)");

						if (recievedState) {
							Log.i("BXLSERVICE", "throw away message");
						}
						// Example: with 3000 bytes held, a 100-byte read would exceed 3074, so the
						// new bytes overwrite the start instead.
						if (totalRecvBytes + recvBytes > recvBuffer.length) {
							Log.i("BXLSERVICE", "recvBuffer full, discard incomplete message");
							totalRecvBytes = 0;
						}
						// recvBuffer2 의 데이터를 recvBuffer 뒤에 이어 붙인다.
						for(i = 0; i < recvBytes; i++)
							recvBuffer[totalRecvBytes + i] = recvBuffer2[i];

						totalRecvBytes += recvBytes;

						if(logenable == true)
						{
							Log.i("BXLSERVICE", "Recv Ok : "+recvBytes+ " " +totalRecvBytes);

							for(i = 0; i < totalRecvBytes; i++)
							{
								DexToHex(recvBuffer[i],HexValue);

								Log.i("BXLSERVICE", " recvBuffer["+i+"] = Dec: "+recvBuffer[i]+" ,Hex :0x"+HexValue[0]+HexValue[1]);

							}

						}

						// Completion rules: MsgType 0 needs 1 byte, 1 needs 4 and 3 needs 5; each
						// then publishes the total in recvBytes and sets recievedState. Example
						// for MsgType 1: reads of 2 and 2 bytes complete on the second.
						if (MsgType == 0) {
							if(logenable == true)
								Log.i("BXLSERVICE", "MsgType == 0");

							if (totalRecvBytes >= 1) {
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = totalRecvBytes;
								totalRecvBytes = 0;
								recievedState = true;
							}
						}

						if (MsgType == 1) {
							if(logenable == true)
								Log.i("BXLSERVICE", "MsgType == 1");

							if (totalRecvBytes >= 4) {
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = totalRecvBytes;
								totalRecvBytes = 0;
								recievedState = true;
							}
						}

						// MsgType 2 waits for a whole swipe frame, hands it to
						// ptrmsrGetDataReceiveData and resets recvBytes, leaving recievedState
						// false so the next swipe is read too. The frame check here also admits
						// 'G', which the parser's 'A' to 'F' check then turns into cleared tracks.
						if (MsgType == 2) {

							if(logenable == true)
								Log.i("BXLSERVICE", "MsgType == 2");

							if (totalRecvBytes >= 3) {
								if (recvBuffer[totalRecvBytes - 3] == 0x03  &&
									recvBuffer[totalRecvBytes - 2] == 0x0D  &&
									recvBuffer[totalRecvBytes - 1] == 0x0A  &&
									recvBuffer[0] == 0x02 &&
									recvBuffer[2] == '1' &&
								   (recvBuffer[1] == 'A' ||
									recvBuffer[1] == 'B' ||
									recvBuffer[1] == 'C' ||
									recvBuffer[1] == 'D' ||
									recvBuffer[1] == 'E' ||
									recvBuffer[1] == 'F' ||
									recvBuffer[1] == 'G')
									){
									recvBytes = totalRecvBytes;
									totalRecvBytes = 0;

									// Parsing runs on this thread while callers may be reading the
									// track arrays.
									ptrmsrGetDataReceiveData(recvBuffer,recvBytes);
									recvBytes = 0;

								}
							}
						}

						if (MsgType == 3) {
							if(logenable == true)
								Log.i("BXLSERVICE", "MsgType == 3");
							if (totalRecvBytes >= 5) {
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = totalRecvBytes;
								totalRecvBytes = 0;
								recievedState = true;
							}
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				Log.i("BXLSERVICE", "ConnectedThread IOException..");
				connectState = false;
			}
		}

		/**
		 * Runs on the caller's thread and writes straight to the stream shared with the reader.
		 */
		public int write(byte[] bytes) {
			try {
				mOutStream.write(bytes);
				mOutStream.flush();
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
				connectState = false;
				Log.i("BXLSERVICE", "Data Write IOException..");
				// A failed write returns BXL_ERR_WRITE and marks the connection as down. A successful
				// write returns 0.
				return BXL_ERR_WRITE;
			}
		}

		/**
		 * Closes both streams and then the socket chosen by Com_Mode; the first IOException skips
		 * the remaining closes.
		 */
		public void cancel() {
			try {
				Log.i("BXLSERVICE", "ConnectedThread close socket");
				connectState = false;
				if (mInStream != null) {
					mInStream.close();
					mInStream = null;
				}
				if (mOutStream != null) {
					mOutStream.close();
					mInStream = null;
				}
				// Com_Mode 1: Bluetooth
				if (Com_Mode == Com_BlueTooth) {
					if (mSocket != null) {
						mSocket.close();
						mSocket = null;
					}
				} else {
					if (wSocket != null) {
						wSocket.close();
						wSocket = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
