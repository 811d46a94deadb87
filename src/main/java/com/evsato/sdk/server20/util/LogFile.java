/*
 * Appends one timestamped line to a per-device text file named by day, kept in an EvsaToLog folder
 * on external storage. Writing happens only when bSave is true, and any exception during writing
 * is swallowed, so callers never see a failure.
 */
package com.evsato.sdk.server20.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {
    final static String MODULE_NAME = "server20";

    public static void saveLogAndView(String contents, boolean bSave) {
        if (bSave) {
            writeLogFile(contents);
        }
    }

    private static void writeLogFile(String contents) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String strDate = df.format(new Date());

            String strModel = Build.MODEL;
            // The day is part of the name, so a new file starts each day and every line from that
            // day is appended to it.
            String strFileName = String.format("%s_%s_%s.txt", strModel, strDate, MODULE_NAME);

            // The S field gives milliseconds without zero padding.
            df = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
            strDate = df.format(new Date());
            contents = String.format("[%s] %s", strDate, contents);

            String strFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsaToLog";
            File folder = new File(strFolderPath);
            if (!folder.exists())
            {
                // mkdir makes only the last folder level and its result is ignored; if it fails,
                // opening the file throws and the catch below drops the line.
                folder.mkdir();
            }

            strFolderPath += "/" + strFileName; // filePath
            String strFilePath = strFolderPath;
            // Spaces are stripped from the whole path, including the model name, so a model "A B"
            // yields a file starting "AB_".
            strFilePath = strFilePath.replace(" ", "");

            File file = new File(strFilePath);

            // The second argument opens the file in append mode, keeping earlier lines.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(contents.getBytes());
                fos.write("\n".getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
        }
    }
}
