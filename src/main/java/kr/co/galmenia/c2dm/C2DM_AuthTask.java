package kr.co.galmenia.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import kr.co.galmenia.util.Log;
import kr.co.galmenia.util.SharedPreferenceUtil;

/**
 * c2dm 인증 서버에 인증을 위한 요청을 한다.
 *
 */
public class C2DM_AuthTask extends AsyncTask<Void, Void, ArrayList<String>>{
	
	// 구글 인증
	private final String HOST = "https://www.google.com/accounts/ClientLogin"; // 서버값
	
	private final String EMAIL = "c2dm-sender@mail.example"; // 이메일
	private final String PASS = "YOUR_PASSWORD"; // 패스워드
	private final String SOURCE = "example-testApp-C2DM"; // 아이디
	
	// 문자열 결과를 담을 배열 
	private ArrayList<String> tokens = new ArrayList<String>();
	
	private Context mCtx;
	
	/**
	 * 이 클래스를 호출하기 전에 토큰값을 받아내고 없다면 
	 * 이 클래스를 호출해야 한다.
	 */
	public C2DM_AuthTask(Context context){
		mCtx = context;
		
		// Runs only when no auth value is stored yet; a stored one is used as it is.
		if(SharedPreferenceUtil.getTestC2DM_Auth(mCtx) == null)
			execute();
	}

	@Override
	protected ArrayList<String> doInBackground(Void... values) {
		Log.d("NR", "[doInBackground]");
		
		StringBuffer bf_request = new StringBuffer();
		bf_request.append("Email=" + EMAIL);
		bf_request.append("&Passwd=" + PASS);
		bf_request.append("&accountType=GOOGLE");
		bf_request.append("&source=" + SOURCE);
		bf_request.append("&service=ac2dm");
		
		try{
			// The form body is URL-encoded text; its byte length sets Content-Length.
			byte[] postData = bf_request.toString().getBytes("UTF-8");
			
			URL url = new URL(HOST);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			// 보내기 위한 설정
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); // 메소드 방식 설정
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
			
			OutputStream os = conn.getOutputStream(); // 데이터 쓰기
			os.write(postData); // 전송
			os.close();
			
			// 읽기 - 결과값이 넘어온다.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			String line = null;
			
			// Each response line is kept as is; the caller picks the token by position.
			while( (line = rd.readLine()) != null ){
				tokens.add(line);
				// 응답 줄에는 인증 토큰이 있으므로 내용은 남기지 않는다.
				Log.d("NR", "response line received");
			}
			rd.close();
			conn.disconnect();
			Log.lineD("NR", "############");
		// 예외 처리
		} catch (UnsupportedEncodingException ex){
			Log.e("NR", ex.toString());
		} catch (MalformedURLException ex){
			Log.e("NR", ex.toString());
		} catch (IOException e){
			Log.e("NR", e.toString());
		}
		
		// On any failure the list holds whatever lines were read, possibly none.
		return tokens;
	}
	
	
	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);

		// Needs at least three lines, with the third starting with a five-character "Auth="
		// prefix that substring(5) removes; a shorter reply gives no token.
		if(result.size() > 2){
			String auth = result.get(2).substring(5); // 사용할 인증 토큰
			
			// Flag 값을 설정
			Intent intent = new Intent(C2DM_Values.TOKEN_AUTH);
			// Limits the broadcast to this app's own package.
			intent.setPackage(mCtx.getPackageName());
			intent.putExtra(C2DM_Values.AUTH_TOKEN, auth);
			mCtx.sendBroadcast(intent);
			
			// 환경설정에 저장
			SharedPreferenceUtil.setTestC2DM_Auth(mCtx, auth);
			
			Log.lineI("NR", "auth token received");
		}
	}
	

}
