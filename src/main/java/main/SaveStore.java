/*
 * Persists two things in MIDP record stores, each kept as a single record: the high-score table in
 * "highscores" and the highest unlocked level in "gamestate". For scores, callers allocate the
 * arrays, load, edit them in place, save and then clear. Each load and save method opens its
 * store, reads or writes the newest record, and closes the store again on success and on failure.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {

    /**
     * Parallel arrays of names and scores, sized by allocate and filled by loadHighScores; a null
     * name marks an unused slot.
     */
    public String[]   names;
    public long[]     scores;
    public int        size;

    /**
     * Must run before either high-score method, since both index up to size.
     */
    public void allocate (int   size) {
        names = new String[size];
        scores = new long[size];
        this.size = size;
    }

    public void saveHighScores () {
        RecordStore                     store           = null;
        ByteArrayOutputStream   byteStream  = null;
        DataOutputStream                dataStream      = null;
        byte[]                                  bytes;
        int                                             i;

        // Открыть локальное хранилище

        try {
            store = RecordStore.openRecordStore("highscores",true);
        }
        catch ( RecordStoreException ex ) {
            this.closeStore(store);
            return;
        }

        // выделить память для хранения записей рекорда

        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);

        try {
            // Each used slot is written as a UTF name followed by a long score; slots with a null
            // name are skipped, so the record holds only filled entries in table order.
            for ( i = 0; i < size; i++ ) {
                if (names[i] != null) {
                    dataStream.writeUTF(names[i]);
                    dataStream.writeLong(scores[i]);
                }
            }

            bytes          = byteStream.toByteArray();

            dataStream.close();
            byteStream.close();
        }
        catch ( IOException ex ) {
            this.closeStore(store);
            return;
        }

        // Добавить запись данных
        try {
            // The first save adds the record; later saves overwrite the newest record, found as
            // the next ID minus one, so the store keeps a single record.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes,0,bytes.length);
            }
            else {
                store.setRecord(store.getNextRecordID() - 1,bytes,0, bytes.length);
            }
        }
        catch ( RecordStoreException ex ) {
            this.closeStore(store);
            return;
        }

        // Закрыть хранилище
        this.closeStore(store);

        byteStream = null;
        dataStream = null;
        bytes      = null;
    }

    public int loadHighScores () {
        RecordStore                     store           = null;
        ByteArrayInputStream    byteStream = null;
        DataInputStream                 dataStream      = null;
        int                                             i;

        // Открыть локальное хранилище

        try {
            // Reads the newest record; on an empty store the lookup throws a RecordStoreException
            // and -1 is returned with the arrays untouched.
            store = RecordStore.openRecordStore("highscores",true);

            // Создать потоки

            byteStream = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
        }
        catch ( RecordStoreException ex ) {
            // Закрыть все возможные открытые хранилища
            this.closeStore(store);
            return -1;
        }

        dataStream = new DataInputStream(byteStream);

        try {
            // Reads pairs until the table is full or the record's bytes run out, so slots past the
            // stored entries keep null names and 0 scores.
            for ( i = 0; i < size && dataStream.available() > 0; i++ ) {
                names[i]  = dataStream.readUTF();
                scores[i] = dataStream.readLong();
            }

            dataStream.close();
            byteStream.close();
        }
        catch ( IOException ex ) {
            this.closeStore(store);
            return -1;
        }

        // Закрыть хранилище

        this.closeStore(store);

        store      = null;
        byteStream = null;
        dataStream = null;

        // Returns the capacity, not the number of entries read.
        return size;
    }

    public void clear () {
       
        // size keeps its value, so allocate must run again before the next load or save.
        names   = null;
        scores  = null;
    }



    /**
     * The record holds one int, the unlocked level; returns false when any store or stream step
     * fails.
     */
    public boolean saveGame ( GameCanvas   game ) {
        RecordStore                     store           = null;
        ByteArrayOutputStream   byteStream  = null;
        DataOutputStream                dataStream      = null;
        byte[]                                  bytes;
        // Открыть локальное хранилище

        try {
            store = RecordStore.openRecordStore("gamestate",true);
        }
        catch ( RecordStoreException ex ) {
            this.closeStore(store);
            return false;
        }

        // Создать потоки

        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);

        try {

                dataStream.writeInt(game.unlockedLevel);
                bytes          = byteStream.toByteArray();

                dataStream.close();
                byteStream.close();
        }
        catch ( IOException ex ) {
            this.closeStore(store);
            return false;
        }

        // Добавить данные
        try {

            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            }
            else {
                // Same single-record overwrite as saveHighScores.
                store.setRecord(store.getNextRecordID() - 1, bytes, 0, bytes.length);
            }

        } catch ( RecordStoreException ex ) {
            this.closeStore(store);
            return false;
        }

        // Закрыть хранилище
        this.closeStore(store);

        return true;
    }

    /**
     * Загружает состояние игры из последней записи системы хранения
     */
    public boolean loadGame ( GameCanvas   game ) {
        RecordStore                     store           = null;
        ByteArrayInputStream    byteStream =  null;
        DataInputStream                 dataStream;


        // Открыть локальное хранилище

        try {
            // With no record yet the lookup throws, false is returned and unlockedLevel is left
            // unchanged, so GameCanvas sets it to 1.
            store = RecordStore.openRecordStore("gamestate",true);

            // Создать потоки

            byteStream = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
        }
        catch ( RecordStoreException ex ) {
            // Закрыть все возможные открытые хранилища

            this.closeStore(store);
            return false;
        }

        dataStream = new DataInputStream(byteStream);

        try {
            game.unlockedLevel = dataStream.readInt();

            dataStream.close();
            byteStream.close();
        }
        catch ( IOException ex ) {
            this.closeStore(store);
            return false;
        }

        // Закрыть хранилище

        this.closeStore(store);

        return true;
    }

    /**
     * Закрытие хранилища записей
     */
    public void closeStore ( RecordStore   store ) {
        // Accepts null so every failure path can call it whether or not the store was opened;
        // close errors are ignored.
        if (store == null) return;
        try {
            store.closeRecordStore();
        }
        catch ( RecordStoreException recordStoreException ) {}
    }
}
