package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.UUID;

public class BxlService {
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothAdapter mAdapter = null;
	private BluetoothDevice mDevice = null;
	private BluetoothSocket mSocket = null;
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
	private Socket wSocket = null;

	private boolean recievedState = true;
	private int MsgType;

	private boolean connectState = false;

	private byte[] recvBuffer = new byte[3074];
	private byte[] recvBuffer2 = new byte[1024];;
	private int recvBytes;
	private boolean logenable = false;
	private int Com_Mode = 0;
	//입력Buffer
	private byte[]	        globaliOutBuffer_iOutBuffer = null;	// 실제 데이터가 저장된 버퍼
	private int		        globaliOutBuffer_MaxLength = 0;		// 현재 버퍼의 전체 크기
	private int		        globaliOutBuffer_Size = 0;			// 현재 버퍼의 사용된 크기.
	private ByteBuffer	    globaliOutBuffer_ByteBuffer = null; // 버퍼 생성에 사용되는 변수(가변 배열)

	private boolean bTerminate = false;	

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
		// Stores the whole array. A null Buff throws here before anything is stored.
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
		int returnvalue = 0;

		// Appends the same uiLength bytes uiCount times in a row. A uiCount of 0 or less appends
		// nothing and returns 0.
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
		byte[]	tem_point_buffer;
		int         tem_current_size;
		int			i;
		int 		needBytes;

		// 현재 버퍼 크기를 초과했을 경우만 확장한다. (확장전에는 아직 크기가 변하지 않음)
		if (globaliOutBuffer_Size + uiLength > globaliOutBuffer_MaxLength)
        {
            // 기존의 버퍼 데이터를 복사 시키고 
            ByteBuffer TemglobaliOutBuffer_ByteBuffer;
            TemglobaliOutBuffer_ByteBuffer = ByteBuffer.allocate(globaliOutBuffer_Size);
            tem_point_buffer = TemglobaliOutBuffer_ByteBuffer.array();
            for (i = 0; i < globaliOutBuffer_Size; i++)
                tem_point_buffer[i] = globaliOutBuffer_iOutBuffer[i];
            tem_current_size = globaliOutBuffer_Size;

            // 필요한 크기만큼 새롭게 할당한다.
            needBytes = (globaliOutBuffer_Size + uiLength) + (1000 - 1); // 해당 입력값과 확보할 여분의 공간의 합.
            // This dereferences globaliOutBuffer_ByteBuffer, so the first growth needs it to be
            // non-null already.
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
        // Always returns 0. The caller inputOutBuffer_uiCount stops early only on a non-zero
        // return, so in practice every repetition runs.
        globaliOutBuffer_Size += uiLength;

		return 0;
	}

	public void PrintOutput(String FunctionName, byte[] Data)
	{
		// Logs one line per byte, so a large Data array produces that many log entries.
		if(logenable == true) {
            char[] HexData = new char[2];
			for (int i = 0; i < Data.length; i++) {
				DexToHex((byte) Data[i], HexData);
				Log.i("BXLSERVICE", FunctionName + "Data["+ i +"]= Dec:"+ Data[i] +", Hex:0x" + HexData[0] + HexData[1]);
			}
		}
	}

	public void DexToHex (byte Data ,char [] Charbuf)
	{
		byte temData0 = 0, temData1 = 0;

        // Splits the unsigned value 0 to 255 into its high and low nibbles. For example, -1 masks
        // to 255, giving 15 and 15, which print as "ff".
        temData0  = (byte)((((int)Data & 0xff) / 16));
        temData1  = (byte)((((int)Data & 0xff) % 16));

		if(temData0 < 10)
		{
			// 48 is the character code of '0'. Nibbles 10 to 15 map to lowercase 'a' to 'f'.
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

	private static void mywait(int waitTime) {
		Runtime runtimein = Runtime.getRuntime();

		// Object.wait needs the monitor of the object it waits on. The calling thread blocks for
		// up to waitTime ms, and an interrupt ends the wait early without being reported.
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

	private class ConnectThread extends Thread {

		public ConnectThread(BluetoothDevice device) {
			Log.e("BXLSERVICE","Bluetooth ConnectThread ..");
			BluetoothSocket tmp = null;
			mDevice = device;

			try {
				// If socket creation fails, mSocket is set to null and run() will then throw
				// NullPointerException at connect().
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
				wSocket = new Socket(Addr, Port);

			} catch (IOException e) {
				e.printStackTrace();
				connectState = false;
			}
		}

		public void run() {

			// Discovery is cancelled before connecting, because an active scan slows down the
			// Bluetooth connection. run() needs mAdapter to be non-null.
			if (mAdapter.isDiscovering()) {
				Log.i("BXLSERVICE","BXLSERVICE cancelDiscovery");
				mAdapter.cancelDiscovery();
			}
			try {
				Log.i("BXLSERVICE","BXLSERVICE connect thread try connect bluetooth socket");
				mSocket.connect();
			} catch (IOException connectException) {
				connectException.printStackTrace();
				connectState = false;
				try {

					// After a failed connect the socket is closed and cleared, so cancel() will
					// not close it a second time.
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

		public void cancel() {
			try {
				Log.i("BXLSERVICE", "ConnectThread close socket");
				connectState = false;
				// Com_Mode 1: Bluetooth
				if (Com_Mode == 1) {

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
				while (!bTerminate) {

					// While recievedState is true the thread only sleeps in 100 ms steps. Reading
					// resumes once recievedState is set to false, with MsgType choosing how a
					// message is judged complete.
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

						// A blocking read of up to 1024 bytes. A return of -1 at end of stream is
						// not handled here.
						recvBytes = mInStream.read(recvBuffer2, 0, 1024);

						Log.i("BXLSERVICE", "ConnectedThread(Get_throw away message)");

						if (recievedState) {
							Log.i("BXLSERVICE", "throw away message");
						}
						// If a read would run past the 3074-byte recvBuffer, the partial message
						// collected so far is dropped and assembly restarts at index 0. A single
						// read adds at most 1024 bytes, so after the reset the copy always fits.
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
								DexToHex((byte)recvBuffer[i],HexValue);

								Log.i("BXLSERVICE", " recvBuffer["+i+"] = Dec: "+recvBuffer[i]+" ,Hex :0x"+HexValue[0]+HexValue[1]);

							}

						}

						// For types 0, 1 and 3, completion means only that enough bytes have
						// arrived (1, 4 or 5). recvBytes then holds the assembled length and
						// recievedState returns to true, which sends the loop back to idle
						// polling.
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

						if (MsgType == 2) {

							if(logenable == true)
								Log.i("BXLSERVICE", "MsgType == 2");

							if (totalRecvBytes >= 3) {
								// A type 2 message only completes when it starts with 0x02, then a
								// letter A to G, then '1', and ends with 0x03 0x0D 0x0A. Until
								// then bytes keep piling up, and recievedState stays false on this
								// path.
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

		public int write(byte[] bytes) {
			try {
				mOutStream.write(bytes);
				mOutStream.flush();
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
				connectState = false;
				Log.i("BXLSERVICE", "Data Write IOException..");
				// A failed write returns 0x192 and marks the connection as down. A successful
				// write returns 0.
				return 0x192;
			}
		}

		public void cancel() {
			try {
				Log.i("BXLSERVICE", "ConnectedThread close socket");
				connectState = false;
				// The streams are closed before their socket.
				if (mInStream != null) {
					mInStream.close();
					mInStream = null;
				}
				if (mOutStream != null) {
					mOutStream.close();
					mInStream = null;
				}
				// Com_Mode 1: Bluetooth
				if (Com_Mode == 1) {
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
