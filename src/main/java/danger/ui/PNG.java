/*
 * Parses a PNG byte stream chunk by chunk and decodes its pixels straight into a caller-supplied
 * buffer in one of a few packed layouts. The constructor checks the two signature words and then
 * runs ProcessStream, which reads each chunk's length and type and hands the body to a handler.
 * IHDR must come first, because it sets the width, height, colorspace and stride that the IDAT,
 * PLTE and DpLT handlers use. One shared Inflater carries row decoding across any number of IDAT
 * chunks, and palette entries go after the pixel rows.
 */
package danger.ui;

import java.util.zip.Inflater;

class PNG {

    /**
     * Reads width, height, bit depth and colour type, then skips the last three one-byte fields.
     * Only four type/depth pairs set a colorspace and a stride (bytes per row); any other pair
     * throws, so later handlers can rely on both.
     */
    void ProcessIHDR( int theLength ) {
        this.width = in.ReadInt();
        this.height = in.ReadInt();

        int depth = in.ReadByte();
        int type = in.ReadByte();
        // compression, filter and interlace methods are ignored
        in.ReadByte();
        in.Advance( 2 );

        // for now, we'll ignore all of these except for a couple.
        this.colorspace = -1;
        if ( type == 0 ) { // gray scale
            switch ( depth ) {
                case 4:
                    this.colorspace = 259;
                    // Two 4-bit pixels per byte, rounded up, since + binds tighter than &: width 5
                    // gives (6 & ~1) / 2 = 3 bytes, and width 4 gives 2.
                    this.stride = ( this.width + 1 & ~1 ) / 2;
                    break;
            }
        } else if ( type == 3 ) { // palette
            switch ( depth ) {
                case 4:
                    this.colorspace = 519;
                    this.stride = ( this.width + 1 & ~1 ) / 2;
                    break;
                case 8:
                    this.colorspace = 520;
                    this.stride = this.width;
                    break;
            }
        } else if ( type == 9 ) { // 16-bit color
            switch ( depth ) {
                case 16:
                    this.colorspace = 265;
                    this.stride = this.width * 2;
                    break;
            }
        }

        if ( this.colorspace == -1 ) {
            throw new RuntimeException( "Unsupported PNG" );
        }
    }

    /**
     * Four characters packed big-endian, so each tag compares directly with the type int that
     * ProcessStream reads.
     */
    private static final int kIHDR = ( 'I' << 24 ) | ( 'H' << 16 ) | ( 'D' << 8 ) | ( 'R' << 0 );
    private static final int kIDAT = ( 'I' << 24 ) | ( 'D' << 16 ) | ( 'A' << 8 ) | ( 'T' << 0 );
    private static final int kIEND = ( 'I' << 24 ) | ( 'E' << 16 ) | ( 'N' << 8 ) | ( 'D' << 0 );
    private static final int ktRNS = ( 't' << 24 ) | ( 'R' << 16 ) | ( 'N' << 8 ) | ( 'S' << 0 );
    private static final int kPLTE = ( 'P' << 24 ) | ( 'L' << 16 ) | ( 'T' << 8 ) | ( 'E' << 0 );
    private static final int kDpLT = ( 'D' << 24 ) | ( 'p' << 16 ) | ( 'L' << 8 ) | ( 'T' << 0 );

    /**
     * Undoes the Sub filter in place for one-byte pixels by adding the already rebuilt byte to the
     * left; the first byte has no left neighbour and stays as it is.
     */
    private final void ind8_expand_sub( byte[] line_in, byte[] line_prev ) {
        for ( int i = 1, j = 0; i < this.stride; i++, j++ )
            line_in[i] += line_in[j];
    }

    private final void ind8_expand_up( byte[] line_in, byte[] line_prev ) {
        for ( int i = 0; i < this.stride; i++ )
            line_in[i] += line_prev[i];
    }

    /**
     * Adds the floor of the mean of left and above, both read unsigned; the first byte gets above
     * / 2. Example: left 10 and above 21 add 15.
     */
    private final void ind8_expand_average( byte[] line_in, byte[] line_prev ) {
        int i = 0, j = 0;
        line_in[i++] += ( line_prev[j++] & 0xff ) / 2;
        int a = 0;
        for ( ; j < this.stride; j++ )
            line_in[i++] += ( ( line_prev[j] & 0xff ) + ( line_in[a++] & 0xff ) ) / 2;
    }

    /**
     * X is left, Y is above and Z is upper-left. A and B are the distances of the predictor X + Y
     * - Z from X and Y, and A + B is its distance from Z. The nearest value wins, with ties going
     * to X, then Y.
     */
    private final void ind8_expand_paeth( byte[] line_in, byte[] line_prev ) {
        // minimum bpp for color type 3 is 1, so no correction is necessary
        int i = 0;
        int a = 0;
        int b = 0, c = 0;

        line_in[i++] += line_prev[b++];
        for ( ; i < this.stride; i++ ) {
            int X = line_in[a++] & 0xff;
            int Y = line_prev[b++] & 0xff;
            int Z = line_prev[c++] & 0xff;
            int A = Y - Z;
            int B = X - Z;
            int pA = A < 0 ? -A : A;
            int pB = B < 0 ? -B : B;
            int pC = ( A + B ) < 0 ? -( A + B ) : ( A + B );
            line_in[i] += ( pA <= pB && pA <= pC ) ? X : ( pB <= pC ) ? Y : Z;
        }
    }

