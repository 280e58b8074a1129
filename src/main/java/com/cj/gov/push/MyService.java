/*
 * Each start fetches a JSON list of news items and turns every entry with an id into a NewPush
 * object. Each object is queued to the service's own handler. For each queued item the handler
 * asks the DAO whether that id was seen before. A new item is shown as a notification, after its
 * title image loads when one is named, and is saved so later fetches skip it. Tapping the
 * notification opens the main activity or the push viewer, chosen by GlobalValue.inApp.
 */
package com.cj.gov.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.net.Ajax;
import com.elrevia.util.GlobalValue;
import com.elrevia.view.AsyncImageView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.view.OnLoadImageListener;
import com.elrevia.wangning.dao.NewPushDAO;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {
	/**
	 * Used only for fetch error logs; the other logs use the tag "OA".
	 */
	String Tag="MyService";
	/**
	 * Set in onCreate, which runs before onStart, so showNotification can rely on it.
	 */
	private NotificationManager notificationManager;
	@Override
	public IBinder onBind(Intent intent) {
		// not used
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("OA", "***** MyService *****: onCreate");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("OA", "***** MyService *****: onStart");
		String url="http://portal.example/app/index.json";
		// The request is asynchronous. onError only logs, so a failed fetch simply waits for the
		// next service start.
		Ajax.getInst().get(url, new OnLoadDataListener(){
		
			@Override
			public void onError(String errorMessage) {
				Log.v(Tag, errorMessage);				
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					
					//处理返回的内容中包含：|" | 这两个字符
					dataContent=dataContent.replaceAll("\"", "'");
					// Order matters. Real double quotes first become single quotes, then pipes
					// become double quotes, so {|list|:[{|id|:|7|}]} becomes
					// {"list":[{"id":"7"}]}. Reversing the steps would turn the new quotes into
					// apostrophes.
					dataContent=dataContent.replaceAll("\\|", "\"");
					JSONObject jsons=new JSONObject(dataContent);
					// getJSONArray throws when "list" is absent; the catch below absorbs it, and
					// nothing is queued.
					JSONArray array=jsons.getJSONArray("list");
					if(array!=null && array.length()>0){
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							// Entries whose id is missing or JSON null are skipped, since the id
							// is the key used to detect repeats.
							if(obj.isNull("id"))continue;
							
							
							NewPush vo=new NewPush();
							// 缺少的字段按空串读，一条不全的数据不会中断后面的条目
							String img=obj.optString("titleimg");
							// An absent titleimg leaves the image unset, so processMessage shows
							// the notification without a picture.
							if(!"".equals(img)){
								vo.setTitleimg(img);
							}
							vo.setNewid(obj.getString("id"));
							vo.setPosttime(obj.optString("posttime"));
							vo.setRecurl(obj.optString("recurl"));
							vo.setTitle(obj.optString("title"));
							vo.setAttachpic(obj.optString("attachpic"));
							vo.setDoclink(obj.optString("doclink"));
							vo.setDocflag(obj.optString("docflag"));
							vo.setAttribute(obj.optString("attribute"));
						
							
							// Items go through the handler rather than being handled here, so the
							// DAO and notification work run on the thread where the handler was
							// created.
							Message msg=new Message();
							msg.what=Command.CHECK_REMIND;
							Bundle data=new Bundle();
							data.putSerializable("item", vo);
							msg.setData(data);
							sendMessage(msg);
						}
					}
				} catch (Exception e) {
						// An exception ends the loop: items after a malformed entry are not
						// queued, though earlier ones already were.
						e.printStackTrace();
				} 
			
				
			}});
		
	};
	
	
	/**
	 * 投递消息
	 * @param msg
	 */
	public void sendMessage(Message msg){
		handler.sendMessage(msg);
	}
	
	/**
	 * 投递消息
	 * @param msgCode
	 */
	public void sendMessage(int msgCode){
		// Builds a message carrying only a code; processMessage ignores every code except
		// CHECK_REMIND.
		Message msg=new Message();
		msg.what=msgCode;
		sendMessage(msg);
	}
	
	/**把进出的消息分门别类*/
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        processMessage(msg);
		}
	};
	

	/**
	 * 处理消息：新推送未保存过时显示通知并保存
	 * @param msg
	 */
	public void processMessage(Message msg) {
		if(msg.what==Command.CHECK_REMIND){
			NewPushDAO dao=new NewPushDAO(this);
			final NewPush vo=(NewPush) msg.getData().getSerializable("item");
			// A stored id means this news was already notified on an earlier fetch, so it is
			// dropped.
			final boolean has=dao.hasNewPush(vo.getNewid());
			if(!has){
				
				if(vo.getTitleimg()!=null && !"".equals(vo.getTitleimg())){
					final AsyncImageView asyImage=new AsyncImageView(this);
					// The image URL is the portal base plus the relative path, e.g. titleimg
					// "a/b.jpg" gives ".../app/a/b.jpg". In this branch the notification appears
					// only from the load callback.
					asyImage.loadImage("http://portal.example/app/"+vo.getTitleimg(), new OnLoadImageListener(){

						@Override
						public void onLoadImage(AsyncImageView view,Bitmap bitmap,String imageUrl) {
							showNotification(vo,bitmap);
							
						}
						
						
					});
				}else{
					showNotification(vo,null);
				}
				Log.v("OA", "Image:"+vo.getTitleimg());
				Log.v("OA", "Notifi:"+vo.getTitle());
				// Saved at once, before any image load finishes, so a later fetch will not repeat
				// this item even while its notification is still pending.
				dao.saveNewPush(vo);
			}
		}
	}
	
	
	/**
	 * 显示提示信息
	 * @param vo
	 */
	private void showNotification(NewPush vo,Bitmap bitmap) {
		
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.push_item);
		// Without a bitmap the image view is set to GONE, so it takes no space in the custom
		// layout.
		if(bitmap!=null){
			contentView.setViewVisibility(R.id.imageView,View.VISIBLE);
			contentView.setImageViewBitmap(R.id.imageView, bitmap);
		}else{
			contentView.setViewVisibility(R.id.imageView,View.GONE);
		}
 		contentView.setTextViewText(R.id.titleText, vo.getTitle());  
 		contentView.setTextViewText(R.id.pushtime, vo.getPosttime()); 
		
		Notification notification = new Notification(R.drawable.icon, vo.getTitle(), System.currentTimeMillis());
		notification.contentView=contentView;
		Intent notificationIntent;
		
		// Outside the app, a tap launches the main activity; inside, it opens the push viewer
		// directly. Either way the item, base URL and notification id go along as extras.
		if(!GlobalValue.inApp){
			notificationIntent = new Intent(this, HiGovMainActivity.class);
		}else{
			notificationIntent = new Intent(this, ShowPushNewActivity.class);
		}
		notificationIntent.putExtra("item", vo);
		notificationIntent.putExtra("rootURL", "http://portal.example/app/");
		notificationIntent.putExtra("nitifyId", Command.NEW_PUSH_NOTIFY); 
		// NEW_TASK is needed because the activity is started from a service context, outside any
		// existing task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		Log.v("OA", "showNotify:"+vo.getRecurl());
		// Request code 0 with FLAG_UPDATE_CURRENT means every push shares one PendingIntent, and
		// its extras are replaced by the newest item.
		PendingIntent contentIntent = PendingIntent.getActivity(this,0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT); 
		notification.contentIntent = contentIntent;
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;  
		// Every push uses id NEW_PUSH_NOTIFY, so each new notification replaces the previous one.
		notificationManager.notify(Command.NEW_PUSH_NOTIFY, notification);  
	}
	
	
	
	
	
	
}
