/*
 * Loads a whole classpath resource into a byte array and parses it with the cursor pos. Mode 1
 * treats the data as text: readInt parses decimal digits and minus signs, and skipLine and
 * skipSeparators move past line feeds and whitespace. Mode 0 treats it as binary: readInt reads
 * four little-endian bytes and readString reads zero-terminated strings, while the skip methods do
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	private String resourceName;

	private int spaceChar = 32;

	private int tabChar = 9;

	private int crChar = 13;

	private int lfChar = 10;

	private int digitZero = 48;

	private int digitNine = 57;

	private int minusChar = 45;

	public int pos = 0;

	public int size = 0;

	public byte[] data;

	private int mode;

	public ResourceReader(GameCanvas g, String name, int load_as) {
		resourceName = name;
		mode = load_as;

		try {
			InputStream in;

			in = getClass().getResourceAsStream("/" + resourceName);
			// A missing resource leaves data null and size 0.
			if (in == null)
				return;
			// The stream is read once just to count bytes, then reopened to fill an array of
			// exactly that size.
			size = 0;
			while( in.read() != -1 ) {
				size++;
			}
			in.close();

			data = new byte[size];

			in = getClass().getResourceAsStream("/" + resourceName);
			new DataInputStream( in ).readFully( data );
			in.close();
		} catch(IOException e) {
		}
	}

	public final byte readByte() {
		return data[ pos++ ];
	}

	public final void readBytes(byte[] buffer, int num) {
		int start = 0;
		// Stops after num bytes or at the end of data, always filling buffer from index 0.
		while( num-- > 0 && pos < size )
			buffer[start++] = data[ pos++ ];
	}

	public final int readInt() {
		int val, start_pos;
		int a, b, c, d;
		boolean stop;

		if ( mode == 1 ) {
			// The scan leaves pos unchanged, so callers move past the number with skipLine or
			// skipSeparators; e.g. "-12 " parses as -12.
			start_pos = pos;
			stop = false;
			do {
				val = data[ start_pos ] & 0xFF;
				if ( (val >= digitZero && val <= digitNine) || val == minusChar ) {
					start_pos++;
					// Reaching the end of data while still in digits returns 0.
					if (start_pos >= size)
						return 0;
				} else {
					stop = true;
				}
			} while (!stop);

			if ( (start_pos - pos) <= 0 )
				return 0;
			String str = new String( data, pos, start_pos - pos );

			return Integer.parseInt(str);
		} else {
			a = data[ pos++ ] & 0xFF;
			b = data[ pos++ ] & 0xFF;
			c = data[ pos++ ] & 0xFF;
			d = data[ pos++ ] & 0xFF;

			// Little-endian: bytes 01 02 00 00 give 0x0201, which is 513.
			return a | b << 8 | c << 16 | d << 24;
		}
	}


	public final boolean skipLine() {
		boolean stop;

		if ( mode == 0 )
			return false;
		stop = false;
		do {
			if ( (data[ pos ] & 0xFF) != lfChar ) {
				pos++;
				if (pos >= size)
					return false;
			} else
				stop = true;
		} while (!stop);
		// Returns true only if data remains after the line feed.
		pos++;  /* skip the line feed(LF) char */
		if (pos < size)
			return true;
		else
			return false;
	}

	public final boolean skipSeparators() {
		boolean stop;

		if ( mode == 0 )
			return false;
		stop = false;
		do {
			int t = data[ pos ] & 0xFF;
			if (t == spaceChar || t == tabChar || t == crChar || t == lfChar)  {
				pos++;
				if (pos >= size)
					return false;
			} else
				stop = true;
		} while (!stop);
		return true;
	}

	public final String readString() {
		boolean stop;
		String str;
		int start_pos;

		if (mode == 0) {
			start_pos = pos;
			while (true) {
				int cc;

				cc = data[ start_pos ] & 0xFF;
				// A zero byte ends the string; reaching the end of data first returns ":end".
				if (cc == 0)
					break;
				start_pos++;
				if (start_pos >= size) {
					pos = start_pos;
					return ":end";
				}
			}
			if (start_pos - pos <= 0)
				str = "";
			else
				str = new String( data, pos, start_pos - pos );
			pos = start_pos + 1;  /* skip the \0 char */
		} else {
			start_pos = pos;
			stop = false;
			do {
				if ( (data[ start_pos ] & 0xFF) != crChar &&
				     (data[ start_pos ] & 0xFF) != lfChar ) {
					start_pos++;
					if (start_pos >= size)
						return ":end";
				} else
					stop = true;
			} while (!stop);

			// The text-mode string runs up to the first CR or LF, and pos is not advanced.
			str = new String( data, pos, start_pos - pos );
		}
		return str;
	}
}
