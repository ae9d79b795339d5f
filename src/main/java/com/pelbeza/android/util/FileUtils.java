package com.pelbeza.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Provides some convenience for us Android devs.
 */
public final class FileUtils {
    /** @return <TRUE> if external storage has read-write access, otherwise <FALSE>. */
    public static boolean isExternalStorageMounted() {
        // Read-only media returns false, like any unmounted state.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // External storage mounted and has read/write access
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // External storage mounted has ONLY read access
            return false;
        }
        // External storage not mounted
        return false;
    }

    public static boolean isDirectory(String dirPath) {
        File file = new File(dirPath);
        // False for a path that exists as a plain file.
        return (file.exists() && file.isDirectory());
    }

    /**
     * Create empty file with path.
     * @param filePath is an absolute file path
     * @return true if file exists or successfully created
     */
    public static boolean createFile(String filePath) {
        File file = new File(filePath);
        boolean succeed = true;
        // An existing path, even a directory, counts as success.
        if (!file.exists()) {
            try {
                succeed = file.createNewFile();
            } catch (IOException e) {
                Log.e("pelbeza", "Can't create file: " + filePath + ", " + e.getMessage());
                succeed = false;
            }
        }
        return succeed;
    }

    /**
     * Deletes an existing file, or makes sure its parent directories exist if it doesn't.
     * @param filePath The file path.
     * @return true if the file was deleted or the parent directory exists or was created.
     */
    public static boolean deleteFile(String filePath) {
        // A missing file counts as success once its parent directory exists or is created, which
        // needs mounted external storage. In that case the path must contain a separator, or
        // substring throws.
        File file = new File(filePath);
        boolean succeed = true;
        if (!file.exists()) {
            if (isExternalStorageMounted()) {
                String dirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                file = new File(dirPath);
                succeed = file.exists();
                if (succeed == false) {
                    // Create directories
                    succeed = makeDirs(dirPath);
                    if (succeed == true) {
                        // Do nothing: continue;
                    } else {
                        return false;
                    }
                }
            } else {
                succeed = false;
            }
        } else {
            succeed = file.delete();
        }
        return succeed;
    }

    public static boolean makeDirs(String filePath) {
        File dir = new File(filePath);
        // mkdirs returns false if the directory already exists, so deleteFile checks existence
        // first.
        return dir.mkdirs();
    }

    /**
     * Deletes a file recursively.
     * If supplied a directory, recursively deletes its contents and then the directory.
     * @param file The file that we're trying to delete.
     * @return True for a successful file delete, false otherwise.
     */
    public static boolean deleteRecursively(File file){
        // Child delete results are ignored. The return value reflects only the final delete, which
        // fails if anything remains.
        if (file.isDirectory()){
            for (File child : file.listFiles()){
                if (child.isDirectory()) {
                    deleteRecursively(child);
                }
                child.delete();
            }
            // Control returns here when all files
            // inside one directory have been deleted,
            // and it can be deleted finally
            Thread.yield();
        }
        return file.delete();
    }

    /**
     * Gets the file name from an absolute or relative file path.
     * @param filePath An absolute or relative file path.
     * @return The part after the last separator, or the whole path if there is none.
     */
    public static String getFileName(String filePath) {
        String fileName = filePath;
        if (filePath.indexOf(File.separator) >= 0) {
            // Example: "/a/b/user.xml" gives "user.xml".
            fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        }
        return fileName;
    }
    
    /**
     * Remove file extension if appropriate.
     * @param fileName - must be only file name without path
     * @return Filename (without extension)
     */
    public static String removeExtension(String fileName) {
        String processedName = fileName;
        // Cuts at the last dot. "progress.bak.xml" gives "progress.bak", and ".nomedia" gives "".
        if (fileName.indexOf('.') >= 0) {
            processedName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        return processedName;
    }
    
    /**
     * Gets the path from an absolute or relative file path.
     * @param filePath An absolute or relative file path.
     * @return The parent path, or the whole path if there is no separator.
     */
    public static String getParentPath(String filePath) {
        String parentDir = filePath;
        if (filePath.indexOf(File.separator) >= 0) {
            // Example: "/a/b/c.xml" gives "/a/b", and "/x" gives "".
            parentDir = filePath.substring(0, filePath.lastIndexOf(File.separator));
        }
        return parentDir;
    }
    
    /**
     * Renames a file, deleting an existing file at the target path first.
     * @param fromFilePath The current file path.
     * @param toFilePath The new file path.
     * @return true if the rename succeeded.
     */
    public static boolean renameFile(String fromFilePath, String toFilePath) {
        File f = new File(fromFilePath);
        File t = new File(toFilePath);
        // The old target is removed even if the rename then fails.
        if (t.exists()) t.delete();
        return f.renameTo(t);
    }
}
