package com.cj.gov.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrevia.wenchang.view.CustomVideoView;

public class OnlineVideoPlayerActivity extends Activity implements View.OnClickListener,
			MediaPlayer.OnErrorListener, View.OnTouchListener {
	
	private static final String TAG = "OnlineVideoPlayerActivity";
	
	private CustomVideoView mVideoView;
	private MediaController  mediaController; 
	private ProgressBar progressBar;
	/**
	 * The URL is read once in onCreate and reused by the delayed load, the reload button and both
	 * external-player paths.
	 */
	private String videoUrl; 
	
	@Override  
	public void onCreate(Bundle icicle) {  
	    super.onCreate(icicle);  
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    setContentView(R.layout.video_player);
	    videoUrl = this.getIntent().getStringExtra("mediaUrl");
	    
	    TextView videoTitle = (TextView)findViewById(R.id.videoTitle);
	    String title = this.getIntent().getStringExtra("videoTitle");
	    videoTitle.setText(title);
	    
	    //Find your VideoView in your video_player.xml layout  
	    mVideoView = (CustomVideoView)findViewById(R.id.surface_view);  
	    mediaController =new MediaController(this);  
	    progressBar = (ProgressBar)findViewById(R.id.progressBar1);
	    // 设置媒体控制器   
	    mVideoView.setMediaController(mediaController); 
	    // 设置OnPreparedListener  
	    mVideoView.setOnPreparedListener(mOnPreparedListener);  
	    mVideoView.setOnErrorListener(this);
	    // A timeout of 0 keeps the controller shown until hide() is called.
	    mediaController.show(0);
	    this.findViewById(R.id.backButton).setOnClickListener(this);
	    this.findViewById(R.id.fullButton).setOnClickListener(this);
	    this.findViewById(R.id.playVideoButton).setOnClickListener(this);
	    this.findViewById(R.id.reloadButton).setOnClickListener(this);
	    mVideoView.setOnTouchListener(this);
	  
	    View v = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);  
	    // The Runnable runs on the main thread after the delay. setVideoURI begins preparation,
	    // and start() can be called before preparation completes.
	    Runnable delayRun = new Runnable() {  
	    	  
	        public void run() {  
	              
	            Uri uri = Uri.parse(videoUrl);  
	            //调用VideoView的setVideoURI()方法设置视频文件的URI。  
	            mVideoView.setVideoURI(uri);  
	            //开始或者恢复播放视频  
	            mVideoView.start();  
	            mVideoView.requestFocus();  
	        }  
	  
	    };  
	    //延迟1000ms执行VideoView的setVideoURI()方法加载视频  
	    v.postDelayed(delayRun, 1000L);
	}
	
	/*读取FULL_BUTTON的Tag值：0为非全屏，1为全屏
     */  
	private int getFullButtonTag() {
    	  // A tag that was never set reads as 0, so the first press of fullButton always enters
    	  // full screen.
    	  int preTag = 0;  //没有全屏
    	  ImageButton fullButton = (ImageButton)findViewById(R.id.fullButton);  
    	  if (fullButton.getTag() == null) {  
    	        preTag = 0;  
    	  } else {  
    	        preTag = (Integer) fullButton.getTag(); 
    	  }
    	  return preTag;
    }
    
	private void setFullButtonTag(int tag) {
    	 ImageButton fullButton = (ImageButton)findViewById(R.id.fullButton);  
         fullButton.setTag(tag);
    	 // The tag is always stored, but the icon changes only for 0 or 1.
    	 if( tag == 0) fullButton.setImageResource(R.drawable.full_button);
    	 else if(tag == 1) fullButton.setImageResource(R.drawable.exit_full_button);
    }
    
	public void onClick(View v) {  
         if (v.getId() == R.id.backButton ) {  
             super.finish();  
             return;  
         }
         if (v.getId() == R.id.fullButton ) {  
        	 int tag = getFullButtonTag();
        	 /** 
             *隐藏VideoView之外的所有View,全屏播放 
             *点下fullButton的逻辑实现 
             */
        	 if(tag == 0) {
        		 setFullButtonTag(1);
        		 this.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        		 this.getWindow().setFlags(
        				    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        				    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	 }else {//退出去全屏的状态  
        		 // Leaving full screen removes FLAG_FULLSCREEN through the window attributes and
        		 // also clears FLAG_LAYOUT_NO_LIMITS, which restores the normal layout bounds.
        		 this.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
                 WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
                 attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//非全屏
                 this.getWindow().setAttributes(attrs);
                 this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                 setFullButtonTag(0);
        	 }
        	 return;
         }
         if (v.getId() == R.id.surface_view ) {  
        	 this.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
             WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
             attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//非全屏
             this.getWindow().setAttributes(attrs);
             this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
             setFullButtonTag(0);
        	 return;
         }
         //内置播放器
         if (v.getId() == R.id.playVideoButton ) {
        		// FLAG_ACTIVITY_NEW_TASK starts the external player in its own task, apart from
        		// this activity's back stack.
        		Intent intent = new Intent(Intent.ACTION_VIEW);
     		    intent.addCategory(Intent.CATEGORY_DEFAULT);
     		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     		    String type = "video/*";
                Uri uri = Uri.parse(videoUrl);
                intent.setDataAndType(uri, type);
                startActivity(intent);
        	 return;
     	 }
         /**
          * 重新连接
          */
         if (v.getId() == R.id.reloadButton) {
        	    // The progress bar is shown again and the old stream is stopped before the same
        	    // URI is reloaded. mOnPreparedListener hides the bar once the new stream is ready.
        	    progressBar.setVisibility(View.VISIBLE);
        	    mVideoView.stopPlayback();
        	    Uri uri = Uri.parse(videoUrl);
	            //调用VideoView的setVideoURI()方法设置视频文件的URI。  
	            mVideoView.setVideoURI(uri);
	            //开始或者恢复播放视频  
	            mVideoView.start();  
	            mVideoView.requestFocus();
	            return;
        	}
    }	
	
	/**
	 * 设置程序启动后，按下返回按钮的功能
	 */
	 public void finish(){
		    // Back in full screen only drops back to normal view, so leaving takes a second back
		    // press. The on-screen back button calls super.finish() and exits immediately.
		    int preTag = getFullButtonTag();  
	    	 if (preTag == 1) { //如果处于全屏状态，那么退出全屏  
	             findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
	             WindowManager.LayoutParams attrs = getWindow().getAttributes();
	             attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//非全屏
	             getWindow().setAttributes(attrs);
	             getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	             setFullButtonTag(0);
	         } else {  
	        	 super.finish();  
	         }  
	 }
	 
	// 设置OnPreparedListener  
	 private MediaPlayer.OnPreparedListener mOnPreparedListener  = new MediaPlayer.OnPreparedListener(){
	           
	         // Called once per preparation, after the first load and after every reload.
	         public void onPrepared(MediaPlayer mp) {
	             mVideoView.start();
	             progressBar.setVisibility(View.GONE);
	         }
	   };

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to report
	 * completion. "确定" only dismisses the dialog.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon) //设置标题的图片  
		.setTitle("播放异常") //设置对话框的标题  
		.setMessage("如果您的设备无法播放该视频，请您尝试使用内置播放。") //设置对话框的内容  
		//设置对话框的按钮  
		.setPositiveButton("内置播放", new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.addCategory(Intent.CATEGORY_DEFAULT);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    String type = "video/*";
		        Uri uri = Uri.parse(videoUrl);
		        intent.setDataAndType(uri, type);
		        startActivity(intent);
			}
		})
		.setNegativeButton("确定", null)  
		.show();
		return true;
	}
	
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// The title is hidden again only if the view is still in full screen, so leaving full
        	// screen within the 2 s window keeps it visible.
        	if(msg.what==100) { //隐藏标题
    			if(getFullButtonTag() == 1)
    				findViewById(R.id.titleLayout).setVisibility(View.GONE);
            }
        }
    };
    
	public boolean onTouch(View v, MotionEvent event) {
		View titleLayout = findViewById(R.id.titleLayout);
		// The timer starts only when the title is hidden, so touches while it is visible do not
		// queue extra hide messages.
		if(titleLayout.getVisibility() == View.GONE) {
			titleLayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(100);
				}
			}).start();
		}
		// Returning false leaves the touch unconsumed, so the video view still handles it itself.
		return false;
	}
	
}
