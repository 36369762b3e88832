/*
 * Keeps a 35-byte settings record in the RMS store "sfd". The constructor makes itself the
 * singleton and opens the store. When the store has no record, it writes the defaults from data as
 * the first record. buffer is the working copy other classes read and change; saveData writes it
 * back over the last record.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore
{
  static SaveStore instance;
  RecordStore store = null;
  byte[] buffer = new byte[35];
  byte[] readBuffer = new byte[35];
  /**
   * Default bytes, written only when no record exists yet.
   */
  int[] data = { 0, 0, 1, 0, 0, 0, 0, 2, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 110, 115, 120, 0, 0, 0 };

  public SaveStore()
  {
    instance = this;
    try
    {
      openStore();
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openStore()
    throws Exception
  {
    try
    {
      store = RecordStore.openRecordStore("sfd", true);
    } catch (RecordStoreNotFoundException ex) {
    } catch (RecordStoreException ex) {
    }
    try {
      // A new store has 0 records, and getRecord(0) throws InvalidRecordIDException because IDs
      // start at 1, which triggers the default write.
      store.getRecord(store.getNumRecords(), readBuffer, 0);
    } catch (ArrayIndexOutOfBoundsException ex) {
    } catch (InvalidRecordIDException ex) {
      for (int i = 0; i < buffer.length; i++) {
        buffer[i] = ((byte)data[i]);
      }
      store.addRecord(buffer, 0, buffer.length);
      store.getRecord(store.getNumRecords(), readBuffer, 0);
    } catch (RecordStoreNotOpenException ex) {
    } catch (RecordStoreException ex) {
    }
    for (int i = 0; i < buffer.length; i++)
      buffer[i] = readBuffer[i];
  }

  public static SaveStore getInstance()
  {
    return instance;
  }

  final void saveData()
  {
    for (int i = 0; i < buffer.length; i++)
      readBuffer[i] = buffer[i];
    try
    {
      // Overwrites the record whose ID equals the record count, which is the one added on first
      // run.
      store.setRecord(store.getNumRecords(), readBuffer, 0, readBuffer.length);
      return;
    }
    catch (RecordStoreFullException ex) {
    }
    catch (RecordStoreNotOpenException ex) {
    }
    catch (RecordStoreException ex)
    {
    }
  }
}
