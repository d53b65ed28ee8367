/*
 * Maps a relative path such as "/img/a.jpg" onto a folder under "/PhoneClient", placed in external
 * storage when it is mounted and in the app cache otherwise, and saves, reads, sizes or deletes
 * files there. Every public method first calls getStorageDirectory, which stores the resolved
 * folder and name in fields, and then reads those fields, so each result reflects the path given
 * in that same call.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private String mSdRootPath = Environment.getExternalStorageDirectory()
            .getPath();
    private String mDataRootPath = null;

    private String folderName;
    private String fileName;

    public FileUtils(Context context) {
        mDataRootPath = context.getCacheDir().getPath();
    }

    /**
     * Splits the path at the last slash: "/img/a.jpg" gives folderName "<root>/PhoneClient/img"
     * and fileName "a.jpg". A path with no slash makes substring(0, -1) throw. The mounted check
     * runs on every call, so the root can differ between calls.
     */
    private void getStorageDirectory(String filePath) {
        // 得到最后一个"/"的位置
        int index = filePath.lastIndexOf("/");
        String dirPath = filePath.substring(0, index);

        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        folderName = (sdCardExist ? mSdRootPath : mDataRootPath)
                + "/PhoneClient" + dirPath;
        fileName = filePath.substring(index + 1, filePath.length());
    }

    /**
     * 保存Bitmap数据到文件，返回文件路径
     */
    public String savaBitmap(String filePath, Bitmap bm) throws IOException {
        String ret = "";
        // A null bitmap returns an empty string and creates no folder or file.
        if (bm == null) {
            return ret;
        }

        getStorageDirectory(filePath);

        File folderFile = new File(folderName);

        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        System.out.println(folderName + File.separator + fileName);

        File file = new File(folderName + File.separator + fileName);
        file.createNewFile();

        // 将bitmap写入文件
        FileOutputStream fOut = new FileOutputStream(file);
        // Writes JPEG at quality 100. The stream is closed in finally even if compress or flush
        // throws, and that exception then propagates to the caller.
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }

        return folderName + File.separator + fileName;
    }

    /**
     * 保存Bytes数据到文件
     */
    public File getFileFromBytes(byte[] bytes, String fileName) {
        File file = null;
        BufferedOutputStream stream = null;

        getStorageDirectory(fileName);

        File folderFile = new File(folderName);

        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        try {
            // The parameter fileName shadows the field, so this.fileName is used for the name
            // split off by getStorageDirectory. Write errors are only printed, and the File is
            // returned whether or not the bytes were written.
            file = new File(folderName + File.separator + this.fileName);
            FileOutputStream fstream = new FileOutputStream(file);

            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                // 关闭文件
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * 从文件中取出Bitmap数据
     */
    public Bitmap getBitmap(String fileName) {
        getStorageDirectory(fileName);

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(folderName + File.separator
                + this.fileName);
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExists(String fileName) {
        getStorageDirectory(fileName);

        File file = new File(folderName + File.separator + this.fileName);

        return file.exists();
    }

    /**
     * 获取文件路径
     */
    public String getPath(String fileName) {
        getStorageDirectory(fileName);

        return folderName + File.separator + this.fileName;
    }

    /**
     * 获取文件大小
     */
    public long getFileSize(String fileName) {
        getStorageDirectory(fileName);

        File file = new File(folderName + File.separator + this.fileName);

        // File.length() returns 0 when the file does not exist.
        return file.length();
    }

    /**
     * 删除文件所在目录及其中的文件
     */
    public void deleteFile(String fileName) {
        getStorageDirectory(fileName);

        // Deletes the whole folder the path resolves to, not only the named file. Each direct
        // child is deleted and then the folder itself; File.delete fails on a non-empty
        // subdirectory, and in that case the folder stays as well.
        File dirFile = new File(folderName);
        if (!dirFile.exists()) {
            return;
        }
        if (dirFile.isDirectory()) {
            String[] children = dirFile.list();
            for (int i = 0; i < children.length; i++) {
                new File(dirFile, children[i]).delete();
            }
        }
        dirFile.delete();
    }
}
