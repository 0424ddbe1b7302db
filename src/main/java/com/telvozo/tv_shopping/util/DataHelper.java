/*
 * Static helpers for the app: turning a URL into a QR-code bitmap, reading device identifiers and
 * the app's version, and keeping the login flag, accounts and commodity lists in
 * SharedPreferences. Accounts and lists are stored as Java-serialized objects, Base64-encoded into
 * preference strings. Each list-saving method first reads the current list through the matching
 * read method, drops an entry with the same id, inserts the new item at the front and commits the
 * whole list back. Commodity lists live in the CommonData file under a key chosen by the caller;
 * account data lives in UserData.
 */
package com.telvozo.tv_shopping.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.telvozo.tv_shopping.entity.AccountInfo;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.OrderInfo;
import com.telvozo.tv_shopping.entity.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class DataHelper {      
    /**
     * Preference file names: COMMON_DATA holds the login flag and the commodity lists, USER_DATA
     * holds per-email accounts and the account list.
     */
    private static final String COMMON_DATA = "CommonData";
    private static final String USER_DATA = "UserData";
    private static final String LOGIN_FLAG = "LoginFlag";    
    /**
     * Public, unlike the other keys, so code outside this class can pass them as the saveName of
     * the list methods.
     */
    public static final String COLLECT_LIST = "CollectList";
    public static final String HISTORY_LIST = "HistoryList";
    private static final String ACCOUNT_LIST = "AccountList";
    /**
     * Used here only to tag the per-account uid log lines in readAccountList.
     */
    private static final String TAG = "SPLASH";
    
    /**
     * Encodes my_url as a QR code with ZXing and converts the module matrix into an ARGB bitmap;
     * context and orderInfo are not read, and a WriterException from encoding reaches the caller.
     */
    public static Bitmap Create2DCode(Context context , OrderInfo orderInfo , String my_url,int qRcodeSize) throws WriterException {
    	BitMatrix qRcodeMatrix;
		qRcodeSize=300;//固定使用 300 像素，忽略傳入的尺寸
    	qRcodeMatrix = new MultiFormatWriter().encode(my_url, BarcodeFormat.QR_CODE,
    			qRcodeSize, qRcodeSize);
    	// Read back from the matrix rather than reused from qRcodeSize, so the pixel buffer
    	// matches whatever dimensions the writer produced.
    	int width = qRcodeMatrix.getWidth();
    	int height = qRcodeMatrix.getHeight();
    	// Row-major buffer where pixel (x, y) sits at index y * width + x; with width 300, pixel
    	// (5, 2) is at index 605.
    	int[] pixels = new int[width * height];   	
    	for (int y = 0; y < height; y++) {
    		for (int x = 0; x < width; x++) {
    			// Set modules are opaque black, unset modules opaque white, so the code scans.
    			pixels[y * width + x] = qRcodeMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
    		}
    	}
    	Bitmap bitmap = Bitmap.createBitmap(width, height,
    	Bitmap.Config.ARGB_8888);
    	// The stride equals width because the buffer has no padding between rows.
    	bitmap.setPixels(pixels, 0, width , 0, 0, width, height);
    	return bitmap;
    }
	
	/** 取得 Android ID **/
    public static String getAndroidID(Context context){
        String android_id = Settings.Secure.getString(
            context.getContentResolver(), 
            Settings.Secure.ANDROID_ID);       
      return android_id;
    }
		
    /** 取得 SIM 卡序號 **/
    public static String getSimSerialNumber(Context context){
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);    	
        return tm.getSimSerialNumber();
    }
	
    /** 取得 Phone's IMEI code 序號 **/
    public static String getIMEI(Context context){
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    /** ID 組合，確保 ID 不會有重複 **/
    public static String getUniqueNumber(Context context){
    	// All three identifiers are read on each call and only their hashes are kept, so the same
    	// inputs always give the same UUID string.
    	String androidId = getAndroidID(context);
    	String imei = getIMEI(context);
    	String simSerialNumber = getSimSerialNumber(context);    	
    	// The high 64 bits are the Android ID hash, sign-extended from int; the low 64 bits pack
    	// the IMEI hash in the upper half and the SIM serial hash in the lower half. The mask
    	// stops a negative SIM hash from sign-extending over the IMEI half: a hash of -1 becomes
    	// 0x00000000ffffffff instead of all ones.
    	UUID uuid = new UUID(androidId.hashCode(), ((long)imei.hashCode() << 32) | (simSerialNumber.hashCode() & 0xffffffffL));
        return uuid.toString();
    }
	    
    /** 取得無線網卡 MAC 位址 **/
    public static String getWLANMACAddress(Context context){
    	WifiManager wpm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wInfo = wpm.getConnectionInfo();
    	String WLAN_MAC_Address;
    	// getConnectionInfo can return null, in which case a fixed placeholder text is returned in
    	// place of an address.
    	if(wInfo != null){
    		WLAN_MAC_Address = wInfo.getMacAddress();
    	}else{
    		WLAN_MAC_Address = "No Wifi Device";
    	}
    	return WLAN_MAC_Address;
    }
    
	//取得版本資訊
	public static VersionInfo getVersionInfo(Context context)throws Exception{
		// Looks up this app's own package with flags 0; a NameNotFoundException propagates through
		// the throws clause.
		PackageManager pm=context.getPackageManager();
		PackageInfo pfi=pm.getPackageInfo(context.getPackageName(), 0);
		VersionInfo vi=new VersionInfo();
		vi.setVersionName(pfi.versionName);
		vi.setVersionCode(pfi.versionCode);
		return vi;
	}
		
    //儲存登入狀態
	public static void saveLoginState(Context context,boolean loginState)
    {
        try{
            // MODE_MULTI_PROCESS makes the preferences reload from disk when fetched, so a flag
            // written by another process is seen.
            SharedPreferences preferences=context.getSharedPreferences(COMMON_DATA,Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(LOGIN_FLAG, loginState);
            // commit writes synchronously; its boolean result is ignored and only exceptions are
            // logged.
            editor.commit();            
            Log.i("t=","已保存登录状态＝"+loginState);           
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	//讀取登入狀態
    public static boolean readLoginState(Context context)
    {
        // Stays false both when the flag was never saved and when reading throws.
        boolean loginState = false;
        try{
            SharedPreferences preferences=context.getSharedPreferences(COMMON_DATA ,Context.MODE_MULTI_PROCESS);
            loginState = preferences.getBoolean(LOGIN_FLAG, false);
        }catch(Exception e){
            e.printStackTrace();
        }
        return loginState;
    }

    //取得已登入帳戶的註冊資訊
    public static AccountInfo readLoginInfo(Context context,String email)
    {    	
        // This placeholder is overwritten on success and discarded on failure; any exception while
        // deserializing is logged and the method returns null, so callers must handle null.
        AccountInfo user = new AccountInfo();
        SharedPreferences preferences=context.getSharedPreferences(USER_DATA,Context.MODE_PRIVATE);

        // Keyed by email, the same key saveLoginInfo writes under.
        String productBase64 = preferences.getString(email, "");        
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream bis;       
        try {
            bis = new ObjectInputStream(bais);
            user = (AccountInfo)bis.readObject();
            Log.i("t=","已读取登录信息");
            return user;    
        }catch (ClassNotFoundException e) {
            e.printStackTrace();     
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    
    public static void saveLoginInfo(Context context, AccountInfo user)
    {
        try{
            // The whole AccountInfo is serialized and stored under its email, so a second save for
            // the same email replaces the first.
            SharedPreferences preferences=context.getSharedPreferences(USER_DATA,Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(user);
            String user_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(user.getEmail(), user_Base64);
            editor.commit();            
            Log.i("t=","已保存帐户信息");
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
        
    /**
     * Deserializes the list stored under saveName in COMMON_DATA. Returns null for a stored empty
     * list and for the caught I/O and class-loading errors, never an empty list, so callers test
     * only for null.
     */
    public static ArrayList<CommodityInfo> readHistoryList(Context context ,String saveName)
    {
        ArrayList<CommodityInfo> send_list = new ArrayList<CommodityInfo>();
        SharedPreferences preferences=context.getSharedPreferences(COMMON_DATA,Context.MODE_MULTI_PROCESS);
        String productBase64 = preferences.getString(saveName, "");        
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream bis;       
        try {
            bis = new ObjectInputStream(bais);
            // Unchecked cast: only the ArrayList type is checked here; element types are checked
            // only when elements are read.
            send_list = (ArrayList<CommodityInfo>)bis.readObject();
            Log.i("t=","成功读取播放历史");
            // Maps a stored empty list to null, for example after removeCollect deletes the last
            // item.
            if(send_list.size() > 0)
            	return send_list;
            else 
            	return null;
        }catch (ClassNotFoundException e) {
            e.printStackTrace();   
        } catch (StreamCorruptedException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		}            
        return null;
    }
    
    public static void saveHistoryList(Context context , CommodityInfo comm, String saveName)
    {
        try{
        	// Moves comm to the front: an entry with the same id is removed, then comm is inserted
        	// at index 0. For [A, B, C], saving B gives [B, A, C] and saving a new D gives [D, A,
        	// B, C]; no size limit is applied.
        	List<CommodityInfo> hitoryList = DataHelper.readHistoryList(context, saveName);//從磁碟抓收藏記錄
        	if(hitoryList != null)//清單若已存在，需檢查商品是否已存在
            {                                   	           	
                int reCheckId = -1;
                // The loop does not stop at a match, so reCheckId ends as the last matching index
                // and only that one entry is removed.
                for(int i=0;i<hitoryList.size();i++)
                {
                    CommodityInfo info = hitoryList.get(i);
                    if(info.getId() == comm.getId())
                        reCheckId = i;
                }
                
                if(reCheckId != -1)//刪除重複收藏商品
                	hitoryList.remove(reCheckId);
            
            }
        	else 
        	{
            	hitoryList = new ArrayList<CommodityInfo>();
			}

            hitoryList.add(0, comm);//加入新收藏商品 

        	SharedPreferences preferences=context.getSharedPreferences(COMMON_DATA,Context.MODE_MULTI_PROCESS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The full list is rewritten every time, replacing the previous value under saveName.
            oos.writeObject(hitoryList);
            String appList_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(saveName, appList_Base64);
            editor.commit();            
            Log.i("t=","已成功添加播放记录");
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Same decoding as readHistoryList, but from USER_DATA under ACCOUNT_LIST; unlike that method,
     * a stored empty list is returned as is, and every caught exception gives null.
     */
    public static ArrayList<AccountInfo> readAccountList(Context context)
    {
        ArrayList<AccountInfo> send_list = new ArrayList<AccountInfo>();
        SharedPreferences preferences=context.getSharedPreferences(USER_DATA,Context.MODE_PRIVATE);
        String productBase64 = preferences.getString(ACCOUNT_LIST, "");        
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream bis;       
        try {
            bis = new ObjectInputStream(bais);
            send_list = (ArrayList<AccountInfo>)bis.readObject();
            Log.i("t=","成功读取帐户列表");            
            // Logs each uid; nothing else depends on this loop.
            for(AccountInfo user : send_list){
            	 Log.i(TAG,"--"+user.getUid());
            }
            
            return send_list;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();    
        }catch(Exception ex){
            ex.printStackTrace();
        }        
        return null;
    }
        
    //檢查收藏狀態
 	public static Boolean checkCollect(Context context , CommodityInfo comm, String saveName)
 	{
 		
 		try{
 			// Returns true only when some stored entry shares comm's id; a missing list, no match,
 			// or a caught exception all give false, and nothing is written back.
 			List<CommodityInfo> hitoryList  = readHistoryList(context, saveName);//從磁碟抓收藏記錄
 			if(hitoryList != null)//清單若已存在，需檢查商品是否已存在
            {                                   	           	
                int reCheckId = -1;
                for(int i=0;i<hitoryList.size();i++)
                {
                    CommodityInfo info = hitoryList.get(i);
                    if(info.getId() == comm.getId())
                        reCheckId = i;
                }
                if(reCheckId != -1)//商品已在收藏清單中
                {
                	return true;
                }
                
            }
 			else 
 			{
 				hitoryList = new ArrayList<CommodityInfo>();
			}
 			
 			Log.i("t=","此视频此前已收藏");
 		}catch(Exception ex){
            ex.printStackTrace();
        }    
 		return false;
 	}
     
    //刪除收藏
  	public static void removeCollect(Context context , CommodityInfo comm, String saveName)
  	{
  		
  		try{
  			
  			// Removes the entry with comm's id and writes the list back; when no list was readable
  			// an empty list is written, which readHistoryList later reports as null.
  			List<CommodityInfo> hitoryList  = readHistoryList(context, saveName);//從磁碟抓收藏記錄
  			if(hitoryList != null)//清單若已存在，需檢查商品是否已存在
             {                                   	           	
                 int reCheckId = -1;
                 for(int i=0;i<hitoryList.size();i++)
                 {
                     CommodityInfo info = hitoryList.get(i);
                     if(info.getId() == comm.getId())
                         reCheckId = i;
                 }
                 if(reCheckId != -1)//刪除收藏商品
                 {
                	 // remove with an int argument removes by position, which is why the index of
                	 // the match is tracked rather than the object.
                	 hitoryList.remove(reCheckId);
                 }
                 
             }
  			else 
  			{
  				hitoryList = new ArrayList<CommodityInfo>();
			}
  			
			SharedPreferences preferences=context.getSharedPreferences(COMMON_DATA,Context.MODE_MULTI_PROCESS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(hitoryList);
            String appList_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(saveName, appList_Base64);
            editor.commit();            
            Log.i("t=","已取消收藏");
  		}catch(IOException e){
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }    
  		
  	}
    
    public static void saveAccountList(Context context, AccountInfo user)
    {
        try{
        	// Same move-to-front update as saveHistoryList, but matched on uid and stored under
        	// ACCOUNT_LIST in USER_DATA; with [u1, u2], saving u2 gives [u2, u1].
        	List<AccountInfo> accountList = readAccountList(context);
        	if(accountList != null)//帳號清單若已存在，需檢查是否已存在
            {                                   	           	
                int reCheckId = -1;
                for(int i=0;i<accountList.size();i++)
                {
                    AccountInfo info = accountList.get(i);
                    if(info.getUid() == user.getUid())
                    	reCheckId = i;
                }
                if(reCheckId != -1)//刪除已存在的使用者
                	accountList.remove(reCheckId);
            
            }
        	else 
        	{
            	accountList = new ArrayList<AccountInfo>();
			}
            // The newest saved account is kept first, ahead of every account saved earlier.
            accountList.add(0, user);
             
        	 SharedPreferences preferences=context.getSharedPreferences(USER_DATA,Context.MODE_PRIVATE);
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos);
             oos.writeObject(accountList);
             String appList_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
             SharedPreferences.Editor editor = preferences.edit();
             editor.putString(ACCOUNT_LIST, appList_Base64);
             editor.commit();            
             Log.i("t=","已保存帐户列表");
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
