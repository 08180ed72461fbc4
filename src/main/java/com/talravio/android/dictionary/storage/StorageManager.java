/*
 * Reads the external storage state once, at construction, then resolves writable directories from
 * it: the app's folder on external storage when that is writable, otherwise the internal files
 * directory. Images are stored under attached_images with random UUID names. They are either
 * copied from a known file path or decoded from the content URI and re-encoded as PNG. The same
 * state also gates image deletion and creation of the .nomedia scanner blocker.
 */
package com.talravio.android.dictionary.storage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.talravio.android.dictionary.util.IOUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class StorageManager {
    public static final String TAG = "Storage";
    public static final String PATH_INDEX = "index";
    public static final String PATH_BLOCKER = ".nomedia";
    public static final String PATH_ATTACHED_IMAGE = "attached_images";
    private Context mContext;
    /**
     * Both flags are set only in the constructor, so a later mount or unmount is not seen by this
     * instance.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    public StorageManager(Context context) {
        mContext = context;
        String state = Environment.getExternalStorageState();

        // MEDIA_MOUNTED means read and write access; MEDIA_MOUNTED_READ_ONLY allows reading only.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }
        Log.i(TAG, "Storage initialized with following status: Readable - " + mExternalStorageAvailable + ", Writeable - "
                + mExternalStorageWriteable);
    }

    public boolean isExternalReadable() {
        return mExternalStorageAvailable;
    }

    public boolean isExternalWriteable() {
        return mExternalStorageWriteable;
    }

    /**
     * A null subPath returns the root itself. Each call runs mkdirs, so the directory exists
     * afterwards whenever creation succeeds.
     */
    public File getWriteableStorage(String subPath) {
        if (mExternalStorageWriteable) return createPath(getExternalPrivateStorage(), subPath);
        return createPath(mContext.getFilesDir(), subPath);
    }

    /**
     * Cached on first use, so the external root and package path are resolved only once.
     */
    private File externalPrivateStorage = null;

    private File getExternalPrivateStorage() {
        // When external storage is unreadable, this stays null. getWriteableStorage calls this
        // only when storage is writable, and that always sets the readable flag too, so null never
        // comes back there.
        if (mExternalStorageAvailable && externalPrivateStorage == null) {
            File extRoot = Environment.getExternalStorageDirectory();
            Log.d(TAG, "SC Card location: " + extRoot.getAbsolutePath());
            externalPrivateStorage = createPath(extRoot, "/Android/data/" + mContext.getPackageName() + "/files/");

        }
        Log.d(TAG, "External storage accessed, path returned: " + externalPrivateStorage);
        return externalPrivateStorage;
    }

    private static File createPath(File rootDir, String subPath) {
        // mkdirs' result is ignored; the File is returned whether the directory already existed,
        // was created, or could not be made.
        File ret = (subPath == null) ? rootDir : new File(rootDir, subPath);
        ret.mkdirs();
        Log.d(TAG, "Created path: " + ret.getAbsolutePath());
        return ret;
    }

    /**
     * Returns the DATA column of the first row, which may itself be null; null also when there is
     * no such column or row.
     */
    private String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The column index is checked before getString, so a missing DATA column gives null
            // instead of an error.
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns everything from the last dot, dot included: "/pics/a.photo.jpg" gives ".jpg". It
     * returns null for a null path or a path without a dot.
     */
    private String getFilenameExtenion(String path) {
        String ext = null;
        if(path != null) {
            int dotPos = path.lastIndexOf('.');
            if (dotPos == -1) return null;
            ext = path.substring(dotPos);
        }
        return ext;
    }

    private String generateImagedName(String filenameExt) {
        // For example, ".jpg" gives a name such as "<random uuid>.jpg", so stored files cannot
        // clash.
        return UUID.randomUUID() + filenameExt;
    }

    /**
     * Returns only the generated file name, relative to attached_images, or null on any failure or
     * when storage is not writable.
     */
    public String storeImageInExternal(Uri uri) {
        if(!mExternalStorageWriteable) return null;
        String filepath = getPathFromUri(uri);
        String ext = getFilenameExtenion(filepath);

        // A known path with no dot has a null extension and matches neither branch, so it falls
        // through to null.
        if (filepath == null && ext == null) {
            // No file path is known, so decode the image through the content URI and store it as PNG
            if (uri != null) {

                Bitmap srcBmp = null;
                FileOutputStream dstFileStream = null;
                try {
                    ParcelFileDescriptor parcelFileDescriptor =
                            mContext.getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    srcBmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    // The descriptor is closed before anything is written, because the bitmap is
                    // already in memory.
                    parcelFileDescriptor.close();
                    // Data that is no image stores nothing.
                    if (srcBmp == null) return null;
                    String imageName = generateImagedName(".png");
                    File imageDir = getWriteableStorage(StorageManager.PATH_ATTACHED_IMAGE);
                    if (!imageDir.exists()) Log.d("Suu", String.valueOf(imageDir.mkdir()));

                    File dstFile = new File(imageDir, imageName);
                    dstFileStream = new FileOutputStream(dstFile);
                    // PNG is lossless, so the quality value has no effect.
                    srcBmp.compress(Bitmap.CompressFormat.PNG, 100, dstFileStream);
                    return imageName;
                } catch (FileNotFoundException e) {
                    // Both catches only log and fall through to the final return null.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This runs after the return of the name above; if closing fails, the method
                    // returns null instead of the name.
                    if (dstFileStream != null) {
                        try {
                            dstFileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        } else if (ext != null && filepath != null) {
            File srcFile = new File(filepath);
            // This route keeps the source file's original extension.
            String imageName = generateImagedName(ext);
            File dstFile = new File(getWriteableStorage(StorageManager.PATH_ATTACHED_IMAGE), imageName);
            Log.i(TAG, "Saving image to " + imageName);
            try {
                IOUtil.copy(srcFile, dstFile);
                return imageName;
            } catch (IOException e) {
                Log.e(TAG, "IOException for \"" + filepath + "\"", e);
                // A partly copied file is removed so no broken image is left behind.
                dstFile.delete();
            }
        }
        return null;
    }

    /**
     * imageName is the name returned by storeImageInExternal. The method returns false when
     * storage is not writable or the delete fails.
     */
    public boolean deleteImageFromExternal(String imageName) {
        if (!mExternalStorageWriteable) return false;
        File imageFile = new File(getWriteableStorage(StorageManager.PATH_ATTACHED_IMAGE), imageName);
        Log.i(TAG, "Deleting image to " + imageFile.getAbsolutePath());
        return imageFile.delete();
    }

    /**
     * Returns true when the .nomedia entry under the external app folder already exists or is
     * created now. It returns false when storage is not writable or creation throws.
     */
    public boolean setExternalScannerBlocker() {
        if (mExternalStorageWriteable) {
            File nomedia = getWriteableStorage(PATH_BLOCKER);
            try {
                if (nomedia.exists() || nomedia.createNewFile()) return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

}
