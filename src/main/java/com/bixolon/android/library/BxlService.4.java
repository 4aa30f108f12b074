package com.bixolon.android.library;

import android.os.SystemClock;
import android.util.Log;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each public call returns an int result code: 0 is success, 103 a call refused in the current
 * mode or state, 201 a bad argument, 102 a reply too large, 401 a failed reconnect, 402 a failed
 * write and 403 a bad or missing reply. MSR track data and IC power state are tracked in m_lState.
 */
public class BxlService
{
    private static final byte[] MSR_TRACK123_READERMODE_COMMAND = { 0x1b, 0x4d, 0x42 };
    private static final byte[] MSR_CANCEL_READERMODE_COMMAND = { 0x1b, 0x4d, 0x63 };

    private static final byte[] IC_PowerON = { 0x1f, 0x53, 0x12 };
    private static final byte[] IC_PowerOFF = { 0x1f, 0x53, 0x11 };
    private static final byte[] IC_StatusGet = { 0x1f, 0x53, 0x17 };

    private static final byte[] ESC_LF = { 0x0a };
    private static final byte[] ESC_FF = { 0x0c };

    private ConnectThread mConnectThread = null;
    private ConnectedThread mConnectedThread = null;
    /**
     * recievedState, MsgType and recvBytes are shared with the receive side. The polling loops
     * below clear recvBytes and recievedState before waiting, so only a reply that arrives after
     * the command was sent can end the wait.
     */
    private boolean recievedState = true;
    private int MsgType;
    private boolean connectState = false;
    /**
     * Directio copies at most recvBytes bytes out of this buffer, and the IC calls read indices 0
     * to 3 of it.
     */
    private byte[] recvBuffer = new byte[3074];
    private int recvBytes;

    /**
     * 600 is the idle state. MsrReady sets 604 and MsrCancel resets it to 600. IcOn sets 605 on a
     * zero status byte and IcOff resets it to 600. The MSR and IC calls refuse to run in each
     * other's state.
     */
    private int m_lState = 600;

    private int StatusCheck = 0;

    private byte[] MsrTrack1 = new byte[200];
    private byte[] MsrTrack2 = new byte[200];
    private byte[] MsrTrack3 = new byte[200];
    private int MsrTrack1_Status = 0;
    private int MsrTrack2_Status = 0;
    private int MsrTrack3_Status = 0;

    /**
     * Modes 1 to 7 allow the MSR reader. Mode 8 blocks MsrReady and MsrCancel but lets the IC
     * calls run while the MSR is armed.
     */
    public static int iMsrReadMode = 1;

    private boolean bTerminate = false;

    /**
     * Sends Value line-feed bytes in a single write. For example, Value 3 gives a 3-byte buffer of
     * 0x0a. Value 0 writes an empty array, and a negative Value makes ByteBuffer.allocate throw.
     */
    public int LineFeed(int Value)
    {
        int[] returnValue = new int[1];

        Log.i("BXLSERVICE", "LineFeed");

        // A nonzero StatusCheck is returned as it is, and nothing is sent.
        if(StatusCheck != 0)
        {
            Log.e("BXLSERVICE", "LineFeed_Printer status fail : " );
            return StatusCheck;
        }

        // While the MSR is armed (604), the receive state is put back to MSR mode (MsgType 2) both
        // before and after the write, so the feed does not leave the reader waiting on the wrong
        // message type.
        if(m_lState == 604)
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

        // On a write failure, both threads are torn down so the next call goes through ReConnect.
        if(returnValue[0] == 402)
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
                 // The reader thread is interrupted and flagged to stop, then given 100 ms before
                 // its socket is cancelled, so it can leave its read loop first.
                 mConnectedThread.interrupt();
                 bTerminate = true;
                 SystemClock.sleep(100);
                 mConnectedThread.cancel();
                 mConnectedThread = null;
            }

