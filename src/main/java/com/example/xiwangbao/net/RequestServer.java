/*
 * Performs one blocking HTTP GET or POST and returns a string. The string is either the server
 * body or a small JSON object with a code and a message, built locally when there is no network,
 * when the status is not 200, or when an exception occurs. Each request carries a timestamp, a DES
 * signature of that timestamp and the shared sessionkey. The shared jsessionId goes in a header
 * when it is set. A response code meaning the session ended clears sessionkey, sets the logout
 * flags and opens the login screen. Each call builds its own client and shuts it down afterwards.
 */
package com.example.xiwangbao.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.activity.LoginActivity;
import com.example.xiwangbao.ui.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestServer {

	public static final String TAG = "RequestServer";
	//sessionKey
	public static String sessionkey = "";
	//服务端session
	public static String jsessionId = null;

	/**
	 * 网络请求参数为bundle
	 *
	 * @param url    访问地址
	 * @param bundle 请求参数
	 * @return 返回内容
	 */
	public static String getContent(Context context, String method, Bundle bundle, String url) {
		String resultString = "";
		HttpResponse response = null;
		// The same timestamp is sent as timeStamp and also fed to the signature, so the two match
		// within one request.
		String currentDateTime = DateTool.getCurrentDateTime();
		DefaultHttpClient httpClient = null;
		try {
			// With no active connection no request is made, and the caller gets JSON whose code is
			// "Local net error".
			if (!isConnect(context)) {
				JSONObject localNetResult = new JSONObject();
				try {
					localNetResult.put(Constants.CODE, "Local net error");
					localNetResult.put("message", context.getString(R.string.is_networkinfo));
				} catch (JSONException e) {
					// Reached only if building the JSON fails; the message is then shown as a
					// toast and the returned JSON lacks the fields not yet added.
					Tools.initToast(context, context.getString(R.string.is_networkinfo));
				}
				resultString = localNetResult.toString();
			} else {
				System.out.println("=====" + bundle);
				httpClient = getNewHttpClient();
				if (method.equals(Constants.POST)) {
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if (bundle != null) {
						// toNameValuePairList returns a new ArrayList, so the sessionkey,
						// timestamp and signature fields can be appended to it below.
						params = toNameValuePairList(bundle);
					}

					if (sessionkey != null) {
						params.add(new BasicNameValuePair("sessionkey", sessionkey));
					}
					params.add(new BasicNameValuePair("timeStamp", currentDateTime));
					params.add(new BasicNameValuePair("signMsg", DES.encryptDESTime(currentDateTime)));

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					httpPost.setEntity(entity);
					// POST sends the session id in a Cookie header, while the GET branch sends it
					// under a JSESSIONID header.
					if (jsessionId != null) {
						httpPost.addHeader("Cookie", jsessionId);
					}
					response = httpClient.execute(httpPost);
				} else {
					StringBuilder edUrl = new StringBuilder(url);
					// Chooses ? or & so the signature fields join any query string already
					// present; for example "a?x=1" becomes "a?x=1&timeStamp=...". Every later
					// field can then start with &.
					if (url.indexOf('?') != -1) {
						edUrl.append("&timeStamp=").append(currentDateTime);
						edUrl.append("&signMsg=").append(DES.encryptDESTime(currentDateTime));
					} else {
						edUrl.append("?timeStamp=").append(currentDateTime);
						edUrl.append("&signMsg=").append(DES.encryptDESTime(currentDateTime));
					}
					if (sessionkey != null) {
						edUrl.append("&sessionkey=").append(sessionkey);
					}
					// Each bundle entry becomes one more query parameter after the signature and
					// sessionkey fields.
					if (bundle != null) {
						for (String key : bundle.keySet()) {
							edUrl.append("&").append(key).append("=").append(bundle.getString(key));
						}
					}

					HttpGet httpGet = new HttpGet(edUrl.toString());
					if (jsessionId != null) {
						httpGet.addHeader("JSESSIONID", jsessionId);
					}
					response = httpClient.execute(httpGet);
				}
				// Only a 200 response has its body read; any other status becomes JSON carrying
				// the numeric status and its reason phrase.
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					resultString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					//banner广告图、关于、版本检查等不做登录判断
					if (!url.contains(InterfaceAddress.BANNER)
							&& !url.contains(InterfaceAddress.ABOUT)
							&& !url.contains(InterfaceAddress.VERSION_CHECK)) {
						// Runs for every URL that contains none of the banner, about or
						// version-check addresses. A body that is not JSON, or that has no code
						// field, only prints a stack trace, and the body is still returned.
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(resultString);
							//session过期，跳转登陆
							String code = jsonObject.get(Constants.CODE).toString();
							// On the logout code sessionkey is set to empty, so later requests
							// send an empty key, and the login activity is started from the given
							// context.
							if (code.equals(Constants.YHAPP_LOGOUT)) {
								Constants.LOGIN_OUT = true;
								sessionkey = "";
								context.startActivity(new Intent(context, LoginActivity.class));
								Constants.LOGIND_BANK = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					JSONObject responseThrow = new JSONObject();
					responseThrow.put(Constants.CODE, response.getStatusLine().getStatusCode());
					responseThrow.put("message", response.getStatusLine().getReasonPhrase());
					resultString = responseThrow.toString();
				}
			}
		} catch (Exception e) {
			JSONObject responseThrow = new JSONObject();
			try {
				// The code field gets the exception's cause and message gets its text; org.json
				// drops a key whose value is null, so either field may be missing.
				responseThrow.put(Constants.CODE, e.getCause());
				responseThrow.put("message", e.getMessage());
			} catch (Exception ee) {
			}
			resultString = responseThrow.toString();
		} finally {
			// The client is built for this call only, so its connection manager is shut down here
			// on success and on failure alike.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return resultString;
	}


	/**
	 * 判断是否有网络已经连接
	 *
	 * @param context 上下文
	 * @return true:连接 false:没有连接
	 */
	public static boolean isConnect(Context context) {
		try {
			// Returns true only for an active network in the CONNECTED state; a missing service,
			// no active network or any exception gives false.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					if (ni.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static List<NameValuePair> toNameValuePairList(Bundle bundle) {
		// Keys with a null value are skipped, and every other value is sent as its toString()
		// text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<String> keySet = bundle.keySet();
		for (String name : keySet) {
			if (bundle.get(name) != null) {
				Object value = bundle.get(name).equals("") ? "" : bundle.get(name);
				params.add(new BasicNameValuePair(name, value.toString()));
			}
		}
		return params;
	}

	/**
	 * httpclient 请求需要使用安全协议的url,固用以https请求
	 */
	public static DefaultHttpClient getNewHttpClient() {
		// Sets up HTTP/1.1 with UTF-8 content, a 30 second connect timeout and a 150 second socket
		// timeout. It registers http on port 80 and https on port 443 behind a thread-safe
		// connection manager.
		DefaultHttpClient httpClient = null;
		final BasicHttpParams httpParams = new BasicHttpParams();
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			// Certificate host names are matched using the library's browser-compatible rule.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// 设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			// 设置socket超时时间
			HttpConnectionParams.setSoTimeout(httpParams, 150000);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

			// 设置http,https访问允许
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			// 设置线程安全客户端连接管理器包含httppar参数
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(ccm, httpParams);
		} catch (Exception e) {
			// If any setup step throws, a plain client is built with whatever settings httpParams
			// already holds and the library's default schemes.
			httpClient = new DefaultHttpClient(httpParams);
		}

		return httpClient;
	}

}
