package com.Dordavex.Dordavex.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.Dordavex.Dordavex.MyApplication;
import com.Dordavex.Dordavex.utils.Utils;

import java.io.FileInputStream;
import java.net.URLEncoder;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Sends a chosen video to the FTP server, registers it with the web API and reports the outcome
 * through the local "uploadfinish" broadcast.
 */
public class UploadService {

	/**
	 * "true" while an upload runs, else "false".
	 */
	static String progress = "false";

	public static String getProgress() {
		return progress;
	}

	/**
	 * Works on a background thread. The broadcast carries message "1" and the server's response
	 * when the file is stored and registered, and message "0" when any step fails.
	 */
	public void StartFtpMethod(final String filepath, final String filename,
			final Context context, final String title, final String description,
			final String tags, final String category, final String privacy,
			final String download) {
		progress = "true";
		new Thread() {
			@Override
			public void run() {
				String response = null;
				try {
					FTPClient ftp = new FTPClient();
					ftp.connect(MyApplication.getftphost());
					ftp.login(MyApplication.getftpusername(), MyApplication.getftppassword());
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
					ftp.enterLocalPassiveMode();
					FileInputStream in = new FileInputStream(filepath);
					boolean stored = ftp.storeFile(filename, in);
					in.close();
					ftp.logout();
					ftp.disconnect();
					if (stored) {
						response = Utils.getServerResponse(MyApplication.getBaseURL()
								+ "uploadvideos.php?a=upload_video&user_id=" + MyApplication.getCurrentUserId()
								+ "&title=" + URLEncoder.encode(title, "UTF-8")
								+ "&description=" + URLEncoder.encode(description, "UTF-8")
								+ "&tags=" + URLEncoder.encode(tags, "UTF-8")
								+ "&category=" + URLEncoder.encode(category, "UTF-8")
								+ "&privacy=" + privacy + "&download=" + download
								+ "&filename=" + URLEncoder.encode(filename, "UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progress = "false";
				Intent intent = new Intent("uploadfinish");
				intent.putExtra("message", response != null ? "1" : "0");
				intent.putExtra("response", response);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}.start();
	}
}
