/*
 * Downloads a list of files one after another over HTTP GET on a background thread, and reports
 * progress and a result code to an optional listener on the UI thread. Each file is either a name
 * under a local folder and a base URL, or a path and URL supplied by a delegate for each index. A
 * partly present file is resumed with a Range request. The server's Last-Modified value is kept in
 * SharedPreferences so a later resume can send If-Unmodified-Since and start over if the server
 * copy changed. The first failing file ends the whole run with one of the DOWNLOAD_* codes.
 */
package kr.co.galmenia.httprequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kr.co.galmenia.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The Integer result is one of the DOWNLOAD_* codes, and progress values are Object because each
 * update mixes a String, Integers and Longs.
 */
public class Downloader extends AsyncTask<String, Object, Integer> {
	private static final int MAX_BUFFER_SIZE = 1024;
	private OnDownloadListener listener = null;

	/**
	 * Denominator of the reported percentage; the delegate constructor sets it to -1.
	 */
	private long totalFileSize;           // 다운받을 총 파일 크기
	private long downloaded;              // 현재까지 다운로드 한 용량
	/**
	 * Running sum of the bytes already on disk for each file reached, added as each file is opened
	 * and taken back when its partial copy is deleted; plus downloaded it gives total progress.
	 */
	private long beforeDownloadSize = 0;  // 다음파일을 위한 용량
	private File file = null;
	private InputStream stream;
	private Context mCtx;

	/**
	 * Entity length of the current reply; -1 when unknown.
	 */
	private long downloadCondtentSize = 0;

	private String filePath; 			 // 다운로드 경로
	private String serverUrl;			 // 다운로드 URL
	
	private DownloadDelegater delegater=null;
	
	/**
	 * Success is 1 and every other code goes to onDownloadError.
	 */
	public final static int DOWNLOAD_SUCCESS = 1;
	public final static int DOWNLOAD_ERROR = 7;  
	public final static int DOWNLOAD_ERROR_TIMEOUT = 2;
	public final static int DOWNLOAD_ERROR_NOTCONNECTION_INTERNET = 3;
	public final static int DOWNLOAD_ERROR_NOTFOUND_PATH = 4;
	public final static int DOWNLOAD_ERROR_RESPONSECODE = 5;
	public final static int DOWNLOAD_ERROR_STORAGE_LACK = 6;
	
	private Integer tag=null;
	
	public Downloader( Context context, long totalFile, String destinationPath, String downloadURL, Integer tag ) {
		super();

		mCtx = context;
		totalFileSize = totalFile;
		File file = new File( destinationPath );
		if( file.exists() == false ) {
			file.mkdir();
		}
		filePath = destinationPath;
		if( !downloadURL.endsWith("/") ) {
			downloadURL += "/";
		}

		serverUrl = downloadURL;
		this.tag=tag;
	}
	
