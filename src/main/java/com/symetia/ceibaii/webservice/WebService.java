/*
 * Wraps calls to a log server's web interface on top of HttpSever. Login fetches a key with a GET,
 * and the two upload methods POST JSON bodies that carry that key; the two message methods GET the
 * base address itself. The HttpSever is held in a static field, so all instances share one, and
 * creating a new WebService replaces it. Each method therefore sets the address and method before
 * sending. Every call is synchronous and returns after its request finishes.
 */
package com.symetia.ceibaii.webservice;

import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**提供Web调用接口
 * 
 *
 */
public class WebService {
	/**服务器地址*/
	public String Url="";
	
	/**秘钥*/
	private String Key="";
	
	private static final String TAG = "WebService";
	
	/**
	 * Shared by all instances, so calls from several threads at once would overwrite each other's
	 * address, body and results.
	 */
	public static HttpSever mHttpSever;

	/**
	 * 构造函数
	 * 
	 */
	public WebService(String url)
	{
		mHttpSever=new HttpSever();
		Url =url;
	}

	/**
	 * 发送登陆信息到服务器
	 * @param username 用户名
	 * @param password 密码
	 * @return 秘钥(无返回值时，秘钥为空)
	 * @throws Exception
	 */
	public String LoginWeb(String username,String password) throws Exception
	{
		// Username and password are URL-encoded so that characters such as & or spaces do not
		// break the query string.
		String name=URLEncoder.encode(username, "utf-8");

		String psd=URLEncoder.encode(password, "utf-8");

		Log.d(TAG,"LoginWeb");
		mHttpSever.setUrl(Url+"/key"+"?username="+name+"&password="+psd);
		// The logged address holds the raw username and leaves out the password.
		Log.d(TAG,"LoginWeb url"+Url+"/key"+"?username="+username);
		// GET is set explicitly because the shared object may still hold POST from an upload; any
		// body left in mParam is not sent on GET.
		mHttpSever.setRequestType("GET");
			
		mHttpSever.HttpRequest();
			
		if(mHttpSever.getResponseCode()==HttpSever.SUCCESS)
		{
            String result=mHttpSever.HttpResponse();
            JSONObject jsonobject=new JSONObject(result);
            // getInt throws if the reply has no numeric errorcode, and the JSON constructor throws
            // on a non-JSON body; both exceptions reach the caller.
            int errorcode=jsonobject.getInt("errorcode");
            if(errorcode==0)
            {	
            	Key=jsonobject.getString("data");
            }
            Log.d(TAG,"LoginWeb"+" result:"+result);
		}
		// When the request or the login fails, Key keeps its earlier value, which is an empty
		// string until a login succeeds.
		return Key;
	}
	
	/**
	 * 上传登陆日志
	 * @param ip 终端IP
	 * @param type 日志类型
	 * @param source 日志来源
	 * @param content 日志内容
	 * @param time 日志上传时间
	 * @param key 登陆后返回的秘钥
	 * @throws Exception
	 */
	public void UploadLoginLog(String ip,int type,int source,String content,String time,String key) throws Exception
	{
		mHttpSever.setUrl(Url+"/logs/login"+"/add");
        JSONObject jsonobject=new JSONObject();
        jsonobject.put("ip", ip);
        jsonobject.put("source", source);
        jsonobject.put("type", type);
        jsonobject.put("content", content);
        jsonobject.put("time", time);
		jsonobject.put("key", key);
		// The body sent is {ip, source, type, content, time, key}. The server's reply is only
		// logged, and a failure is not reported to the caller.
		mHttpSever.setParam(jsonobject);
		Log.d(TAG,"UploadLoginLog param :"+jsonobject.toString());
		
		mHttpSever.setRequestType("POST");
		
		mHttpSever.HttpRequest();
		
		if(mHttpSever.getResponseCode()==HttpSever.SUCCESS)
		{
            String result=mHttpSever.HttpResponse();
            Log.d(TAG,"UploadLoginLog"+" result:"+result);
		}
	}
	
	/**
	 * 上传日志
	 * @param data 日志内容
	 * @param key 登陆后返回的秘钥
	 * @throws Exception
	 */
	public void UploadLog(List<DataEntity> data,String key) throws Exception
	{
		mHttpSever.setUrl(Url+"/opt"+"/add");
        JSONObject jsonobject=new JSONObject();
        
        JSONArray jsonArray=new JSONArray();
        // Each entry becomes one JSON object; an empty list sends "data":[] and a null list
        // throws.
        for(int i=0;i<data.size();i++)
        {
        	DataEntity de=data.get(i);
        	JSONObject jobject=new JSONObject();
        	jobject.put("terid", de.getTerid());
        	jobject.put("time", de.getTime());
        	jobject.put("type", de.getType());
        	jobject.put("msg", de.getMsg());
        	jobject.put("source", de.getSource());
        	
        	jsonArray.put(jobject);
        }
        jsonobject.put("data", jsonArray);
		jsonobject.put("key", key);
		mHttpSever.setParam(jsonobject);
		Log.d(TAG,"UploadLog param:"+jsonobject.toString());
		
		mHttpSever.setRequestType("POST");
		
		mHttpSever.HttpRequest();
		
		if(mHttpSever.getResponseCode()==HttpSever.SUCCESS)
		{
            String result=mHttpSever.HttpResponse();
            Log.d(TAG,"UploadLog"+" result:"+result);
		}
	}
	
	/**
	 * 获取秘钥
	 * @return 秘钥
	 */
	public String getKey()
	{
		return Key;
	}
	
	/**
	 * 获取广播
	 * @return 是否获取成功
	 * @throws Exception
	 */
	public boolean sendMessage() throws Exception
	{
		boolean result=false;
		mHttpSever.setUrl(Url);
		mHttpSever.setRequestType("GET");
		mHttpSever.HttpRequest();
		if(mHttpSever.getResponseCode()==HttpSever.SUCCESS)
		{
			result=true;
			// The reply is read but not used; only whether the status was 200 matters.
			mHttpSever.HttpResponse();
		}
	    return result;
	}
	
	/**
	 * 获取广播
	 * @return 获取的广播内容
	 * @throws Exception
	 */
	public String queryMessage() throws Exception
	{
		String result="";
		mHttpSever.setUrl(Url);
		mHttpSever.setRequestType("GET");
		mHttpSever.HttpRequest();
		if(mHttpSever.getResponseCode()==HttpSever.SUCCESS)
		{	
			// Returns the body on success and an empty string on any failure.
			result=mHttpSever.HttpResponse();
		}
 	    return result;
	}
}
