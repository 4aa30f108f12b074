package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Locale;

public class BxlService {

	private BluetoothAdapter mAdapter	= null;
	private BluetoothDevice mDevice		= null;
	private BluetoothSocket mSocket		= null;

	private InputStream mInStream	= null;
	private OutputStream mOutStream	= null;

	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	private Socket wSocket = null;
	
	private boolean recievedState = true ;
	private boolean connectState = false;
	
	private byte[] recvBuffer = new byte[3074];
	private byte[] recvBuffer2 = new byte[1024];
	private int recvBytes;
	private int MsgType ;
	
	private String reAddr = new String();
	private int rePort = 0;

	private int m_lState = 600;
	
	private int m_cCodePage = 0;
	
	private boolean logenable=false;
	private int Com_Mode = 0;
	
	private int StatusCheck = 0;
	
	private int nWaitTimeforDisconnect = 3000;
	
	private boolean bTerminate = false;
	

	public synchronized int _Connect(String BtAddr) {
		Log.i("BXLSERVICE","Bluetooth connect");

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		// Any earlier reader is stopped first. bTerminate is raised and given 100 ms to be seen
		// before cancel(), so the old loop can leave on its own.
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
			return 401;
		}
		
		mDevice = mAdapter.getRemoteDevice(BtAddr);
		if (mDevice == null) {
			Log.e("BXLSERVICE","Device does not support Bluetooth");
			return 401;
		}
		
		mConnectThread = new ConnectThread(mDevice); 
		mConnectThread.setDaemon(true);
		mConnectThread.start();
		
		// Poll up to 50 times at 100 ms, about 5 s in all. The connect thread counts as done only
		// once it has ended. A set mSocket means success, and a null mSocket means failure, which
		// returns at once without waiting out the rest.
		for(int i = 0; i < 50; i++){
			SystemClock.sleep(100);
			if(!mConnectThread.isAlive() && mSocket != null){
				Log.e("BXLSERVICE","Bluetooth connect success");
				
				recvBytes = 0;
				bTerminate = false; 
				mConnectedThread = new ConnectedThread(mSocket);
				mConnectedThread.setDaemon(true);
				mConnectedThread.start();
				connectState = true;
				Com_Mode = 1;
				return 0;
			}
			else if(!mConnectThread.isAlive() && mSocket==null){
				Log.e("BXLSERVICE","Bluetooth connect exception");
				return 401;
			}
		}
		
