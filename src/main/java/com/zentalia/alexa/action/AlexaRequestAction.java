/*
 * Runs the Alexa sign-in and settings requests between the app, a device on the local network, and
 * Amazon's token endpoint. Each public method starts a new background thread, builds a URL from a
 * format constant, makes one HTTP(S) request, and reports the result through a listener on that
 * worker thread, never on the caller's thread. A typical sign-in runs getAlexaProfile, then
 * getLoginUrl for the browser login, then getAmazonAlexaTokenByCode with the returned code, then
 * setAmazonAlexaToken to hand the tokens to the device. getAlexaProfile and setAmazonAlexaToken
 * build a client-certificate socket factory from a bundled PKCS12 asset and store it in a shared
 * static field. applyDeviceTls reuses that factory for every later device request; until then,
 * device requests use the connection's default factory.
 */
package com.zentalia.alexa.action;

import android.content.Context;
import android.util.Log;

import com.zentalia.alexa.listener.AmazonAlexaProfileListener;
import com.zentalia.alexa.listener.AmazonAlexaRequestListener;
import com.zentalia.alexa.listener.AmazonAlexaTokenListener;
import com.zentalia.alexa.model.AlexaLoginItem;
import com.zentalia.alexa.model.AlexaProfileInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaRequestAction {
	
	private static final String GET_ALEXA_PROFILE = "https://%s/httpapi.asp?command=getAlexaProfile";
	/**
	 * Takes no format arguments, and its connection is never passed to applyDeviceTls.
	 */
	private static final String GET_TOKEN_URL = "https://api.amazon.com/auth/o2/token";
	private static final String SET_TOKEN_URL = "https://%s/httpapi.asp?command=setAmazonAccessToken:%s:%s";
	private static final String GET_ALEXA_LANGUAGE = "https://%s/httpapi.asp?command=alexaGetLanguage";
	private static final String SET_ALEXA_LANGUAGE = "https://%s/httpapi.asp?command=alexaSetLanguage:%s";
	private static final String GET_SOUND_STATE = "https://%s/httpapi.asp?command=getAsrStatus";
	private static final String SET_SOUND_STATE = "https://%s/httpapi.asp?command=talksetPrompt:%s";
	private static final String ALEXA_LOGOUT_URL = "https://%s/httpapi.asp?command=alexaLogOut";
	
	/** PKCS12 证书密码*/
	public static final String KEY_PASS = "<KEYSTORE_PASSWORD>";

	public static final String TAG = "AMAZON_ALEXA";

	/**
	 * Written by getAlexaProfile and setAmazonAlexaToken and read by applyDeviceTls. It is
	 * volatile so that a factory built on one worker thread is seen by the others. It stays null
	 * until one of those two methods has built its SSLContext.
	 */
	private static volatile SSLSocketFactory sDeviceSocketFactory;

	private static final HostnameVerifier DEVICE_HOSTNAME_VERIFIER = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Only HTTPS connections are changed, and plain HTTP passes through untouched. The field is
	 * read once into a local so that a concurrent write cannot change it between the null check
	 * and setSSLSocketFactory.
	 */
	private static void applyDeviceTls(HttpURLConnection conn) {
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) conn;
			https.setHostnameVerifier(DEVICE_HOSTNAME_VERIFIER);
			SSLSocketFactory factory = sDeviceSocketFactory;
			if (factory != null) {
				https.setSSLSocketFactory(factory);
			}
		}
	}

	/**
	 * Builds the login URL by concatenation: client_id, then a scope_data JSON already
	 * percent-encoded inline, with name as productID and dsn as deviceSerialNumber, then the
	 * redirect URI. name and dsn are inserted as they are, so they must already be valid in a
	 * query. Returns null for a null profile or when decoding fails.
	 */
	public static String getLoginUrl(AlexaProfileInfo mProfileInfo){
	    if(mProfileInfo==null){
	        return null;
        }
	    String url=String.format("https://www.amazon.com/ap/oa?client_id=%s",mProfileInfo.client_id);
        url+="&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22";
        url+=mProfileInfo.name;
        url+="%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22";
        url+=mProfileInfo.dsn;
        url+="%22%7D%7D%7D&response_type=code&redirect_uri=";
        try {
            url+=URLDecoder.decode(mProfileInfo.url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

    /**
     * The field is static, so this affects every later parseAlexaProfileInfo call from any caller.
     * Profiles that were already parsed keep their old url.
     */
    public void setDefaultUrl(String url){
        DEFAULT_URL = url;
    }

    /**
	 * 获取Amazon Alexa Profile
	 *
	 * @param context
	 * @param IP
	 * @param uuid
	 * @param listener
	 */
	public static void getAlexaProfile(final Context context, final String IP, final String uuid, final AmazonAlexaProfileListener listener) {
		// All work, including both listener callbacks, runs on this new thread, so callers must
		// switch threads before touching UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpsURLConnection urlConnection = null;
				BufferedReader bin = null;
				try {
					// The keystore and SSLContext are rebuilt on every call. The new factory
					// replaces the shared one before the connection is opened, so applyDeviceTls
					// below installs it.
					KeyStore ks = KeyStore.getInstance("PKCS12");
					InputStream ksIn = context.getResources().getAssets().open("alice.p12");
					ks.load(ksIn, KEY_PASS.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
					kmf.init(ks, KEY_PASS.toCharArray());
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(kmf.getKeyManagers(), new X509TrustManager[]{new AmazonX509TrustManager()}, new SecureRandom());
					sDeviceSocketFactory = sc.getSocketFactory();
					String strUrl = String.format(GET_ALEXA_PROFILE, IP);
					URL url = new URL(strUrl);
					urlConnection = (HttpsURLConnection) url.openConnection();
					applyDeviceTls(urlConnection);
					urlConnection.setRequestMethod("GET");
					urlConnection.setConnectTimeout(15000);
					urlConnection.setRequestProperty("Content-Type", "application/x-javascript; charset=utf-8");
					// For an error status, getInputStream throws, and the catch reports onFailure.
					// Lines are joined without separators.
					bin = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuffer buf = new StringBuffer();
					String inputLine;
					while ((inputLine = bin.readLine()) != null) {
						buf.append(inputLine);
					}
					urlConnection.getResponseCode();
					if (listener != null) {
						// onSuccess can receive null, because parseAlexaProfileInfo returns null
						// for an empty body or for text that is not a JSON object.
						listener.onSuccess(parseAlexaProfileInfo(buf.toString(), uuid));
					}
					urlConnection.disconnect();
					ksIn.close();
					// 返回内容含client_secret，不写入日志
					Log.i(TAG, "getAlexaProfile: received " + buf.length() + " chars");
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.i(TAG, "getAlexaProfile Exception:" + ex.getLocalizedMessage());
					if (listener != null) {
						listener.onFailure(ex);
					}
				}

			}
		}).start();
	}

    /** 授权回调地址*/
    private static String DEFAULT_URL = "https://redirect.example/alexa.php";

    /**
     * Missing name, client_id or client_secret keys become empty strings. dsn comes from the uuid
     * argument rather than the response, and url comes from DEFAULT_URL. For example, {"name":"p"}
     * with uuid "u" gives name "p", client_id "", client_secret "" and dsn "u". Null, empty or
     * malformed input returns null.
     */
    private static AlexaProfileInfo parseAlexaProfileInfo(String result,String uuid) {
		AlexaProfileInfo item = null;
		if (result != null && result.length() != 0) {
			item = new AlexaProfileInfo();
			try {
				JSONObject jsonRoot = new JSONObject(result);
				if (jsonRoot.has("name")) {
					item.name = jsonRoot.getString("name");
				} else {
					item.name = "";
				}
				if (jsonRoot.has("client_id")) {
					item.client_id = jsonRoot.getString("client_id");
				} else {
					item.client_id = "";
				}
				if (jsonRoot.has("client_secret")) {
					item.client_secret = jsonRoot.getString("client_secret");
				} else {
					item.client_secret = "";
				}
                item.dsn = uuid;
				item.url = DEFAULT_URL;
			} catch (JSONException ex) {
				ex.printStackTrace();
				item = null;
			}
		}
		return item;
	}

	/**
	 * 退出Amazon Alexa登陆
	 * @param IP
	 * @param listener
	 */
	public static void userLogout(final String IP, final AmazonAlexaRequestListener listener) {
		// Follows the pattern of the other plain device commands. The status is read first, the
		// body is read only on 200, and any other status becomes an IOException such as "HTTP
		// 404". The finally block disconnects in every case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					String urlString = String.format(ALEXA_LOGOUT_URL, IP);
					url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					applyDeviceTls(conn);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer buffer = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String lineText = null;
						while ((lineText = br.readLine()) != null) {
							buffer.append(lineText);
						}
						if (listener != null) {
							listener.onSuccess(buffer.toString());
						}
						br.close();
					} else if (listener != null) {
						listener.onFailure(new java.io.IOException("HTTP " + responseCode));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (listener != null) {
						listener.onFailure(ex);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 通过code获取Amazon Token
	 * @param mProfileInfo alexa返回的Profile
	 * @param code  alexa返回的code
	 * @param listener
	 */
	public static void getAmazonAlexaTokenByCode(AlexaProfileInfo mProfileInfo, String code, final AmazonAlexaTokenListener listener) {
		// This check runs on the caller's thread, so bad input triggers onFailure synchronously
		// and no thread is started.
		if (mProfileInfo == null || code == null || code.length() == 0) {
			if (listener != null) {
				listener.onFailure(new IllegalArgumentException("no profile or code"));
			}
			return;
		}
		// The form body is concatenated without URL-encoding, so the code, client_id and
		// client_secret must already be form-safe.
		String param = "grant_type=authorization_code&code=" + code + "&client_id=" + mProfileInfo.client_id + "&client_secret=" + mProfileInfo.client_secret;
		try {
			param += "&redirect_uri=" + URLDecoder.decode(mProfileInfo.url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(e);
			}
			return;
		}
		final String fParam = param;
		// Unlike the device calls, this request never goes through applyDeviceTls, so it uses the
		// default TLS setup.
		new Thread() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				OutputStream out = null;
				try {
					url = new URL(GET_TOKEN_URL);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(15 * 1000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					// The header counts chars, while getBytes writes bytes in the platform
					// charset, so the two agree only while the body is single-byte text such as
					// ASCII.
					conn.setRequestProperty("Content-Length", String.valueOf(fParam.length()));
					conn.setRequestProperty("Host", "api.amazon.com");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					out = conn.getOutputStream();
					out.write(fParam.getBytes());
					out.flush();
					out.close();
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer buffer = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String lineText = null;
						while ((lineText = br.readLine()) != null) {
							buffer.append(lineText);
						}
						br.close();
						// A 200 response that is not valid JSON gives a null item, which is
						// reported as a JSONException. A JSON object without access_token still
						// counts as a success, with an empty access_token.
						AlexaLoginItem item = parseAlexaLoginItem(buffer.toString());
						if (listener != null && item != null) {
							listener.onTokenSuccess(item);
						} else if (listener != null) {
							listener.onFailure(new JSONException("no token in the answer"));
						}
					} else if (listener != null) {
						listener.onFailure(new java.io.IOException("HTTP " + responseCode));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (listener != null) {
						listener.onFailure(ex);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Missing keys become empty strings, and null, empty or malformed input returns null.
	 * expires_in is read with getString, which turns a JSON number such as 3600 into "3600".
	 */
	private static AlexaLoginItem parseAlexaLoginItem(String result) {
		AlexaLoginItem item = null;
		if (result != null && result.length() != 0) {
			item = new AlexaLoginItem();
			try {
				JSONObject jsonRoot = new JSONObject(result);
				if (jsonRoot.has("access_token")) {
					item.access_token = jsonRoot.getString("access_token");
				} else {
					item.access_token = "";
				}
				if (jsonRoot.has("refresh_token")) {
					item.refresh_token = jsonRoot.getString("refresh_token");
				} else {
					item.refresh_token = "";
				}
				if (jsonRoot.has("token_type")) {
					item.token_type = jsonRoot.getString("token_type");
				} else {
					item.token_type = "";
				}
				if (jsonRoot.has("expires_in")) {
					item.expires_in = jsonRoot.getString("expires_in");
				} else {
					item.expires_in = "";
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				item = null;
			}
		}
		return item;
	}

	/**
	 * 发送通过code获取的Access Token给设备（基于https）
	 * @param context
	 * @param IP
	 * @param item
	 * @param listener
	 */
	public static void setAmazonAlexaToken(final Context context, final String IP, final AlexaLoginItem item, final AmazonAlexaRequestListener listener) {
		// Checked on the caller's thread. A non-null item whose token fields are empty still
		// passes this check.
		if (item == null || IP == null || IP.length() == 0) {
			if (listener != null) {
				listener.onFailure(new IllegalArgumentException("no token or address"));
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpsURLConnection urlConnection = null;
				BufferedReader bin = null;
				try {
					KeyStore ks = KeyStore.getInstance("PKCS12");
					InputStream ksIn = context.getResources().getAssets().open("alice.p12");
					ks.load(ksIn, KEY_PASS.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
					kmf.init(ks, KEY_PASS.toCharArray());
					SSLContext sc = SSLContext.getInstance("TLS");
					// Same TLS setup as getAlexaProfile. Whichever of the two methods ran last
					// owns the shared factory.
					sc.init(kmf.getKeyManagers(), new X509TrustManager[]{new AmazonX509TrustManager()}, new SecureRandom());
					sDeviceSocketFactory = sc.getSocketFactory();
					// Both tokens are placed in the query unescaped. A null field is formatted as
					// the text "null".
					String strUrl = String.format(SET_TOKEN_URL, IP, item.access_token, item.refresh_token);
					URL url = new URL(strUrl);
					urlConnection = (HttpsURLConnection) url.openConnection();
					applyDeviceTls(urlConnection);
					urlConnection.setRequestMethod("GET");
					urlConnection.setConnectTimeout(15000);
					urlConnection.setRequestProperty("Content-Type", "application/x-javascript; charset=utf-8");
					bin = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuffer buf = new StringBuffer();
					String inputLine;
					while ((inputLine = bin.readLine()) != null) {
						buf.append(inputLine);
					}
					// The reply is delivered without any check on the status code, so any body the
					// device returns counts as a success.
					urlConnection.getResponseCode();
					if (listener != null) {
						listener.onSuccess(buf.toString());
					}
					urlConnection.disconnect();
					ksIn.close();
					Log.i(TAG, "setAmazonAlexaToken:" + buf.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.i(TAG, "setAmazonAlexaToken Exception:" + ex.getLocalizedMessage());
					if (listener != null) {
						listener.onFailure(ex);
					}
				}

			}
		}).start();
	}

	/**
	 * 获取设备的当前Alexa语言
	 * @param IP
	 * @param listener
	 */
	public static void getDeviceAlexaLanguage(final String IP, final AmazonAlexaRequestListener listener) {
		// The raw response body goes to onSuccess unparsed. Callers interpret the language value
		// themselves.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					String urlString = String.format(GET_ALEXA_LANGUAGE, IP);
					url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					applyDeviceTls(conn);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer buffer = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String lineText = null;
						while ((lineText = br.readLine()) != null) {
							buffer.append(lineText);
						}
						if (listener != null) {
							listener.onSuccess(buffer.toString());
						}
						br.close();
					} else if (listener != null) {
						listener.onFailure(new java.io.IOException("HTTP " + responseCode));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (listener != null) {
						listener.onFailure(ex);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 设置Alexa的语言
	 * @param IP
	 * @param language
	 * @param listener
	 */
	public static void setDeviceAlexaLanguage(final String IP, final String language, final AmazonAlexaRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					// language is inserted unescaped, and a null value is formatted as the text
					// "null".
					String urlString = String.format(SET_ALEXA_LANGUAGE, IP, language);
					url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					applyDeviceTls(conn);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer buffer = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String lineText = null;
						while ((lineText = br.readLine()) != null) {
							buffer.append(lineText);
						}
						if (listener != null) {
							listener.onSuccess(buffer.toString());
						}
						br.close();
					} else if (listener != null) {
						listener.onFailure(new java.io.IOException("HTTP " + responseCode));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (listener != null) {
						listener.onFailure(ex);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 获取Alexa的提示音状态
	 * @param IP
	 * @param listener
	 */
	public static void getSoundState(final String IP, final AmazonAlexaRequestListener listener) {
		// Like getDeviceAlexaLanguage, this passes the raw body text through without parsing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					String urlString = String.format(GET_SOUND_STATE, IP);
					url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					applyDeviceTls(conn);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer buffer = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String lineText = null;
						while ((lineText = br.readLine()) != null) {
							buffer.append(lineText);
						}
						if (listener != null) {
							listener.onSuccess(buffer.toString());
						}
						br.close();
					} else if (listener != null) {
						listener.onFailure(new java.io.IOException("HTTP " + responseCode));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (listener != null) {
						listener.onFailure(ex);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 设置Alexa的提示音开关
	 * @param IP
	 * @param soundState 
	 * @param listener
	 */
	public static void setSoundState(final String IP, final String soundState, final AmazonAlexaRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					// soundState is inserted as given, with no check of its value. Which values
					// the device accepts is decided on the device side.
					String urlString = String.format(SET_SOUND_STATE, IP, soundState);
					url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					applyDeviceTls(conn);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer buffer = new StringBuffer();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String lineText = null;
						while ((lineText = br.readLine()) != null) {
							buffer.append(lineText);
						}
						if (listener != null) {
							listener.onSuccess(buffer.toString());
						}
						br.close();
					} else if (listener != null) {
						listener.onFailure(new java.io.IOException("HTTP " + responseCode));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (listener != null) {
						listener.onFailure(ex);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
