/*
 * Splash screen that shows load_layout and, after 5000 ms, opens HiGovMainActivity and finishes
 * itself, unless it is destroyed first. It also holds a chain of steps. loadPageImage fetches a
 * JSON descriptor, records its id through NewPushDAO and downloads the image to loading.png under
 * GlobalValue.baseDir. It then posts message 100 so the handler swaps that image in. After that,
 * checkUpdate fetches version JSON, and checkRemind either offers the new package or moves on to
 * the main frame.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrevia.net.Ajax;
import com.elrevia.util.FunUtil;
import com.elrevia.util.GlobalValue;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.dao.NewPushDAO;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoadActivity extends Activity {
	
	private ImageView loadpage;
	/**
	 * The Runnable is kept in a field so onDestroy can remove the same instance that was posted.
	 */
	private Runnable delayRun;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	/**
	 * This can be called from any thread; processMessage then runs on the handler's thread.
	 */
	public void sendMessage(int msgId) {
		Message msg = new Message();
		msg.what = msgId;
		handler.sendMessage(msg);
	}

	public void processMessage(Message msg) {
		if (msg.what == Command.TOAST_TEXT) {
			Toast.makeText(LoadActivity.this,
					msg.getData().getString("text"), Toast.LENGTH_LONG).show();
		} else if (msg.what == 100){ // 广告页
			// The layout image stays in place unless the saved file exists. The file is decoded
			// fresh on every message 100.
			File load = new File(GlobalValue.baseDir+"/loading.png");
			if(load.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(GlobalValue.baseDir+"/loading.png");
				loadpage.setImageBitmap(bm);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobalValue.init();
		setContentView(R.layout.load_layout);
		loadpage = (ImageView)findViewById(R.id.imageView1);
		View v = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		delayRun = new Runnable() {
			@Override
			public void run() {
				// 需要延时执行的代码
				goMainFrame();
			}
		};
		// The 5000 ms splash timer is posted on the content view.
		v.postDelayed(delayRun, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 启动页提前关闭（如按返回键）时，不再进入主页
		getWindow().findViewById(Window.ID_ANDROID_CONTENT).removeCallbacks(delayRun);
	}
	
	private void checkUpdate() {
		Ajax.getInst().get("https://portal.example/app/update/index.json", new OnLoadDataListener(){
			@Override
			public void onError(String errorMessage) {
				goMainFrame();
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					// The payload quotes its strings with pipes. Existing double quotes become
					// single quotes first, and then pipes become double quotes, so |file|:|a.apk|
					// becomes "file":"a.apk" before it is parsed.
					String s = dataContent.replaceAll("\"", "'")
						.replaceAll("\\|", "\"");
					JSONObject json = new JSONObject(s);
					String apkurl = "https://portal.example/app/update/"+json.getString("file");
					String version = json.getString("title");
					// Each closing paragraph tag gets a CRLF appended before removeHTML runs, so
					// separate paragraphs can keep separate lines in the dialog text.
					String content = FunUtil.removeHTML(json.getString("content").replaceAll("</p>", "</p>\r\n"));
					checkRemind(version, content, apkurl);
				} catch (Exception e) {
					e.printStackTrace();
					goMainFrame();
				}
			}
		});
	}
	
	private void checkRemind(String version, String content, final String apkurl) {
		// This is an exact string comparison with the "title" field. Any difference at all, older
		// or newer, triggers the dialog.
		if(!GlobalValue.APP_VERSION.equals(version)) {
			StringBuilder msg = new StringBuilder();
			msg.append("新版本:"+version+"\n");
			msg.append(content);
			
			new AlertDialog.Builder(this).setTitle("有新版本更新").setMessage(msg.toString())
			.setPositiveButton("现在更新", 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The package URL is handed to whatever app handles ACTION_VIEW.
							// System.exit then ends this process at once.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkurl));    
                            startActivity(intent);  
                            System.exit(0);
						}
				
			}).setNegativeButton("以后再说", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goMainFrame();
				}
				
			}).show();
		}else {
			goMainFrame();
		}
	}
	
	private void loadPageImage() {
		final String url = "http://city.example/app/loadpage/index.json";
    	Ajax.getInst().get(url, new OnLoadDataListener() {
    		@Override
			public void onError(String errorMessage) {
    			checkUpdate();
			}
			
			@Override
			public void onDataReceiver(String dataContent) {
				try {
		    		String s = dataContent.replaceAll("\"", "'")
		    								.replaceAll("\\|", "\"");
		    		JSONObject json = new JSONObject(s);
					String imgurl = "http://city.example/app/loadpage/"+json.getString("titleimg");
					
					NewPushDAO dao = new NewPushDAO(LoadActivity.this);
					// For an unseen id, a record with only the id and image URL filled in is saved
					// and the image is downloaded. For a known id, the image is downloaded again
					// only if loading.png is missing.
					if(!dao.hasNewPush(json.getString("id"))) {
						NewPush vo = new NewPush();
						vo.setNewid(json.getString("id"));
						vo.setTitleimg(imgurl);
						vo.setPosttime("");
						vo.setRecurl("");
						vo.setTitle("");
						vo.setAttachpic("");
						vo.setDoclink("");
						vo.setAttribute("");
						vo.setDocflag("");
						vo.setReaded(0);
						dao.saveNewPush(vo);
						downloadImage(imgurl);
					} else {
						File load = new File(GlobalValue.baseDir+"/loading.png");
						if(!load.exists()) {
							downloadImage(imgurl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					checkUpdate();
				}
			}
		});
	}

	/**
	 * A response other than HTTP 200 is silently ignored. Connection and decode failures propagate
	 * to the caller's catch block.
	 */
	private void downloadImage(String url) throws Exception {
		URL u = new URL(url);
		HttpURLConnection httpConnection = (HttpURLConnection)u.openConnection();
		if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			Bitmap bm = BitmapFactory.decodeStream(httpConnection.getInputStream());
			httpConnection.disconnect();
			saveMyBitmap(GlobalValue.baseDir+"/loading.png", bm);
			// The message is sent only after the file is written, so the handler finds the new
			// image on disk.
			sendMessage(100);
		}
	}
	
	 /**
	  * Every failure, including Errors such as running out of memory, is printed and swallowed.
	  * PNG is lossless, so the quality value 100 has no effect.
	  */
	 public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		 try {
			 File f = new File(bitName);
			 f.createNewFile();
	     
			 FileOutputStream fOut = null;
			 try {
				 fOut = new FileOutputStream(f);
			 } catch (FileNotFoundException e) {
				 e.printStackTrace();
			 }
	     
			 mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			 try {
            	 fOut.flush();
			 } catch (IOException e) {
            	 e.printStackTrace();
			 }
			 try {
				 fOut.close();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 } catch(Error er) {
			 er.printStackTrace();
		 } catch(Exception ex) {
			 ex.printStackTrace();
		 }
	 }
	
	private void goMainFrame() {
		Intent intent = new Intent(LoadActivity.this,
				HiGovMainActivity.class);
		startActivity(intent);
		// finish() removes the splash from the back stack, so pressing back on the main page does
		// not return to it.
		finish();
	}

}
