package com.renrara.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {
    private static final String LOG_TAG = StorageUtils.class.getSimpleName();

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFileOrDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the asset into the private folder folderName under the asset's own file name, readable
     * to others. The shipped clips are encrypted with the seed, but this project holds no
     * decryption: the copy is byte for byte and the seed is not used.
     */
    public static void copyAssetFileToInternalStorageWithReadable(Context context, String assetFilePath,
                                                                  String folderName, String seed) {
        File outputFile = new File(context.getDir(folderName, Context.MODE_PRIVATE),
                new File(assetFilePath).getName());
        try (InputStream inputStream = context.getAssets().open(assetFilePath);
             OutputStream outputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot copy asset " + assetFilePath, e);
        }
        outputFile.setReadable(true, false);
    }

    /**
     * Tells the media scanner of a new file.
     */
    public static void refreshStorage(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
