/*
 * Encodes bytes as standard Base64 text with '=' padding, and can optionally break the output into
 * 76-character lines separated by CRLF. The static block fills encodeTable with the 64-character
 * alphabet. It also fills decodeTable with the reverse lookup, leaving -1 for every other byte
 * value. encodeBase64 is the unchunked form that DesBase64Util uses.
 */
package com.elrazo.phone_encryption.utils;

/**
 * <b>Base64 算法</b>
 */
public class Base64Codec {
	
	/** CharSet */
	private static byte[] decodeTable = new byte[255];
	/** CharSet */
	private static byte[] encodeTable = new byte[64];
	
	/** BASE64 换行符 */
	static final byte[] lineSeparator = "\r\n".getBytes();

    static {
		for ( int i = 0; i < 255; i++ ) {
			decodeTable[i] = -1;
		}
		for ( int i = 'Z'; i >= 'A'; i-- ) {
			decodeTable[i] = ( byte ) (i - 'A');
		}
		for ( int i = 'z'; i >= 'a'; i-- ) {
			decodeTable[i] = ( byte ) (i - 'a' + 26);
		}
		for ( int i = '9'; i >= '0'; i-- ) {
			decodeTable[i] = ( byte ) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for ( int i = 0; i <= 25; i++ ) {
			encodeTable[i] = ( byte ) ('A' + i);
		}

		for ( int i = 0, j = 26; i <= 25; i++, j++ ) {
			encodeTable[j] = ( byte ) ('a' + i);
		}

		for ( int i = 0, j = 52; i <= 9; i++, j++ ) {
			encodeTable[j] = ( byte ) ('0' + i);
		}
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}
	
	public static byte[] encodeBase64Chunked(byte[] bs, boolean chunked) {
		final int bits = bs.length * 8;
		int remainder = bits % 24;
		final int up = bits / 24;
		// The output has four characters for each group of three bytes, counting a partial group.
		// For 5 bytes, bits is 40, up is 1 and remainder is 16, so fullSize is 8.
		int fullSize = 0;
		if ( remainder != 0 )
			fullSize = (up + 1) * 4;
		else
			fullSize = up * 4;

		// Chunking reserves one CRLF for each started 76-character line, so 8 characters get one.
		if ( chunked ) {
			if ( lineSeparator.length == 0 )
				fullSize = fullSize + lineSeparator.length * 0;
			else
				fullSize = fullSize
						+ lineSeparator.length
						* ( int ) Math.ceil(( float ) fullSize / 76);
		}
		final byte[] output = new byte[fullSize];

		int currentPos = 0;
		int LastPos = 0;
		byte b1;
		byte b2;
		byte b3;

		for ( int i = 0; i < up; i++ ) {
			b3 = bs[i * 3];
			b2 = bs[i * 3 + 1];
			b1 = bs[i * 3 + 2];

			byte l = ( byte ) (b2 & 0xf);
			byte k = ( byte ) (b3 & 0x3);

			// Java's >> copies the sign bit. For a negative byte the XOR clears those copied high
			// bits, so the result is an index from 0 to 63.
			byte val1 = ( byte ) (( b3 & 0x80 ) == 0 ? ( b3 ) >> 2 : ( b3 ) >> 2 ^ 0xc0);
			byte val2 = ( byte ) (( b2 & 0x80 ) == 0 ? ( b2 ) >> 4 : ( b2 ) >> 4 ^ 0xf0);
			byte val3 = ( byte ) (( b1 & 0x80 ) == 0 ? ( b1 ) >> 6 : ( b1 ) >> 6 ^ 0xfc);
			
			// The four characters take bits 7-2 of the first byte, bits 1-0 of the first with bits
			// 7-4 of the second, bits 3-0 of the second with bits 7-6 of the third, and bits 5-0
			// of the third.
			output[currentPos++] = encodeTable[val1];
	        output[currentPos++] = encodeTable[k << 4 | val2];
	        output[currentPos++] = encodeTable[l << 2 | val3];
	        output[currentPos++] = encodeTable[b1 & 0x3f];
	        
			// A line break is inserted after every 76 characters written since the last break.
			if ( chunked && currentPos == 76 + LastPos ) {
				System.arraycopy(lineSeparator, 0, output, currentPos,
						lineSeparator.length);
				currentPos += lineSeparator.length;
				LastPos = currentPos;
			}
		}
		
		// One leftover byte gives two characters and two '=' (0x3d). Two leftover bytes give three
		// characters and one '='.
		if ( remainder == 8 ) {
			byte b = bs[up * 3];
			byte k = ( byte ) (b & 0x3);
			
			byte val1 = ( byte ) (( b & 0x80 ) == 0 ? ( b ) >> 2 : ( b ) >> 2 ^ 0xc0);
			
			output[currentPos++] = encodeTable[val1];
			output[currentPos++] = encodeTable[k << 4];
	        output[currentPos++] =0x3d;
	        output[currentPos++] =0x3d;
			
		} else if ( remainder == 16 ) {
			b2 = bs[up * 3];
			b3 = bs[up * 3 + 1];

			byte l = ( byte ) (b3 & 0xf);
			byte k = ( byte ) (b2 & 0x3);

			byte val1 = ( byte ) (( b2 & 0x80 ) == 0 ? ( b2 ) >> 2 : ( b2 ) >> 2 ^ 0xc0);
			byte val2 = ( byte ) (( b3 & 0x80 ) == 0 ? ( b3 ) >> 4 : ( b3 ) >> 4 ^ 0xf0);
			
			output[currentPos++] = encodeTable[val1];
	        output[currentPos++] = encodeTable[k << 4 | val2];
	        output[currentPos++] = encodeTable[l << 2];
	        output[currentPos++] =0x3d;  
	        
		}

		// When the output ends partway through a line, the final CRLF fills the space reserved at
		// the end of the array.
		if ( chunked && currentPos < fullSize )
			System.arraycopy(lineSeparator, 0, output, fullSize
					- lineSeparator.length, lineSeparator.length);
		
		return output;
	}

	public static byte[] encodeBase64(byte[] bs) {
		return encodeBase64Chunked(bs, false);
	}
}
