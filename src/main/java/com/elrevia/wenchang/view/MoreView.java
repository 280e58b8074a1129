/*
 * Builds the "more" screen: a menu list, a back button and confirmation dialogs. The clicked list
 * position picks the action: 0 clears the cache, 1 shows the about box, 2 asks before exiting the
 * app. The update check fetches a JSON document whose quotes have to be repaired, compares its
 * version with GlobalValue.APP_VERSION, and can hand the package address to another app.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cj.gov.activity.R;
import com.elrevia.net.Ajax;
import com.elrevia.util.ExitApplication;
import com.elrevia.util.FunUtil;
import com.elrevia.util.GlobalValue;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.MoreMenuAdapter;
import com.elrevia.wangning.dao.NewPushDAO;

import org.json.JSONObject;

public class MoreView extends BaseView implements View.OnClickListener{
	/*
	 * 更多的view
	 * 
	 */
	public MoreView(Activity context) {
		super(context);

		init();
	}

	private void init(){
		view = LayoutInflater.from(context).inflate(
				R.layout.more_view, null);
		
		ListView listView = (ListView) view.findViewById(R.id.moreListView);
		listView.setAdapter(new MoreMenuAdapter(context));
		listView.setDividerHeight(1);
		
		view.findViewById(R.id.backButton).setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// Positions 0 to 2 are the only ones handled, and taps on any other position are
				// ignored.
				if (index==0) {
					clearCache();
				}else if(index==1){
					makeAboutUS();
				}else if(index==2){
					exitApp();
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.backButton) {
			context.finish();
		}
	}
	
	private void checkUpdate(){
		makeToast("正在检查新版本,请稍候...");
		
		Ajax.getInst().get("http://update.example/app/update/index.json", 
				new OnLoadDataListener(){
			
			@Override
			public void onError(String errorMessage) {
				makeToast("检查更新异常:"+errorMessage);
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					// 服务端用 | 代替双引号，先换回合法的 JSON
					dataContent = dataContent.replaceAll("\"", "\'");
					dataContent = dataContent.replaceAll("\\|", "\"");

					JSONObject json = new JSONObject(dataContent);
					String apkurl = "http://update.example/app/update/"
							+ json.getString("file");
					String version = json.getString("title");
					String content = json.getString("content");
					// A CRLF is appended after each </p> before removeHTML runs, so every
					// paragraph end carries a line break into its input.
					content = FunUtil.removeHTML(content.replaceAll("</p>","</p>\r\n"));
					checkRemind(version,content,apkurl);

				} catch (Exception e) {
					e.printStackTrace();
					makeToast("检查更新异常:"+e.getMessage());
				}
			}
		});
	}
	
	private void checkRemind(String version,String content,final String apkurl){
		// The versions are compared as plain strings. Any difference, whether the server version
		// is older or newer, counts as an update.
		if (!GlobalValue.APP_VERSION.equals(version)) {
			String message = "新版本:"+version+"\n"+content;
			new AlertDialog.Builder(context)
			.setTitle("有新版本更新")
			.setMessage(message)
			.setPositiveButton("现在更新", 
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The package address is opened with ACTION_VIEW so another app handles
						// it, and then System.exit ends this process.
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(apkurl));
						context.startActivity(viewIntent);

						System.exit(0);
					}
					}).setNegativeButton("以后再说", null).show();
		}else {
			makeToast("您已经是最新版，不需要更新了");
		}

	}
	
	private void exitApp(){
		new AlertDialog.Builder(context)
				.setTitle("退出应用").setMessage("确定要退出应用吗?")
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								ExitApplication.getInstance().exit();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	private void makeFanKui(){
		new AlertDialog.Builder(context)
		.setTitle("意见反馈").setIcon(R.drawable.icon).setMessage("邮箱： feedback@contact.example\n电话：0000-00000000")
		.setPositiveButton("确定", null).show();
	}
	
	private void makeAboutUS() {
		new AlertDialog.Builder(context)
				.setTitle("关于我们")
				.setIcon(R.drawable.icon)
				.setMessage("示例县政府信息公开专栏\n" + "版本：" + GlobalValue.APP_VERSION
						+ "\n主办：示例县人民政府" + "\n支持：示例技术服务中心")
				.setPositiveButton("确定", null).show();
	}
	
	private void clearCache(){
		new AlertDialog.Builder(context)
				.setTitle("清除缓存").setMessage("您确定要清空缓存吗?")
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes stored push records through NewPushDAO, then the online
								// files through GlobalValue. The success toast appears only after
								// both calls return without throwing.
								NewPushDAO dao = new NewPushDAO(context);
								dao.removeNewPush();
								GlobalValue.removeAllOnlineFile();
								makeToast("清除缓存成功.");
							}
						}).setNegativeButton("取消", null).show();
	}
	
}
