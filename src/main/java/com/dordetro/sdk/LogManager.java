package com.dordetro.sdk;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Manages the file processing for logging
 *
 */
enum LogManager {
	INSTANCE;

	private File logFile;
	private File sendLogFile;
	Object lock = new Object();

	static File getLogFile() {return INSTANCE.logFile;}

	/**
	 * Prepare logging
	 * @param context Context required to access device storage
	 */
	static void init(Context context) {
		boolean fileExists;
		
		try {
			INSTANCE.logFile = new File(DeviceUtils.getMagnetFolder(context).toString()+File.separator+"MagnetLog.txt");
			INSTANCE.sendLogFile = new File(DeviceUtils.getMagnetFolder(context).toString()+File.separator+"MagnetToSendLog.txt");
		} catch (Exception e2) {
			MagnetSettings.INSTANCE.fileLogging=false;  //Disable file logging when the log folder is unavailable.
			return;
		}

		fileExists = false;
		if(INSTANCE.logFile!=null) {
			fileExists=INSTANCE.logFile.exists();
		}

		if(fileExists){
			try {
				if(!INSTANCE.sendLogFile.exists()) {
					INSTANCE.sendLogFile.createNewFile();
				}
				// Copy the log into the file to be sent
				synchronized (INSTANCE.lock) {
					FileChannel source = null;
					FileChannel destination = null;
					try {
						source = new FileInputStream(INSTANCE.logFile).getChannel();
						destination = new FileOutputStream(INSTANCE.sendLogFile).getChannel();
						destination.transferFrom(source, 0, source.size());
					} finally {
						if (source != null) {
							source.close();
						}
						if (destination != null) {
							destination.close();
						}
					}
				}

				deleteLogFile();
				//Send log on a background thread
				LogSender sender = new LogSender(context);
				if (sender.sendThread == null) {
					sender.sendThread = new Thread(new LogSendTask(sender), sender.threadName);
					sender.sendThread.start();
				}
			} catch (IOException ex) {
				ErrorLogger.logException(ex);
			}
		} else {
			try {
				INSTANCE.logFile.createNewFile();
			} catch (IOException e) {
				ErrorLogger.logException(e);
			}
		}
	}

	/**
	 * Logs the specified message
	 * @param message The message to log
	 * @throws IOException 
	 */
	static void appendLog(String message) throws IOException {
		
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.UK);
		String strDate = sdf.format(date);
		message = DeviceUtils.getDeviceName() + " - " + Build.VERSION.SDK_INT + " - " + strDate + " -- " + message+"\n";
		
		synchronized (INSTANCE.lock) {
			BufferedWriter logWriter = new BufferedWriter(new FileWriter(INSTANCE.logFile,true));
			try {
				logWriter.append(message);
				logWriter.newLine();
			} finally {
				logWriter.close();
			}
		}
	}

	/**
	 * Read log file contents
	 * @return Contents
	 * @throws IOException
	 */
	static String readSendLog() throws IOException {
		byte[] fileByte = new byte[(int) INSTANCE.sendLogFile.length()];
		FileInputStream fis = new FileInputStream(INSTANCE.sendLogFile);
		try {
			//noinspection ResultOfMethodCallIgnored
			fis.read(fileByte);
		} finally {
			fis.close();
		}
		return new String(fileByte);
	}

	/**
	 * Clears the log file
	 * @return true if log deleted
	 */
	private static boolean deleteLogFile() {
		synchronized (INSTANCE.lock) {
			return INSTANCE.logFile != null && INSTANCE.logFile.delete();
		}
	}
}
