package com.bixolon.android.library;

public class BxlService {

    /**
     * This method generates a barcode(1D) command.
     * */
    private int bcMake1st(byte[] Data, int DataSize, int Symbology, int Height, int Width,
                          int Alignment, int TextPosition, byte[] pParsedData, int[] uiParsedData)
    {
        // Scratch buffer for the barcode print command: 2 header bytes, the symbology byte, the
        // length byte and the data bytes; nDS counts how many are used.
        byte[] RData = new byte[300];
        int      nDS = 0;

        int      BarDataSize;

        byte[] pBData;
        // Settings prefix sent before the barcode: alignment, text position, font, height and
        // width, always exactly 17 bytes.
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
        // Symbology is checked and the data validated before Height, Width, Alignment and
        // TextPosition, so bad data returns 301 even when the layout values are also out of range.
        // An unknown symbology returns 103.
        switch (Symbology) {
            case 101: // bar code UPC-A
                RData[nDS++] = 0x41;
                // UPC-A takes 11 or 12 digits only.
                if (BarDataSize > 12 || BarDataSize < 11) {
                    return 301;
                }
                // The length byte sent to the printer is the data count. It matches BarDataSize
                // because every branch caps the size at 255 or lower.
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 102: // bar code UPC-E
                RData[nDS++] = 0x42;
                if (BarDataSize > 12 || BarDataSize < 11) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    // UPC-E data must start with the digit '0', then continue with digits only.
                    if (i == 0 && pBData[i] != 0x30) {
                        return 301;
                    }
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 103: // bar code JAN13(EAN13)
            case 104: // bar code JAN13(EAN13)
                RData[nDS++] = 0x43;
                // EAN13 takes 12 or 13 digits only.
                if (BarDataSize > 13 || BarDataSize < 12) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 105:  // bar code JAN8(EAN8)
            case 106:  // bar code JAN8(EAN8)
                RData[nDS++] = 0x44;
                // EAN8 takes 7 or 8 digits only.
                if (BarDataSize > 8 || BarDataSize < 7) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 107: // bar code Code39
                RData[nDS++] = 0x45;
                // Code39 allows space, $ % + - . /, uppercase A-Z and digits, with at most 255
                // characters. Lowercase letters return 301.
                if (BarDataSize > 0xff) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] != 0x20 && pBData[i] != 0x24 && pBData[i] != 0x25
                            && pBData[i] != 0x2b && pBData[i] != 0x2d && pBData[i] != 0x2e
                            && pBData[i] != 0x2f && (pBData[i] < 0x41 || pBData[i] > 0x5a)
                            && (pBData[i] < 0x30 || pBData[i] > 0x39)) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 108:  // bar code Interleaved 2 of 5
                RData[nDS++] = 0x46;
                // Interleaved 2 of 5 needs an even digit count, because digits are encoded in
                // pairs.
                if (BarDataSize > 0xff || (BarDataSize % 2) != 0) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < 0x30 || pBData[i] > 0x39) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 109: // bar code Codabar
                int nCount = 0;
                RData[nDS++] = 0x47;
                if (BarDataSize > 0xff) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    // Codabar data must start with a byte from 'A' to 'Z'. The later check then
                    // limits it to the characters listed below.
                    if (i == 0 && (pBData[i] < 0x41 || pBData[i] > 0x5a)) {
                        return 301;
                    }
                    if ((pBData[i] >= 0x30 && pBData[i] <= 0x39) || pBData[i] == 0x41 || pBData[i] == 0x42
                            || pBData[i] == 0x43 || pBData[i] == 0x44 || pBData[i] == 0x24 || pBData[i] == 0x2d) {
                        nCount++;
                    } else if (pBData[i] != 0x2b && pBData[i] != 0x2e && pBData[i] != 0x2f && pBData[i] != 0x3a) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 110: // bar code Code93
                RData[nDS++] = 0x48;
                if (BarDataSize > 0xff) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    if (-128 > pBData[i] && pBData[i] < 0) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            case 111: // bar code Code128
                RData[nDS++] = 0x49;
                // Code128 needs at least 2 bytes and at most 255.
                if (BarDataSize > 0xff || BarDataSize < 2) {
                    return 301;
                }
                RData[nDS++] = (byte) (BarDataSize & 0xff);
                for (int i = 0; i < BarDataSize; i++) {
                    // If the data does not begin with '{', the code set selector "{A" is inserted
                    // ahead of it and the length byte already written is raised by 2. For example,
                    // "123" is sent with length 5 as "{A123". The raised length can pass 255 and
                    // wraps in the byte cast.
                    if (i == 0 && pBData[i] != 0x7B) {
                        RData[nDS - 1] = (byte) ((BarDataSize + 2) & 0xff);
                        RData[nDS++] = 0x7B;
                        // if user doesn't specify code set, we set code A.
                        RData[nDS++] = 0x41;
                    }
                    if (-128 > pBData[i] && pBData[i] < 0) {
                        return 301;
                    }
                    RData[nDS++] = pBData[i];
                }
                break;

            default:
                return 103;
        }
        // Init
        byte BarWidth = (byte) (Width & 0xff); //Narrow Bar
        byte BarHeight = (byte) (Height & 0xff);
        for (int i = 0; i < pData.length; i++) {
            pData[i] = 0;
        }
        // Bytes 0 and 1 stay zero and are part of the 17-byte prefix counted in uiParsedData.
        pData[0] = 0;
        pData[1] = 0;
        // ESC a n sets justification. n comes from Alignment: 0 left, 1 center, 2 right. Any other
        // value returns 201.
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
                return 201;
        }

        // GS H n sets where the human-readable text is printed: 0 none, 1 above, 2 below.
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
                return 201;
        }

        // GS f 1 selects the font for the barcode text. It is fixed and does not depend on any
        // parameter.
        pData[8] = 0x1d;
        pData[9] = 0x66;
        pData[10] = 0x01;
        // Height must be 1 to 255, because GS h takes it as a single byte.
        if (Height < 1 || Height > 255) {
            return 201;
        }
        pData[11] = 0x1d;
        pData[12] = 0x68; //Generate Barcode Height
        pData[13] = BarHeight;
        // Width must be 2 to 6 for GS w, otherwise the method returns 201.
        if (Width < 0x02 || Width > 0x06) {
            return 201;
        }
        pData[14] = 0x1d;
        pData[15] = 0x77;
        pData[16] = BarWidth; // Generate Barcode Width



        // pParsedData must hold at least 17 + nDS bytes. For a 12-digit UPC-A that is 17 + 16 =
        // 33.
        for (int i = 0; i < pData.length; i++) {
            pParsedData[i] = pData[i];
        }
        // Make RAW Command
        for (int i = 0; i < nDS; i++) {
            pParsedData[i + 17] = RData[i];
        }
        // The total length is reported through a one-element array, because Java has no
        // out-parameters.
        uiParsedData[0] = (17 + nDS);
        return 0;
    }
    /**
     * Builds a 2D symbol as a sequence of GS ( k commands: settings first, then store, then the
     * data, then print. Unknown symbologies return 103, and the result is 0 otherwise. pParsedData
     * must fit every piece. For example, a QR code with 100 data bytes needs 9 + 8 + 8 + 100 + 8 =
     * 133 bytes.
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
        // Each branch writes its first command at index 0 and resets uiParsedData[0]. Later pieces
        // are appended at the running offset, so the appends must stay in this order.
        switch(Symbology){
            case 200: // PDF417
                for ( int i = 0; i < pdf417Cmd_Set_columnrow.length; i++ ) {
                    pParsedData[i] = pdf417Cmd_Set_columnrow[i];
                }
                uiParsedData[0] = pdf417Cmd_Set_columnrow.length;
                int ColWidthPerMod = Width;
                // PDF417 module width becomes 3 for any Width above 2, and 2 otherwise, including
                // zero and negative values.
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
            case 203: // QR Code model 1
            case 202: // QR Code model 2
                // Byte 7 selects the QR model: 203 gives model 1 ('1') and 202 gives model 2
                // ('2').
                if (Symbology == 203) {
                    QrCodeCmd_Set_model[7] = 0x31;
                }
                else{
                    QrCodeCmd_Set_model[7] = 0x32;
                }
                for ( int i = 0; i < QrCodeCmd_Set_model.length; i++ ) {
                    pParsedData[i] = QrCodeCmd_Set_model[i];
                }
                uiParsedData[0] = QrCodeCmd_Set_model.length;

                // Module size is clamped to 1..8 rather than rejected, so out-of-range Width
                // values still produce output.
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
            case 204: // DataMatrix
                // Width above 8 is set to 7, and Width below 2 is set to 2. Width 8 passes through
                // unchanged.
                if(Width > 0x08)
                {
                    Width = 0x07;
                }
                if(Width < 0x02) {
                    Width = 0x02;
                }

                // DataMatrix has no model command, so its module-size command starts the output at
                // index 0.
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
            case 205: // MaxiCode mode 2
            case 206: // MaxiCode mode 3
            case 207: // MaxiCode mode 4
                // The last byte of the mode command selects the MaxiCode mode: 205 gives '2', 206
                // gives '3' and 207 gives '4'.
                if (Symbology == 205) {
                    MaxiCodeCmd_SetMode[MaxiCodeCmd_SetMode.length - 1] = 0x32;
                }
                else if(Symbology == 206){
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
                return 103;
        }
        return 0;
    }
}
