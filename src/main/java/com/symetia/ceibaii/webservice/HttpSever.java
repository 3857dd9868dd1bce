/*
 * Sends one HTTP request at a time with HttpURLConnection and keeps the outcome in the object. A
 * caller sets the address, method, header, timeout and, for POST, a JSON body, then calls
 * HttpRequest, then reads getResponseCode and HttpResponse. All settings and results live in
 * instance fields, so they carry over from one request to the next until they are changed. Only
 * POST and GET are handled: POST writes the body, and GET sends none.
 */
package com.symetia.ceibaii.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**发送HTTP请求
 * 
 *
 */
public class HttpSever {
	/**URL地址*/
	public String Url="";
	
    /**请求码 -1：请求失败 0：成功*/
    private int ResponseCode=-1;
  
    /**JSON参数*/
    public JSONObject jsonObject=null;
    
    /**参数*/
    public String mParam="";
    
    /**超时*/
    public int timeout=6000;
    
    /**请求方法*/
    public String requestType="POST";
    
    /**请求头Key*/
    public String requestPropertykey="Content-Type";
    
    /**请求头内容*/
    public String requestPropertyValue="application/json; charset=UTF-8";

    /**响应信息、返回值*/
    public String responseText="";
    
    /**失败*/
    public static final int FAILED=-1;
    
    /**成功*/
    public static final int SUCCESS=0;
    
    /**URL为空*/
    public static final int URLNULL=-2;
    
    /**参数为空*/
    public static final int PARAMNULL=-3;
    
	/**
	 * 构造函数
	 * 
	 */
	public HttpSever()
	{
	}
	
	/**
	 * 设置URL
	 * @param url URL地址
	 */
	public void setUrl(String url)
	{
		Url=url;
	}
	
	/**
	 * 设置参数
	 * @param jsonObject 
	 */
	public void setParam(JSONObject jsonObject)
	{
		// The JSON is turned into a string once, here, so changes made to the object after this
		// call are not sent; a null argument throws on the next line.
		this.jsonObject=jsonObject;
		
        //将JSON转成字符串,POST时写入请求体.
		mParam = this.jsonObject.toString(); 
	}
	
	/**
	 * 发送请求
	 */
	public void HttpRequest()
	{
		// A method other than POST or GET falls through both branches and leaves ResponseCode and
		// responseText from the previous request.
		if(requestType.equals("POST"))
		{
	        // The checks run in this order: a null body gives PARAMNULL (-3) before an empty
	        // address gives URLNULL (-2). An empty body is still sent.
	        if (mParam == null) { 
	        	ResponseCode = PARAMNULL; 
	        } 
	        else if(Url.equals(""))
	        {
	        	ResponseCode = URLNULL; 
	        }
	        else
	        {
	        	try 
	        	{ 	
	        		// getBytes here and new String below both use the platform default charset.
	        		byte[] Data = mParam.getBytes(); 
	        		URL myUrl = new URL(Url); 
	        		HttpURLConnection myConn; 
	        		myConn = (HttpURLConnection) myUrl.openConnection(); 
	        		// Only the connect timeout is set, in milliseconds (6000 by default); the read
	        		// timeout keeps the connection's default.
	        		myConn.setConnectTimeout(timeout);
	        		myConn.setDoInput(true); 
	        		myConn.setDoOutput(true); 
	        		myConn.setRequestMethod(requestType); 
	        		myConn.setRequestProperty(requestPropertykey, requestPropertyValue);
	        		// connect must come after every setter above, because a connection's request
	        		// properties cannot be changed once it is open.
	        		myConn.connect(); 
	        		//Post请求需要获得输出流：
	        		OutputStream out= myConn.getOutputStream(); 
	        		out.write(Data); 
	        		out.flush();
	        		out.close();
	        		// Only status 200 counts as success. Any other status, including other 2xx
	        		// codes, gives FAILED, and responseText keeps its earlier value.
	        		if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) 
	        		{ 
	        			byte[] datas = readInputStream(myConn.getInputStream()); 
	        			responseText=new String(datas); 
	        			myConn.disconnect(); 
	        			ResponseCode = SUCCESS; 
	        		} 
	        		else
	        		{
	        			ResponseCode = FAILED;
	        		}
	        	} 
	        	catch (Exception e) 
	        	{ 
	        		// Any exception, such as a malformed URL, a timeout or an I/O error, is
	        		// printed and turned into FAILED instead of being thrown.
	        		e.printStackTrace(); 
	        		ResponseCode = FAILED; 
	        	} 
	        }
		}
		else if(requestType.equals("GET"))
		{
			if(Url.equals(""))
	        {
	        	ResponseCode = URLNULL; 
	        }
			else
			{
				try 
				{ 
    	            URL myUrl = new URL(Url); 
    	            HttpURLConnection myConn; 
    		        myConn = (HttpURLConnection) myUrl.openConnection(); 
    		        myConn.setConnectTimeout(timeout);
    		        myConn.setRequestMethod(requestType); 
    		        myConn.setRequestProperty(requestPropertykey, requestPropertyValue);
    		        myConn.connect();
    		        // The same status rule as POST applies: only 200 gives SUCCESS and fills
    		        // responseText.
    		        if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) 
    		        { 
    		            byte[] datas = readInputStream(myConn.getInputStream()); 
    		            responseText=new String(datas); 
    		            myConn.disconnect(); 
    		            ResponseCode = SUCCESS; 
    		        } 
    		        else
    		        {
    		            ResponseCode = FAILED;
    		        }
    		    } 
				catch (Exception e) 
				{ 
					e.printStackTrace(); 
					ResponseCode = FAILED; 
				} 
			}
		}
	}
	
	/**
	 * 获取返回码
	 * @return 返回码
	 */
	public int getResponseCode()
	{
		// Returns -1 before any request, and afterwards the code of the latest handled request: 0,
		// -1, -2 or -3.
		return ResponseCode;
	}
	
	/**
	 * 响应信息
	 * @return String 响应信息
	 */
	public String HttpResponse()
	{
		return responseText;
	}
	
	/**
	 * 设置超时时间
	 * @param timeouttime 超时时间
	 */
	public void setTimeout(int timeouttime)
	{
		timeout = timeouttime;
	}
	
	/**
	 * 设置请求方法
	 * @param requesttype 请求方法
	 */
	public void setRequestType(String requesttype)
	{
		requestType = requesttype;
	}
	
	/**
	 * 设置请求头部Key
	 * @param key 头部Key
	 */
	public void setRequestPropertykey(String key)
	{
		requestPropertykey = key;
	}
	
	/**
	 * 设置请求头部内容
	 * @param value 头部内容
	 */
	public void setRequestPropertyValue(String value)
	{
		requestPropertyValue = value;
	}
	
	
	/** 
     * 从输入流中获取数据 
     * @param inStream 输入流 
     * @return 二级制数据
     * @throws Exception 
     */  
    public static byte[] readInputStream(InputStream inStream) throws Exception{ 
       // Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte body can arrive
       // as 1024, 1024 and 452 bytes, though read may return fewer bytes per call.
       ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
       byte[] buffer = new byte[1024]; 
       int len = 0; 
       while( (len=inStream.read(buffer)) != -1){ 
           outStream.write(buffer, 0, len); 
       } 
       byte[] data = outStream.toByteArray();//网页的二进制数据 
       outStream.close(); 
       // The input stream is closed here, so callers must not read from it again.
       inStream.close(); 
       return data; 
    } 
}