	/**
	 * In delegate mode filePath and serverUrl stay null, and the delegate supplies the local path
	 * and the request URL for each index.
	 */
	public Downloader( Context context, DownloadDelegater dd, Integer tag ) {
		super();

		mCtx = context;
		
		totalFileSize=-1;
		
		delegater=dd;
		
		this.tag=tag;
	}
	/**
	 * Any exception gives false, including the case where there is no active network and
	 * getActiveNetworkInfo returns null.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	protected Integer doInBackground( String... saveFilePath ) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();

		// Ten-second connect and read timeouts; a read that stalls raises SocketTimeoutException,
		// which ends the run with DOWNLOAD_ERROR_TIMEOUT.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		SharedPreferences savedServerModifiedInfo;
		// Holds each file's last Last-Modified value under "Key : " plus its local path.
		savedServerModifiedInfo=mCtx.getSharedPreferences("DownloadFileServerModifiedInfo", Context.MODE_PRIVATE);
		
		Log.i("value", "doInBackground");
		for ( int i = 0; i < saveFilePath.length; i++ ) {
			try {
				// Checked before each file, so a lost network stops the run at the next file.
				if (isOnline() == false) {
					httpClient.getConnectionManager().shutdown();
					return DOWNLOAD_ERROR_NOTCONNECTION_INTERNET;
				}
				HttpGet getRequest=null;
				HttpResponse response=null;
				if(delegater!=null){
					Log.i("value","delegater!=null");
					// The delegate gives the full local path, and its second method's result is
					// used unchanged as the request URL.
					file = new File( delegater.DownloadDelegater_LocalSaveFileFullPath(tag, i, saveFilePath[i]) );	
				}else{
					Log.i("value","delegater=null");
					file = new File( filePath + "/" + saveFilePath[i] );
				}
				if ( file == null ) continue;				
				// Counted before the request, so bytes already on disk show in progress.
				beforeDownloadSize += file.length();

				String targetUrl=null;
				if(delegater!=null){
					targetUrl=delegater.DownloadDelegater_ServerURLWithoutFileName(tag, i, saveFilePath[i]);
				}else{
					targetUrl=serverUrl + saveFilePath[i];
				}
				if ( targetUrl == null )continue;
				Log.d( "Downloader", "Starting Download by URL: " + targetUrl );

				getRequest=new HttpGet(targetUrl);		
				
				// Resume: with 4096 bytes on disk the header is "Range: bytes=4096-", and a stored
				// date is sent as If-Unmodified-Since so a changed server copy answers 412.
				if(file.length()!=0){	
					getRequest.setHeader("Range", String.format("bytes=%s-", Long.toString(file.length())));     //헤더에 파일 시작 부분을 넣고
					
					String tmpModified=null;
					if(delegater!=null){
						tmpModified=savedServerModifiedInfo		
						  .getString("Key : " + file.getPath(),null);
						Log.i("value","if tmpModified="+tmpModified);
					}else{
						tmpModified=savedServerModifiedInfo
								.getString("Key : " + filePath + "/" + saveFilePath[i],null);		
						Log.i("value","else tmpModified="+tmpModified);
					}
					if(tmpModified!=null){
						getRequest.setHeader("If-Unmodified-Since", tmpModified);
					}					
				}else{
					Log.i("value","file Length =0");
				}
				printRequestHeader(getRequest.getAllHeaders());			   
				response= httpClient.execute(getRequest);
				Header[] responseHeader=response.getAllHeaders();						
				// Stays -1 when the reply has no Content-Length header.
				int contentLength=-1;				
				String responseModifiedInfo=null;
				
				for(int ii=0;ii<responseHeader.length;ii++){
					if(responseHeader[ii].getName().equals("Content-Length")){
						contentLength=Integer.parseInt(responseHeader[ii].getValue());				
					}
					if(responseHeader[ii].getName().equals("Last-Modified")){
						responseModifiedInfo=responseHeader[ii].getValue();
					}				
				}
				
				printResponseHeader(responseHeader);
				
				if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK && response.getStatusLine().getStatusCode()!=HttpStatus.SC_PARTIAL_CONTENT){
					// The failed reply's body is consumed so the client can make another request.
					EntityUtils.consume(response.getEntity());
					// 412 means the server copy changed since the stored date: the file is fetched
					// again without headers, and the partial copy is deleted and its size taken
					// off the progress base.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_PRECONDITION_FAILED){
						Log.i("Downloader","Not Modified - New Connection (Header Clear)");
						response=httpClient.execute(new HttpGet(targetUrl));
						beforeDownloadSize -= file.length();
						file.delete();
						printResponseHeader(response.getAllHeaders());
						// The new reply is checked, and its Last-Modified kept, as a first reply's is.
						if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
							EntityUtils.consume(response.getEntity());
							httpClient.getConnectionManager().shutdown();
							return DOWNLOAD_ERROR_RESPONSECODE;
						}
						Header modified=response.getFirstHeader("Last-Modified");
						responseModifiedInfo=modified==null?null:modified.getValue();
					}else if(!(contentLength>0) && (response.getStatusLine().getStatusCode()==HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE)){
						Log.i("Downloader",saveFilePath[i]+" - Skip (\ufffd\u0339\ufffd \ufffd\u07be\ufffd\ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\ufffd\ufffd\ufffd)");
						continue;
					}else{	
						Log.i("Downloader","Method failed: " + response.getStatusLine());
						httpClient.getConnectionManager().shutdown();
						return DOWNLOAD_ERROR_RESPONSECODE;
					}
				}else{
					Log.i("Downloader","Method successed: " + response.getStatusLine());
					// A 200 to a Range request is the whole file, so the part already here goes.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK && file.length()!=0){
						beforeDownloadSize -= file.length();
						file.delete();
					}
				}	
				// Stored for the next resume; when the reply has no Last-Modified, the older
				// stored value stays.
				if( responseModifiedInfo!=null){
					Log.i("ii","responseModifiedInfo="+responseModifiedInfo);
					SharedPreferences.Editor editor=savedServerModifiedInfo.edit();
					if(delegater!=null){
						editor.putString("Key : " + file.getPath(), responseModifiedInfo);
					}else{
						editor.putString("Key : " + filePath + "/" + saveFilePath[i], responseModifiedInfo);
					}
					editor.commit();				
				}
				else{
					Log.i("ii","responseModifiedInfo="+responseModifiedInfo);
				}	
				HttpEntity entity = response.getEntity();
				downloadCondtentSize = entity.getContentLength();					

				// Zero or unknown length (-1) skips the file without writing it.
				if( downloadCondtentSize <= 0 ) {
					Log.i("Downloader",saveFilePath[i]+" - Skip (\ufffd\u0339\ufffd \ufffd\u07be\ufffd\ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\ufffd\ufffd\ufffd)");
					continue;
				}

				// "rw" creates the file if it is missing, and seeking to its end appends a 206
				// body after the part already saved; after a delete the length is 0.
				RandomAccessFile randomAccessFile = new RandomAccessFile( file, "rw" );
				randomAccessFile.seek( randomAccessFile.length() );    // file의 시작부분 제외
				
				stream = entity.getContent();				
				int rByte = 0;
				byte[] buffer = new byte[MAX_BUFFER_SIZE];
				// downloaded is not reset between files, so it counts the bytes of the whole run.
				while( true ) 	{	
					rByte = stream.read( buffer );		
					if( rByte == -1 )	break;			
					randomAccessFile.write( buffer, 0, rByte );
					downloaded += rByte;
					// Percent example: 1000 bytes before, 500 read, total 3000 gives
					// (1500/3000)*100 = 50.
					if(delegater!=null)
						publishProgress( file.getName()
								,i
								,saveFilePath.length
								,totalFileSize
								,beforeDownloadSize + downloaded
								,(int)(((double)(beforeDownloadSize + downloaded)/(double)totalFileSize)*100 ));
					else
						publishProgress( saveFilePath[i]
								,i
								,saveFilePath.length
								,totalFileSize
								,beforeDownloadSize + downloaded
								,(int)(((double)(beforeDownloadSize + downloaded)/(double)totalFileSize)*100 ));
					}
				Log.d("Downloader", "ServerFile Size : " + downloadCondtentSize + " LocalFileSize : " + file.length());

												
				randomAccessFile.close();
				stream.close();
			} catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return DOWNLOAD_ERROR_NOTFOUND_PATH;
			} catch	(SocketTimeoutException e) {
				e.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return DOWNLOAD_ERROR_TIMEOUT;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return DOWNLOAD_ERROR_NOTFOUND_PATH;
			}catch (Exception e){
				e.printStackTrace();
				// A full device shows up as an exception whose message contains "No space left on
				// device".
				if(e.getMessage()!=null && e.getMessage().contains("No space left on device")){
					httpClient.getConnectionManager().shutdown();
					return DOWNLOAD_ERROR_STORAGE_LACK;
				}else{
					httpClient.getConnectionManager().shutdown();
					return DOWNLOAD_ERROR;
				}
			}
		}
		httpClient.getConnectionManager().shutdown();
		return DOWNLOAD_SUCCESS;
	}

	@Override
    protected void onProgressUpdate(Object... values) {
		// Values arrive in publishProgress order: name, file index, file count, total, bytes so
		// far, percent, so the index fills count and the file count fills detailCnt.
		if(listener!=null)
			listener.onDownloadingCondition(tag, (String)values[0], (Integer)values[1], (Integer)values[2], (Long)values[3], (Long)values[4], (Integer)values[5] );
	}

	@Override
    protected void onPreExecute() {
		if(listener!=null)
			listener.onDownloadStarted(tag);
	}

	@Override
    protected void onPostExecute(Integer result) {
		if(result==DOWNLOAD_SUCCESS) {
			Log.d("Downloader", "success");
			if(listener!=null)
				listener.onDownloadFinished(tag, totalFileSize);
		}
		else {
			Log.d("Downloader", "fail : " + result);
			if(listener!=null)
				listener.onDownloadError(tag, result);
		}
	}

	
	/**
	 * Logs each header between banner lines; an empty array logs nothing.
	 */
	private void printRequestHeader(Header[] headerArr){
		for(int i=0;i<headerArr.length;i++){
			if(i==0)Log.d("Downloader","************* Request header INFO *************");
			Log.d("Downloader","Request header - "+headerArr[i].getName()+" : "+headerArr[i].getValue());
			if(i==headerArr.length-1)Log.d("Downloader","***********************************************");
		}
	}
	private void printResponseHeader(Header[] headerArr){
		for(int i=0;i<headerArr.length;i++){
			if(i==0)Log.d("Downloader","************* Response header INFO *************");
			Log.d("Downloader","Response header - "+headerArr[i].getName()+" : "+headerArr[i].getValue());
			if(i==headerArr.length-1)Log.d("Downloader","***********************************************");
		}
	}

	/**
	 * Must be set before execute for onDownloadStarted to be called; with no listener there are no
	 * callbacks.
	 */
	public void setOnDownloadListener( OnDownloadListener listener ) {
		this.listener = listener;
	}

	/**
	 * Called on the UI thread, each with the tag given to the constructor.
	 */
	public interface OnDownloadListener {
		// 다운로드가 끝났을 경우 호출되는 메소드
		public void onDownloadFinished(Integer tag,  long size );
		// 다운로드를 시작했을때 호출되는 메소드
		public void onDownloadStarted( Integer tag );
		// 다운로드중 에러가 발생했을 때 호출되는 메소드
		public void onDownloadError( Integer tag, int errorType );
		// 다운로드중에 파일용량을 반환해주는 메소드
		public void onDownloadingCondition( Integer tag, String fileName, int count, int detailCnt, long totalBytes, long downloadedBytes, int percentade );
	}
	
	/**
	 * Called on the background thread once for each file index.
	 */
	public interface DownloadDelegater{
      public String DownloadDelegater_LocalSaveFileFullPath(Integer tag,int count, String fileName);
   	  public String DownloadDelegater_ServerURLWithoutFileName(Integer tag,int count,String fileName);
	}
}
