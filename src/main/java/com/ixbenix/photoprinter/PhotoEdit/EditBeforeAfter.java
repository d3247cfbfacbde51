/*
 * Asks the user to agree to a privacy notice and reports that agreement to a server before
 * closing. Tapping agree runs two connectivity checks, builds a query URL with the country and
 * device number, and starts HttpSaveAgreeTask. The task posts on a background thread and passes
 * the reply text to onPostExecute on the UI thread. A reply of exactly "0" finishes the activity,
 * and anything else, including a network failure, offers a retry of the same flow. A broadcast
 * whose result is "cancel" also closes the screen, and onDestroy tears down the dialog, the task
 * and the receiver.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EditBeforeAfter extends Activity implements View.OnClickListener{

	private Context m_context;
	
	/**
	 * SavePrivacyInfoToServer writes this and the background task reads it, so it must be set
	 * before execute is called.
	 */
	private String m_urlPath;
	private HttpSaveAgreeTask m_httpSaveAgreeTask;
	
	private ProgressDialog m_progressDialog;

	private ImageView m_ivEditBnATopCancel;
	private Button m_btnEditBnA;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_before_after);

		this.m_context = this;
		
		m_ivEditBnATopCancel = (ImageView) findViewById(R.id.iv_edit_main_top_back);
		m_ivEditBnATopCancel.setOnClickListener(this);
		
		m_btnEditBnA = (Button) findViewById(R.id.btn_before_after_btn_agree);
		m_btnEditBnA.setOnClickListener(this);

		// The receiver registered here is unregistered in onDestroy, and unregisterReceiver throws
		// IllegalArgumentException if the two calls stop being paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter");
		registerReceiver(m_editBeforeAfter, filter);
	}
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	
		// Cancelling the progress dialog here keeps an open dialog from leaking the destroyed
		// activity's window.
		if (m_progressDialog != null){
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
			
		if (m_httpSaveAgreeTask != null){
			// After cancel, AsyncTask skips onPostExecute, so the result will not touch this
			// finished activity; doInBackground also stops reading early.
			m_httpSaveAgreeTask.cancel(true);
			m_httpSaveAgreeTask = null;
		}
		unregisterReceiver(m_editBeforeAfter);
	}
	

	// Activity 접근 브로드캐스트
		private BroadcastReceiver m_editBeforeAfter = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				// Only a "result" extra equal to "cancel" has any effect, and a missing extra or
				// any other value is ignored.
				String strResult = intent.getStringExtra("result");
				if (strResult == null) return;
				
				if (strResult.equals("cancel")){
					((Activity) m_context).finish();
				}
				
			}
		};
	
		
	@Override
	public void onClick(View view){
		switch (view.getId()) {

		case R.id.iv_edit_main_top_back:
			((Activity) m_context).finish();
			break;
			
		case R.id.btn_before_after_btn_agree:
			SavePrivacyInfoToServer();
			break;
			

		default:
			break;
		}

	}
	

	/**
	 * Both guards return before any network work, and their OK buttons do nothing, so the user
	 * stays here and can tap agree again. When both checks pass, a blocking progress dialog is
	 * shown and the task is started.
	 */
	private void SavePrivacyInfoToServer(){
		
		// we need to check the Printer WIFI connections.
		if (MainActivity.IsConnectedPrinter()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_context);

			alertDialog.setMessage(m_context.getString(R.string.msg_wifi_network_disconnect))
					.setCancelable(false)
					.setPositiveButton(m_context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});
			
			AlertDialog alert = alertDialog.create();
			alert.setCancelable(false);
			alert.show();
			return;
		}else if (!ComFun.isConnectionState(m_context)){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_context);

			alertDialog.setMessage(m_context.getString(R.string.msg_network_restart))
					.setCancelable(false)
					.setPositiveButton(m_context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});
			
			AlertDialog alert = alertDialog.create();
			alert.setCancelable(false);
			alert.show();
			return;
		}
			
		// Internet Connection
		m_progressDialog = new ProgressDialog(m_context);
		m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
		m_progressDialog.setCancelable(false);
		m_progressDialog.show();

		// Send Data to Server
		m_urlPath = "http://www.app-server.example/if/app_privacy_agree.asp?";
		m_urlPath += "COUNTRY=" + ComFun.getCountry(m_context);
		m_urlPath += "&MDN=" + ComFun.getDeviceMDN(m_context);
				
		// A new task is created on each attempt because an AsyncTask instance can run only once.
		m_httpSaveAgreeTask = new HttpSaveAgreeTask();
		m_httpSaveAgreeTask.execute();
	}
	
	
	
	
	// Send privacy agreement to server
		public class HttpSaveAgreeTask extends AsyncTask<Void, Void, String> {

			@Override
			protected String doInBackground(Void... arg0) {

				LogTemp.error("HttpSaveAgreeTask->start");
				
				try{

					HttpPost request = new HttpPost(m_urlPath);
					Vector<NameValuePair> vectorNameValuePairs = new Vector<NameValuePair>();
					vectorNameValuePairs.add(new BasicNameValuePair("test", "test"));
					request.setEntity(new UrlEncodedFormEntity(vectorNameValuePairs, "UTF-8"));

					HttpClient hc = new DefaultHttpClient();
					HttpParams httpParams = hc.getParams();
					int TimeoutMilliSecond = 3000;
					HttpConnectionParams.setConnectionTimeout(httpParams, TimeoutMilliSecond);
					HttpConnectionParams.setSoTimeout(httpParams, TimeoutMilliSecond);
					HttpResponse response = hc.execute(request);
					InputStream is = response.getEntity().getContent();

					// Lines are joined with no separator, so a body of "0" followed by a newline
					// reads as "0".
					String resultString = "";
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						String line = "";
						while ((line = br.readLine()) != null) {
						
							// On cancel, reading stops and the partial text is returned, but
							// onPostExecute is not called for a cancelled task.
							if(isCancelled())
								break;
						
							if (null != line) {
								resultString += line;
							}
						
						}
					} finally {
						is.close();
						hc.getConnectionManager().shutdown();
					}
					
					return resultString;
					
				} catch (UnsupportedEncodingException e) {
					LogTemp.error(e.toString());
				} catch (IOException e) {
					LogTemp.error(e.toString());
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
				
				
				return null;
			}

			@Override
			protected void onPostExecute(String str) {

				super.onPostExecute(str);
				
				LogTemp.error("HttpSaveAgreeTask-Post 받았엉->" + str);
				
				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}
					
				// In practice this only checks that str equals "0". Null, an empty string, or a
				// reply such as "0 " with a trailing space goes to the retry dialog.
				if (str != null && !str.equals("") && str.equals("0")){
					((Activity) m_context).finish();
				}else{
										
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_context);

					alertDialog.setMessage(m_context.getString(R.string.msg_send_server_fail_re))
							.setCancelable(false)
							.setPositiveButton(m_context.getString(R.string.word_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int id) {
											// A retry runs the whole method again, with both
											// checks and a new task.
											SavePrivacyInfoToServer();
										}
									})
							.setNegativeButton(m_context.getString(R.string.word_cancel),
									new DialogInterface.OnClickListener() {
										
										// Cancel leaves the user on this screen with nothing
										// recorded.
										@Override
										public void onClick(DialogInterface dialog, int id) {
										}
									});
					
					AlertDialog alert = alertDialog.create();
					alert.setCancelable(false);
					alert.show();
					return;

				}
			}
		}
			
	
}