            Log.e("BXLSERVICE", "LineFeed_Unable to write; closed the socket and get out");
        }

        if(m_lState == 604)
        {
            recievedState = false;
            MsgType = 2;
        }

        return returnValue[0];
    }

    /**
     * Same as LineFeed, but repeats the form-feed byte 0x0c Value times.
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

        if(m_lState == 604)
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

        if(returnValue[0] == 402)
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

        if(m_lState == 604)
        {
            recievedState = false;
            MsgType = 2;
        }


        return returnValue[0];
    }


    /**
     * Arms MSR reader mode without sending any command. It only checks the printer status and then
     * moves to state 604 with MsgType 2, so swipe data arriving later is handled as MSR data.
     */
    public int MsrReady()
    {
            int[] returnValue = new int[1];

            Log.i("BXLSERVICE", "MsrReady");

            // Refused while mode 8 is set or the IC card is powered (605).
            if( (iMsrReadMode == 8) || (m_lState == 605) )
            {
                return 103;
            }

            if( (iMsrReadMode == 1) ||
                  (iMsrReadMode == 2) ||
                  (iMsrReadMode == 3) ||
                  (iMsrReadMode == 4) ||
                  (iMsrReadMode == 5) ||
                  (iMsrReadMode == 6) ||
                  (iMsrReadMode == 7))
            {

            }
            else
            {
                    if(m_lState == 604)
                    {
                           recievedState = false;
                           MsgType = 2;
                    }

                    returnValue[0] = 103;

                    if(m_lState == 604)
                    {
                            recievedState = false;
                            MsgType = 2;
                    }

                    return returnValue[0];
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    // GetStatus results 603 and 604 are tolerated here. Any other nonzero status
                    // is returned to the caller.
                    if((returnValue[0] == 604) ||
                          (returnValue[0] == 603))
                    {

                    }
                    else
                    {
                            Log.e("BXLSERVICE", "MsrReady_Printer status fail : " + returnValue[0]);

                            if(m_lState == 604)
                            {
                                    recievedState = false;
                                    MsgType = 2;
                            }

                            return returnValue[0];
                    }
            }

            if(m_lState == 604)
            {
                    recievedState = false;
                    MsgType = 2;
            }

            //no command Success. return always 0
            returnValue[0] = 0;

            m_lState = 604;
            MsgType = 2;
            recievedState = false;
            recvBytes = 0;

            return returnValue[0];
    }

    /**
     * Sends the track 1/2/3 read command. If the link is down, it reconnects first and waits 50 ms
     * after a successful reconnect. Returns 401 if the reconnect fails.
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

                if (m_lState == 604)
                {
                    recievedState = false;
                    MsgType = 2;
                }

                return 401;
            } else
            SystemClock.sleep(50);

        }



        if (m_lState == 604)
        {
            recievedState = false;
            MsgType = 2;
        }

        Log.i("BXLSERVICE", "msrGetData");


        // In mode 1 the reader has to be armed by MsrReady first, otherwise 103 is returned.
        if( (iMsrReadMode == 1) && (m_lState != 604))
        {
                return 103;
        }

                returnValue[0] = 0;
        returnValue[0] = write(MSR_TRACK123_READERMODE_COMMAND);
                if(returnValue[0] == 402)
                {
                           connectState = false;

                           if(m_lState == 604)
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
     * Leaves MSR reader mode. If the reader is not armed (not 604), it returns 0 without sending
     * anything.
     */
    public int MsrCancel()
    {
        int[] returnValue = new int[1];

        Log.i("BXLSERVICE", "MsrCancel");

        if( (iMsrReadMode == 8) || (m_lState == 605) )
        {
               return 103;
        }

        if (!this.connectState)
        {
            // returnValue[0] is still 0 at this point, so only the ReConnect result decides this
            // branch.
            if ( (ReConnect() != 0) && (returnValue[0]  != 604) && (returnValue[0]  != 603) )
            {
                Log.e("BXLSERVICE", "MsrCancel_Bluetooth reconnect fail"   );

                if (m_lState == 604)
                {
                    recievedState = false;
                    MsgType = 2;
                }

                return 401;
            } else
            SystemClock.sleep(50);

        }

        if (m_lState == 604)
        {
                recievedState = false;
                MsgType = 2;
        }

        if( (iMsrReadMode == 1) ||
            (iMsrReadMode == 2) ||
            (iMsrReadMode == 3) ||
            (iMsrReadMode == 4) ||
            (iMsrReadMode == 5) ||
            (iMsrReadMode == 6) ||
            (iMsrReadMode == 7))
        {
        }
        else
        {
                if(m_lState == 604)
                {
                        recievedState = false;
                        MsgType = 2;
                }

                returnValue[0] = 103;

                return returnValue[0];
        }

        if(m_lState != 604)
        {
            return 0;
        }

        returnValue[0] = 0;

        recievedState = true;
        recvBytes = 0;

        returnValue[0] = write(MSR_CANCEL_READERMODE_COMMAND);

        if(returnValue[0] == 402)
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

        // The state returns to idle even when the cancel write failed, so a later IcOn is not
        // blocked by 604.
        m_lState = 600;

        return returnValue[0];
    }


    /**
     * Returns the internal 200-byte track buffer, not a copy, and only once per read. The status
     * flag is consumed here, so the next call gets null and the buffer is zeroed. Returns null if
     * the reconnect fails.
     */
    public byte[] MsrTrack1()
    {
        Log.i("BXLSERVICE", "Msrtrack1");

        if (!this.connectState)
        {
             if (ReConnect() != 0)
             {
                    if (m_lState == 604)
                    {
                            recievedState = false;
                            MsgType = 2;
                    }

                    Log.e("BXLSERVICE", "MsrTrack1_Bluetooth reconnect fail"   );
                    return null;
             }
        }

        if (m_lState == 604)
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
            byte[] msrData = null;
            for (int k=0 ; k < MsrTrack1.length ; k++)
                MsrTrack1[k] = 0;
            return msrData;
        }

        return MsrTrack1;
    }

    /**
     * Same one-shot behaviour as MsrTrack1, for track 2.
     */
    public byte[] MsrTrack2()
    {
        Log.i("BXLSERVICE", "Msrtrack2");

        if (!this.connectState)
        {
                if (ReConnect() != 0)
                {
                        if (m_lState == 604)
                        {
                                recievedState = false;
                                MsgType = 2;
                        }

                        Log.e("BXLSERVICE", "MsrTrack2_Bluetooth reconnect fail"   );

                        return null;
                }
        }

        if (m_lState == 604)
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
            byte[] msrData = null;
            for (int k=0 ; k < MsrTrack2.length ; k++)
                MsrTrack2[k] = 0;
            return msrData;
        }

        return MsrTrack2;
    }

        /**
         * Same one-shot behaviour as MsrTrack1, for track 3.
         */
        public byte[] MsrTrack3()
        {
        Log.i("BXLSERVICE", "Msrtrack3");

            if (!this.connectState)
            {
                 if (ReConnect() != 0)
                 {
                        if (m_lState == 604)
                        {
                                recievedState = false;
                                MsgType = 2;
                        }

                        Log.e("BXLSERVICE", "MsrTrack3_Bluetooth reconnect fail"   );
                        return null;
                 }
            }

            if (m_lState == 604)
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
                byte[] msrData = null;
                for (int k=0 ; k < MsrTrack3.length ; k++)
                    MsrTrack3[k] = 0;
                return msrData;
            }

            return MsrTrack3;
        }

    /**
     * Powers the IC card and waits for a reply with MsgType 1. Returns byte 3 of the reply, and a
     * zero byte moves the state to 605. Refused while the MSR is armed, unless mode 8 is set.
     */
    public int IcOn()
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "icOn");


            if( (iMsrReadMode != 8) && (m_lState == 604) )
            {
                    return 103;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    // Status 603, 604 and 605 are tolerated, so the card can be powered while it
                    // is already powered or while in MSR mode.
                    if((returnValue[0] == 604) ||
                               (returnValue[0] == 605)   ||
                               (returnValue[0] == 603))
                    {
                    }
                    else
                    {
                            Log.e("BXLSERVICE", "IcOn_Printer status fail : " + returnValue[0]);
                            return returnValue[0];
                    }
            }

            returnValue[0] = 0;
            returnValue[0]   = write(IC_PowerON);
            iCount = 0;

            if(returnValue[0] == 402)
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
            // MsgType 1 sets the receive side to collect an IC reply. It is set after a successful
            // write and before the wait starts.
            MsgType = 1;

            recievedState = false;
            recvBytes = 0;

            // The loop runs 101 passes of 100 ms, which gives about a 10.1 s timeout before the
            // link is torn down and 403 is returned.
            for(iCount=0; iCount<=100; iCount++)
            {
                    if(recievedState == true  &&  recvBytes != 0)
                    {
                            // A valid reply has at least 4 bytes, starting 0x02 0x80, with the
                            // result code in byte 3.
                            if(recvBytes < 4 )
                            {
                                    recvBytes = 0;
                                    return 403;
                            }

                            recvBytes = 0;

                            if( (recvBuffer[0] == 0x02) && (recvBuffer[1] == (byte)0x80) )
                            {
                               // sucess
                            }
                            else
                            {
                                    recvBytes = 0;
                                    return 403;
                            }

                            if(recvBuffer[3] == 0)
                            {
                                 m_lState = 605;
                            }
                            recvBytes = 0;
                            // The byte is sign-extended when it is returned as an int. For
                            // example, 0xFF comes back as -1.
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
            return 403;
    }

    /**
     * Powers the IC card off. A zero status byte returns the state to 600, and any other status
     * byte leaves the state unchanged.
     */
    public int IcOff()
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "icOff");

            if((iMsrReadMode != 8) && (m_lState == 604))
            {
                    return 103;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == 604) ||
                               (returnValue[0] == 605)   ||
                               (returnValue[0] == 603))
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

            if(returnValue[0] == 402)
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

            // Same 10.1 s wait and the same 0x02 0x80 reply check as IcOn.
            for(iCount=0; iCount<=100; iCount++)
            {
                    if(recievedState == true  &&  recvBytes != 0)
                    {
                            if(recvBytes < 4 )
                            {
                                    recvBytes = 0;
                                    return 403;
                            }

                            recvBytes = 0;

                            if( (recvBuffer[0] == 0x02) && (recvBuffer[1] == (byte)0x80) )
                            {
                               // sucess
                            }
                            else
                            {
                                    recvBytes =0;
                                    return 403;
                            }

                            if(recvBuffer[3] == 0)
                            {
                                 m_lState = 600;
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
            return 403;
    }

    /**
     * Reads the IC card status. Unlike IcOn and IcOff, it returns byte 3 of the reply without
     * changing m_lState.
     */
    public int IcGetStatus()
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "IcGetStatus");

            if((iMsrReadMode != 8) && (m_lState == 604))
            {
                    return 103;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == 604) ||
                               (returnValue[0] == 605)   ||
                               (returnValue[0] == 603))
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

            if(returnValue[0] == 402)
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

            // Same 10.1 s wait and the same reply framing as IcOn.
            for(iCount=0; iCount<=100; iCount++)
            {
                    if(recievedState == true  &&  recvBytes != 0)
                    {
                            if(recvBytes < 4 )
                            {
                                    recvBytes = 0;
                                    return 403;
                            }

                            recvBytes = 0;

                            if( (recvBuffer[0] == 0x02) && (recvBuffer[1] == (byte)0x80) )
                            {
                               // sucess
                            }
                            else
                            {
                                    recvBytes = 0;
                                    return 403;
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
            return 403;
    }

    /**
     * Sends pSend as it is and copies the raw reply into pReceive. uiReceiveLength[0] is the
     * capacity on entry and the number of bytes received on return. Refused while the MSR is armed
     * or the IC card is powered.
     */
    public int Directio(byte[] pSend, int uiLength, byte[] pReceive, int[] uiReceiveLength)
    {
            int[] returnValue = new int[1];
            int iCount = 0;

            Log.i("BXLSERVICE", "Directio");

            if( (m_lState == 605) || (m_lState == 604) )
            {
                return 103;
            }

            // uiLength is only checked for zero. The whole pSend array is written, whatever the
            // value of uiLength.
            if( (pSend == null) || (uiLength == 0) || (pReceive == null) || (uiReceiveLength[0] == 0) )
            {
                    return 201;
            }

            returnValue[0] = GetStatus();
            if(returnValue[0] != 0)
            {
                    if((returnValue[0] == 604) ||
                               (returnValue[0] == 605)   ||
                               (returnValue[0] == 603))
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

            if(returnValue[0] == 402)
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

            // MsgType 0 means the next reply is passed through raw, with no framing check.
            MsgType = 0;

            recvBytes = 0;
            recievedState = false;

            for(iCount=0; iCount<=100; iCount++)
            {
                    if((recievedState == true) && (recvBytes != 0))
                    {
                            // A reply longer than the capacity given by the caller returns 102 and
                            // is dropped without copying. For example, 12 bytes received into a
                            // capacity of 8 gives 102.
                            if(recvBytes > uiReceiveLength[0])
                            {
                                    recvBytes = 0;
                                    recievedState = true;
                                    return 102;
                            }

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
            return 403;
    }

}
