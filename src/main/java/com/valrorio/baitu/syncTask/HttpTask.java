/*
 * Runs one HTTP request off the main thread and then calls back on it. doInBackground picks an SSL
 * or plain, GET or POST call in WebUtils. onPostExecute stores the response in the public result
 * field, then runs the success Runnable (the first argument to execute) or, when the response is
 * null or empty, the error Runnable (the optional second argument). Subclasses can show a progress
 * dialog by overriding isShowProgressDialog, which needs the context to be an Activity.
 */
package com.valrorio.baitu.syncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrorio.baitu.R;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Runnable, Void, String>
{
	private Context context;
	private String url;
	private Map<String,Object> params;
	private Runnable nomalRunnable;
	private Runnable errorRunnable;
	public String result;
	private CustomProgressDialog progressDialog = null;
	private boolean is_ssl=false;	
	private boolean is_post=false;
	
	public HttpTask(Context context , String url) {
		this.context = context;
		this.url = url;
	}
	
	/**
	 * The string map is copied into a new map, whereas the Map<String,Object> constructor keeps
	 * the caller's map itself.
	 */
	public HttpTask(Context context , String url,HashMap<String,String> pms) {
		this.context = context;
		this.url = url;
		this.params=new HashMap<String,Object>(pms);
	}
	
	public HttpTask(Context context , String url,HashMap<String,String> pms,boolean is_ssl) {
		this.context = context;
		this.url = url;
		this.params=new HashMap<String,Object>(pms);
		this.is_ssl=is_ssl;
	}
	
	public HttpTask(Context context , String url,HashMap<String,String> pms,boolean is_ssl,boolean is_post) {
		this.context = context;
		this.url = url;
		this.params=new HashMap<String,Object>(pms);
		this.is_ssl=is_ssl;
		this.is_post=is_post;
	}
	
	public HttpTask(Context context , String url,Map<String,Object> params) {
		this.context = context;
		this.url = url;
		this.params=params;
	}
	
	/**
	 * Leaves context null, so this form only fits subclasses that keep isShowProgressDialog false
	 * and never need the wait message.
	 */
	public HttpTask(String url) {
		this.url = url;
	}
	protected boolean isShowProgressDialog(){
		return false;
	}
	
	protected String getWaitMessage(){
		return context.getString(R.string.lodding);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.isShowProgressDialog() && !((Activity)context).isFinishing()){
			String str = getWaitMessage();
			progressDialog = CustomProgressDialog.createDialog(context);
			if(!TextUtils.isEmpty(str)){
				progressDialog.setMessage(str);
			}
			progressDialog.show();
		}
	}
	
	@Override
	protected String doInBackground(Runnable... params)
	{
		
		String result = null;
		// The callbacks are kept so that onPostExecute, on the main thread, can run them. When url
		// is empty no request is made, result stays null and the error callback runs.
		this.nomalRunnable = params[0];  
		try
		{
			if(!TextUtils.isEmpty(this.url)){
				if(is_ssl){
					if(is_post){
						result = WebUtils.doSSLPost(this.url, this.params);
					}else{
						result = WebUtils.doSSLGet(this.url, this.params);
					}
				}else{
					if(is_post){
						result = WebUtils.doPost(this.url, this.params);
					}else{
						result = WebUtils.doGet(this.url, this.params);
					}
				}
			}
			
		}
		catch (Exception e)
		{
			if((progressDialog != null)&&( progressDialog.isShowing())&&(this.context!=null)&& !((Activity)context).isFinishing()){
				progressDialog.dismiss();
			}
			e.printStackTrace();
		}
		finally
		{
			// Done in finally so the error callback is captured even when the request threw.
			if(params.length > 1)
			{
				this.errorRunnable = params[1];
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Set before the callbacks run so they can read this task's response through the field.
		this.result=result;
		if(isCancelled())
			return;
		
		if((progressDialog != null)&&( progressDialog.isShowing())&&(this.context!=null)&& !((Activity)context).isFinishing()){
			try{
				progressDialog.dismiss();
			}catch(Exception e){
				e.getStackTrace();
			}
		}
		if(TextUtils.isEmpty(result))
		{
			try
			{
				if(this.errorRunnable != null)
					this.errorRunnable.run();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				if(this.nomalRunnable != null)
					this.nomalRunnable.run();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if((progressDialog != null)&&( progressDialog.isShowing())&&(this.context!=null)&& !((Activity)context).isFinishing()){
			progressDialog.dismiss();
		}
	}
}
