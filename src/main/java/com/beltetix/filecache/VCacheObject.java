/*
 * Stores Java-serialized objects as files under one directory, one file per key. Single objects
 * are written with putSerialObj and read back with getSerialObj. Lists are written as a run of
 * separate objects in one stream, and getSerialObjList reads them back until the end of the file.
 * Every write deletes the old file first, so a key holds only its latest write. clearCache(pre,
 * keys) removes files by name prefix on a background thread.
 */
package com.beltetix.filecache;

import android.util.Log;

import com.beltetix.filecache.utils.Utils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VCacheObject {
    private String cacheDir;

    public VCacheObject(String cacheDir) {
        // Normalizes the directory so keys can be appended directly; for example, "cache" becomes
        // "cache/".
        if (!cacheDir.endsWith("/")) {
            cacheDir = cacheDir + "/";
        }
        this.cacheDir = cacheDir;
        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 清空缓存
     */
    public void clearCache(String key) {
        // Writes an empty stream for the key, so later list reads return an empty list rather than
        // old items.
        putSerialObjList(key, new ArrayList());
    }

    public <T extends Object> T getSerialObj(String key, Class<T> cls) {
        ObjectInputStream ois = null;
        try {
            File f = new File(cacheDir + key);
            if (!f.exists()) {
                return null;
            }
            // Reads only the first object, so a file written by putSerialObjList yields its first
            // element, and an empty list file fails with EOFException.
            ois = new ObjectInputStream(new FileInputStream(cacheDir + key));
            Object obj = ois.readObject();
            return (T) obj;
        } catch (Exception e) {
            Log.e("VCacheObject", "getSerialObj " + key, e);
            // Any read or deserialization failure is logged and returned as null, the same as a
            // missing key.
            return null;
        } finally {
            Utils.closeSilently(ois);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Object> List<T> getSerialObjList(String key, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        ObjectInputStream ois = null;
        File f = new File(cacheDir + key);
        if (!f.exists()) {
            return list;
        }
        try {
            ois = new ObjectInputStream(new FileInputStream(cacheDir + key));
            Object obj = null;
            // The loop normally ends when the stream throws EOFException after the last item. A
            // null written as a list element also comes back as null here and ends the loop, so
            // later items are not returned.
            while ((obj = ois.readObject()) != null) {
                list.add((T) obj);
            }
        } catch (EOFException eofe) {
        } catch (Exception e) {
            Log.e("VCacheObject", key, e);
        } catch (OutOfMemoryError e) {
            Log.e("VCacheObject", key, e);
            // On out-of-memory the file is deleted so the next read does not repeat the failure,
            // and the items read so far are still returned.
            f.delete();
            System.gc();
        } finally {
            Utils.closeSilently(ois);
        }
        return list;
    }

    public void putSerialObj(String key, Serializable obj) {
        ObjectOutputStream os = null;
        String path = cacheDir + key;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }

        try {
            os = new ObjectOutputStream(new FileOutputStream(cacheDir + key));
            os.writeObject(obj);
            os.flush();
        } catch (IOException e) {
            Log.e("VCacheObject", "putSerialObj " + key, e);
        } finally {
            Utils.closeSilently(os);
        }
    }

    public void putSerialObjList(String key, List<?> obj) {
        putSerialObjList(key, obj, obj.size());
    }

    /**
     * @param pre
     *            前缀
     * @param keys
     *            有效的keys
     */
    public void clearCache(final String pre, final List<String> keys) {
        // Runs on a new thread, so the method returns before any file is deleted. For example, pre
        // "img_" with keys ["1"] keeps "img_1", deletes "img_2" and leaves "doc_3" alone.
        new Thread("clean keys:" + pre + "*") {
            public final void run() {
                List<String> prefixedKeys = new ArrayList<String>();
                for (String key : keys) {
                    prefixedKeys.add(pre + key);
                }
                File[] files = new File(cacheDir).listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    if (!file.getName().startsWith(pre)) {
                        continue;
                    }
                    if (!prefixedKeys.contains(file.getName())) {
                        file.delete();
                    }
                }
            }
        }.start();
    }

    public void putSerialObjList(String key, List<?> obj, int length) {
        ObjectOutputStream os = null;
        String path = cacheDir + key;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }

        Object item = null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(cacheDir + key));
            // Writes the smaller of length and the list size as the item count. Each item gets its
            // own writeObject call, which matches the one-object-per-read loop in
            // getSerialObjList.
            for (int i = 0; i < obj.size() && i < length; i++) {
                item = obj.get(i);
                os.writeObject(item);
            }
            os.flush();
        } catch (IOException e) {
            Log.e("VCacheObject", "putSerialObjList " + key, e);
        } finally {
            Utils.closeSilently(os);
        }
    }
}
