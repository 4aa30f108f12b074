package com.bixolon.android.library;
import java.nio.ByteBuffer;
import java.util.Random;

public class BxlService {
	private static final byte ESC_CR[] = {0x0D}; //CR
	private static final byte ESC_LF[] = {0x0A}; //line feed
	
	private int m_cCodePage = 0;
	private int m_cInterCharSet = 0;
	
	/** ESC command */
	private static final byte ESC_AlignNormal[]; //Align(Dot)
	private static final byte ESC_AlignCenter[]; //Align(Dot)
	private static final byte ESC_AlignRight[];  //Align(Dot)	
	
	/** GS command */
	private static final byte GS_B_Enabled[]; //Set inverse printing on
	private static final byte GS_B_Disabled[]; //Set inverse printing off	
	private static byte GS_FontSize[];
	private static byte ESC_FontChar[];
	
	private byte[] iImage1 = null;
	private byte[] iImage2 = null;
	private int iImage1Size = 0;
	private int iImage2Size = 0;
	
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
			// This is 6 default bytes, 3 code page bytes and 3 print mode bytes, exactly 12.
			// Adding any setting means enlarging this array.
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
			// The code from MakeSecurityCode is sent first, before any settings or text.
			len = MakeSecurityCode(Buff); //Make security code of random type

			inputOutBuffer(Buff, len);

			ByteBuffer TemData_ByteBuffer = ByteBuffer.allocate(Data.length + 1);
			szBuf = TemData_ByteBuffer.array();
			for(i = 0; i < Data.length; i++)
			{
				szBuf[i] = Data[i];
			}
			// The added 0 ends the while loop below. A 0 byte inside Data also stops processing
			// there.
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
			iPrinterSettingsSize = s_Defaults.length;
						
			//Enable page code
			if (m_cCodePage >= 0)
				{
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
				switch(szBuf[num])
				{
					case 0x1b: //ESC character
						//If not a RP command, process as a text
						if(szBuf[num+1] != '|')
						{
							ProcessCharacter = false;
						}

						//If a RP command, parse data else, do not process
						if(ProcessCharacter)
						{
							//Checks for the following characters after 0x1b
							nNumber = 0;
							cnt = 0;
							lowchar = highchar = '-';
							//Check if number (After escape character)
							if ((szBuf[num+2+cnt] >= '0') && (szBuf[num+2+cnt] <= '9'))
							{
								nNumber = 0;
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
							// Skips the ESC, the '|' and every parsed character, so num points
							// past the command.
							num = num + 2 + cnt;
							switch(highchar)
							{
							case 'N':
								//Reset the printer settings
								inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);
								
								// GS_FontSize is static, so a size set here is seen by every
								// instance and by later calls.
								GS_FontSize[2] = 0x00;
								inputOutBuffer(GS_FontSize, GS_FontSize.length);

								// The reset mode is not sent here. It is sent before the next
								// character, CR or LF.
								cPrintMode = cIntialMode;

								inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);
								break;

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
										GS_FontSize[2] &= 0x0F;
										// The high nibble is width - 1, so h3 gives 0x20 and keeps
										// the vertical nibble.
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
										// The low nibble is height - 1, which keeps the horizontal
										// nibble.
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
										// Clears bits 0x10 and 0x20, then 1 gives neither, 2 gives
										// 0x20, 3 gives 0x10 and 4 gives both.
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
								// A missing or zero count feeds one line.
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

							case 'B': //Set resources
								// An image number other than 1 or 2, or an image that is not
								// loaded, sends nothing.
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
								break;
							}
						}//(ProcessCharacter)
						//Not processed as a command: print the current character as text

					default: //Process with data collection on screen
						// Reached by fall-through when an ESC was not a valid command, so the ESC
						// byte prints as text. The flag is reset so the next ESC is parsed again.
						if (!ProcessCharacter)
						{
							ProcessCharacter = true;
						}
						//Compare Font Command
						if(cOldPrintMode != cPrintMode)
						{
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
			// Resends the base settings and turns inverse off, so the next job does not inherit
			// this job's attributes.
			inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);

			inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);
					
