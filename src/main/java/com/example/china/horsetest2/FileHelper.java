package com.example.china.horsetest2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the app's private files, such as the "stats" record.
 */
public class FileHelper {
    private Context mContext;

    public FileHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the whole file as text. A missing file throws FileNotFoundException, an IOException,
     * which the callers take as "no record yet".
     */
    public String read(String filename) throws IOException {
        FileInputStream input = mContext.openFileInput(filename);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > 0) output.write(buffer, 0, len);
        input.close();
        return output.toString("UTF-8");
    }

    /**
     * Replaces the file's content.
     */
    public void save(String filename, String content) throws IOException {
        FileOutputStream output = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        output.write(content.getBytes("UTF-8"));
        output.close();
    }
}
