// Replacement for the maker's StorageManager library: hands out the named Storage stores (real work, app's private files).
package com.welmelio.storagemanager;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class StorageManager {

    public static final StorageManager instance = new StorageManager();

    private final HashMap<String, Storage> mStorages = new HashMap<String, Storage>();

    /**
     * One Storage per name, kept in files/storage_NAME. reload reads it again from its files.
     */
    public synchronized Storage getStorage(Context context, String name, boolean reload) {
        Storage storage = mStorages.get(name);
        if (storage == null || reload) {
            storage = new Storage(new File(context.getFilesDir(), "storage_" + name));
            mStorages.put(name, storage);
        }
        return storage;
    }
}