    /**
     * The Inflater, both row buffers and idatFill live in fields because a row, or even its filter
     * byte, can span IDAT boundaries. With no output buffer the chunk is skipped.
     */
    void ProcessIDAT( int theLength ) {
        if ( null == this.out ) {
            in.Advance( theLength );
            return;
        }

        if ( this.idatLine == null ) {
            this.idatFilter = new byte[1];
            this.idatLine = new byte[this.stride];
            this.idatPrev = new byte[this.stride];
        }
        byte[] filter = this.idatFilter;
        byte[] line_in = this.idatLine;
        byte[] line_prev = this.idatPrev;
        int n = 0;
        try {
            if ( this.inflater == null ) this.inflater = new Inflater();
            // The inflater reads the compressed bytes from the stream's array at mMark, so the
            // stream is moved past them only at the end.
            this.inflater.setInput( this.in.mData, this.in.mMark, theLength );
            while ( true ) {
                n = 0;
                // idatFill of -1 means the next inflated byte is the row's filter type. When this
                // chunk yields nothing more, the loop stops and resumes on the next IDAT.
                if ( this.idatFill < 0 ) {
                    if ( 0 == this.inflater.inflate( filter, 0, 1 ) ) break;
                    this.idatFill = 0;
                }
                this.idatFill += this.inflater.inflate( line_in, this.idatFill, this.stride - this.idatFill );
                if ( this.idatFill < this.stride ) break;
                this.idatFill = -1;
                n = this.stride;
                // Stops writing once a full row would run past out.
                if ( this.offset < 0 || this.offset + this.stride > this.out.length ) {
                    System.err.println( "PNG: IDAT data exceeds output buffer" );
                    n = 0;
                    break;
                }
                int i;
                // Colorspace 259 stores each byte inverted, so 0x0F becomes 0xF0. Only colorspace
                // 520 undoes the row filter; the other layouts copy the inflated bytes as they
                // are.
                if ( this.colorspace == 259 )
                    for ( i = 0; i < this.stride; i++ )
                        this.out[this.offset + i] = (byte)( 0xff - line_in[i] );
                else if ( this.colorspace == 520 ) {
                    // handle filters in order to support indexed color.
                    switch ( filter[0] ) {
                        case 1:
                            ind8_expand_sub( line_in, line_prev );
                            break;
                        case 2:
                            ind8_expand_up( line_in, line_prev );
                            break;
                        case 3:
                            ind8_expand_average( line_in, line_prev );
                            break;
                        case 4:
                            ind8_expand_paeth( line_in, line_prev );
                            break;
                        default: break;
                    }

                    // Finally, copy the palette indices to the output buffer.
                    System.arraycopy( line_in, 0, this.out, this.offset, this.stride );
                }
                else  // 16-bit 565 color
                    System.arraycopy( line_in, 0, this.out, this.offset, this.stride );

                // The rebuilt row becomes the row above for Up, Average and Paeth. It starts as
                // zeros for the first row.
                this.offset += n;
                System.arraycopy( line_in, 0, line_prev, 0, this.stride );
            }
        } catch ( Throwable e ) {
            // Any failure, including a DataFormatException from inflate, is rethrown carrying only
            // its message text.
            throw new RuntimeException( e.toString() );
        }
        this.offset += n;

        this.in.Advance( theLength );
    }

    void ProcesstRNS( int theLength ) {
        if ( theLength < 1 ) {
            System.err.println( "PNG: tRNS chunk is empty" );
            this.in.Advance( theLength );
            return;
        }

        // For colorspace 259 only the chunk's last byte is kept. 15 minus it matches the inverted
        // storage of gray pixels.
        if ( this.colorspace == 259 ) {
            for ( int i = 1; i < theLength; i++ )
                this.in.ReadByte(); // we can only look at the first byte
            this.transparent = 15 - this.in.ReadByte();
        } else if ( this.colorspace == 520
                || this.colorspace == 519 ) {
            // Each byte is an entry's alpha, and the last entry whose alpha is 0 becomes the
            // transparent index.
            for ( int i = 0; i < theLength; i++ ) {
                if ( this.in.ReadByte() == 0 ) {
                    this.transparent = i;
                }
            }
        }
    }

