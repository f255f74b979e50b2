// Replacement for the maker's storage class: a key-value store of Serializable, primitive and Parcelable values, one private file per key.
package com.welmelio.storagemanager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class Storage {

    private final File mDir;
    private final HashMap<String, Object> mValues = new HashMap<String, Object>();

    Storage(File dir) {
        mDir = dir;
        mDir.mkdirs();
        File[] files = mDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]));
                try {
                    Object value;
                    if (in.readBoolean()) {
                        // a Parcelable, kept as its marshalled Parcel
                        byte[] bytes = (byte[]) in.readObject();
                        Parcel p = Parcel.obtain();
                        p.unmarshall(bytes, 0, bytes.length);
                        p.setDataPosition(0);
                        value = p.readParcelable(Storage.class.getClassLoader());
                        p.recycle();
                    } else {
                        value = in.readObject();
                    }
                    mValues.put(Uri.decode(files[i].getName()), value);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                files[i].delete();
            }
        }
    }

    public synchronized String getString(String key, String def) {
        return mValues.containsKey(key) ? (String) mValues.get(key) : def;
    }

    public void putString(String key, String value) {
        put(key, value, false);
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        return mValues.containsKey(key) ? (Boolean) mValues.get(key) : def;
    }

    public void putBoolean(String key, boolean value) {
        put(key, value, false);
    }

    public synchronized int getInt(String key, int def) {
        return mValues.containsKey(key) ? (Integer) mValues.get(key) : def;
    }

    public void putInt(String key, int value) {
        put(key, value, false);
    }

    public synchronized long getLong(String key, long def) {
        return mValues.containsKey(key) ? (Long) mValues.get(key) : def;
    }

    public void putLong(String key, long value) {
        put(key, value, false);
    }

    public synchronized Serializable getSerializable(String key, Serializable def) {
        return mValues.containsKey(key) ? (Serializable) mValues.get(key) : def;
    }

    public void putSerializable(String key, Serializable value) {
        put(key, value, false);
    }

    public synchronized <T extends Parcelable> T getParcelable(String key, Class<T> cls, T def) {
        return mValues.containsKey(key) ? cls.cast(mValues.get(key)) : def;
    }

    public void putParcelable(String key, Parcelable value) {
        put(key, value, true);
    }

    public synchronized void remove(String key) {
        mValues.remove(key);
        new File(mDir, Uri.encode(key)).delete();
    }

    private synchronized void put(String key, Object value, boolean parcelable) {
        if (value == null) {
            remove(key);
            return;
        }
        mValues.put(key, value);
        File file = new File(mDir, Uri.encode(key));
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeBoolean(parcelable);
                if (parcelable) {
                    Parcel p = Parcel.obtain();
                    p.writeParcelable((Parcelable) value, 0);
                    out.writeObject(p.marshall());
                    p.recycle();
                } else {
                    out.writeObject(value);
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // not persistable: the value stays for this process only
            file.delete();
        }
    }
}
