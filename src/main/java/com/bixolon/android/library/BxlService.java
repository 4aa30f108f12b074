package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BxlService {

    public static final int BXL_ALIGNMENT_LEFT = 0;
    public static final int BXL_ALIGNMENT_CENTER = 1;
    public static final int BXL_ALIGNMENT_RIGHT = 2;
	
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
	
	public static final int BXL_BCS_PDF417 = 200;
    public static final int BXL_BCS_QRCODE_MODEL2 = 202;
    public static final int BXL_BCS_QRCODE_MODEL1 = 203;
    public static final int BXL_BCS_DATAMATRIX = 204;
    public static final int BXL_BCS_MAXICODE_MODE2 = 205;
    public static final int BXL_BCS_MAXICODE_MODE3 = 206;
    public static final int BXL_BCS_MAXICODE_MODE4 = 207;
    
    public static final int BXL_BC_TEXT_NONE = 0;
    public static final int BXL_BC_TEXT_ABOVE = 1;
    public static final int BXL_BC_TEXT_BELOW = 2;
    
    /**
     * The width values sit in the upper nibble and the height values in the lower nibble, so a
     * width and a height can be OR-ed into one size byte. For example, 0x10 | 1 = 0x11 means
     * double width and double height.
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
    
    public static final int BXL_CS_FARSI = 27;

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
    public static final int BXL_STS_COVEROPEN = 601;
    public static final int BXL_STS_EMPTYPAPER = 602;
    public static final int BXL_STS_POWEROVER = 603;
    public static final int BXL_STS_MSRMODE = 604;
    public static final int BXL_STS_ICMODE = 605;
    public static final int BXL_STS_ERROR = 606;
    
    //*******CodePage CHR TABLES********
    public static final int  BXL_CS_PC437  = 0;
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
    
    public static final int BXL_WIDTH_FULL = -1;
    public static final int BXL_WIDTH_NONE = -2;
    
    public static final int BXL_FT_DEFAULT = 0;
    public static final int BXL_FT_FONTB = 0x01;
    public static final int BXL_FT_BOLD = 0x02;
    public static final int BXL_FT_UNDERLINE = 0x04;
    public static final int BXL_FT_REVERSE = 0x08;
    
    public static final int BXL_CS_USER = 0xFF;//255
    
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

    private boolean recievedState			= true;
    
    private boolean connectState			= false;
    //Bluetooth
    private BluetoothAdapter mAdapter		= null;
    private BluetoothDevice mDevice			= null;
    private BluetoothSocket mSocket			= null;
    private InputStream mInStream			= null;
    private OutputStream mOutStream			= null;
    private ConnectThread mConnectThread	= null;
    private ConnectedThread mConnectedThread= null;
    public static int iMsrReadMode = 1;
    private Socket wSocket					= null;

    private int recvBytes					= 0;
    private byte[] recvBuffer				= new byte[3074];
    private byte[] recvBuffer2				= new byte[1024];
    
    /**
     * Packet buffers reused by write: 4096 bytes for most devices and 256 bytes for HTC_Desire.
     */
    private byte[] PackagectsendBuffer		= new byte[4096];
    private byte[] PackagectsendBuffer1		= new byte[256];
    
    private String reAddr					= new String();
    private int rePort						= 0;
    private int m_lState					= BXL_STS_NORMAL;
    private int m_cCodePage					= 0;
    private int m_cInterCharSet				= 0;
    private boolean logenable				= false;

    // Recv Message
	private int MsgType;

    private static final int Com_Initial = 0; 
    private static final int Com_BlueTooth = 1;
    private static final int Com_WiFi_TCP = 2;

    private int Com_Mode					= Com_Initial;
    
    private int DeviceMoldel				= 1;
    private static final int Samsung_GalaxyA	= 0;
    private static final int Samsung_GalaxyS	= 1;
    private static final int HTC_Desire			= 2;
    
    private int	StatusCheck					= 0;

    private byte[] MsrTrack1				= new byte[200];
    private byte[] MsrTrack2				= new byte[200];
    private byte[] MsrTrack3				= new byte[200];
    private int MsrTrack1_Status			= 0;
    private int MsrTrack2_Status			= 0;
    private int MsrTrack3_Status			= 0;
        
    private static final byte[] ESC_AlignNormal ={0x1B,0x61,0x00}; //Left
	private static final byte[] ESC_AlignCenter ={0x1B,0x61,0x01}; //Center
	private static final byte[] ESC_AlignRight ={0x1B,0x61,0x02}; //Right
	
	private static final byte[] GS_B_Enabled ={0x1D,0x42,0x01};
	private static final byte[] GS_B_Disabled ={0x1D,0x42,0x00};
	
	/**
	 * These arrays are static and not final, so a change to either one is shared by every
	 * instance.
	 */
	private static byte[] GS_FontSize = {0x1D,0x21,0x00};
	private static byte[] ESC_FontChar = {0x1B,0x21,0x00};
	
	private static final byte[] Label_Mode  = {0x08, 0x4C, 0x4C};
	private static final byte[] Receipt_Mode = {0x08, 0x4C, 0x52};
	private static final byte[] Auto_Calibration = {0x08, 0x4C, 0x41};
	
	private static final byte[] czESC02 = {0x10, 0x04, 0x02};
    private static final byte[] czESC04 = {0x10, 0x04, 0x04};
    
    private static final byte[] GetCmdPower = {0x1D, 0x49, 0x62};

    private static final byte[] MSR_TRACK123_READERMODE_COMMAND = {0x1B, 0x4D, 0x42};  // Initial Reader Mode for read all tracks
    private static final byte[] MSR_CANCEL_READERMODE_COMMAND    = {0x1B, 0x4D, 0x63};                    // Cancel Reader Mode
    private static final byte[] IC_PowerON                     = {0x1F, 0x53, 0x12};                   // IC Card Power ON
    private static final byte[] IC_PowerOFF                    = {0x1F, 0x53, 0x11};                    // IC Card Power OFF
    private static final byte[] IC_StatusGet                   = {0x1F, 0x53, 0x17};                   // IC Card Status
    private static final byte[] MSR_SETTING_VALUE_COMMAND        = {0x1B, 0x4D, 0x49};                    // MSR Setting value for read command
    private static final byte[] ESC_CR = {0x0D};
    private static final byte[] ESC_LF = {0x0A};
    private static final byte[] ESC_FF = {0x0C};
    private static final byte[] msr_track_tail = {0x03,0x0D,0x0A};
    private static final byte[] IC_ApduHeader   = {0x1F, 0x53, 0x15};                   // IC Card APDU header
    
    private final int SPP_R200 = 2000; 
    private final int SPP_R300 = 3000;
    
    private byte[] iImage1 = null;
    private byte[] iImage2 = null;
    private int iImage1Size = 0;
    private int iImage2Size = 0;
    private ByteBuffer iImage1_ByteBuffer = null;
    private ByteBuffer iImage2_ByteBuffer = null;
    
    private byte[] globaliOutBuffer_iOutBuffer = null;
    private int globaliOutBuffer_MaxLength = 0;
    private int globaliOutBuffer_Size = 0;
    private ByteBuffer globaliOutBuffer_ByteBuffer = null;
    
    private ArrayList<ByteBuffer> NVImageAddressList;
    
    private int nWaitTimeforDisconnect = 3000;
    
    private boolean bTerminate = false;
    
    private int PrinterModelID = 0;
    
	private String mstrEncoding;
	
	/**
	 * The device model is fixed once, here, and it picks the packet size and pacing that write
	 * uses for the life of this instance.
	 */
	public BxlService (){
		Log.i(TAG, "ON Contructor_BxlService");
		
	    final String DeviceModeName_HTC_Desire = "HTC Desire";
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
		int TheNumberOfPackage=0,counter0=0,counter1=0,TheRemainderOfPackage=0; 
		
		int returnvalue=0;
		Log.i(TAG, "write out.length " + out.length);
		
	    if (DeviceMoldel == HTC_Desire) {
	    	TheNumberOfPackage     = out.length / PackagectsendBuffer1.length;
		    TheRemainderOfPackage = out.length % PackagectsendBuffer1.length;
		    // A payload no longer than one packet is sent directly, with no copy, and the method
		    // returns at once, so the trailing log line is never reached.
		    if (out.length <= PackagectsendBuffer1.length) {
		    	Log.i(TAG,"write(outSize<=PackagectsendBuffer1Size)");
		    	returnvalue = mConnectedThread.write(out);
		    	SystemClock.sleep(50);
		    	return returnvalue;
		    }
		    
		    Log.i(TAG,"write(outSize>PackagectsendBuffer1Size)");
		
		    for (counter0=0; counter0<TheNumberOfPackage; counter0++){
		    	for (counter1=0; counter1<PackagectsendBuffer1.length; counter1++) {
		    		// The same shared PackagectsendBuffer1 is filled again for each packet. It can
		    		// be reused only because write is synchronized and every packet is handed over
		    		// before the next copy.
		    		PackagectsendBuffer1[counter1] = out[PackagectsendBuffer1.length * counter0 + counter1];
		    	}
		    	
		    	Log.i(TAG,"write(outSize<=PackagectsendBuffer1Size) :" +counter0+" "+TheNumberOfPackage);
		    	
		    	returnvalue = mConnectedThread.write(PackagectsendBuffer1);
		    	
	    		// A failed full packet stops the send, so the rest of out is never sent and the
	    		// caller gets that packet's error code. The remainder packet's result is only
	    		// returned once everything has been tried.
	    		if (returnvalue != 0) return returnvalue;
			    SystemClock.sleep(60);
		    }
		
		    if (TheRemainderOfPackage != 0) {
		    	// The remainder gets a buffer of exactly its own length, because the fixed packet
		    	// buffer would also send stale bytes left over from the previous packet.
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
		    if(out.length <= PackagectsendBuffer.length) {
			    Log.i(TAG, "write(outSize<=PackagectsendBufferSize):"+out.length);
			    returnvalue = mConnectedThread.write(out);
			    SystemClock.sleep(20);
			    return returnvalue;
		    }
		
		    for(counter0=0; counter0<TheNumberOfPackage; counter0++) {
		    	for (counter1=0; counter1 <PackagectsendBuffer.length; counter1++) {
		    		// Packet i starts at offset i * 4096. With 10000 bytes this gives full packets
		    		// at offsets 0 and 4096, then a 1808-byte remainder starting at 8192.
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
	    return returnvalue;
    }
    
    /**
     * Connects to the first bonded device whose address starts with 00:06 or 00:19. Any other
     * matching devices are never tried, even if this first attempt fails or times out.
     */
    synchronized public int Connect (){
    	Log.i(TAG, "Bluetooth connect");
	
    	// A Bluetooth open is refused while a WiFi TCP connection is marked active.
    	if (Com_Mode == Com_WiFi_TCP) {
			Log.e(TAG, "fail : Opened Connection of the WiFi_TCP ");
			return BXL_ERR_OPEN;
	    }
		
	    if(mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
	    }
	    
	    // The reader is interrupted and bTerminate is set before the socket is cancelled. The 100
	    // ms pause gives the loop time to see the flag before its stream closes.
	    if(mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate = true;
			SystemClock.sleep(100);
			mConnectedThread.cancel();
			mConnectedThread = null;
	    }
	    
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
	    		if(device.getAddress().startsWith("00:06")||device.getAddress().startsWith("00:19")){
				Log.e(TAG, "Bluetooth ConnectThread new ConnectThread(device)...");
				
				mConnectThread = new ConnectThread(device);
				
				mConnectThread.setDaemon(true);					 
				mConnectThread.start();
				
				// Polls every 10 ms for up to 499 rounds, about 5 s. A finished ConnectThread
				// means success when mSocket is set and failure when it is null.
				for(int i=1; i < 500; i++){
				    SystemClock.sleep(10);														
				    if(!mConnectThread.isAlive() && mSocket != null){
						Log.e(TAG, "Bluetooth connect success");				   					   
						// The receive count and terminate flag are cleared before the new reader
						// starts, so stale state from an earlier session does not leak into it.
						recvBytes = 0;
						bTerminate = false;
						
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
     * Connects to the given address and then confirms the link by sending
     * MSR_SETTING_VALUE_COMMAND and waiting for a 4-byte reply. The result of _Connect is
     * overwritten without being checked, so the reply check is what decides success.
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

		MsgType=1;
		recvBytes = 0;
		returnValue[0] = write(MSR_SETTING_VALUE_COMMAND);
		// Only BXL_ERR_WRITE stops here; other nonzero write results fall through to the reply
		// wait.
		if (returnValue[0] == BXL_ERR_WRITE) {
		    Log.e(TAG, "GetStatus_write_ERROR");
		    return returnValue[0];
		}
		
		// The receive path is expected to set recievedState back to true. Clearing it here means
		// only a reply that arrives after the request is counted.
		recievedState = false;
		
		// Waits in 11 rounds of 100 ms, about 1.1 s, before treating the printer as not answering.
		for (int i = 0; i <= 10; i++) {
			if ((recievedState) && (recvBytes != 0)) {
			
				if (recvBytes == 4) {	
				    // Any 4-byte reply shaped 0x37, 0x80, x, 0x00 counts as success whatever x is;
				    // the branches on x all return the same result.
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
	
		// On timeout the connection state is reset and both threads are torn down in the same
		// order Connect uses, so a later Connect starts clean.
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
}