		Log.e("BXLSERVICE","Bluetooth connect timeout");
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
    	}
		return 401;
	}
	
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

			// This check comes after both threads are torn down. A call made while in Bluetooth
			// mode therefore still drops the current link before it returns 401.
			if(Com_Mode == 1) {
				Log.e("BXLSERVICE","fail : Opened Connection of the BlueTooth ");
				return 401;
			}

			// The connect thread is built but not started here. Success is judged only by wSocket
			// right after construction.
			mConnectThread = new ConnectThread(Addr, Port);
			mConnectThread.setDaemon(true);

			if (wSocket == null) {
				Log.e("BXLSERVICE","WiFi Connetion Error_Connect(String BtAddr)");
				return 401;
			} 
			else {
				Log.e("BXLSERVICE","WiFi connect success");
				
				recvBytes = 0;
				bTerminate = false; 
				mConnectedThread = new ConnectedThread(wSocket);
				mConnectedThread.setDaemon(true);
				SystemClock.sleep(100);
		       // The probe is written and read before the reader thread starts. This way the reply
		       // is taken here and not by the reader. read() blocks until at least one byte
		       // arrives or an IOException ends the attempt with 401.
		       byte[] sendApdu = new byte[3];
		       try {
		    	 // DLE EOT 2 status request to probe the link
		    	 sendApdu = new byte[] {0x10, 0x04, 0x02};

					mOutStream.write(sendApdu, 0, sendApdu.length);
					mInStream.read(recvBuffer2,0,1024);
					
					Log.e("BXLSERVICE","WiFi_readTest "+ recvBuffer2[0]);
								   
				} catch (IOException ex) {
					Log.e("BXLSERVICE","Fail to close Socket");
					ex.printStackTrace();
					return 401;
				}

				bTerminate = false;
				mConnectedThread.start();				
				try {
					// Calling setDaemon on a thread that has already started throws
					// IllegalThreadStateException. It is caught here, so the connect still
					// succeeds.
					mConnectedThread.setDaemon(true);
				} catch (IllegalThreadStateException e1) {
					e1.printStackTrace();
					Log.i("BXLSERVICE",mConnectedThread.getState().toString());
				}
			
				connectState=true;
				Com_Mode = 2;
				// The address and port are stored only after a successful probe. ReConnect reuses
				// them for mode 2.
				reAddr = Addr;
				rePort = Port;
				return 0;
			}
		}
	}

	
	public synchronized int ReConnect() {
		int[] returnValue = new int[1]; 
		returnValue[0] = 0;
		Log.i("BXLSERVICE","ReConnect");
		
		// With Com_Mode 0, neither branch runs and ReConnect returns 0 without connecting.
		if (Com_Mode == 1) {
			returnValue[0] = Connect();
		}
		else if(Com_Mode == 2) {
			returnValue[0] = Connect(reAddr,rePort);
		}
		 
		return returnValue[0];
	}

	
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
	 * The threads are stopped only after about 100 ms plus waitTimeforDisconnect. With the default
	 * of 3000, that is over 3.1 s before cancel(). Com_Mode goes back to 0, but connectState is
	 * left as it was.
	 */
	public int Disconnect(int waitTimeforDisconnect ) {
		
		Log.i("BXLSERVICE","Bluetooth disconnect");
		bTerminate = true;
		
		Log.i("BXLSERVICE","Bluetooth disconnect : sleep= " +waitTimeforDisconnect);
		mywait(100);
		
	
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
				
		Com_Mode = 0;
        
		return 0;
	}
	
	public String getEncoding(){
    	Locale locale = Locale.getDefault();
    	String lang = locale.getLanguage();
    	String country = locale.getCountry();
    	
    	Log.i("BXLSERVICE","Current language :" + lang+", country :"+country);
    	
		// Any language not listed gives null. PrintText catches the resulting NullPointerException
		// and falls back to the platform default charset.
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
	
	public int PrintText(String Data, int Alignment, int Attribute, int TextSize){
		return PrintText(Data,Alignment,Attribute,TextSize,mstrEncoding);
	}
	
	
	public int PrintText(String Data, int Alignment, int Attribute, int TextSize, String encoding){
		
		byte[] Buff = new byte[128];
		int len;
		byte[] pszAlignMode = new byte[3];
		byte[] pszBaseMode = new byte[14];
		byte[] pszTsMode = new byte[3];
		int[] returnValue = new int[1]; 
		
		Log.i("BXLSERVICE","PrintText");
		
		// A nonzero StatusCheck is returned as-is, and nothing is sent.
		if( StatusCheck !=0 ){
			Log.e("BXLSERVICE","PrintText_Printer status fail : ");
			return StatusCheck;
		}
		
       	returnValue[0] = 0;
       	
       	// When m_lState is 604, every exit path leaves recievedState false and MsgType 2. Any new
       	// return path must repeat this.
       	if(m_lState == 604){
   			recievedState=false;
   			MsgType=2;
   		}

   		len = MakeSecurityCode(Buff);

		returnValue[0] = prnAlignMode(Alignment, pszAlignMode);
		if (returnValue[0] == 201) {
			if(m_lState == 604){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			return 201;
		} 
		
		returnValue[0] = prnBaseMode(Attribute, pszBaseMode);
		if (returnValue[0] == 201) {
			if(m_lState == 604){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			return 201;
		}  
		
		returnValue[0] = prnTextSizeMode(TextSize, pszTsMode);
		if (returnValue[0] == 201) {
			if(m_lState == 604){
	   			recievedState=false;
	   			MsgType=2;
	   		}
			return 201;
		}  

		// The buffer is laid out as security code, base mode, align mode, text size, encoded text,
		// then one trailing 0. For example, len 5 gives a 5+14+3+3 = 25 byte header, so "AB" makes
		// 28 bytes in total.
		int Totallen = (pszAlignMode.length + len + pszBaseMode.length + pszTsMode.length + Data.getBytes().length +1) ;
		ByteBuffer sendBuffer = ByteBuffer.allocate(Totallen);	
		byte[] SendBuffer = sendBuffer.array();
		for(int i =0 ; i<SendBuffer.length; i++ ) {
			SendBuffer[i] = 0;
		}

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
		
		// A null or unknown encoding both fall back to Data.getBytes().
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
		SendBuffer[SendBuffer.length-1] = '\0';
		
        // The receive flags are reset just before the write, so a reply from the reader is counted
        // from zero.
        recievedState = true ; recvBytes=0;
		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();
		
		// A 402 from write drops both threads and clears connectState. The next GetStatus or
		// GetPowerStatus then reconnects first.
		if (returnValue[0] == 402) {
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
		  if(m_lState == 604){
	   			recievedState=false;
	   			MsgType=2;
	   		}
		return returnValue[0];
	}
	
	public int GetStatus() { 
		int[] returnValue = new int[1];
       	
       	returnValue[0] = 0;
		
		Log.i("BXLSERVICE","GetStatus");
		
		// When the link was marked down, a reconnect is tried before any request. If it fails, the
		// method returns 401.
		if (connectState == false) {

			if (ReConnect() != 0) {
	   			if(m_lState == 604){
	   	   			recievedState=false;
	   	   			MsgType=2;
	   	   		}
				Log.e("BXLSERVICE","GetStatus_Bluetooth reconnect fail");
				return 401;
			} else
				SystemClock.sleep(50);
		}
		
       	MsgType=0 ;
       	recvBytes = 0;
       	if(logenable){
       		Log.i("BXLSERVICE","GetStatus_receivedState to false......: current vlaue"+recievedState);
    	}
		// recievedState must be false before the write. The wait loop below breaks only after the
		// reader sets it back to true with bytes counted.
		recievedState = false;

		Log.i("BXLSERVICE","GetStatus_write_DLE_02");
		returnValue[0] = write(czESC02);
		
		if (returnValue[0] == 402) {
			Log.e("BXLSERVICE","GetStatus_write_ERROR");
			recievedState=true;

			if(m_lState == 604){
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
		// The loop runs at most 101 polls of 100 ms, about 10 s. count ending at 101 is the only
		// timeout signal checked below.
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
			
		if( count <= 100)  {

			// Exactly one reply byte is expected. Any other count returns 403.
			if (recvBytes == 1) {


				// The bits are tested in order and the first match wins: 0x04 gives 601, then 0x40
				// gives 606.
				if ((recvBuffer[0] & 0x4) == 0x4) {
				if(m_lState == 604){
			    	recievedState=false;
			    	MsgType=2;
			    }

					return 601;
				} 
			
				if ((recvBuffer[0] & 0x40) == 0x40) {
					if(m_lState == 604){
				    	recievedState=false;
				    	MsgType=2;
			   		}

					return 606;
				}
				
				Log.e("BXLSERVICE","GetStatus_paper sensor ok");

			} else {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}

				return 403;
			}

		}
		else {
			// On timeout, the link is torn down and connectState is cleared, so the next call
			// reconnects.
			Log.e("BXLSERVICE","GetStatus_Unable to read; close the socket and get out"); 

			connectState = false;
			recievedState = true;
			recvBytes = 0;

			if (m_lState == 604) {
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
			
			
			return 403;
		}

		// The link state is checked again before the second status request.
		if (connectState == false) {

			if (ReConnect() != 0) {
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}
				Log.e("BXLSERVICE","Bluetooth reconnect fail");

				return 401;
			} else
				SystemClock.sleep(50);
		}
		
		returnValue[0] = 0;
		
       	MsgType=0 ;
       	recvBytes = 0;
		recievedState = false;
		
		Log.i("BXLSERVICE","GetStatus_write_DLE_04");
		// The same wait-and-parse cycle runs for the second request.
		returnValue[0] = write(czESC04);
		
		if (returnValue[0] == 402) {
			Log.i("BXLSERVICE","GetStatus_write_ERROR");
			recievedState=true;
			
			if(m_lState == 604){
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

				// Both 0x20 and 0x40 must be set to return 602. If only one is set, the code falls
				// through to the power check.
				if ((recvBuffer[0] & 0x60) == 0x60) {
					if(m_lState == 604){
			   			recievedState=false;
			   			MsgType=2;
					}

					return 602;
				} 
				
			} else {
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return 403;
			}
			
		} else {
			Log.e("BXLSERVICE","GetStatus_Unable to read; close the socket and get out"); 

			connectState=false;
			recievedState= true ;
			recvBytes = 0; 

			if(m_lState == 604){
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
			if(m_lState == 604){
	   			recievedState=false;
	   			MsgType=2;
	   		} 
			
			return 403;
		}

		returnValue[0] = 0;
		// The power query runs only outside mode 2. Results 700 to 703 count as success (0), 704
		// becomes 603, and any other code passes through unchanged.
		if (Com_Mode != 2 && returnValue[0] == 0) {
			returnValue[0] = GetPowerStatus();
			if (returnValue[0] == 704) {
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return 603;
			}
			else if (returnValue[0] == 700 ||
					 returnValue[0] == 701 	||
					 returnValue[0] == 702 		||
					 returnValue[0] == 703 ) 
			{
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return 0;
			} 
			
			else {
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}

				return returnValue[0];
			}
		}

		if(m_lState == 604){
   			recievedState=false;
   			MsgType=2;
   		}

		return returnValue[0];
	}


	public int GetPowerStatus() {
		int[] returnValue = new int[1];
		returnValue[0] = 0;
		
		Log.i("BXLSERVICE","GetPowerStatus");
		
		if (connectState == false) {

			if (ReConnect() != 0) {
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}
				Log.i("BXLSERVICE","GetPowerStatus_Bluetooth reconnect fail");
			
				return 401;
			} else
				SystemClock.sleep(50);
		}
		
       	// MsgType is 1 for this request. Unlike GetStatus, recievedState is cleared only after the
       	// write, at line 771.
       	MsgType=1 ;
       	recvBytes = 0;
		returnValue[0] = write(GetCmdPower);

		if (returnValue[0] == 402) {
			Log.i("BXLSERVICE","GetPowerStatus_write_ERROR");
			recievedState=true;

			if(m_lState == 604){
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

		recievedState = false;
		
		
		int count=0;
		
		while ( count <= 100)
		{
			if( recievedState && recvBytes!=0 ) break;
			SystemClock.sleep(100);
			count++;
		}
			
		if( count <= 100)  {
			// A valid reply has four bytes: 0x37, 0x45, X, 0x00. X from 0x30 to 0x34 maps to 700
			// to 704. Any other X gives 606, and any other shape gives 403. recvBytes is reset on
			// every exit.
			if (recvBytes == 4) {
				if (recvBuffer[0] == 0x37 && recvBuffer[1] == 0x45
					&& recvBuffer[3] == 0x00) {
					if (recvBuffer[2] == 0x30) {
						recvBytes = 0;
						if(m_lState == 604){
				   			recievedState=false;
				   			MsgType=2;
				   		}

						return 700;
					} 
					else if (recvBuffer[2] == 0x31) {
							recvBytes = 0;
							if(m_lState == 604){
					   			recievedState=false;
					   			MsgType=2;
					   		}

							return 701;
					} 
					else if (recvBuffer[2] == 0x32) {
							recvBytes = 0;
							if(m_lState == 604){
					   			recievedState=false;
					   			MsgType=2;
					   		}

							return 702;
					} 
					else if (recvBuffer[2] == 0x33) {
							recvBytes = 0;
							if(m_lState == 604){
					   			recievedState=false;
					   			MsgType=2;
					   		}

							return 703;
					} 
					else if (recvBuffer[2] == 0x34) {
						recvBytes = 0;
						if(m_lState == 604){
				   			recievedState=false;
				   			MsgType=2;
				   		}

						return 704;
					} 
					else {
						recvBytes = 0;
						if(m_lState == 604){
				   			recievedState=false;
				   			MsgType=2;
				   		}

						return 606;
					}
				} 
				else {
					recvBytes = 0;
					if(m_lState == 604){
			   			recievedState=false;
			   			MsgType=2;
			   		}
					return 403;
				}
			} 
			else {
				recvBytes = 0;
				if(m_lState == 604){
		   			recievedState=false;
		   			MsgType=2;
		   		}
				return 403;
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
			
			if(m_lState == 604){
	   			recievedState=false;
	   			MsgType=2;
	   		}

			return 403;
		}			
	}
	
	public int SetCharacterSet(int Value) {
		
		Log.i("BXLSERVICE","SetCharacterSet");
		
		// Only the listed ranges and 255 are accepted. Anything else resets m_cCodePage to 0 and
		// returns 201, so a bad value also discards an earlier valid one.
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
			return 201;
		}
	}
	
	public int CheckSetCharacterSet() {
		
		Log.i("BXLSERVICE","CheckSetCharacterSet");
		// This returns the stored code page only. Nothing is read from the printer.
		return m_cCodePage;
	}
	
    private static final byte[] GetCmdPower			= {0x1D, 0x49, 0x62};

    private String mstrEncoding;

	private static final byte[] czESC02 = {0x10, 0x04, 0x02};
	private static final byte[] czESC04 = {0x10, 0x04, 0x04};
	
}
