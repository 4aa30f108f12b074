package com.bixolon.android.library;
import android.os.SystemClock;
import android.util.Log;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BxlService {
	private static final byte[] IC_ApduHeader = {0x1F, 0x53, 0x15};
	public static int iMsrReadMode = 1;
	
	private int MsgType;
	private ArrayList<ByteBuffer> NVImageAddressList;
	private int recvBytes;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	private boolean recievedState = true;
	private boolean connectState = false;
	private byte[] recvBuffer = new byte[3074];
	private byte[] recvBuffer2 = new byte[1024];

	private int m_lState = 600;
	private int PrinterModelID;
	private int StatusCheck = 0;
	private boolean bTerminate = false;
	
	/**
	 * Sends one APDU to the card reader and waits for the reply. Returns the status byte from the
	 * reply, or a library error code; uiReceiveLength[0] is always 0 on error.
	 */
	public int IcApdu(byte[] pApdu, int uiLength, byte[] pReceive, int[] uiReceiveLength) {
		int status[]={0};
		Log.i("BXLSERVICE","IcApdu");
		
		// In read mode 8 the 604 state does not block the exchange.
		if( iMsrReadMode != 8 ) {
			if( m_lState == 604 ) {
				uiReceiveLength[0] = 0;
				return 103;
			}
		}

		// uiReceiveLength[0] must be nonzero on entry because it is the room available in
		// pReceive.
		if( pApdu == null || uiLength == 0 || pReceive == null || uiReceiveLength[0] == 0 ) {
			uiReceiveLength[0] = 0;
			return 201;
		}
		
		status[0] = GetStatus();  //Status Check
		// States 603, 604 and 605 still let the APDU go out; any other nonzero printer status is
		// returned as is.
		if( status[0] != 0 && status[0] != 604 && status[0] != 605 && status[0] != 603) {
			Log.e("BXLSERVICE","IcApdu_Printer status fail : " + status[0]);
			uiReceiveLength[0] = 0;
			return status[0];
		}
	
		// The buffer size is header plus one length byte plus the APDU, which is exactly what the
		// two copy loops fill, so position stays at 0 and array() is written directly.
		ByteBuffer sendBuffer = ByteBuffer.allocate(IC_ApduHeader.length + uiLength + 1);
	

		
		for (int i = 0; i < IC_ApduHeader.length; i++) {
			sendBuffer.array()[i] = IC_ApduHeader[i];
		}
		// The APDU length is sent as one byte, so uiLength above 255 wraps; the frame is the
		// 3-byte header, the length byte, then uiLength APDU bytes.
		sendBuffer.array()[IC_ApduHeader.length] = (byte)uiLength;
		
		for (int i = 0; i < uiLength; i++) {
			sendBuffer.array()[IC_ApduHeader.length+1+i] = pApdu[i];
		}
		
		/*========================IC_write============================*/
		MsgType = 3;
		status[0] = 0x00;		

		status[0] = write(sendBuffer.array());
		sendBuffer.clear();
		if(status[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE","IcApduSendData_write_ERROR");
			recievedState = true;
			
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            // bTerminate is set and the thread is given 100 ms after the interrupt before cancel,
            // so the receive loop can stop before its socket is closed.
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","IcApduSendData_Unable to write; closed the socket and get out");
		
			uiReceiveLength[0] = 0;
			return status[0];
			
		}
		/*============================================================*/

		/*=========================IC_read============================*/
		recievedState = false;
		recvBytes = 0x00;
		// Polls 101 times at 100 ms, so a reply has about ten seconds to arrive before the
		// connection is torn down and 403 is returned.
		for(int i = 0; i <= 100; i++)
		{	
			if(recievedState && recvBytes != 0){
				// uiReceiveLength[0] is both the caller's buffer capacity on entry and the payload
				// length on return; a reply longer than that capacity yields 102 with a length of
				// 0.
				if( recvBytes > uiReceiveLength[0] ) {
					recvBytes = 0;
					recievedState = true;
					status[0] = 102;
					uiReceiveLength[0] = 0;
					return status[0];
				}
				// A reply counts only if it starts 0x02 0x80; the payload runs from index 4 and
				// its length is recvBytes minus 5, so byte 3 is returned as the status and the
				// last byte is dropped. With recvBytes 12, 7 payload bytes are copied.
				if( recvBuffer[0] == 0x02 && recvBuffer[1] == (byte)0x80  ) {
					for( int j = 0; j < recvBytes-5; j++ ) {
						pReceive[j] = recvBuffer[j+4];
					}
					uiReceiveLength[0] = recvBytes - 5;
					status[0] = recvBuffer[3];
					return status[0];
				} else {
					uiReceiveLength[0] = 0;
					status[0] = 403;
					return status[0];
				}
				
			}
			SystemClock.sleep(100);
		}
		connectState = false;
		recievedState = true;
		recvBytes = 0;
		status[0] = 403;
		Log.e("BXLSERVICE","IcApdu_Unable to read; close the socket and get out");
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
     
		Log.e("BXLSERVICE","IcApdu_Unable to read; close the socket and get out");
		return status[0];
	}
	
	public String GetPrinterName() {
		String printername = null;
		byte[] send = {0x1F,0x1F,(byte)'i',(byte)'d'};
		
		int status = -1;
		Log.i("BXLSERVICE","GetPrinterName");
		
		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","GetPrinterName fail : ");
			return null;
		}
		
		if( m_lState == 604 ){
			recievedState = false;
			MsgType = 2;
		}
		
		// MsgType is set to 1 here in every case, so the 604 branch above only leaves
		// recievedState cleared.
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		// A 402 write failure closes the connection but still falls into the read loop, which then
		// times out and returns null.
		status = write(send); 
		if( status == 402 ) {
			connectState = false;
			Log.e("BXLSERVICE","GetPrinterName_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","GetPrinterName_Unable to write; closed the socket and get out");
		}
		
		status = -1;
		for(int k = 0; k < 100; k++){
			// The reply must start 0x37 0x42 0x64 and the last byte of the whole 1024-byte buffer
			// must be 0; the name is taken from index 3 with recvBytes minus 4 bytes, dropping the
			// trailing byte.
			if( recievedState && recvBytes != 0 && recvBuffer2[0] == 0x37 && recvBuffer2[1] == 0x42 && recvBuffer2[2] == 0x64 && recvBuffer2[recvBuffer2.length-1] == 0x00 ) {
				try {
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
		// Any failure to read the name drops the connection, not just this request.
		if( status != 0 ) {
			Log.e("BXLSERVICE","GetPrinterName_Unable to read; close the socket and get out");
			connectState = false;
			recievedState = true;
			recvBytes = 0;
			status = -1;
			if( m_lState == 604 ) {
				recievedState = false;
				MsgType = 2;
			}
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
		}
		
		return printername;
	}

	public int SetBluetoothInterface(boolean IsAuthentication, int ConnectionMode, byte[] PINCode, String PrinterName) {	
		
		byte[] send = {0x1F,0x1F,(byte)'p'};
		ByteBuffer sendBuffer;
		int status = -1;
		Log.i("BXLSERVICE","SetBluetoothInterface");
		
		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","SetBluetoothInterface fail : ");
			return StatusCheck;
		}
		
		if( m_lState == 604 ){
			recievedState = false;
			MsgType = 2;
		}

		// Room for the 3-byte command, the two mode digits, the PIN, a CR, the name and a CR. Each
		// name char is cast to one byte, so characters above 0xFF lose their high bits.
		sendBuffer = ByteBuffer.allocate(send.length+2+PINCode.length+1+PrinterName.length()+1);
		try {
			sendBuffer.put(send);
			if(IsAuthentication) sendBuffer.put((byte)'1');
			else sendBuffer.put((byte)'0');
			
			// Only modes 1 to 3 are accepted; any other value returns 201 before anything is sent.
			if(ConnectionMode == 1) sendBuffer.put((byte)'1');
			else if(ConnectionMode == 2) sendBuffer.put((byte)'2');
			else if(ConnectionMode == 3) sendBuffer.put((byte)'3');
			else {
				Log.e("BXLSERVICE","SetBluetoothInterface_argument_ERROR");
				return 201;
			}
			
			sendBuffer.put(PINCode);
			sendBuffer.put((byte)0x0D);
			
			for (int i = 0; i < PrinterName.length(); i++) {
				sendBuffer.put((byte) PrinterName.charAt(i));
			}
			sendBuffer.put((byte)0x0D);	

		} catch (BufferOverflowException e) {
			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());
			return 102;
		}
				
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(sendBuffer.array()); 
		if( status == 402 ) {
			connectState = false;
			Log.e("BXLSERVICE","SetBluetoothInterface_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","SetBluetoothInterface_Unable to write; closed the socket and get out");
		}
		return status;
	}
	
	/**
	 * Queries the model once and caches it in PrinterModelID; later calls return the cached 2000
	 * or 3000 without writing. An unrecognised model returns 103 and is not cached, so the query
	 * repeats next time.
	 */
	private int GetPrinterModel() {
		int status = -1;
		Log.i("BXLSERVICE","GetPrinterModel");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","GetPrinterModel fail : ");
			return StatusCheck;
		}
		
		if( PrinterModelID == 0 ) {
			if( m_lState == 604 ){
				recievedState = false;
				MsgType = 2;
			}
			
			MsgType = 1;
			recvBytes = 0;
			recievedState = false;	
			String BXL_Model = null;
			byte[] send = {0x1D,(byte)'I',(byte)'C'};
	
			status = write(send); 
			// Unlike the public senders, any nonzero write result here closes the connection.
			if( status != 0 ) {
				connectState = false;
				Log.e("BXLSERVICE","GetPrinterModel_write_ERROR");
				if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
	            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
				Log.e("BXLSERVICE","GetPrinterModel_Unable to write; closed the socket and get out");
				return status;
			}
			status = 403;
			for(int k = 0; k < 100; k++){
				if(recievedState && recvBytes != 0){

					try {
						// The whole 1024-byte buffer is decoded, so the model name is matched
						// anywhere in it, including stale bytes from earlier replies.
						BXL_Model = new String(recvBuffer2);								
						status = 0;					
					} catch(Exception e) {
						e.printStackTrace();
						Log.e("BXLSERVICE", e.toString());
						status = 403;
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
				if( m_lState == 604 ) {
					recievedState = false;
					MsgType = 2;
				}
				if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
	            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
				return status;
			}
			
			if(BXL_Model.indexOf("SPP-R200") >= 0) {
				PrinterModelID = 2000;
			} else if(BXL_Model.indexOf("SPP-R300") >= 0 ){
				PrinterModelID = 3000;
			} else
				return 103;
		}
		return PrinterModelID;
	}
	
	public int PrintNVImage(int ImageIndex) {
		byte[] send = null;
		int status = -1;
		
		Log.i("BXLSERVICE","PrintNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","PrintNVImage fail : ");
			return StatusCheck;
		}
		
		if( m_lState == 604 ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if ( status == 2000) {
			// The 2000 model takes the index as one raw byte; the 3000 model takes it as two ASCII
			// digits, so index 7 becomes '0' '7'. Indexes above 99 do not fit the two-digit form.
			send = new byte[] {0x08,0x5E,0x4C,0x04,0x00,0x45,(byte)ImageIndex,0x01,0x01};
		} else if (status == 3000) {
			send = new byte[] {0x1D,0x28,0x4C,0x06,0x00,0x30,0x45,(byte)(ImageIndex/10+'0'),(byte)(ImageIndex%10+'0'),0x01,0x01};
		} else
			return 103;
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send);
		if( status == 402 ) {
			connectState = false;
			Log.e("BXLSERVICE","PrintNVImage_write_ERROR");
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
         
			Log.e("BXLSERVICE","PrintNVImage_Unable to write; closed the socket and get out");
			return status;
		}
		return 0;
	}

	public int PrintAllNVImage() {
		byte[] send = null;
		int status = -1;
		int maxImageCount;

		Log.i("BXLSERVICE","PrintAllNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","PrintAllNVImage fail : ");
			return StatusCheck;
		}

		if( m_lState == 604 ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if ( status == 2000) {
			send = new byte[] {0x08,0x5E,0x4C,0x04,0x00,0x45,0x00,0x01,0x01};
			maxImageCount = 78;
		} else if (status == 3000) {
			send = new byte[] {0x1D,0x28,0x4C,0x06,0x00,0x30,0x45,0x00,0x00,0x01,0x01};
			status = GetNVImageAddressList();
			if( status != 0 ) return status;
			maxImageCount = NVImageAddressList.size();
		} else
			return 103;
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		// The 2000 model prints indexes 0 to 77; the 3000 model prints each address returned by
		// GetNVImageAddressList, whose first two bytes fill the key slots. Nothing is read between
		// writes.
		for( int i = 0; i < maxImageCount; i++ ) {
			if ( PrinterModelID == 2000) {
				send[6] = (byte)i;
			} else if (PrinterModelID == 3000) {
				send[7] = NVImageAddressList.get(i).get(0);
				send[8] = NVImageAddressList.get(i).get(1);
			}
			
			status = write(send);
			if( status == 402 ) {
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

	public int RemoveNVImage(int Index) {
		byte[] send = null;
		int status = -1;

		Log.i("BXLSERVICE","RemoveNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","RemoveNVImage fail : ");
			return StatusCheck;
		}

		if( m_lState == 604 ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		// Removing a single image is only supported on the 3000 model; others return 103.
		if( (status == 3000) ) {
			send = new byte[] {0x1D,0x28,0x4C,0x04,0x00,0x30,0x42,(byte)(Index/10+'0'),(byte)(Index%10+'0')};
		} else
			return 103;
	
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

	public int RemoveAllNVImage() {
		byte[] send = null;
		int status = -1;

		Log.i("BXLSERVICE","RemoveAllNVImage");

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","RemoveAllNVImage fail : ");
			return StatusCheck;
		}

		if( m_lState == 604 ){
			recievedState = false;
			MsgType = 2;
		}

		status = GetPrinterModel();
		if( status == 2000) {
			send = new byte[] {0x08,0x5E,0x4C,0x01,0x00,0x41};			
		} else if (status == 3000) {
			send = new byte[] {0x1D,0x28,0x4C,0x05,0x00,0x30,0x41,0x43,0x4C,0x52};
		} else
			return 103;
	
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

		status = write(send);
		if( status == 402 ) {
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
	 * Returns null when the model is not 3000, the status check fails or the write fails; on read
	 * timeout it returns an empty string after closing the connection.
	 */
	private String GetUnusedNVImageCapacity() {
		byte[] send = null;
		int status = -1;
		StringBuffer sb = new StringBuffer();

		Log.i("BXLSERVICE","GetUnusedNVImageCapacity");

		status = GetPrinterModel();
		if( status == 3000) {
			send = new byte[] {0x1D,0x28,0x4C,0x02,0x00,0x30,0x33};			
		} else
			return null;
		

		if( StatusCheck != 0 ) {
			Log.e("BXLSERVICE","GetUnusedNVImageCapacity fail : ");
			return null;
		}

		if( m_lState == 604 ){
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
		status = 403;
		for(int k = 0; k < 100; k++){
			// Reply format is 0x37 0x31, the digits, then a trailing 0; each digit character is
			// turned into its value, so "512" followed by 0 gives the string "512".
			if( recievedState && recvBytes != 0 && recvBuffer2[0] == 0x37 && recvBuffer2[1] == 0x31 && recvBuffer2[recvBytes-1] == 0x00 ) {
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
			if( m_lState == 604 ) {
				recievedState = false;
				MsgType = 2;
			}
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
            if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;} 
		}

		return sb.toString();
	}
	
	
}
