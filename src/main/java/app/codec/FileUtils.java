/*
 * Copies, reads and deletes files in local storage and in the app's bundled assets. Where streams
 * are used, exceptions are caught and turned into a false or null return. Asset copies read the
 * whole asset into one buffer sized by available() and write it in one call, while copyFile
 * streams in 1 KB chunks. Directory clearing goes through the shared filters, and rmdir chooses
 * between the recursive clearDirectory and a flat pass over regular files.
 */
package app.codec;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.log.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SyncFailedException;

/**
 * 檔案工具集合
 */
public class FileUtils {

    /**
     * 過濾出目錄
     */
    public static FileFilter FILTER_ONLY_DIR = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Used by clearDirectory to pick the subdirectories it recurses into.
            return pathname.isDirectory();
        }
    };
    /**
     * 過濾出檔案
     */
    public static FileFilter FILTER_ONLY_FILE = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Used by rmdir's flat branch, so subdirectories are left in place there.
            return pathname.isFile();
        }
    };
    /**
     * 檔案名過濾,不接受任何檔名
     */
    public static FilenameFilter FILTER_FILE_NAME= new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Every name is rejected, so a directory listed with this filter returns no entries.
            return false;
        }
    };

    /**
     * 清空目錄內容,有子目錄時遞迴清除子目錄,回傳刪除的檔案數
     * @param path
     * @return
     */
    private static int clearDirectory(String path) {
        int deleteFileCount = 0;
        File directory = new File(path);
        // A missing path, a regular file or an unreadable directory gives null; together with an
        // empty listing, this returns 0.
        File tmpFiles[] = directory.listFiles();
        if(tmpFiles == null || tmpFiles.length == 0) {
            return deleteFileCount;
        }
        // With no subdirectories, every entry is deleted and counted. Otherwise each subdirectory
        // is emptied recursively first, because File.delete removes only empty directories, and
        // the subdirectory itself is removed without adding to the count.
        File dirFiles[] = directory.listFiles(FILTER_ONLY_DIR);
        if(dirFiles == null || dirFiles.length == 0) {
            for(int i = 0; tmpFiles.length > i; i++) {
                tmpFiles[i].delete();
                // Entries are counted whether or not delete succeeds. For example, two files plus
                // a subdirectory holding three files returns 5.
                deleteFileCount++;
            }
            return deleteFileCount;
        } else {
            for(int i = 0; dirFiles.length > i; i++) {
                deleteFileCount += clearDirectory(dirFiles[i].getAbsolutePath());
                // Deletion succeeds only now that the recursive call has emptied the subdirectory.
                dirFiles[i].delete();
            }
            // The regular files beside the subdirectories go as well.
            for(int i = 0; tmpFiles.length > i; i++) {
                if(tmpFiles[i].isFile()) {
                    tmpFiles[i].delete();
                    deleteFileCount++;
                }
            }
        }
        return deleteFileCount;
    }

    /**
     * 複製asset檔案到data directory
     * @param context
     * @param assetsFileName
     * @return
     */
    public static File copyAssetToData(Context context, String assetsFileName) {
        // The app's private files folder of the current user, made if it is missing; the result
        // ends with a separator so the asset name can be appended.
        String dataPath = context.getFilesDir().getAbsolutePath() + "/";
        Logger2.e("dataPath:" + dataPath);
        File file = new File(dataPath + assetsFileName);
        // An existing file is returned without comparing it to the asset or copying again.
        if(file.exists()) {
            return file;
        }
        try {
            // A creation failure is only logged, because the FileOutputStream below creates the
            // file if it is still missing.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open(assetsFileName, AssetManager.ACCESS_BUFFER);
            // available() is taken as the full asset length, so the whole asset is held in memory
            // and written in one call.
            long size = is.available();
            //create a buffer that has the same size as the InputStream
            byte[] buffer = new byte[ (int) size ];
            is.read(buffer);
            is.close();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means opening, reading or writing failed.
        return null;
    }

    public static boolean copyAssetToSD(Context context, String assetsFileName, String savePath, String saveFileName, boolean overwrite) {
        // The two parts are joined directly, so savePath must end with a separator.
        File saveFile = new File(savePath + saveFileName);

        // A missing target has its parent directories created before copying. An existing target
        // with overwrite false returns true without copying, so true means the file is present,
        // not that it was written.
        if(!saveFile.exists()) {
            File directory = new File(savePath);
            if(!directory.exists()) {
                Logger2.e("getAbsolutePath:" + directory.getAbsolutePath());
                boolean isOk = directory.mkdirs();
                Logger2.e("isOk:" + isOk);
            }
        } else {
            if(!overwrite) {
                return true;
            }
        }
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open(assetsFileName, AssetManager.ACCESS_BUFFER);
            long size = is.available();
            //create a buffer that has the same size as the InputStream
            byte[] buffer = new byte[ (int) size ];
            is.read(buffer);
            is.close();
            if(!saveFile.exists()) {
                saveFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(buffer);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean copyAssetToSD(Context context, String assetsFileName, String filePath, boolean overwrite) {
        File saveFile = new File(filePath);

        if(!saveFile.exists()) {
            // A missing target path is itself made a directory here. The delete below removes that
            // empty directory before createNewFile puts a file in its place.
            saveFile.mkdirs();
        } else {
            if(!overwrite) {
                return true;
            }
        }
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open(assetsFileName, AssetManager.ACCESS_BUFFER);
            long size = is.available();
            //create a buffer that has the same size as the InputStream
            byte[] buffer = new byte[ (int) size ];
            is.read(buffer);
            is.close();
            if(saveFile.exists()) {
                // Deletion happens only after the asset has been read fully, so a failed read
                // leaves the existing target untouched.
                saveFile.delete();
            }
            saveFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(buffer);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 複製檔案用
     * @param srcFileName
     * @param copyFileName
     * @param overwrite
     * @return
     */
    public static boolean copyFile(String srcFileName, String copyFileName, boolean overwrite) {
        File copyFile = new File(copyFileName);
        if(!overwrite) {
            // With overwrite false, an existing copy counts as success without the source being
            // checked.
            if(copyFile.exists()) {
                return true;
            }
        }

        File srcFile = new File(srcFileName);
        if(!srcFile.exists()) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(copyFile);
            // count is the number of bytes actually read, so the last partial chunk writes only
            // that many bytes.
            byte tmp[] = new byte[1024];
            int count = 0;
            while((count = fis.read(tmp)) != -1) {
                fos.write(tmp, 0, count);
            }
            fos.close();
            fis.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These closes also run after an exception, so the streams are released on the failure
            // path.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 刪除檔案
     * @param fileName
     * @return
     */
    public static boolean delete(String fileName) {
        File file = new File(fileName);
        if(!file.exists()) {
            // A missing file returns false, so false does not tell a missing file apart from a
            // failed delete.
            return false;
        }
        return file.delete();
    }
    /**
     * 取得檔案附檔名
     * @param fileName
     * @return
     */
    public static String getFileExtension(String fileName) {
        if(TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Everything after the first dot is returned, so "a.tar.gz" gives "tar.gz". With no dot,
        // indexOf is -1 and the whole name comes back.
        return fileName.substring(fileName.indexOf(".") + 1);
    }

    /**
     * 取得檔案名稱
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // The path is split on literal dots and the first piece is kept, so "dir/a.b.txt" gives
        // "dir/a" and a dot in a directory name cuts there. ".txt" gives an empty first piece,
        // while "..." splits into no pieces and is returned unchanged.
        String fileSplit[] = filePath.split("\\.");
        if (fileSplit == null || fileSplit.length == 0) {
            return filePath;
        }
        return fileSplit[0];
    }

    /**
     * 從assets文件夾中读取text内容
     * @param fileName
     * @return
     */
    public static String readAssetText(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName, AssetManager.ACCESS_BUFFER);
            // available() sizes the buffer as the whole asset, and the bytes are decoded with the
            // platform default charset, which is UTF-8 on Android.
            long size = is.available();
            //create a buffer that has the same size as the InputStream
            byte[] buffer = new byte[ (int) size ];
            is.read(buffer);
            //byte buffer into a string
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on both the return path and the failure path, so the asset stream is
            // always released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 從file中读取text内容
     * @param filePath
     * @return
     */
    public static String readFileText(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine strips line terminators and none are added back, so "a\nb" comes back as
            // "ab".
            while ((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
            fis.close();
            // On an exception the reader and stream are not closed here, and null is returned.
            return  sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 清除目錄內容
     * @param path
     * @param isRecursion
     * @return
     */
    public static boolean rmdir(String path, boolean isRecursion) {
        // Recursive mode empties the whole tree but keeps the top directory itself. Flat mode
        // deletes only the regular files directly inside it. The result is true in both cases,
        // whatever was deleted.
        if(isRecursion) {
            clearDirectory(path);
        } else {
            File directory = new File(path);
            File tmpFiles[] = directory.listFiles(FILTER_ONLY_FILE);
            if(tmpFiles != null && tmpFiles.length > 0) {
                for(int i = 0; i < tmpFiles.length; i++) {
                    tmpFiles[i].delete();
                }
            }
        }

        return true;
    }

    /***
     * 確保檔案寫入
     * @param fos
     * @return
     */
    public static boolean sync(FileOutputStream fos) {
        try {
            if(fos != null) {
                // This forces the descriptor's buffered data to the storage device, and a null
                // stream counts as success. SyncFailedException must be caught before IOException,
                // its superclass.
                fos.getFD().sync();
            }
        } catch (SyncFailedException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
