package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps a table of count scores, best first. Record i+1 holds score and name i, and record count+1
 * holds the version.
 */
public final class HighScores {
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ";

	public String name;

	public int score;

	private int[] scores;

	private String names[];

	private int charIndex;

	private int cursorPos;

	private int nameLength;

	public byte count;

	private RecordStore store;

	private String storeName;

	private boolean opened;

	public int version = 1;

	public HighScores(int count, String storeName) {
		this.count = (byte) count;
		this.storeName = storeName;
		scores = new int[this.count];
		names = new String[ this.count ];
		name = "";
		charIndex = 0;
		cursorPos = 0;
		score = 0;
		nameLength = 6;
	}

	public final void prevChar() {
		charIndex--;

		if (charIndex < 0)
			charIndex = alphabet.length() - 1;
	}

	public final void nextChar() {
		charIndex++;

		if (charIndex > (alphabet.length() - 1))
			charIndex = 0;
	}

	/**
	 * After the cursor moves, charIndex is set to where the current letter sits in alphabet. If
	 * the letter is not there, charIndex ends at alphabet.length().
	 */
	public final void prevPos() {
		cursorPos--;

		if (cursorPos < 0)
			cursorPos = 0;
		charIndex = 0;
		while (charIndex < alphabet.length()) {
			if (name.charAt(cursorPos) == alphabet.charAt(charIndex))
				return;
			charIndex++;
		}
	}

	public final void nextPos() {
		cursorPos++;

		if (cursorPos > (nameLength - 1))
			cursorPos = nameLength - 1;

		charIndex = 0;
		while (charIndex < alphabet.length()) {
			if (name.charAt(cursorPos) == alphabet.charAt(charIndex))
				return;
			charIndex++;
		}
	}

	public final void submitScore() {
		insertScore( name );
		closeStore();
	}

	public final boolean qualifies() {
		for (int i = 0; i < count; i++)
			if (score > scores[i])
				return true;
		return false;
	}

	/**
	 * Also commits the letter under the cursor into name. When name is empty, it starts as size
	 * 'A's. name must be at least size characters long.
	 */
	public final void drawName(GraphicsWrapper g, int x, int y, int size, int width) {
		int i;
		char[] tempname  = new char[size];
		nameLength = size;

		if (name.length() < 1) {
			for (i = 0; i < size; i++)
				tempname[i] = 'A';
			name = String.valueOf(tempname);
		}

		for (i = 0; i < size; i++) {
			int charX = x + (i * width);
			drawChar( charX, y, name.substring(i, i+1) , g );
			tempname[i] = name.charAt(i);
		}

		int charX = x + (cursorPos * width);
		int charWidth = g.graphics.getFont().charWidth( alphabet.charAt( charIndex ) );
		g.setColorRgb( 255, 255, 255 );
		drawChar( charX, y, alphabet.substring(charIndex, charIndex+1), g );
		// Underlines the selected letter 18 pixels below y.
		g.drawLine( charX - 3, y-2 + 20, charX + charWidth + 2, y-2 + 20);

		tempname[ cursorPos ] = alphabet.charAt( charIndex );
		name = String.valueOf( tempname );
	}

	private static void drawChar(int x, int y, String c, GraphicsWrapper g) {
		g.setColor( 0 );
		g.drawString( c, x+1, y+1 );

		g.setColor( 0xFFFFFF );
		g.drawString( c, x, y );
	}

	/**
	 * Loads the table on first use, then closes the store at once. Rows are spaced lineStep pixels
	 * apart, starting one step down, and offset by top. Scores are right-aligned at 124 pixels.
	 */
	public final void drawTable(BitmapFont f, GraphicsWrapper g, int top, int lineStep) {
		int i = 0;

		if ( !opened ) {
			openStore();
			closeStore();
		}

		for (int rowY = lineStep; rowY <= (count * lineStep); rowY += lineStep) {
			f.drawText( 14, rowY + top, Integer.toString(i + 1) + ".", g );
			f.drawText( 40, rowY + top, names[i], g );

			String scoreString = Integer.toString(scores[i]);
			f.drawText( 128 - 4 - f.textWidth( scoreString ), rowY + top, scoreString, g );
			i++;
		}
	}

	public final void ensureOpen() {
		if (store == null)
			openStore();
	}

