/*
 * Appends app log lines to a per-day text file in an EvsaToLog folder on external storage. Each
 * line is written as "[HH:mm:ss.S] text" plus a newline. File writing in every public method
 * depends on the saveLogFile flag in the prefEvsato shared preferences, which defaults to false.
 * saveLogAndView also echoes to logcat when the static debugEnabled flag is true, whatever the
 * preference says. The three-argument saveLog adds a prefix to the file name, so its lines go to a
 * separate file. I/O errors are caught and printed, never thrown.
 */
package com.quavolio.evsato.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile
{
	static final String LOG_TAG = "EvsaTo";
	static boolean debugEnabled;

	static public void saveLogAndView(Context context, String log){
		boolean logSwitch =	context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).getBoolean("saveLogFile", false);

		if(debugEnabled)
			Log.d(LOG_TAG, log);
		if(logSwitch){
			writeToLogFile(log);
		}
	}

	private static String buildCallerPrefix(String source){
		StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
		String currentMethod = stackTraceElement[4].getFileName().replace(".java", "") + "::" + stackTraceElement[4].getMethodName();
		return "[" + currentMethod + "]" + source;
	}

	private static void writeToLogFile(String log){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String strCurDate = sdf.format(new Date());
			// The file name is the device model plus the date. For example, model "AB 1" gives "AB
			// 1_yyyyMMdd.txt", which becomes "AB1_yyyyMMdd.txt" once spaces are removed below.
			String filename = String.format("%s_%s.txt", android.os.Build.MODEL, strCurDate);
			SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
			String strCurTime = sdft.format(new Date());
			String logNtime = String.format("[%s] %s", strCurTime, log);
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsaToLog" ;
			File dir = new File(path);
			// mkdir creates only the last folder and its result is not checked. If the folder is
			// still missing, the stream constructor below throws, and the catch prints the error.
			if(!dir.exists())
				dir.mkdir();
			String fullPath = path + "/" + filename;
			// Spaces are removed from the whole path, including the storage directory part, not
			// just from the model name.
			fullPath = fullPath.replace(" ","");
			File file = new File(fullPath);

			// The true argument opens the file in append mode, so all lines from the same day
			// collect in one file.
			FileOutputStream fout = new FileOutputStream(file, true);
			try {
				// getBytes uses the platform default charset, which on Android is UTF-8.
				byte[] str = logNtime.getBytes();
				fout.write(str);
				fout.write("\n".getBytes());
			} finally {
				// Closing in finally releases the file even when a write throws.
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void saveLog(Context context, String log)
	{
		boolean saveLogFile =	context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).getBoolean("saveLogFile", false);
		if(!saveLogFile) return;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String strCurDate = sdf.format(new Date());
			String filename = String.format("%s_%s.txt", android.os.Build.MODEL, strCurDate);
			SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
			String strCurTime = sdft.format(new Date());
			String logNtime = String.format("[%s] %s", strCurTime, log);
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsaToLog" ;
			File dir = new File(path);
			// Calling mkdir on an existing folder just returns false, so skipping the exists check
			// gives the same result as the other methods.
			dir.mkdir();
			String fullPath = path + "/" + filename;
			fullPath = fullPath.replace(" ","");
			File file = new File(fullPath);

			FileOutputStream fout = new FileOutputStream(file, true);
			try {
				byte[] str = logNtime.getBytes();
				fout.write(str);
				fout.write("\n".getBytes());
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    static public void saveLog(Context context, String prefix, String log)
    {
        boolean saveLogFile =	context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).getBoolean("saveLogFile", false);
        if(!saveLogFile) return;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String strCurDate = sdf.format(new Date());
            // With prefix "ble", the name becomes MODEL_yyyyMMdd_ble.txt, which keeps these lines
            // apart from the main daily file.
            String filename = String.format("%s_%s_%s.txt", android.os.Build.MODEL, strCurDate, prefix);
            SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
            String strCurTime = sdft.format(new Date());
            String logNtime = String.format("[%s] %s", strCurTime, log);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsaToLog" ;
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdir();
            }
            String fullPath = path + "/" + filename;
            fullPath = fullPath.replace(" ","");
            File file = new File(fullPath);

            FileOutputStream fout = new FileOutputStream(file, true);
            try {
                byte[] str = logNtime.getBytes();
                fout.write(str);
                fout.write("\n".getBytes());
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
