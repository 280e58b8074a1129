/*
 * Fetches a URL with an HTTP GET on a new background thread and hands the body text, or an error
 * string, back to a listener through a Handler. get creates the Handler on the calling thread, so
 * the listener's onDataReceiver or onError runs there. The worker thread builds a Message whose
 * what is DATA_RECEIVE or ERROR_WHAT, puts the text into a Bundle under dataContent or
 * errorMessage, and posts it through sendMessage. Callers share one instance obtained from
 * getInst.
 */
package com.elrevia.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrevia.view.OnLoadDataListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @brief 请求远程url地址
 *
 */
public class Ajax {
	
	private static Ajax inst = null;
	
	/**
	 * These are the message codes the worker thread and the Handler agree on; handleMessage
	 * ignores any other what value.
	 */
	public final int ERROR_WHAT = -110;
	public final int DATA_RECEIVE = +200;
	
	/**
	 * @brief 返回实例
	 * 
	 * @return Ajax
	 */
	static public Ajax getInst(){
		return (inst==null)?(inst=new Ajax()):inst;
	}
	
	/**
	 * @brief 默认是UTF-8编码方式
	 * @param url
	 * @param listener
	 */
	public void get(final String url, final OnLoadDataListener listener){
		this.get(url, "UTF-8", listener);
	}
	
	/**
	 * @param url 请求的地址
	 * @param charset 编码方式
	 * @param listener 事件
	 */
	public void get(final String url, final String charset, final OnLoadDataListener listener){
		
		// A null url returns at once, so the listener is never called for it.
		if (url == null) return ;
		
		//回调
		final Handler handler= new Handler(){
			// The no-argument Handler binds to the Looper of the thread calling get, so that
			// thread must have one, and the listener runs there rather than on the worker.
			public void handleMessage(Message msg){
				if (msg.what == DATA_RECEIVE){
					listener.onDataReceiver(msg.getData().getString("dataContent"));
				} else if (msg.what == ERROR_WHAT) {
					listener.onError(msg.getData().getString("errorMessage"));
				}
			}
		};
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try{
					URL httpUrl = new URL(url);
					conn = (HttpURLConnection)httpUrl.openConnection();
					// Only the connect step gets a 10 second limit; no read timeout is set here.
					conn.setConnectTimeout(10000);  
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Accept", "*/*");
					conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/5.0)");
					conn.connect();
					
					// Any status other than 200 goes to onError as a message with the server's
					// reason phrase and the status code, for example the phrase followed by 404.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						InputStreamReader insr = new InputStreamReader(conn.getInputStream(), charset);
						
						//字符段buffer
						StringBuffer buffer = new StringBuffer();
						char[] data = new char[2048];
						int i = 0;
						// read returns -1 at end of stream, and the i <= 0 test ends the loop
						// there; each chunk of up to 2048 chars is appended as decoded with
						// charset.
						while (i>-1){
							i = insr.read(data);
							if (i <= 0) break;
							buffer.append(new String(data, 0, i));
						}
						
						i = insr.read(data);
						insr.close();
						//发送消息
						Message msg = new Message();
						msg.what = DATA_RECEIVE;
						Bundle bundle = new Bundle();
						bundle.putString("dataContent", buffer.toString());
						msg.setData(bundle);
						//发送消息与message
						sendMessage(handler, msg);
					} else {
						
						String mesg = "读取数据失败:" + conn.getResponseMessage() 
								+ " 错误代码：" + conn.getResponseCode();

						//发送消息
						Message msg = new Message();
						msg.what = ERROR_WHAT;
						Bundle bundle = new Bundle();
						bundle.putString("errorMessage", mesg);
						msg.setData(bundle);
						//反馈error数据
						sendMessage(handler, msg);
					}
				}catch (MalformedURLException e){
					// A bad URL and any I/O failure, including a connect timeout, both reach the
					// listener as the same fixed error text.
					e.printStackTrace();
					//发送消息
					Message msg = new Message();
					msg.what = ERROR_WHAT;
					Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "链接地址错误!");
					msg.setData(bundle);
					//反馈error数据
					sendMessage(handler, msg);
				} catch (IOException e) {
					e.printStackTrace();
					//发送消息
					Message msg = new Message();
					msg.what = ERROR_WHAT;
					Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "链接地址错误!");
					msg.setData(bundle);
					//反馈error数据
					sendMessage(handler, msg);
				} finally {
					// conn is still null if the URL could not be built, so disconnect runs only
					// once a connection object exists.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
	
	//发送消息
	public void sendMessage(Handler handler, Message msg){
		handler.sendMessage(msg);
	}
}
