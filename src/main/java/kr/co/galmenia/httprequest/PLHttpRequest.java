/*
 * Runs one HTTP GET on a background thread and reports how it ended to a listener through a
 * Handler. start() launches RequestThread, which posts a begin message and optionally checks
 * connectivity. It then appends the parameters as a query string, executes the request and keeps
 * the body bytes. On status 200 it builds the parser object chosen by apiTag. Each outcome it
 * catches becomes a message code from 300 to 305, which the handler turns into one listener
 * callback. Fields such as response, resultValue and parserItem are written by the worker thread
 * and read by callers afterwards.
 */
package kr.co.galmenia.httprequest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import kr.co.galmenia.util.Log;
import kr.co.galmenia.xmlParser.ParserItemDeleteCamInfo;
import kr.co.galmenia.xmlParser.ParserItemLogDetailList;
import kr.co.galmenia.xmlParser.ParserItemLogList;
import kr.co.galmenia.xmlParser.ParserItemLogin;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PLHttpRequest {
	
	/**
	 * Selects the parser built on a 200 response: 0, 1, 16 and 17 each map to a parser class, and
	 * any other value leaves parserItem unchanged.
	 */
	public int apiTag;
	/**
	 * Static, so this flag and debugTag apply to every request; when it is set, each run logs its
	 * URL and outcome, under debugTag if that is non-null.
	 */
	public static boolean isDebugMode;
	public static String debugTag;
	public Object parserItem = null;
	    
	public static String key;

		
		private byte[] resultValue = null;
		HttpClient httpClient = null;
		HttpGet get = null;
		HttpResponse response;
		ArrayList<NameValuePair> params = null;
		public String url;
		/**
		 * Milliseconds, used for the connect timeout, the socket read timeout and the
		 * connection-manager wait alike; the default of 10000 is 10 seconds.
		 */
		int timeoutValue = 10000;
		
		HttpEntity resEntity = null;
		
		OnPLHttpRequestListener listener;
		
		Context ctx = null;
		//create handler
		Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 300:	// code : 200(success)
					listener.PLHttpRequestResult(request, response);
					break;
				case 301: // connection timeout
					listener.PLHttpRequestTimeout(request);
					break;					
				case 302: // response code error
					// The status code is read at dispatch time; response was already assigned
					// before 302 was posted.
					listener.PLHttpRequestResponseError(request, getResponseCode());
					break;
				case 303: // exception
					listener.PLHttpRequestError(request);
					break;
				case 304: // not connection
					listener.PLHttpRequestNotConnection(request);
					break;
				case 305: // begin start
					listener.PLHttpRequestBeginStart(request);
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * Alias of this, so the anonymous handler and the inner thread class can pass the outer
		 * instance to the listener.
		 */
		PLHttpRequest request = this;
		
		public PLHttpRequest(String url) {
			this.url = url;
		}
		public PLHttpRequest(String url, int timeout) {
			this.url = url;
			this.timeoutValue = timeout;
		}
		public PLHttpRequest(String url, ArrayList<NameValuePair> params) {
			this.url = url;
			this.params = params;
		}
		public PLHttpRequest(String url, ArrayList<NameValuePair> params, int timeout) {
			this.url = url;
			this.params = params;
			this.timeoutValue = timeout;
		}
		public PLHttpRequest(String url, PLHttpParams params) {
			this.url = url;
			this.params = params.getParams();
		}
		public PLHttpRequest(String url, PLHttpParams params, int timeout) {
			this.url = url;
			this.params = params.getParams();
			this.timeoutValue = timeout;
		}
		
		public void 	setTimeout(int time) {
			this.timeoutValue = time;
		}
		
		public void	setreachabilityContext(Context context) {
			this.ctx = context;
		}
		
		public PLHttpRequest 	getHttpRequest() {
			return request;
		}

		/**
		 * Returns -1 until execute has returned a response, including when the run failed before
		 * that.
		 */
		public int	getResponseCode() {
			if (response == null)
				return -1;
			else
				return response.getStatusLine().getStatusCode();
		}
		
		/**
		 * getResponseByte : response를 받은 후 받은 데이터를 바이트형태로 return한다.
		 * 
		 * @return : byte[]
		 **/  
		public byte[]	getResponseByte() {
			return resultValue;
		}
		
		/**
		 * getResponseString : response를 받은 후 받은 데이터를 String 형태로 return한다.
		 * 
		 * @return : String
		 **/  
		public String 	getResponseString() {
			
			// Returns null when no body has been stored yet or decoding fails, because the
			// exception is swallowed.
			String resultVal = null;
			try {
				resultVal = new String(resultValue, "UTF-8");
			} catch (Exception e) {
			}
			
			return resultVal;
		}
		
		public void	setOnPLHttpRequestListener(OnPLHttpRequestListener listener) {
			this.listener = listener;
		}
		
		/**
		 * Returns at once; every call starts a new thread, and results arrive only through the
		 * listener.
		 */
		public void start() {
			Thread thread = new RequestThread();
			thread.start();
		}
		
		public class RequestThread extends Thread {
			@Override
			public void run() {
				
				// Posted before any check, so BeginStart is always dispatched before the outcome
				// callback on the same looper.
				handler.sendEmptyMessage(305);
				
				// The connectivity check runs only when a context was supplied through
				// setreachabilityContext; otherwise the request goes straight out.
				if (ctx != null && PLHttpRequest.isReachableForInternetConnection(ctx) 
						== reachability.kNotReachable) {
					handler.sendEmptyMessage(304);
					return;
				}
					
					Exception exception = null;
				try {			
					httpClient = new DefaultHttpClient();
					
					//timeout 지정
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, timeoutValue);
					HttpConnectionParams.setSoTimeout(httpParams, timeoutValue);
					ConnManagerParams.setTimeout(httpParams, timeoutValue);
					
					
					//HttpGet 처리
					// 파라미터가 지정되어 있으면...
					if (params != null) {
						for (int i=0; i<params.size(); i++) {
							if (i == 0) {
								url += "?";
							} else {
								url += "&";
							}
							
							url += params.get(i).getName() + "=" + params.get(i).getValue();
						}
					}
					
					get = new HttpGet(url);
					response = httpClient.execute(get);
					
					resEntity = response.getEntity();
					// The whole body is read into memory before the status is checked, so
					// getResponseByte also holds the body of a non-200 response.
					resultValue = EntityUtils.toByteArray(resEntity);

					if (resEntity != null) resEntity.consumeContent();	
					
					int responseCode = response.getStatusLine().getStatusCode();
					
					if (responseCode != HttpStatus.SC_OK) {
						handler.sendEmptyMessage(302);
					} else {
						
						/**
						 * 태그에 따른 파서 분기
						 */
						
						switch (apiTag) {
						case 0:
							parserItem = new ParserItemLogin(resultValue);
							// The login result is also stored in API.loginSession, which outlives
							// this request.
							API.loginSession = (ParserItemLogin) parserItem;
							break;
						
						case 1:
							parserItem = new ParserItemDeleteCamInfo(resultValue);
							break;
							
						case 16:
							parserItem = new ParserItemLogList(resultValue);
							break;
						
						case 17:
							parserItem = new ParserItemLogDetailList(resultValue);
							break;
							
						default:
							break;
						}
						
						// Posted only after parserItem is assigned, so the success callback can
						// read the parsed result.
						handler.sendEmptyMessage(300);

					}	
					
				}catch (final UnknownHostException e) {
					// An unresolvable host is reported as no connection (304), the same callback
					// as a failed reachability check.
					exception = e;
					handler.sendEmptyMessage(304);
				}
				catch (final SocketTimeoutException e) {
					exception = e;
					handler.sendEmptyMessage(301);
				} catch (Exception e) {
					exception = e;
					handler.sendEmptyMessage(303);
				} finally {
					// Runs on every path that created a client and releases its connections
					// whether or not the request succeeded.
					if (httpClient != null) httpClient.getConnectionManager().shutdown();
					if (isDebugMode) {
						String classTag = "PLHttpRequest Log";
						if (debugTag != null) {
							classTag = debugTag;
						}

						Log.d(classTag, "********************************* PLHttpRequest Start **************************************");
						Log.d(classTag, "Call from Class : " + listener.getClass().toString());
						Log.d(classTag, "URI : " + url);
						
						// With no exception, a response exists, so its status code is logged
						// instead.
						if (exception != null) {
							Log.d(classTag, exception.getClass().toString() + "\n" + exception.getMessage());
							exception.printStackTrace();
						} else {
							Log.d(classTag, "ResponseCode : " + response.getStatusLine().getStatusCode());
						}
						Log.d(classTag, "********************************* PLHttpRequest End **************************************");		
					}
				}
			}
		}
	
	/**
	* reachability : 연결 정보
	*  
	**/
	public enum reachability {
		kNotReachable, kReachableWifi, kReachable3G, kReachableALL,
	}
	
	/**
	 * Looks up the wifi and mobile NetworkInfo. If the device reports no mobile network, wifi
	 * alone decides between kReachableWifi and kNotReachable. Otherwise both connected gives
	 * kReachableALL, only wifi gives kReachableWifi, only mobile gives kReachable3G, and neither
	 * gives kNotReachable.
	 */
	public static reachability	isReachableForInternetConnection(Context context) {
		
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		
		if (mobileInfo == null) {
			if (wifiInfo.isConnected()) {
				return reachability.kReachableWifi;
			}
			return reachability.kNotReachable;
		}

		// Reports whether each network is connected.
		if (wifiInfo.isConnected() && mobileInfo.isConnected()) {
			return reachability.kReachableALL;
		} else if (wifiInfo.isConnected() && !mobileInfo.isConnected()) {
			return reachability.kReachableWifi;
		} else if (!wifiInfo.isConnected() && mobileInfo.isConnected()) {
			return reachability.kReachable3G;
		} else {
			return reachability.kNotReachable;
		}		
	}

	/**
	 * Callbacks arrive on the handler's thread; after BeginStart, one of the other five reports
	 * how the run ended.
	 */
	public interface OnPLHttpRequestListener {
		void PLHttpRequestBeginStart(PLHttpRequest request);

		void PLHttpRequestError(PLHttpRequest request);

		void PLHttpRequestNotConnection(PLHttpRequest request);

		void PLHttpRequestResponseError(PLHttpRequest request, int responseCode);

		void PLHttpRequestResult(PLHttpRequest request, HttpResponse response);

		void PLHttpRequestTimeout(PLHttpRequest request);
	}
	}
