package com.bixolon.android.library;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This class allows to communicate with Bixolon Printer Library
 */
public class BxlService {

	private static final byte[] msr_track_tail = {(byte)0x03, (byte)0x0d, (byte)0x0a };
	
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	private boolean recievedState = true;

	private boolean connectState = false;
	private byte [] recvBuffer2  = new byte[1024];

	private int recvBytes;

	private int m_lState = 600;
	private int StatusCheck = 0;
	
	private byte [] MsrTrack1 = new byte[200];
	private byte [] MsrTrack2 = new byte[200];
	private byte [] MsrTrack3 = new byte[200];
	private int MsrTrack1_Status = 0;
	private int MsrTrack2_Status = 0;
	private int MsrTrack3_Status = 0;
	private int MsgType;
	private boolean bTerminate = false;
	
	private ArrayList<ByteBuffer> NVImageAddressList;

	/**
	 * Asks the printer for its stored NV image addresses and fills NVImageAddressList. The reply
	 * is polled up to 100 times, 100 ms apart, so about 10 seconds at most.
	 */
	private int GetNVImageAddressList() {
		int errorCode = 0;
		
		Log.i("BXLSERVICE", "GetNVImageAddressList");
		
		if ((errorCode=StatusCheck) != 0) {
			Log.e("BXLSERVICE", "GetNVImageAddressList fail : ");
			return errorCode;
		}
		
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;
		
		// request the NV image address list
		byte[] byPrintData = new byte[9];
		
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
			
			// The reader thread is interrupted and flagged first, then given 100 ms before its
			// socket is cancelled.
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
			
			for (int i=0; i<100; i++) {
				// A reply is accepted only with the header 0x37 0x72 '@' and a zero in the last
				// byte of the receive buffer. That zero guarantees the scan below stops inside the
				// array.
				if (recievedState && (recvBytes != 0) &&
						recvBuffer2[0] == 0x37 && recvBuffer2[1] == 0x72 &&this.recvBuffer2[2] == '@' &&
						recvBuffer2[recvBuffer2.length - 1] == 0x00) {
					NVImageAddressList.clear();
					
					int iAddress=3;
					
					// Entries are two-byte addresses packed back to back, and a 0x00 where an
					// entry would start ends the list.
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

			// Any exception while parsing the reply is reported as 403 and tears the connection
			// down below.
			errorCode = 403;
		}
		
		if (errorCode != 0) {
			Log.e("BXLSERVICE", "GetPrinterName_Unable to read; close the socket and get out");
			connectState = false;

			recievedState = true;
			recvBytes = 0;
			
			if (m_lState == 604) {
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
	 * Converts each image file to a 1-bit raster and downloads it to printer NV memory. Returns 0
	 * on success. It returns 201 when a file cannot be decoded or a model-3000 address is already
	 * in the printer's list, 103 for an unknown model, and 107 when capacity is exceeded.
	 * Decoding, sizing and exceptions map to 201, 402, 102 or 501.
	 */
	public int DownloadNVImage(String[] ImageFiles, byte[] AddressCodes) {
		int errorCode = 0;
		ByteBuffer[] bitmapBuffer;

		for (int i = 0; i < ImageFiles.length; i++) {
			Log.i("BXLSERVICE", "DownloadNVImage " + ImageFiles[i]);
		}
		
		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageState " + Environment.getExternalStorageState());
		
		errorCode = GetStatus();
		   
		if( errorCode != 0 ) {
			if (errorCode != 604 &&
					errorCode != 605 &&
					errorCode != 603) {
				Log.e("BXLSERVICE", "DownloadNVImage_Printer status fail : " + errorCode);
				if (m_lState == 604) {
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
		
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		
		byte[] byPrintData;
		
		try {
			int nImageCount = 0;
			int printerModel = GetPrinterModel();
			
			// Model 2000 sends one image per file. Model 3000 sends one image per address code and
			// must first read the addresses already in use.
			switch(printerModel) {
			case 2000:
				
				nImageCount = ImageFiles.length;
				break;
			case 3000:
				
				nImageCount = AddressCodes.length;
				
				errorCode = GetNVImageAddressList();
				if (errorCode != 0) {
					return errorCode;
				}
				// check duplicated address
				if (NVImageAddressList.size() > 0) {
					for (int i=0; i<AddressCodes.length; i++) {
						ByteBuffer byteBuffer = NVImageAddressList.get(i);
						// Address codes are stored as two ASCII digits. For example, code 12 is
						// stored as '1' (49) and '2' (50).
						if (byteBuffer.get(0) == (AddressCodes[i] / 10 + 48) &&
								byteBuffer.get(1) == (AddressCodes[i] % 10 + 48)) {
							return 201;
						}
					}
				}		
				break;
			default:
				return 103;
			}
			
			// make bitmap data
			int allBitmapBufferSize = 0;

			ByteBuffer byteBuffer;

			bitmapBuffer = new ByteBuffer[nImageCount];

			for (int i = 0; i < bitmapBuffer.length; i++) {
				BitmapFactory.Options bmpFactoryOption = new BitmapFactory.Options();
				bmpFactoryOption.inJustDecodeBounds = false;
				bmpFactoryOption.inSampleSize = 1;
				// RGB_565 gives 2 bytes per pixel, which matches nBytePerPixel and the DataRGB
				// size below.
				bmpFactoryOption.inPreferredConfig = Bitmap.Config.RGB_565;

				Bitmap bitmap = BitmapFactory.decodeFile(ImageFiles[i], bmpFactoryOption);
				if (bitmap == null) {
					Log.e("BXLSERVICE", ImageFiles[i] + " does not exist_DownloadNVImage");
					return 201;
				}

				int cxBitmap = bitmap.getWidth();
				int cyBitmap = bitmap.getHeight();

				int nChangeWidth = 384;
				
				switch(printerModel) {
				case 3000:
					nChangeWidth = 576;
					break;
				default:
					break;
				}

				if (cxBitmap > nChangeWidth) {
					// Wider images are scaled to the print width with the aspect kept. For
					// example, 800x600 at width 384 becomes 384x288.
					cyBitmap = (cyBitmap * nChangeWidth) / cxBitmap;
					cxBitmap = nChangeWidth;
				}

				Bitmap ChangedBitmap = Bitmap.createScaledBitmap(bitmap,
						cxBitmap, cyBitmap, true);
				bitmap.recycle();

				int nBytePerPixel = 2;

				byte[] DataRGB = new byte[cxBitmap * cyBitmap * nBytePerPixel];

				byteBuffer = ByteBuffer.wrap(DataRGB);

				ChangedBitmap.copyPixelsToBuffer(byteBuffer);

				int BitmapBufferSize = 6;
				
				switch(printerModel) {
				case 3000:
					BitmapBufferSize = 16;
					break;
				default:
					break;
				}

				// Each row is rounded up to whole bytes. A 385-pixel row takes 49 bytes.
				int cxBitmapByte = cxBitmap / 8;

				if ((cxBitmap % 8) != 0)
					cxBitmapByte++;

				// The total is the header (6 bytes for model 2000, 16 for model 3000) plus the
				// packed rows. For example, 384x288 on model 2000 gives 6 + 48*288 = 13830.
				BitmapBufferSize += (cxBitmapByte * cyBitmap);

				// nv image capacity check
				switch(printerModel) {
				case 3000:
					String strNvUnusedCapacity = GetUnusedNVImageCapacity();
					int nvUnusedCapacity = Integer.parseInt(strNvUnusedCapacity);
					
					if (BitmapBufferSize > nvUnusedCapacity) {
						return 107;
					}
					break;
				default:
					break;
				}
				allBitmapBufferSize += BitmapBufferSize;

				// The combined size of all images may not exceed 0x40000 (262144) bytes.
				if (allBitmapBufferSize > 0x40000)
				{
					// Too large total image file size
					return 107;
				}

				ChangedBitmap.recycle();

				bitmapBuffer[i] = ByteBuffer.allocate(BitmapBufferSize);
				byte[] byBitmapBuffer = bitmapBuffer[i].array();

				byte color = 0;

				int byIndex = 0;
				int iBitmapIndex = 0;

				// Pixel data starts right after the header, so this offset must match the header
				// size used in BitmapBufferSize.
				iBitmapIndex = 6;

				switch(printerModel) {
				case 3000:
					iBitmapIndex = 16;
					break;
				default:
					break;
				}

				byte bitCount = 0;

				byte[] rgbColor = new byte[3];
				
				// The 3x3 map is indexed by x%3 and y%3. Cells holding 5 or less always give a
				// white bit. Only the remaining cells mark a pixel black, and only when it is not
				// pure white in RGB_565.
				byte[] dither8x8_map = {1, 5, 8, 7, 9, 3, 4, 2, 6};

				for (int y = 0; y < cyBitmap; y++) {
					bitCount = 0;
					for (int x = 0; x < cxBitmap; x++) {
						color = 0;

						GetPixel(DataRGB, cxBitmap, cyBitmap, rgbColor, x, y);
						
						//색상으로 이진화 가중치방법
						if (dither8x8_map[x % 3 + y % 3 * 3] <= (byte)5) {
							color = 0;
						} else {
							if(rgbColor[0] == (byte)0x1F && rgbColor[1] == (byte)0x3F && rgbColor[2] == (byte)0x1F) { //  R:0x001F, G:0x003F, B:0x001F
								color = 0;
							} else {
								color = 1;
							}
						}

						// make image data to send
						byIndex = iBitmapIndex;

						// Bits are packed most significant bit first, one per pixel. Adding works
						// because ByteBuffer.allocate starts the buffer zeroed.
						byBitmapBuffer[byIndex] += color << (7 - x % 8);

						if (bitCount == 7) {
							iBitmapIndex++;
							bitCount = 0;
						} else {
							bitCount++;
						}
					}
					// A partly filled last byte still ends the row, so every row starts on a byte
					// boundary.
					if (bitCount != 0)
						iBitmapIndex++;
				}

				switch(printerModel) {
				case 2000:
					byBitmapBuffer[0] = 0x01;
					byBitmapBuffer[1] = (byte) (cxBitmap % 256);
					byBitmapBuffer[2] = (byte) (cxBitmap / 256);
					byBitmapBuffer[3] = (byte) (cyBitmap % 256);
					byBitmapBuffer[4] = (byte) (cyBitmap / 256);
					byBitmapBuffer[5] = (char) '1';// 0x31
					
					break;
				case 3000:
					byBitmapBuffer[0] = 0x1D;
					byBitmapBuffer[1] = 0x28;
					byBitmapBuffer[2] = 0x4C;
					// The length field counts everything after its own 5 leading bytes and is sent
					// low byte first.
					byBitmapBuffer[3] = (byte) ((BitmapBufferSize - 5) % 256);
					byBitmapBuffer[4] = (byte) ((BitmapBufferSize - 5) / 256);
					byBitmapBuffer[5] = (char) '0';// 0x30
					byBitmapBuffer[6] = (char) 'C';// 0x43
					byBitmapBuffer[7] = (char) '0';// 0x30
					// The address code goes out as two ASCII digits, the same form that was
					// checked against the stored list.
					byBitmapBuffer[8] = (byte) (AddressCodes[i] / 10 + 48);
					byBitmapBuffer[9] = (byte) (AddressCodes[i] % 10 + 48);
					byBitmapBuffer[10] = 0x01;
					byBitmapBuffer[11] = (byte) (cxBitmap % 256);
					byBitmapBuffer[12] = (byte) (cxBitmap / 256);
					byBitmapBuffer[13] = (byte) (cyBitmap % 256);
					byBitmapBuffer[14] = (byte) (cyBitmap / 256);
					byBitmapBuffer[15] = (char) '1';// 0x31
					
					break;
				default:
					break;
				}
				
				// Each image waits one second after it is built, before the next image is
				// processed.
				SystemClock.sleep(1000);
			}
			
			switch(printerModel) {
			case 2000:
				byPrintData = new byte[9];
				byPrintData[0] = 0x08;
				byPrintData[1] = (byte) '^';// 0x5e
				byPrintData[2] = (byte) '7';// 0x37
				
				byPrintData[7] = (byte) 'C';// 0x43
				// The image count fits in one byte, so counts above 255 wrap.
				byPrintData[8] = (byte) bitmapBuffer.length;

				// For model 2000, the announced total includes 2 extra bytes and is split
				// little-endian over bytes 3 to 6. For example, 1000 becomes 1002, which is sent
				// as 0xEA 0x03 0x00 0x00.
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
					
					if (m_lState == 604) {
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
			
			// Each image is sent in chunks of at most 4096 bytes. get() advances the buffer
			// position, so each chunk continues where the previous one stopped.
			final int MAX_SIZE_TO_SEND = 1024 * 4;
			for (int i = 0; i < bitmapBuffer.length; i++) {
				int byTempData = 0;
				int imageSize = bitmapBuffer[i].capacity();

				while ((byTempData < imageSize) && errorCode == 0) {
					byte[] byTempDataTemp = null;
					if ((imageSize - byTempData) > MAX_SIZE_TO_SEND)
						byTempDataTemp = new byte[MAX_SIZE_TO_SEND];
					else
						byTempDataTemp = new byte[(imageSize - byTempData)];

					bitmapBuffer[i].get(byTempDataTemp, 0,
							byTempDataTemp.length);
					byTempData += byTempDataTemp.length;

					errorCode=write(byTempDataTemp);
					// Only 402 closes the connection. Any other nonzero code just ends the sending
					// loops through the errorCode test.
					if (errorCode == 402) {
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

			errorCode = 201;
		} catch (IndexOutOfBoundsException e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = 402;
		} catch (BufferUnderflowException e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = 402;
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = 102;
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("BXLSERVICE", e.toString());

			errorCode = 501;
		} 
		
		return errorCode;
	}
	
	/**
	 * Parses one magnetic stripe reply framed as 0x02, a type letter 'A' to 'F', then '1', with
	 * 0x03 0x0D 0x0A at the end. The track buffers and status flags are cleared first, so a
	 * rejected frame leaves every track empty with status 0.
	 */
	private void ptrmsrGetDataReceiveData(final byte bData[], final int dwSize) {
			int nTr1Len = 0;
			int nTr2Len = 0;
			int nTr3Len = 0;
			int nTr1Idx = 0;
			int nTr2Idx = 0;
			int nTr3Idx = 0;
			int trackBufferSize = dwSize;
			
			byte [] trackBuffer = bData;

			//Clear
			for ( int i = 0 ; i < MsrTrack1.length ;i++ ) MsrTrack1[i] = 0;
			MsrTrack1_Status = 0;
			for ( int i = 0 ; i < MsrTrack2.length ;i++ ) MsrTrack2[i] = 0;
			MsrTrack2_Status = 0;
			for ( int i = 0 ; i < MsrTrack3.length ;i++ ) MsrTrack3[i] = 0;
			MsrTrack3_Status = 0;

	        // Check
	        if ( 3 <= trackBufferSize ) {
	            if ( trackBuffer[0] == (byte)0x02 &&
	                 (byte)0x41 <= trackBuffer[1] && trackBuffer[1] <= (byte)0x46 &&
	                 trackBuffer[2] == (byte)0x31 ) {
	            	if ( trackBuffer[trackBufferSize-3] == msr_track_tail[0] &&
	            	     trackBuffer[trackBufferSize-2] == msr_track_tail[1] &&
	                     trackBuffer[trackBufferSize-1] == msr_track_tail[2]   ) {
	            		// 'A' is track 1, 'B' is track 2 and 'D' is track 3, each with data from
	            		// offset 5 up to the tail. 'C' is tracks 1 and 2, 'E' is tracks 2 and 3,
	            		// and 'F' is all three; these start at offset 6 and separate tracks with
	            		// 0x1C.
	            		if (trackBuffer[1] <= (byte)0x41) { // A
	            			nTr1Idx = 5;
		            		nTr1Len = trackBufferSize - 3 - nTr1Idx;
			                // Copies are cut at the 200-byte track buffers. A negative length
			                // copies nothing.
			                for (int i = 0; i < Math.min(nTr1Len, MsrTrack1.length); ++i) MsrTrack1[i] = (byte)trackBuffer[nTr1Idx  + i];
			                MsrTrack1_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x42 ) { // B
	            			nTr2Idx = 5;
		            		nTr2Len = trackBufferSize - 3 - nTr2Idx;
	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = (byte)trackBuffer[nTr2Idx  + i];
							MsrTrack2_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x43 ) { // C
	            			nTr1Idx = 6;
	            			// If no 0x1C is found, the lengths stay 0, so no data is copied, yet
	            			// the status is still set to 1.
	            			for(int i=nTr1Idx; i<trackBufferSize; i++) {
	            				if ( trackBuffer[i] == 0x1C ) {
	        	            		nTr1Len = i - nTr1Idx;
	        	            		nTr2Idx = i + 1;
	        	            		nTr2Len = trackBufferSize - 3 - nTr2Idx;
	            					break;
	            				}
	            			}

	                        for (int i = 0; i < Math.min(nTr1Len, MsrTrack1.length); ++i) MsrTrack1[i] = (byte)trackBuffer[nTr1Idx  + i];
	                        MsrTrack1_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = (byte)trackBuffer[nTr2Idx  + i];
	                        MsrTrack2_Status = 1;
	            		}
	            		else if ( trackBuffer[1] <= (byte)0x44 ) { // D
	            			nTr3Idx = 5;
		            		nTr3Len = trackBufferSize - 3 - nTr3Idx;
	                        for (int i = 0; i < Math.min(nTr3Len, MsrTrack3.length); ++i) MsrTrack3[i] = (byte)trackBuffer[nTr3Idx  + i];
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

	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = (byte)trackBuffer[nTr2Idx  + i];
	                        MsrTrack2_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr3Len, MsrTrack3.length); ++i) MsrTrack3[i] = (byte)trackBuffer[nTr3Idx  + i];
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
	            			for(int i=nTr2Idx; i<trackBufferSize; i++) {
	            				if ( trackBuffer[i] == 0x1C ) {
	        	            		nTr2Len = i - nTr2Idx;
	        	            		nTr3Idx = i + 1;
	        	            		nTr3Len = trackBufferSize - 3 - nTr3Idx;
	            					break;
	            				}
	            			}

	                        for (int i = 0; i < Math.min(nTr1Len, MsrTrack1.length); ++i) MsrTrack1[i] = (byte)trackBuffer[nTr1Idx  + i];
	                        MsrTrack1_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr2Len, MsrTrack2.length); ++i) MsrTrack2[i] = (byte)trackBuffer[nTr2Idx  + i];
	                        MsrTrack2_Status = 1;
	                       
	                        for (int i = 0; i < Math.min(nTr3Len, MsrTrack3.length); ++i) MsrTrack3[i] = (byte)trackBuffer[nTr3Idx  + i];
	                        MsrTrack3_Status = 1;
						}
	    			}
	            }
	        }	

	}
	
}
