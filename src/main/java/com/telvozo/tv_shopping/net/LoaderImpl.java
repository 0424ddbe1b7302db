/*
 * Loads bitmaps by URL through two caches: a caller-supplied map of soft references in memory and,
 * when enabled, JPEG files on disk. Each disk file is named by the MD5 hex string of its URL,
 * under the directory given to setCachedDir. getBitmapFromUrl checks the disk, then downloads, and
 * fills both caches only when its flag is true. getBitmapFromMemory checks the map first, then the
 * disk when file caching is on, and puts any disk hit back into the map.
 */
package com.telvozo.tv_shopping.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class LoaderImpl {
	private String cachedDir;//缓存目录
	/**
	 * The garbage collector may clear soft references under memory pressure, so an entry can exist
	 * yet yield null.
	 */
	private Map<String,SoftReference<Bitmap>>imageCache;
	private boolean cache2FileFlag=false;
	
	public LoaderImpl(Map<String, SoftReference<Bitmap>> imageCache){
		this.imageCache=imageCache;
	}
	public void setCache2File(boolean falg){
		cache2FileFlag=falg;
	}
	public void setCachedDir(String cachedDir){
		this.cachedDir=cachedDir;
	}
	public Bitmap getBitmapFromUrl(String imageUrl,boolean flag){
		Bitmap bmp=null;
		try {
			String fileName=getMD5Str(imageUrl);
			// setCachedDir must be called first, or the path begins with the text null.
			String filePath=cachedDir+"/"+fileName;
			// A disk hit is returned without being added to the memory map.
			if(new File(filePath).exists()){
				bmp=BitmapFactory.decodeFile(filePath);
				Log.i("already-exists", "");
			}
			else{
				URL url = new URL(imageUrl);   
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
	            InputStream is = conn.getInputStream(); 
	            bmp = BitmapFactory.decodeStream(is);
	            is.close();
	            conn.disconnect();//关闭连接
	            // With flag set, the memory entry is stored even when decoding returned null; the
	            // disk write below skips null bitmaps.
	            if(flag==true){
	            imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
	            if(cache2FileFlag && bmp!=null){
	            	FileOutputStream fos=new FileOutputStream(filePath);
	            	// Saved as JPEG at quality 100 whatever the source format, so any transparency
	            	// is lost.
	            	bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            	fos.close();
	            	Log.i("save-success", "");
	            }
	            }
			}
		} catch (IOException e) {
			e.printStackTrace();
			bmp=null;
		}
		
		return bmp;
	}
	public Bitmap getBitmapFromMemory(String imageUrl){
		Bitmap bmp = null;
		if(imageCache.containsKey(imageUrl)){
			synchronized(imageCache){
				SoftReference<Bitmap>reference=imageCache.get(imageUrl);
				// A cleared or null reference falls through to the disk lookup below.
				if(reference!=null){
					bmp=reference.get();
					if(bmp!=null){
						return bmp;
					}
				}
			}
		}
		
		// Disk is consulted only when file caching is on; a hit is put back in memory so the next
		// lookup skips the disk.
		if(cache2FileFlag){
			bmp=getBitmapFromFile(imageUrl);
			if(bmp!=null){
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
			}
		}
		return bmp;
	}
	
	private Bitmap getBitmapFromFile(String imageUrl){
		Bitmap bmp=null;
		String fileName=getMD5Str(imageUrl);
		if(fileName==null){
			return null;
		}
		String filePath=cachedDir+"/"+fileName;
		FileInputStream fis;
		try {
			fis = new FileInputStream(filePath);
			bmp=BitmapFactory.decodeStream(fis);
			fis.close();
			Log.i("load-success", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bmp;
	}
	private static String getMD5Str(String str){
		MessageDigest messageDigest=null;
		try{
		messageDigest=MessageDigest.getInstance("MD5");
		messageDigest.reset();
		messageDigest.update(str.getBytes("UTF-8"));
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			return null;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			return null;
		}
		byte[]byteArray=messageDigest.digest();
		StringBuffer md5StrBuff=new StringBuffer();
		for(int i=0;i<byteArray.length;i++){
			// Pads one-digit bytes, so 0x0A becomes 0a and the 16-byte digest always gives 32 hex
			// characters.
			if(Integer.toHexString(0xFF & byteArray[i]).length()==1){
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			}else{
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}
}
