/*
 * Persists settings and the highscore table in an MIDP RecordStore, in one of two modes chosen by
 * the constructor. In settings mode each record holds one boolean or short, read and replaced by
 * record ID. In highscore mode, records 1 to count each hold a UTF name and then a short score,
 * mirrored in two arrays. The store opens lazily on first access and is seeded with defaults when
 * empty; store and stream errors are swallowed, so reads fall back to 0, false or the in-memory
 * values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
Hilfsklasse zum Speichern von Spielständen und
der Highscores in einem RecordStore.
*/
public class ScoreStore {
	private String storeName;
	private RecordStore store;
	
	// 1 = settings/game state store, filled with addDefaultRecords()
	// 0 = highscore store, filled with name/score entries
	private short defaultMode;
	
	// highscore store
	private short count; // number of entries
	/**
	 * In highscore mode these arrays are the in-memory copy of records 1 to count. They are filled
	 * only by seeding or loadEntries, and insertEntry changes them only in memory until
	 * saveEntries writes them back.
	 */
	private String[] names;
	private short[] scores;
	
	public ScoreStore(String fileName) {
		storeName = fileName;
		defaultMode = 1;
		store = null;
	}
	
	public ScoreStore(String fileName, int entries) {
		storeName = fileName;
		defaultMode = 0;
		count = (short) entries;
		names = new String[entries];
		scores = new short[entries];
		store = null;
	}
	
	// default records of a new settings/game state store
	private void addDefaultRecords() {
		appendFlag(true);
		appendFlag(true);
		appendScore((short) 2);
		appendFlag(false);
		
		appendScore((short) 1);
		appendScore((short) 1);
		appendScore((short) 1);
	}
	
	private void addDefaultEntries(int entries) {
		for (int i = 0; i < entries; i++) {
			appendEntry(GameText.highscoreNames[i], GameText.highscoreScores[i]);
			names[i] = GameText.highscoreNames[i];
			scores[i] = GameText.highscoreScores[i];
		}
	}
	