			// Always returns 0.
			return 0;
		}
	
	//Create Random
	private int RandomFun(int startNum, int endNum)
		{
			Random m_Rand;
			m_Rand = new Random();
			int ranNum = 0;
			ranNum = m_Rand.nextInt(32767);
			if(ranNum < 0)
				ranNum = (-1)*ranNum;
			
			// Returns a value in startNum..endNum inclusive. nextInt(32767) is never negative. A
			// new Random is created on every call.
			return (ranNum%(endNum - startNum +1)) + startNum;
		}
	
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
				// m always ends in 81..99.
				m = RandomFun(0, 300) % 100;
				} while (!(m>80 && m<100));
  

			// n ends in 1..29 and does not divide m, so T = m % n is at least 1.
			do
				{
				n = RandomFun(0, 300) % 30;
				} while (!(n > 0 && n < 30) || ((m % n  == 0)));

			
			T = m % n ;
			X = T / 5;
			// Y is always 0..4, so the default branch of the switch below is never reached.
			Y = T % 5;
   
			k = X + Y;
			// k always ends at 10 or more. Example: m = 87 and n = 10 give T = 7, X = 1, Y = 2 and
			// k = 3, which becomes 17.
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

			// After this loop Dbc equals k + 6, so the example above writes 23 bytes. Buff must
			// hold at least 26 bytes.
			for (i = kCount + 3; i <  k; i++) 
				Buff[Dbc++] = SECURITY_DATA[kCount++];

			return Dbc;
		}
	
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

		// Level is taken as 0..99 and scaled to 0..9. The dither cells hold 1..9, so Level 45
		// becomes 4 and the cells with values 1..4 print white. Level 0 forces no cell white, and
		// 90 or more forces every cell white.
		Level = Level/10;
		if (Level > 9) Level = 9;
		else if (Level < 0) Level = 0;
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
											
				// Dots are packed most significant bit first, so x = 10 sets bit 5 of its byte.
				// Bits are added, not ORed, so the caller's output buffer must be zero past the
				// 8-byte header.
				Buffer[SendBufferCount] += color << (byte)(7 - x % 8);

				// count is the number of dots already placed in the current byte. After the eighth
				// dot, writing moves on to the next byte.
				if(count == 7) //8 dots
				{
					SendBufferCount++; 
					count = 0; 
				} //if(count == 7)
				else
					count++; 

			} //for(x = 0; x < bmp_bitwidth; x++)

			// A partly filled last byte still ends the row, so every row takes bmp_bytewidth
			// bytes. A width of 10 gives 2 bytes per row.
			if (count != 0)
				SendBufferCount++;
				
		} //for(y = 0; y < bmp_height; y++)

		Buffer[0]    = 0x1d;
		Buffer[1]    = 0x76;
		Buffer[2]    = 0x30;
		Buffer[3]    = 0x00;	
		// The width in bytes and the height are sent low byte first. A height of 300 gives 44 and
		// then 1.
		Buffer[4]    = (byte)((bmp_bytewidth) % 256);
		Buffer[5]    = (byte)((bmp_bytewidth) / 256);
		Buffer[6]    = (byte)((bmp_height) % 256);
		Buffer[7]    = (byte)((bmp_height) / 256);
				
		// The returned count includes the 8 header bytes.
		pdwValue[0] = SendBufferCount;
		} //Mono_Gsv()
	
	//prnAlignMode()
	private int prnAlignMode(int Alignment, byte pAlignMode[])
		{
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
			
			// Any other alignment writes nothing to pAlignMode.
			default:
				return 201;
		}
			return 0;
		}
	
	//prnBaseMode()
	private int prnBaseMode(int Attribute, byte pBaseMode[])
		{
			int nPos = 0, i;
			byte cMode = 0;
			byte ESC_Init[] = new byte[2];

			byte ChrSet[] = {0x1b, 0x74, 0x11}; //Select character code table
			byte IChrSet[] = {0x1b, 0x52, 0x11}; //Select international character set

			// Attribute bits: 1 sets mode bit 0x01, 2 sets 0x08, 4 sets 0x80 and 8 selects inverse
			// on. Values outside 0..15 write nothing and return 201.
			if (0 <= Attribute && 15 >= Attribute)
			{
				// Two zero bytes come first. pBaseMode must hold 2 + 3 + the inverse command + 3 +
				// 3 bytes.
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
		
				// This also changes the static ESC_FontChar used by ptrPrintEscText.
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
				return 201;
			}
			return 0;
		}
	
	//prnTextSizeMode()
	private int prnTextSizeMode(int TextSize, byte pTsMode[])
		{
			int nPos = 0, i;
			byte cMode = 0; 
			// Accepted values have both nibbles in 0..7, for example 0x11 (17) or 0x70 (112).
			// Anything else returns 201 and writes nothing.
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
				// This changes the static GS_FontSize shared with ptrPrintEscText.
				GS_FontSize[2] = cMode;
				for(i = 0; i < GS_FontSize.length; i++)
				{
					pTsMode[nPos + i] = GS_FontSize[i];
				}
				nPos += GS_FontSize.length;
			}
			else
			{
				return 201;
			}
				return 0;
		}
	
	private void GetPixel(byte DataRGB[], int cxBitmap, int cyBitmap, byte aColor[], int x, int y)
		{
			int X_axis = 0;
			int Y_axis = 0;
			int Tem_DataRGB = 0;
			X_axis = x*2;
			Y_axis = cxBitmap*y*(2);
			// Each pixel is two bytes, high byte first, at offset (y*cxBitmap + x)*2. For a width
			// of 100, pixel (3,2) starts at byte 406.
			Tem_DataRGB = ((DataRGB[X_axis+Y_axis] & 0xFF) << 8) + (DataRGB[X_axis+Y_axis+1] & 0xFF);
			aColor[0] = (byte)((0xF800 & Tem_DataRGB) >> 0x0B);
			aColor[1] = (byte)((0x07E0 & Tem_DataRGB) >> 0x05);
			aColor[2] = (byte)(0x001F & Tem_DataRGB);
		}

}
