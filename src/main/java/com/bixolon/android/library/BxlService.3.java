package com.bixolon.android.library;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class BxlService {

	
	private static final byte[] Label_Mode; // Label mode Code
	private static final byte[] Receipt_Mode; // Receipt mode Code
	private static final byte[] Auto_Calibration; // Auto-Calibration Code

	private int MsgType;
	private int recvBytes;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	private boolean recievedState = true;
	private boolean connectState = false;
	private int m_lState = 600;
	private int m_cInterCharSet = 0;

	// Debuging variable
	private boolean logenable=false;
	
	private int StatusCheck = 0;
	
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
	private boolean bTerminate = false;
	
    /**
     * Only character set values 0 to 13 are accepted; an out-of-range value resets the setting to
     * 0 as well as returning 201.
     */
    public int SetInterCharacterSet(int Value) {
    	Log.i("BXLSERVICE", "SetInterCharacterSet");
		if ((Value < 0) || (Value > 13)) {
			m_cInterCharSet = 0;
			return 201;
		}
		m_cInterCharSet = Value;
    	return 0;
    }
    
	public int CheckSetInterCharacterSet() {
    	Log.i("BXLSERVICE", "CheckSetCharacterSet");
    	return m_cInterCharSet;
    }
    
    /**
     * The text is encoded into a fresh 999-byte output buffer by ptrPrintEscText, and only the
     * first globaliOutBuffer_Size bytes are sent.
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
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	returnValue[0] = 0;
	
	Log.e("BXLSERVICE","PrintEscText_Step0 : ");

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
		
	// The buffer is rebuilt on every call, so output from an earlier call can never leak into this
	// one.
	globaliOutBuffer_ByteBuffer = ByteBuffer.allocate(999);
	globaliOutBuffer_iOutBuffer = globaliOutBuffer_ByteBuffer.array();
	globaliOutBuffer_MaxLength = 999;
	globaliOutBuffer_Size = 0;

	for(int k = 0; k < globaliOutBuffer_iOutBuffer.length; k++)
       	globaliOutBuffer_iOutBuffer[k] = 0;

	
	Log.e("BXLSERVICE","PrintEscText_Step1 : ");
	
    returnValue[0] = ptrPrintEscText(Data, Data.length);
    
    Log.e("BXLSERVICE","PrintEscText_Step2 : ");
    
    if(returnValue[0] != 0 ) 
    {
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	return returnValue[0];
    }

	// The send buffer is sized to the encoded length, so the unused tail of the 999-byte buffer is
	// never sent.
	ByteBuffer sendBuffer = ByteBuffer.allocate(globaliOutBuffer_Size);
	byte[] SendBuffer = sendBuffer.array();
	for (int k =0; k < SendBuffer.length; k++)
		SendBuffer[k] = globaliOutBuffer_iOutBuffer[k];
   	returnValue[0]= 0;
    	recievedState = true;
    	recvBytes = 0;
    	
    	returnValue[0]=write(SendBuffer);

    	// 402 from write is treated as a lost link: both connection threads are stopped and the
    	// state is marked disconnected before returning.
    	if(returnValue[0] == 402)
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
    	// In state 604 each call leaves recievedState false with MsgType 2, both on entry and on
    	// every exit path.
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    return returnValue[0];
	}
    
    
    /**
     * Symbology values 200 and 202 to 207 are encoded by bcMake2st, all others by bcMake1st. The
     * security code from MakeSecurityCode goes first, then the alignment command, then the barcode
     * bytes.
     */
    public int PrintBarcode(byte[] Data, int DataSize, int Symbology, int Height, int Width, int Alignment, int TextPosition)
	{
    	byte[] Buff = new byte[128];
    	byte[] pParsedData = new byte[1024];
    	int[] uiParsedData = new int[1];
    	byte[] cnt   = new byte[3];
    	cnt[0] = 0x1B;
    	cnt[1] = 0x61;
    	int len;
    	int Totallen;
    	int[] returnValue = new int[1]; 
    	
    	Log.i("BXLSERVICE", "PrintBarcode");
    	if(StatusCheck != 0)
    	{
    		Log.e("BXLSERVICE","PrintBarcode_Printer status fail : ");
			return StatusCheck;
    	}
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	
    	for(int k = 0; k < Buff.length; k++)
    		Buff[k] = 0;
    	for(int k = 0; k < pParsedData.length; k++)
    		pParsedData[k] = 0;
    	len = MakeSecurityCode(Buff);
    
    	uiParsedData[0] = 0;
    
    	switch(Symbology)
    	{
    	    case 200:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
                returnValue[0] = bcMake2st(Data, DataSize, Symbology, Height, Width, Alignment, TextPosition, pParsedData, uiParsedData);
            	break;
    	    default:
    	        returnValue[0] = bcMake1st(Data, DataSize, Symbology, Height, Width, Alignment, TextPosition, pParsedData, uiParsedData);
            	break;
    	}
    	
    	if(returnValue[0] != 0)
    	{
    		if(m_lState==604)
        	{
        		recievedState = false;
        		MsgType = 2;
        	}
    		return returnValue[0];
    	}
  
    	// The alignment is checked only after the barcode has been encoded, so a bad Alignment
    	// still returns 201 but the encoding work has already been done.
    	switch(Alignment)
    	{
    	    case 0:
    	        cnt[2] = 0x00;
            	break;
    		case 1:
    			cnt[2] = 0x01;
    			break;
    		case 2:
    			cnt[2] = 0x02;
    			break;
    		default:
    			if(m_lState==604)
            	{
            		recievedState = false;
            		MsgType = 2;
            	}
    			return 201;
    	}
    
    	// Total length is the security code plus the parsed barcode plus the 3-byte alignment
    	// command; the parsed data has to fit in the 1024-byte pParsedData buffer.
    	Totallen = len + uiParsedData[0] + cnt.length;
    	
		ByteBuffer sendBuffer = ByteBuffer.allocate(Totallen);
		byte[] SendBuffer = sendBuffer.array();
    	for(int j = 0; j < len;j++)
    	{
    		SendBuffer[j] = Buff[j];
    	}
    	for(int j = 0; j < cnt.length;j++)
    	{
    		SendBuffer[j+len] = cnt[j];
    	}
    	for(int j = 0; j < uiParsedData[0];j++)
    	{
    		SendBuffer[j+len+cnt.length] = pParsedData[j];
    	}
    	
		returnValue[0]= 0;
    	recievedState = true;
    	recvBytes = 0;
    	returnValue[0] = write(SendBuffer);
    	sendBuffer.clear();

    	if(returnValue[0] == 402)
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
    
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}

    	return returnValue[0];
	}
    
    
    public int PrintDownloadedImage(String FileURL, String WorkingDirectory, int Width, int Alignment, int Level)
    {
        String ImagePathURL = FileURL;
        // The local file name is the part of the URL after the last '/'; a URL ending in '/' gives
        // an empty name, and the file path is then the directory itself.
        String index = ImagePathURL.substring(ImagePathURL.lastIndexOf('/') + 1);
        String imageRootPath = WorkingDirectory;          
      
        String imagePath;
         // lastIndexOf returns at most length()-1, so this test is always true and a '/' is always
         // appended, even when the directory already ends with one.
         if(imageRootPath.lastIndexOf('/') != imageRootPath.length())
         {
             imagePath = imageRootPath + "/" + index;
         }
         else
         {
        	 imagePath = imageRootPath + index;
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
            // Any failure while creating, connecting, reading or writing is reported as 501 and
            // nothing is sent to the printer.
            return 501;
        }
        
        // Width, Alignment and Level are checked only inside PrintImage, so bad values are
        // rejected only after the download has finished.
        return PrintImage(imagePath, Width, Alignment, Level);
    }

    
    public int PrintImage(String FileName, int Width, int Alignment, int Level)
   	{
    	byte[] cnt   = new byte[3];
    	cnt[0] = 0x1B;
    	cnt[1] = 0x61;
       	int[] returnValue = new int[1]; 
       	int[] pdwValue   = new int[1];
       	Log.i("BXLSERVICE", "PrintImage "+ FileName);  
       	Log.i("BXLSERVICE", "PrintImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());
       	Log.i("BXLSERVICE", "PrintImage_ExternalStorageState " + Environment.getExternalStorageState());
		// Width accepts -1 (fixed 384 dots), -2 (keep the image's own width) or any positive
		// value; zero and other negatives are rejected with 201.
		if(Width != -1 && Width != -2 && Width < 1) //값 확인하고
		{ 
			Log.i("BXLSERVICE", "PrintImage_Width(or Alignment or Level)' value Error");
			return 201;
		}
		if(Level < 0 || Level > 100 || Alignment < 0 || Alignment > 2) //값 확인하고
		{
			Log.i("BXLSERVICE", "PrintImage_Width(or Alignment or Level)' value Error");
			return 201;
		}
		if(StatusCheck != 0)
		{
			Log.e("BXLSERVICE","Printer status fail : ");
			return StatusCheck;
		}
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	returnValue[0] = 0;
    	
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inJustDecodeBounds = false;
    	opts.inSampleSize = 1;
    	opts.inPreferredConfig = Bitmap.Config.RGB_565;

    	Bitmap orgImage = BitmapFactory.decodeFile(FileName, opts);

    	if(orgImage == null)
    	{
			Log.e("BXLSERVICE", FileName + " does not exist_PrintImage");
	        return 201;
    	}
    	int aHeight = (int) orgImage.getHeight();
    	int aWidth = (int) orgImage.getWidth();

    	if(Width == -1)  
    		Width = 384;
    	else if(Width == -2)  
    		Width = aWidth;

    	// The print width is capped at 384 dots and the height is scaled to keep the aspect ratio.
    	// For example, an 800x600 image with Width -2 becomes 384x288 (384*600/800).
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
	        // The height is computed before aWidth is overwritten, because the formula needs the
	        // original width; swapping the two lines would give the wrong height.
	        aHeight = Width * aHeight / aWidth;
            aWidth = Width;
	    } 
	    else 
	    {
	    	aHeight = 384 * aHeight / aWidth;
	        aWidth = 384;
	    }

	    Bitmap sclaledImage = Bitmap.createScaledBitmap(orgImage, aWidth, aHeight, true);

	    orgImage.recycle();
	    
	    // The buffer allows two bytes per pixel because the decode requested RGB_565; if the
	    // bitmap config changes, this size must change with it.
	    ByteBuffer DataRGB = ByteBuffer.allocate(aWidth*aHeight*2);
   	 	sclaledImage.copyPixelsToBuffer(DataRGB);
   	 	sclaledImage.recycle();

   	 	int bmp_bytewidth = 0;
            
  	 	// Each raster row is rounded up to whole bytes at one bit per dot, e.g. 383 dots gives 48
  	 	// bytes. The 11 extra bytes in the output buffer are room for whatever header Mono_Gsv
  	 	// writes ahead of the raster.
  	 	bmp_bytewidth = aWidth / 8;
   	 	if((aWidth % 8) !=0)
   	 		bmp_bytewidth = bmp_bytewidth + 1;

   		ByteBuffer DataRGB_Out = ByteBuffer.allocate(11 + (bmp_bytewidth * aHeight));
   		byte[] temBuffer = DataRGB_Out.array();
   		for( int k = 0; k < temBuffer.length; k++)
   			temBuffer[k] = 0;
   		
   		Mono_Gsv(DataRGB.array(), DataRGB_Out.array(), aWidth, aHeight, pdwValue, Level);
   		
   		// Alignment has already been limited to 0..2 above, so the default branch is never reached
   		// here.
   		switch(Alignment)
      	{
          case 0:
              cnt[2] = 0x00;
              break;
      	  case 1:
      		cnt[2] = 0x01;
      		break;
      	  case 2:
      		cnt[2] = 0x02;
      		break;
      	  default:
      		break;
      	}

   	 	DataRGB.clear();

   	 	returnValue[0]= 0;
    	recievedState = true;
    	recvBytes = 0;
    	// The alignment command goes out first as its own write, so the image data that follows is
    	// laid out with it; a failure here stops before the image is sent.
    	returnValue[0] = write(cnt);
    	if(returnValue[0] == 402)
    	{
    		recievedState = true;
    		if(m_lState==604)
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
    	// The whole DataRGB_Out array is sent, including any unused tail, since pdwValue is not
    	// used to trim it.
    	returnValue[0] = write(DataRGB_Out.array());
    	
    	DataRGB_Out.clear();
    	if(returnValue[0] == 402)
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
    	if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
    	
    	return returnValue[0];
   	}
    
    /**
     * Stores the converted image together with its alignment prefix for later printing, without
     * sending anything. Number 1 selects slot 1 and every other value selects slot 2.
     */
    public int SetImage(int Number, String FileName, int Width, int Alignment, int Level)
   	{
   		byte[] cnt   = new byte[3];
    	cnt[0] = 0x1B;
    	cnt[1] = 0x61;
       	int[] pwdValue   = new int[1];
       	byte[] SetBuffer = null;
       	int[] returnValue = new int[1];
    	Log.i("BXLSERVICE", "SetImage "+ FileName);
       	Log.i("BXLSERVICE", "SetImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());
       	Log.i("BXLSERVICE", "SetImage_ExternalStorageState " + Environment.getExternalStorageState());

		if(Width != -1 && Width != -2 && Width < 1)
		{ 
			Log.e("BXLSERVICE", "SetImage_Width(or Alignment or Level)' value Error");
			return 201;
		}
		if(Level < 0 || Level > 100 || Alignment < 0 || Alignment > 2)
		{
			Log.e("BXLSERVICE", "SetImage_Width(or Alignment or Level)' value Error");
			return 201;
		}
	
		returnValue[0] = GetStatus();
        if(returnValue[0] != 0)
        {
        	// Status codes 0x25B, 0x25C and 0x25D are let through, so an image can still be stored
        	// while the printer reports them; any other non-zero status aborts.
        	if((returnValue[0] == 0x25C) || (returnValue[0] == 0x25D) || (returnValue[0] == 0x25B)) 
        	{
        	} 
        	else
        	{
        		Log.e("BXLSERVICE","SetImage_Printer status fail : " + returnValue[0]);
        		if(m_lState==604)
        		{
        			recievedState = false;
        			MsgType = 2;
        		}
        		return returnValue[0];
        	}
        	
        }
    	if(m_lState==604)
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

    	Bitmap orgImage = BitmapFactory.decodeFile(FileName, opts);
    	
    	if(orgImage == null)
    	{
			Log.e("BXLSERVICE", FileName + " does not exist_SetImage");
	        return 201;
    	}
    	int aHeight = (int) orgImage.getHeight();
    	int aWidth = (int) orgImage.getWidth();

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

	    orgImage.recycle();
	    
		if(logenable)Log.i("BXLSERVICE", "SetImage: " + sclaledImage.getConfig() + ' ' + sclaledImage.getWidth() + ' ' + sclaledImage.getHeight());
	   	
	    ByteBuffer DataRGB = ByteBuffer.allocate(aWidth*aHeight*2);
	    sclaledImage.copyPixelsToBuffer(DataRGB);
	    sclaledImage.recycle();
  
	    int bmp_bytewidth = 0;
            
	    bmp_bytewidth = aWidth / 8;
	    if((aWidth % 8) !=0)
	   	 bmp_bytewidth = bmp_bytewidth + 1;
   
	    ByteBuffer DataRGB_Out = ByteBuffer.allocate(11 + (bmp_bytewidth * aHeight));
   	
	    Mono_Gsv(DataRGB.array(), DataRGB_Out.array(), aWidth, aHeight, pwdValue, Level);
	    	
	    SetBuffer	= DataRGB_Out.array();
	    	
	    switch(Alignment)
	    {
	          case 0:
	              cnt[2] = 0x00;
	              break;
	      	  case 1:
	      		cnt[2] = 0x01;
	      		break;
	      	  case 2:
	      		cnt[2] = 0x02;
	      		break;
	      	  default:
	      		break;
	    }
		    
	    if(Number == 1)
	    {
	    	// Any image already in this slot is released before it is replaced, so each slot holds
	    	// at most one image.
	    	if(iImage1 != null)
	    	{
	    			iImage1_ByteBuffer.clear();
	    			iImage1_ByteBuffer = null;
	    			iImage1 = null;
	    			iImage1Size = 0;
	    	}
	    	// The slot holds 3 alignment bytes plus the raster, with 999 spare bytes; only the
	    	// first 3+pwdValue[0] bytes count as valid, as recorded in iImage1Size.
	    	iImage1_ByteBuffer = ByteBuffer.allocate(999+3+pwdValue[0]);
	    	iImage1 = iImage1_ByteBuffer.array();
	    	for(int j = 0; j<iImage1.length; j++)
	    	{ 
	    		iImage1[j] = 0;
	    	}
	    	for(int j = 0; j<cnt.length; j++)
	    	{
	    		iImage1[j] = cnt[j];
	    	}
	    	for(int j = 0; j< SetBuffer.length; j++)
		    {
	    		iImage1[j+3] = SetBuffer[j];
	    	}
	    	iImage1Size = 3+pwdValue[0];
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
	    	iImage2_ByteBuffer = ByteBuffer.allocate(999+3+pwdValue[0]);
	    	iImage2 = iImage2_ByteBuffer.array();
	    	for(int j = 0; j<iImage2.length; j++)
	    	{ 
	    		iImage2[j] = 0;
	    	}
	    	for(int j = 0; j<cnt.length; j++)
	    	{
	    		iImage2[j] = cnt[j];
	    	}
	    	for(int j = 0; j< SetBuffer.length; j++)
		    {
	    		iImage2[j+3] = SetBuffer[j];
	    	}
	    	iImage2Size = 3+pwdValue[0];
	    }
	    	
	    return returnValue[0];
   	}
    
 
   
	/**
	 * Sends the fixed Auto_Calibration sequence, and is refused with the stored StatusCheck code
	 * while that code is non-zero.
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
        if(m_lState==604)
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
        
        if(returnValue[0] == 402)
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
        
        if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
        
        return returnValue[0];
	 }
		
	
	/**
	 * true sends the Receipt_Mode sequence and false sends Label_Mode; both are copied into a
	 * buffer sized by Receipt_Mode, so the two sequences must be the same length.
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
        if(m_lState==604)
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
        
        if(returnValue[0] == 402)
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
        
        if(m_lState==604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}
        
        return returnValue[0];
	 }
    
}
