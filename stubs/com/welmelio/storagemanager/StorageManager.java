// Replacement for the maker's StorageManager library: hands out the named Storage stores (real work, app's private files).
package com.welmelio.storagemanager;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class StorageManager {

    public static final StorageManager instance = new StorageManager();

    private final HashMap<String, Storage> mStorages = new HashMap<String, Storage>();

    /**
     * One Storage per name (and files folder, so a new app data folder starts empty), kept in
     * files/storage_NAME. reload reads it again from its files.
     */
    public synchronized Storage getStorage(Context context, String name, boolean reload) {
        File dir = new File(context.getFilesDir(), "storage_" + name);
        Storage storage = mStorages.get(dir.getPath());
        if (storage == null || reload) {
            storage = new Storage(dir);
            mStorages.put(dir.getPath(), storage);
        }
        return storage;
    }
}
