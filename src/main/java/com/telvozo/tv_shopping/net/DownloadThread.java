/*
 * Downloads a file from a URL into app-private storage on a background thread, then opens it with
 * the system package installer. run passes the name returned by download to openFile; download
 * returns null when cancelled or on an I/O error, and openFile then does nothing. Other threads
 * can poll getDownLength, getFileLength and isFinish while the download runs, or cancel it with
 * setFinish(true).
 */
package com.telvozo.tv_shopping.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	public static final String DOWNLOAD_ACTION="com.telvozo.tv_shopping.DOWNLOAD_SUCCESS";
	private static final String TAG="DownloadThread";
	public static String deletePath="";
	private Context context;
	private String upgradeUrl;
	/**
	 * Holds 1 rather than 0 until the server's Content-Length replaces it; HttpURLConnection
	 * reports -1 when the length is unknown.
	 */
	private volatile int fileLength=1;
	private volatile int downLength;
	private volatile boolean finish=false;
	public DownloadThread(Context context,String upgradeUrl){
		this.upgradeUrl=upgradeUrl;
		this.context=context;
	}
	@Override
	public void run() {
		//下载文件
		String fileName=download();
		openFile(fileName);
	}
	private static void print(String msg){
		Log.i(TAG,msg);
	}
	
	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public long getDownLength() {
		return downLength;
	}
	public long getFileLength(){
		return fileLength;
	}
	private String download(){
		// Uses the text after the last slash, so a URL ending in dir/app.apk saves as app.apk;
		// with no slash, lastIndexOf gives -1 and the whole string becomes the name.
		String fileName=upgradeUrl.substring(upgradeUrl.lastIndexOf("/")+1);
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			URL url=new URL(upgradeUrl);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			InputStream is=conn.getInputStream();
			byte[] buf=new byte[256];
		
			int numRead=0;
			//获取下载文件的长度
            conn.connect();
            fileLength = conn.getContentLength();
            double count=0;
            if (conn.getResponseCode() >= 400) {
            	Log.i("t=","连接超时");
            } else {
            	Log.i("t=","正在下载,长度为＝"+fileLength);      
            	// Broadcast once the response is accepted, before any bytes are read, with
            	// downFlag set to true.
            	Intent it=new Intent(DOWNLOAD_ACTION);
            	it.putExtra("downFlag", true);
            	context.sendBroadcast(it);
                while (count <= 100) {
                    // A setFinish(true) from another thread lands here: the flag stays true, so
                    // download returns null and no install starts.
                    if (is!= null && !finish) {
                        numRead = is.read(buf);
                        if (numRead <= 0) {  
                            break;  
                        } else {
                        	fos.write(buf, 0, numRead);
                        	// Progress counter read by getDownLength; it grows by each chunk of up
                        	// to 256 bytes.
                        	downLength+=numRead;
                        }
                    } else {
                    		finish=true;
                    		break;
                    }
                } 
            }
            conn.disconnect();  
			fos.close();
			is.close();
			if(finish==true){
				return null;
			}
			// Set only after both streams are closed, so a poller that sees finish become true on
			// success finds the file complete.
			finish=true;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return fileName;
	}
	private void openFile(String file){
		if(file!=null){
			Log.i("正在安装=",file);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir()+"/"+file)),"application/vnd.android.package-archive");
			context.startActivity(intent);
			// Records the full path of the file handed to the installer in the shared static
			// field.
			deletePath=context.getFilesDir()+"/"+file;
			
		}
	}
}
