/*
 * Fetches product, category, account and update data from the shop server over HTTP and turns each
 * JSON reply into entity objects (ClassInfo, CommodityInfo, AccountInfo, VersionInfo). Static
 * methods only need the URL constants. Instance methods use mContext to reach DataHelper for the
 * device guid (DataHelper.getWLANMACAddress), the stored account list and the locally saved
 * collect and history lists. Authenticated calls send a Cookie header built from the first stored
 * account's uid and token plus that guid. Most I/O and JSON failures are printed and turned into a
 * null or false return instead of being thrown.
 */
package com.telvozo.tv_shopping.net;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telvozo.tv_shopping.entity.AccountInfo;
import com.telvozo.tv_shopping.entity.ClassInfo;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.VersionInfo;
import com.telvozo.tv_shopping.util.DataHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetHelper {
	/**
	 * Context handed to DataHelper by the instance methods for guid, account and local list
	 * lookups; the static methods do not use it.
	 */
	private Context mContext;

	public NetHelper(Context context) {
		mContext = context;
	}

	/**
	 * Base for loadCommList, which appends "&cid=", "&page=" and, for sorted queries, "&order=".
	 */
	private final static String LIST_URL = "http://shop.example/api/video/?action=get_product_by_cid";
	/**
	 * Used as is by checkForUpdate; the trailing "&" lets extra parameters follow.
	 */
	private final static String SERVER_URL = "http://shop.example/api/app/?action=get_product_by_package&package=com.telvozo.tv_shopping&";
	private final static String CLASSIFY_URL = "http://shop.example/api/video/?action=get_cats";
	private final static String HOME_REMMAND_URL = "http://shop.example/api/video/?action=get_ad_by_name_id&name_id=home_ad";
	/**
	 * loadCommById appends the numeric product id directly after "id=".
	 */
	private final static String PRODUCT_URL = "http://shop.example/api/video/?action=get_product_by_id&id=";
	private final static String COLLECT_LIST_URL = "http://shop.example/api/video/?action=get_fav_list";
	/**
	 * The product id is appended directly after "id=" by playCount.
	 */
	public final static String PLAY_COUNT_URL = "http://shop.example/api/video/?action=video_play&id=";
	public final static String QR_LOGIN_URL = "https://shop.example/video/login/?guid=";
	// 登陆
	private final static String LOGIN_URL = "https://shop.example/api/video/?action=do_login";
	// 清掉登陆
	private final static String CLEAR_LOGIN_URL = "http://shop.example/api/video/?action=clear_login_status&guid=";
	// 查询登陆
	private final static String CHECK_LOGIN_URL = "http://shop.example/api/video/?action=check_login_status&guid=";
	//加入收藏
	private final static String COLLECT_URL = "http://shop.example/api/video/?action=add_fav&pid=1";

	/**
	 * 加载产品分类列表
	 * 
	 * @return
	 */
	public static List<ClassInfo> loadClassifyList() {
		// A successful reply with an empty array returns this empty list, not null, unlike
		// loadSmallList.
		List<ClassInfo> classList = new ArrayList<ClassInfo>();
		try {
			Log.i("json=", "正在获取分类列表");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(CLASSIFY_URL);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Only status 200 is parsed; any other status falls through to the final return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// The body must be a top-level JSON array. Each element needs icon_url,
				// detail_icon_url, title and an int id. One missing key throws JSONException,
				// which drops the whole list and returns null.
				JSONArray commArray = new JSONArray(result);
				for (int i = 0; i < commArray.length(); i++) {
					JSONObject commObj = commArray.getJSONObject(i);
					ClassInfo classInfo = new ClassInfo();
					classInfo.setIconUrl(commObj.getString("icon_url"));
					classInfo.setDetailUrl(commObj.getString("detail_icon_url"));
					classInfo.setTitle(commObj.getString("title"));
					classInfo.setId(commObj.getInt("id"));
					classList.add(classInfo);
					Log.i("classInfo=", classInfo.toString());
				}
				return classList;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a non-200 status or any caught exception.
		return null;

	}

	/**
	 * 加载首页推荐产品列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<CommodityInfo> loadSmallList() throws Exception {
		List<CommodityInfo> commList = new ArrayList<CommodityInfo>();
		try {
			Log.i("json=", "正在获取推荐商品");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(HOME_REMMAND_URL);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// The reply is an object whose "products" array holds the items.
				JSONObject jsonObj = new JSONObject(result);
				JSONArray commArray = jsonObj.getJSONArray("products");
				for (int i = 0; i < commArray.length(); i++) {
					JSONObject commObj = commArray.getJSONObject(i);
					CommodityInfo comm = new CommodityInfo();
					comm.setIconUrl(commObj.getString("icon_url"));
					comm.setIconBigUrl(commObj.getString("big_url"));
					comm.setName(commObj.getString("title"));
					// pid arrives as a string and is parsed with Integer.parseInt. A
					// NumberFormatException is not caught here, so it leaves the method through
					// its throws clause.
					comm.setId(Integer.parseInt(commObj.getString("pid")));
					commList.add(comm);
				}
				// An empty "products" array yields null, so callers get null both for failure and
				// for no recommendations.
				if (commList.size() > 0) {
					return commList;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据分类查询或者收藏查询或者历史纪录的商品分类列表
	 * 
	 * @param order
	 *            排列方式 classify(分类)，collect(收藏)，history (历史纪录)
	 * @param cId
	 *            分类id
	 * @param pageNum
	 *            页码
	 * @return
	 */
	public List<CommodityInfo> loadCommList(String order, int cId, int pageNum) {
		List<CommodityInfo> commList = new ArrayList<CommodityInfo>();
		// Worked example: order null, cId 5, pageNum 2 gives LIST_URL + "&cid=5&page=2". Order
		// "hot" gives "&cid=0&page=2&order=hot", where cId is ignored.
		String url = LIST_URL;
		boolean isCollect = false;

		// A null order is treated like "classify".
		if (order == null || "classify".equals(order)) {
			url += "&cid=" + cId + "&page=" + pageNum;
			Log.i("分类查询＝", url);
		} else {
			url += "&cid=0&page=" + pageNum + "&order=" + order;
			Log.i("排序查询＝", url);
		}

		// Collected items come from local storage only when cId is 3. With any other cId, a
		// "collect" order goes to the server with order=collect.
		if ("collect".equals(order) && cId == 3) {
			// 从本地获取收藏产品信息
			commList = DataHelper.readHistoryList(mContext, "CollectList");
			if (commList == null) {
				return null;
			}
			int pageCount = 0;
			List<CommodityInfo> t = new ArrayList<CommodityInfo>();
			// pageNum is 1-based with 8 items per page. Example: 19 items, pageNum 2 gives start 8
			// and end 16 (19 > 16). pageNum 3 gives start 16 and end 19.
			int start = (pageNum - 1) * 8;
			int end = commList.size() > pageNum * 8 ? start + 8 : commList.size();
			// Rounds the page count up: 16 items give 2 pages, 19 items give 3.
			if (commList.size() % 8 == 0) {
				pageCount = commList.size() / 8;
			} else {
				pageCount = commList.size() / 8 + 1;
			}
			for (int i = start; i < end; i++) {
				t.add(commList.get(i));
			}
			// A pageNum past the last page makes start >= end, so no items are copied and null is
			// returned. Example: 5 items, pageNum 2, start 8, end 5.
			if (t.isEmpty()) {
				return null;
			}
			// The page count is stored only on the first item of the page; callers must read it
			// from element 0.
			t.get(0).setPageCount(pageCount);
			return t;
		} else if ("history".equals(order)) {
			// Same 8-per-page slicing as the collect branch, over the list saved under
			// "HistoryList". It runs for any cId.
			commList = DataHelper.readHistoryList(mContext, "HistoryList");
			if (commList == null) {
				return null;
			}
			int pageCount = 0;
			if (commList.size() % 8 == 0) {
				pageCount = commList.size() / 8;
			} else {
				pageCount = commList.size() / 8 + 1;
			}
			List<CommodityInfo> t = new ArrayList<CommodityInfo>();
			int start = (pageNum - 1) * 8;
			int end = commList.size() > pageNum * 8 ? start + 8 : commList.size();
			for (int i = start; i < end; i++) {
				t.add(commList.get(i));
			}
			Log.e("t=", pageNum + "---" + pageCount + "--" + start + "--" + end);
			if (t.isEmpty()) {
				return null;
			}
			t.get(0).setPageCount(pageCount);
			return t;
		}else {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				if (isCollect) {
					String macId = DataHelper.getWLANMACAddress(mContext);
					AccountInfo user = DataHelper.readAccountList(mContext).get(0);
					httpGet.setHeader("Cookie", "user_id=" + user.getUid() + ";guid=" + macId + ";token=" + user.getToken());
				}

				// Reached for classify and sorted queries, and for "collect" with a cId other than
				// 3.
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObj = new JSONObject(result);
					// Items sit under "data_list". The top-level "page_num" is copied onto every
					// item rather than only the first, unlike the local branches.
					JSONArray commArray = jsonObj.getJSONArray("data_list");
					for (int i = 0; i < commArray.length(); i++) {
						JSONObject commObj = commArray.getJSONObject(i);
						CommodityInfo comm = new CommodityInfo();
						if (isCollect) {//收藏
							JSONObject producetObj = commObj.getJSONObject("product");
							comm.setPageCount(jsonObj.getInt("page_num"));
							comm.setIconUrl(producetObj.getString("mid_icon_url"));
							comm.setName(producetObj.getString("title"));
							comm.setPrice(producetObj.getDouble("price"));
							comm.setCollectCount(producetObj.getInt("fav_num"));
							comm.setPlayCount(producetObj.getInt("play_num") + 1);
							comm.setVideoUrl(producetObj.getString("video_url"));
							comm.setStoreUrl(producetObj.getString("store_url"));
							comm.setId(Integer.parseInt(producetObj.getString("id")));
						} else {//按分类或排序
							comm.setPageCount(jsonObj.getInt("page_num"));
							comm.setIconUrl(commObj.getString("mid_icon_url"));
							comm.setName(commObj.getString("title"));
							comm.setPrice(commObj.getDouble("price"));
							comm.setCollectCount(commObj.getInt("fav_num"));
							// The stored play count is the server's play_num plus one.
							comm.setPlayCount(commObj.getInt("play_num") + 1);
							comm.setVideoUrl(commObj.getString("video_url"));
							comm.setStoreUrl(commObj.getString("store_url"));
							comm.setId(Integer.parseInt(commObj.getString("id")));
						}
						commList.add(comm);
					}
					// An empty "data_list" returns null, the same as a failed request.
					if (commList.size() > 0) {
						return commList;
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		
		return null;
	}

	/**
	 * 加载收藏商品列表
	 * 
	 * @return
	 */
	public List<CommodityInfo> loadCollectList() {
		List<CommodityInfo> commList = new ArrayList<CommodityInfo>();

		try {
			// Uses the first entry of the stored account list for the uid and token sent in the
			// Cookie header.
			AccountInfo user = DataHelper.readAccountList(mContext).get(0);
			Log.i("json=", "正在联网获取收藏" + user.getUid());
			String macId = DataHelper.getWLANMACAddress(mContext);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(COLLECT_LIST_URL);
			httpGet.setHeader("Cookie", "user_id=" + user.getUid() + ";guid=" + macId + ";token=" + user.getToken());
			HttpResponse httpResponse = null;
			// A network failure is caught here and leaves httpResponse null, which the status
			// check below guards against.
			try {
				httpResponse = httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObj = new JSONObject(result);
				JSONArray commArray = jsonObj.getJSONArray("data_list");
				for (int i = 0; i < commArray.length(); i++) {
					JSONObject commObj = commArray.getJSONObject(i);
					CommodityInfo comm = new CommodityInfo();
					// Each data_list entry wraps the product fields in a nested "product" object.
					JSONObject producetObj = commObj.getJSONObject("product");
					comm.setIconUrl(producetObj.getString("mid_icon_url"));
					comm.setName(producetObj.getString("title"));
					comm.setPrice(producetObj.getDouble("price"));
					comm.setCollectCount(producetObj.getInt("fav_num"));
					comm.setVideoUrl(producetObj.getString("video_url"));
					comm.setStoreUrl(producetObj.getString("store_url"));
					comm.setId(Integer.parseInt(producetObj.getString("id")));
					commList.add(comm);
				}
				// Unlike loadCommList, an empty server list is returned as an empty list, and no
				// page count or play count is set.
				return commList;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取单个商品的详细信息
	 * 
	 * @param id
	 *            商品id
	 * @return
	 */
	public CommodityInfo loadCommById(int id) {
		Log.i("t=", "正在获取单个商品信息");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(PRODUCT_URL + id);
		HttpResponse httpResponse = null;
		try {
			// A failed request only leaves httpResponse null; the null check below then makes the
			// method return null.
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				CommodityInfo info = null;
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONTokener jsonParser = new JSONTokener(result);
				// The cast expects the reply to be a JSON object; a top-level array would throw
				// ClassCastException, which is not caught here.
				JSONObject commObj = (JSONObject) jsonParser.nextValue();

				info = new CommodityInfo();
				// The "from" field is a numeric string parsed into the store type.
				info.setStoreType(Integer.parseInt(commObj.getString("from")));
				info.setIconUrl(commObj.getString("mid_icon_url"));
				info.setIconBigUrl(commObj.getString("big_icon_url"));
				info.setName(commObj.getString("title"));
				info.setPrice(commObj.getDouble("price"));
				info.setCollectCount(commObj.getInt("fav_num"));
				info.setPlayCount(commObj.getInt("play_num") + 1);
				info.setStoreUrl(commObj.getString("store_url"));
				info.setVideoUrl(commObj.getString("video_url"));
				// The id is taken from the argument, not from the reply.
				info.setId(id);
				// Images are parsed in their own guard. A missing or malformed "images" array
				// leaves details unset but still returns the rest of the product.
				try {
					JSONArray jsonArray = commObj.getJSONArray("images");
					String[] details = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						details[i] = jsonArray.getString(i);
					}
					info.setDetails(details);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return info;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取产品详情列表
	 * 
	 * @param detailUrl
	 * @return
	 */
	public List<String> loadDetailList(String detailUrl) {
		List<String> imgList = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			imgList.add("http://");
		}
		return imgList;
	}

	/**
	 * 检测更新
	 * 
	 * @return
	 * @throws Exception
	 */
	public static VersionInfo checkForUpdate() throws Exception {
		Log.i("t=", "正在联网获取更新信息");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(SERVER_URL);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Any status other than 200 skips parsing and returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONTokener jsonParser = new JSONTokener(result);
				// All six fields (package, version_code, version_name, apk_url, icon_url,
				// launcher_url) must be present. A missing one throws JSONException, which this
				// method does not catch and passes to its caller.
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				String packageName = jsonObj.getString("package");
				int versionCode = jsonObj.getInt("version_code");
				String versionName = jsonObj.getString("version_name");
				String apkUrl = jsonObj.getString("apk_url");
				String iconUrl = jsonObj.getString("icon_url");
				String welcomeUrl = jsonObj.getString("launcher_url");
				VersionInfo info = new VersionInfo();
				info.setVersionName(versionName);
				info.setVersionCode(versionCode);
				info.setIconUrl(iconUrl);
				info.setApkUrl(apkUrl);
				info.setPackageName(packageName);
				info.setWelcomeUrl(welcomeUrl);
				Log.i("versionInfo=", info.toString());
				return info;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 登陆
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	public AccountInfo login(String email, String password) {
		// The returned account is pre-filled with the email and the password stored as key,
		// whatever the server answers.
		AccountInfo user = new AccountInfo();
		user.setEmail(email);
		user.setKey(password);

		String macId = DataHelper.getWLANMACAddress(mContext);
		// HTTP Post 请求参数
		String params = "email=" + URLEncoder.encode(email) + "&password="
				+ URLEncoder.encode(password) + "&guid=" + macId;
		// The form body uses the single-argument URLEncoder.encode for email and password; the
		// guid is appended unencoded.
		byte[] data = params.getBytes();

		try {
			URL url = new URL(LOGIN_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The device guid is sent both in the form body and as a cookie.
			conn.setRequestProperty("cookie", "guid=" + macId);
			conn.setConnectTimeout(7000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Content-Length is the byte count of the encoded form body.
			conn.setRequestProperty("Content-Length", data.length + "");
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.close();
			// Only a 200 reply is read. The body is joined line by line as UTF-8, and user_id (a
			// numeric string), token, avatar and username are copied into the account.
			if (conn.getResponseCode() == 200) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuffer sb = new StringBuffer("");
				String str = "";
				while ((str = reader.readLine()) != null) {
					sb.append(str);
				}
				reader.close();
				JSONObject json = new JSONObject(sb.toString());
				user.setUid(Integer.parseInt(json.getString("user_id")));
				user.setToken(json.getString("token"));
				user.setPhotoUrl(json.getString("avatar"));
				user.setUname(json.getString("username"));
				return user;
			}
			// On a non-200 status the account is still returned, with only email and key set by
			// this method, so a non-null result alone does not mean the login succeeded.
			return user;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A malformed URL, I/O failure or missing JSON field returns null.
		return null;
	}

	/**
	 * 查询登陆信息
	 * 
	 * @return
	 */
	public AccountInfo checkLogin() {
		AccountInfo user = new AccountInfo();

		String macId = DataHelper.getWLANMACAddress(mContext);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The guid goes straight onto the query string; the server answers with the account
			// currently logged in for this device.
			HttpGet httpGet = new HttpGet(CHECK_LOGIN_URL + macId);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A 200 reply missing user_id, token, avatar or username throws JSONException and
			// yields null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObj = new JSONObject(result);
				user.setUid(Integer.parseInt(jsonObj.getString("user_id")));
				user.setToken(jsonObj.getString("token"));
				user.setPhotoUrl(jsonObj.getString("avatar"));
				user.setUname(jsonObj.getString("username"));
				Log.i("result=", user.toString());
				return user;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 清除登陆信息
	 * 
	 * @return
	 */
	public boolean clearLogin() {
		String macId = DataHelper.getWLANMACAddress(mContext);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(CLEAR_LOGIN_URL + macId);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Success depends only on the HTTP status; the reply body is not read.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**播放计数
	 * @return
	 */
	public boolean playCount(int pid) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(PLAY_COUNT_URL + pid);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// True only for a 200 reply whose JSON "error" field is 0; a missing field or bad JSON
			// is caught below and gives false.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.i("error=", "error=" + result);
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.getInt("error") == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 加入收藏
	 * @param pid
	 * @return
	 */
	public boolean collect(String pid) {
		
		String macId = DataHelper.getWLANMACAddress(mContext);
		// HTTP Post 请求参数
		String params = "pid=" + URLEncoder.encode(pid);
		// The pid is sent URL-encoded in the POST body.
		byte[] data = params.getBytes();

		try {
			URL url = new URL(COLLECT_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			 // Cookie values come from the first stored account, in the same form used by
			 // loadCollectList.
			 AccountInfo user = DataHelper.readAccountList(mContext).get(0);
			conn.setRequestProperty("Cookie", "user_id=" + user.getUid() + ";guid=" + macId + ";token=" + user.getToken());
			conn.setConnectTimeout(7000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", data.length + "");
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.close();
			// A non-200 status falls through to return false without reading the body.
			if (conn.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuffer sb = new StringBuffer("");
				String str = "";
				while ((str = reader.readLine()) != null) {
					sb.append(str);
				}
				reader.close();
				JSONObject json = new JSONObject(sb.toString());
				Log.i("t=", sb.toString());
				// The server's "error" field decides the result: 0 means the item was added.
				int flag = json.getInt("error");
				if (flag == 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private String getCookie() {
		// The CookieSyncManager instance is created before CookieManager is used.
		CookieSyncManager.createInstance(mContext);

		CookieManager cookieManager = CookieManager.getInstance();

		String COOKIE_URL = "cookie";

		// Cookies are looked up under the fixed key "cookie".
		String cookie = cookieManager.getCookie(COOKIE_URL);

		// When nothing is stored yet, a guid cookie is saved, but the value returned is the one
		// read before saving, so that call returns null.
		if (cookie == null) {
			String macId = DataHelper.getWLANMACAddress(mContext);
			cookieManager.setCookie(COOKIE_URL, "guid=" + macId);
		}

		return cookie;

	}
}