	/**
	 * Rewrites every score record and the version record. Any failure is swallowed, including a
	 * null store.
	 */
	public final void saveAll() {
		try {
			for (int counter = 0; counter < count; counter++) {
				byte[] byteArray;
				try {
					// create parameter stream
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream dds = new DataOutputStream(bas);

					// write parameters
					dds.writeInt(scores[counter]);
					dds.writeUTF(names[counter]);

					// get the byte array
					byteArray = bas.toByteArray();
					// close the stream
					dds.close();
				} catch (IOException ioe) {
					// could not serialize the parameter structure
					throw new RecordStoreException();
				}
				// save the record
				store.setRecord(counter+1, byteArray, 0, byteArray.length);
			}

			// version record
			byte[] byteArray;
			try {
				// create parameter stream
				ByteArrayOutputStream bas = new ByteArrayOutputStream();
				DataOutputStream dds = new DataOutputStream(bas);

				// write parameters
				dds.writeInt(version);
				dds.writeUTF("EM");

				// get the byte array
				byteArray = bas.toByteArray();
				// close the stream
				dds.close();

			} catch (IOException ioe) {
				// could not serialize the parameter structure
				throw new RecordStoreException();
			}
			// save the record
			store.setRecord(count+1, byteArray, 0, byteArray.length);
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts score at the first slot it beats, shifts lower entries down one, and writes each
	 * moved record. The last entry drops off. score and cursorPos are then reset.
	 */
	private void insertScore(String inname) {
		try {
			byte[] byteArray;

			if (store == null)
				openStore();
			for (int i = 0; i < count; i++) {
				if (score > scores[i]) {
					for (int j = count - 1; j > i; j--) {
						scores[j] = scores[j - 1];
						names[j] = names[j - 1];
						try {
							// create parameter stream
							ByteArrayOutputStream bas = new ByteArrayOutputStream();
							DataOutputStream dds = new DataOutputStream(bas);

							// write parameters
							dds.writeInt(scores[j]);
							dds.writeUTF(names[j]);

							// get the byte array
							byteArray = bas.toByteArray();
							// close the stream
							dds.close();
						} catch (IOException ioe) {
							// could not serialize the parameter structure
							throw new RecordStoreException();
						}
						// save the record
						store.setRecord(j+1, byteArray, 0, byteArray.length);
					}
					try {
						// create parameter stream
						ByteArrayOutputStream bas = new ByteArrayOutputStream();
						DataOutputStream dds = new DataOutputStream(bas);

						// write parameters
						dds.writeInt(score);
						dds.writeUTF(inname);

						// get the byte array
						byteArray = bas.toByteArray();
						// close the stream
						dds.close();

					} catch (IOException ioe) {
						// could not serialize the parameter structure
						throw new RecordStoreException();
					}
					// save the record
					store.setRecord(i+1, byteArray, 0, byteArray.length);
					scores[i] = score;
					names[i] = inname;
					score = 0;
					cursorPos = 0;
					return;
				}
			}
		} catch (RecordStoreException rse) {
		}
	}

	private void openStore() {
		try {
			// openRecordStore runs on every call so the store handle is refreshed. The early
			// return skips only re-reading the records.
			store = RecordStore.openRecordStore(storeName, true);
			if (opened)
				return;
			if (store.getNumRecords() == 0) {
				// store is empty
				createStore();
			} else {
				// read all records
				for (int counter = 0; counter < count; counter++) {
					byte[] byteArray;
					// Records are numbered from 1, so entry counter lives in record counter+1.
					byteArray = store.getRecord(counter+1);
					if (byteArray != null) {
						try {
							// construct an input stream from the record store
							ByteArrayInputStream bas = new ByteArrayInputStream(byteArray);
							// wrap it in a data input stream
							DataInputStream dis = new DataInputStream(bas);

							// parse next record
							scores[counter] = dis.readInt();
							names[counter] = dis.readUTF();

							// close the input stream
							dis.close();
						} catch (IOException ioe) {
							// could not parse the parameter data
						}
					}
				}

				// read the version record
				byte[] byteArray;
				byteArray = store.getRecord(count+1);
				if (byteArray != null) {
					try {
						// construct an input stream from the record store
						ByteArrayInputStream bas = new ByteArrayInputStream(byteArray);
						// wrap it in a data input stream
						DataInputStream dis = new DataInputStream(bas);

						// parse next record
						version = dis.readInt();

						// close the input stream
						dis.close();
					} catch (IOException ioe) {
						// could not parse the parameter data
					}
				}
			}

			opened = true;
		} catch (RecordStoreException rse) {
		}
	}

	private void closeStore() {
		// close the record store
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException rse) {
			}
			store = null;
		}
	}

	/**
	 * Adds count default records plus one more for the version record. All of them use the same
	 * zero score and "AAAAAA" bytes. On failure, the store is closed.
	 */
	private void createStore() {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dds = new DataOutputStream(bas);
		try {
			byte[] byteArray;
			try {
				// write default parameters
				dds.writeInt(0);
				dds.writeUTF("AAAAAA");

				// get the byte array
				byteArray = bas.toByteArray();
				// close the stream
				dds.close();
			} catch (IOException ioe) {
				// could not serialize parameters
				throw new RecordStoreException();
			}
			// add record to the record store
			for (int i = 0 ; i < count; i++) {
				store.addRecord(byteArray, 0, byteArray.length);
				scores[i] = 0;
				names[i] = "AAAAAA";
			}
			store.addRecord(byteArray, 0, byteArray.length);
		} catch (RecordStoreException rse) {
			closeStore();
		}
	}
}