    /**
     * Rejected chunks are skipped whole so that the CRC read that follows stays aligned.
     */
    void ProcessPLTE( int theLength ) {
        if ( null == this.out ) {
            this.in.Advance( theLength );
            return;
        }

        if ( 0 != ( theLength % 3 ) ) {
            System.err.println( "PNG: PLTE chunk is not divisible by 3" );
            this.in.Advance( theLength );
            return;
        }

        if ( theLength > 768 ) {
            System.err.println( "PNG: PLTE chunk is too big: " + theLength );
            this.in.Advance( theLength );
            return;
        }

        // The pixel area is rounded up to a multiple of 4: stride 3 and height 5 give 15, so the
        // palette starts at 16. A negative start means the product overflowed.
        int start = ( this.stride * this.height + 3 ) & ~3;
        if ( start < 0 || start + ( theLength / 3 ) * 2 > this.out.length ) {
            System.err.println( "PNG: PLTE chunk exceeds output buffer" );
            this.in.Advance( theLength );
            return;
        }


        int o = ( this.stride * this.height + 3 ) & ~3;    // 4 byte align
        theLength /= 3;
        while ( 0 < theLength-- ) {
            int r = this.in.ReadByte() >> 3;
            int g = this.in.ReadByte() >> 2;
            int b = this.in.ReadByte() >> 3;
            // Blue goes in the top five bits, green in the middle six and red in the low five,
            // written low byte first. Example: r=64, g=64, b=32 give 8, 16 and 4, so c = 0x2208,
            // stored as 0x08 then 0x22.
            int c = ( b << 11 ) | ( g << 5 ) | r;
            this.out[o++] = (byte) ( c & 0xff );
            this.out[o++] = (byte) ( ( c >> 8 ) & 0xff );
        }
    }

    /**
     * Copies already packed two-byte entries to the same aligned spot that PLTE uses, at most 256
     * entries.
     */
    void ProcessDpLT( int theLength ) {
        if ( null == this.out ) {
            this.in.Advance( theLength );
            return;
        }

        if ( 0 != ( theLength % 2 ) ) {
            System.err.println( "PNG: DpLT chunk is not divisible by 2" );
            this.in.Advance( theLength );
            return;
        }

        if ( theLength > 512 ) {
            System.err.println( "PNG: DpLT chunk is too big: " + theLength );
            this.in.Advance( theLength );
            return;
        }

        int start = ( this.stride * this.height + 3 ) & ~3;
        if ( start < 0 || start + theLength > this.out.length ) {
            System.err.println( "PNG: DpLT chunk exceeds output buffer" );
            this.in.Advance( theLength );
            return;
        }

        int o = ( this.stride * this.height + 3 ) & ~3;    // 4 byte align
        theLength /= 2;
        while ( 0 < theLength-- ) {
            int c0 = this.in.ReadByte();
            int c1 = this.in.ReadByte();
            this.out[o++] = (byte) ( c0 & 0xff );
            this.out[o++] = (byte) ( c1 & 0xff );
        }
    }

    /**
     * The CRC is read and discarded, so every handler must leave the stream at the end of its
     * body. IEND frees the inflater and returns without reading its CRC.
     */
    void ProcessStream() {
        while ( true ) {
            int theLength = this.in.ReadInt();
            int theType = this.in.ReadInt();

            switch ( theType ) {
                case kIHDR:
                    ProcessIHDR( theLength );
                    break;

                case kIDAT:
                    ProcessIDAT( theLength );
                    break;

                case ktRNS:
                    ProcesstRNS( theLength );
                    break;

                case kPLTE:
                    ProcessPLTE( theLength );
                    break;

                case kDpLT:
                    ProcessDpLT( theLength );
                    break;

                case kIEND:
                    if ( this.inflater != null ) this.inflater.end();
                    return;

                default:
                    System.err.println( "PNG: UNKNOWN Chunk: " + theType );
                    this.in.Advance( theLength );
                    break;
            }

            this.in.ReadInt();    // crc
        }
    }

    private static final int kMinimumPNGSize = 58;
    private static final int kMAGIC0 = 0x89504e47;
    private static final int kMAGIC1 = 0x0d0a1a0a;
    Inflater inflater;
    private byte[] idatFilter;
    private byte[] idatLine;
    private byte[] idatPrev;
    /**
     * -1 when a filter byte is expected next; otherwise the count of row bytes inflated so far.
     */
    private int idatFill = -1;
    PNGInputStream in;
    int width;
    int height;
    int colorspace;
    int stride;
    /**
     * Transparent gray value or palette index from tRNS; -1 when there is none.
     */
    int transparent;
    /**
     * Rows of stride bytes from index 0, then palette entries at the aligned end. When it is null,
     * only the header is decoded.
     */
    byte[] out;
    int offset;

    /**
     * Null data, or data shorter than kMinimumPNGSize, leaves the sizes at 0 instead of throwing;
     * a bad signature throws.
     */
    PNG( byte[] theData, int theOffset, int theLength, byte[] theOutputBuffer ) {
        if ( theData == null || theData.length < kMinimumPNGSize ) {
            this.width = this.height = this.stride = 0;
        } else {
            this.in = new PNGInputStream( theData, theOffset, theLength );
            this.out = theOutputBuffer;
            this.width = -1;
            this.height = -1;
            this.transparent = -1;
            if ( this.in.ReadInt() != kMAGIC0 || this.in.ReadInt() != kMAGIC1 )
                throw new RuntimeException( "invalid png header" );

            ProcessStream();
        }
    }
}