	/**
	 * Seeding runs only when the store has no records, so an existing store keeps its data. A
	 * failure leaves store null or partly seeded, and no error is reported.
	 */
	private void openStore() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				if (defaultMode == 0) {
					addDefaultEntries(count);
				} else {
					addDefaultRecords();
				}
			}
		} catch (RecordStoreException e) {
		}
	}
	
	private void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {}
			store = null;
		}
	}
	
	/**
	 * Returns 0 when the record cannot be read: a missing ID, an empty record, or data shorter
	 * than two bytes. Only the first two bytes are read.
	 */
	public short readScore(int pos) {
		if (store == null) {
			openStore();
		}
		short result = 0;
			  
		try {
			byte[] b = null;
      	    b = store.getRecord(pos);
			if (b != null) {
				try {
					ByteArrayInputStream instream = new ByteArrayInputStream(b);
					DataInputStream dinstream = new DataInputStream(instream);
					result = dinstream.readShort();
					dinstream.close();
				} catch (IOException ioex) {} 
			}
		} catch (RecordStoreException ex) {}
		return result;
	}
	
	public boolean readFlag(int pos) {
		if (store == null) {
			openStore();
		}
		boolean result = false;
			  
		try {
			byte[] b = null;
      	    b = store.getRecord(pos);
			if (b != null) {
				try {
					ByteArrayInputStream instream = new ByteArrayInputStream(b);
					DataInputStream dinstream = new DataInputStream(instream);
					result = dinstream.readBoolean();
					dinstream.close();
				} catch (IOException ioex) {} 
			}
		} catch (RecordStoreException ex) {}
		return result;
	}
	
	public void writeScore(int pos, short value) {
		byte[] newRec;
		try {
			try {
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				DataOutputStream doutstream = new DataOutputStream(outstream);
				doutstream.writeShort(value);
				newRec = outstream.toByteArray();
				doutstream.close();
			} catch (IOException ioex) {
				throw new RecordStoreException();
			}
			if (store == null) {
				openStore();
			}
			store.setRecord(pos, newRec, 0, newRec.length);
		} catch (RecordStoreException re) {}
	}
	
	public void writeFlag(int pos, boolean flag) {
		byte[] newRec;
		try {
			try {
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				DataOutputStream doutstream = new DataOutputStream(outstream);
				doutstream.writeBoolean(flag);
				newRec = outstream.toByteArray();
				doutstream.close();
			} catch (IOException ioex) {
				throw new RecordStoreException();
			}
			if (store == null) {
				openStore();
			}
			store.setRecord(pos, newRec, 0, newRec.length);
		} catch (RecordStoreException re) {}
	}
	
	/**
	 * Requires an already open store; within this class only openStore's seeding calls the append
	 * methods. On a store error the store is closed, so the next accessor reopens it.
	 */
	public void appendFlag(boolean flag) {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		DataOutputStream doutstream = new DataOutputStream(outstream);
		try {
			byte[] b;
			try {
				doutstream.writeBoolean(flag);
				b = outstream.toByteArray();
				doutstream.close();
			} catch (IOException ioex) {
				throw new RecordStoreException();
			}
			store.addRecord(b, 0, b.length);
		} catch (RecordStoreException rte) {
			closeStore();
		}
	}
	
	public void appendScore(short value) {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		DataOutputStream doutstream = new DataOutputStream(outstream);
		try {
			byte[] b;
			try {
				doutstream.writeShort(value);
				b = outstream.toByteArray();
				doutstream.close();
			} catch (IOException ioex) {
				throw new RecordStoreException();
			}
			store.addRecord(b, 0, b.length);
		} catch (RecordStoreException rte) {
			closeStore();
		}
	}
	
	public void appendEntry(String name, short score) {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		DataOutputStream doutstream = new DataOutputStream(outstream);
		try {
			byte[] b;
			try {
				doutstream.writeUTF(name);
				doutstream.writeShort(score);
				b = outstream.toByteArray();
				doutstream.close();
			} catch (IOException ioex) {
				throw new RecordStoreException();
			}
			store.addRecord(b, 0, b.length);
		} catch (RecordStoreException rte) {
			closeStore();
		}
	}
	
	/**
	 * Overwrites records 1 to count with the current arrays. If the store is closed, loadEntries
	 * first reopens it and reloads the arrays from disk, replacing any unsaved insertEntry
	 * changes.
	 */
	public void saveEntries() {
		byte[] b;
		DataOutputStream doutstream;
		ByteArrayOutputStream outstream;
		try {
			if (store == null) {
				loadEntries();
			}
			for (int i = 0; i < count; i++) {
				try {
					outstream = new ByteArrayOutputStream();
					doutstream = new DataOutputStream(outstream);
					doutstream.writeUTF(names[i]);
					doutstream.writeShort(scores[i]);
					b = outstream.toByteArray();
					doutstream.close();
				} catch (IOException ioex) {
					throw new RecordStoreException();
				}
				store.setRecord(i + 1, b, 0, b.length);
			}
		} catch (RecordStoreException re) {
			System.out.println(re);
		}
	}
	
	private void loadEntries() {
		byte[] b;
		DataInputStream dinstream;
		ByteArrayInputStream instream;
		try {
			if (store == null) {
				openStore();
			}
			for (int i = 0; i < count; i++) {
				b = store.getRecord(i + 1);
				if (b != null) {
					try {
						instream = new ByteArrayInputStream(b);
						dinstream = new DataInputStream(instream);
						names[i] = dinstream.readUTF();
						scores[i] = dinstream.readShort();
						dinstream.close();
					} catch (IOException ioex) {
						System.out.println(ioex);
					}
				}
			}
		} catch (RecordStoreException re) {
			System.out.println(re);
		}
	}
	
	public short getCount() {
		if (store == null) {
			loadEntries();
		}
		return count;
	}
	
	public String getName(int pos) {
		if (pos >= count || pos < 0) {return "ERROE RECORD"+Integer.toString(pos);}
		if (store == null) {
			loadEntries();
		}
		return names[pos];
	}
	
	public short getScore(int pos) {
		// An out-of-range position returns the position itself as the score; for example,
		// getScore(9) with eight entries gives 9.
		if (pos >= count || pos < 0) {return (short) pos;}
		if (store == null) {
			loadEntries();
		}
		return scores[pos];
	}
	
	/**
	 * Returns the rank a score would take, or -1 when it is below every entry. With the default
	 * table, 2200 gives 4 (2000 is the first entry not above it) and 400 gives -1; a tie ranks
	 * ahead of the equal entry. It reads the arrays directly, so they hold stored values only
	 * after a getter has loaded them.
	 */
	public int findPosition(int points) {
		int result = -1;
		for (int i = 0; i < count; i++) {
			if (points >= scores[i]) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Uses the same search as findPosition, then shifts entries down one slot and drops the last.
	 * Inserting 2200 into the default table moves entries 4 to 6 into 5 to 7 and loses 500. The
	 * cast to short makes points above 32767 wrap to negative.
	 */
	public boolean insertEntry(String name, int points) {
		boolean result = false;
		for (int i = 0; i < count; i++) {
			if (points >= scores[i]) {
				for (int j = count - 1; j > i; j--) {
					// move entry down
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}
				// insert new entry
				scores[i] = (short) points;
				names[i] = name;
				result = true;
				break;
			}
		}
		return result;
	}
}
