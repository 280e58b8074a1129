/*
 * Feeds a list with NewPush items, each shown as a title with an optional image, plus one footer
 * row that drives paging. When the footer is drawn and loadOver is false, the adapter asks
 * parentView for the next page with Command.LOAD_NEXT_PAGE. Callers then append items with addNews
 * and call setLoadOver(true) when nothing is left, which redraws the footer as an end notice.
 * clean resets the list and the flag so paging can start over, and the list given to the
 * constructor is held and changed in place.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.view.AsyncImageView;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadImageListener;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter{
private Activity context;
private BaseView parentView;
private ArrayList<NewPush> list;
/**
 * True once no more pages will arrive; it decides whether the footer requests data or shows the
 * end text.
 */
private boolean loadOver;
 
public boolean isLoadOver() {
	return loadOver;
}

public void setLoadOver(boolean loadOver) {
	this.loadOver = loadOver;
	this.notifyDataSetChanged();
}

public ImageAdapter(Activity context,ArrayList<NewPush> list,BaseView parentView){
	this.context=context;
	this.list=list;
	this.parentView=parentView;
}
@Override
public int getCount() {
	// The footer row is added only when there is data: 10 items give 11 rows with the footer at
	// position 10, and an empty list gives 0 rows, so no footer is drawn and no page is requested.
	return list.size()>0?list.size()+1:0;
}
/**
 * Does a linear scan by newid; vo's id must be non-null because equals is called on it.
 */
private boolean isExits(NewPush vo){
	for(NewPush v:list){
		if(vo.getNewid().equals(v.getNewid())){
			return true;
		}
	}
	
	return false;
	
}
public void addNews(NewPush vo){
	
	// An item whose newid is already listed is dropped silently and no refresh happens.
	if(!isExits(vo)){
		list.add(vo);
		this.notifyDataSetChanged();
	}
	
}
public void clean(){
	list.clear();
	loadOver=false;
	this.notifyDataSetChanged();
}
@Override
public Object getItem(int position) {
	return list.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	
	// The footer is the row just past the last item; it stays hidden while more pages may still
	// arrive.
	if (position == list.size() &&list.size()>0) {
		convertView = LayoutInflater.from(context).inflate(R.layout.foot_load_item, null);
		
		convertView.setVisibility(View.GONE);
		// Each time the footer is drawn while loadOver is false, another LOAD_NEXT_PAGE message is
		// sent.
		if (!loadOver) {
			//正在加载数据
			parentView.sendMessage(Command.LOAD_NEXT_PAGE);
		}else{
			// 全部加载完时显示“已经到了最后”
			convertView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
			((TextView)convertView.findViewById(R.id.textView1)).setText("已经到了最后");
		}
		
	} else {
		
		NewPush vo=list.get(position);
		
	
		// convertView is ignored, so every call inflates a new row.
		convertView = LayoutInflater.from(context).inflate(R.layout.img_item_view, null);
		
		((TextView)convertView.findViewById(R.id.topicView)).setText(vo.getTitle());
		
		//显示图片
		if(vo.getTitleimg()!=null&&vo.getTitleimg().trim().length()>0){
			
			AsyncImageView asyImage=new AsyncImageView(context);
			asyImage.setInSampleSize(2);
			// The callback captures this final reference, so the bitmap is placed in this row's
			// own ImageView; with a blank URL the image keeps its layout default.
			final ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView);
			
			//加载图片
			asyImage.loadImage(vo.getTitleimg(), new OnLoadImageListener(){
				public void onLoadImage(AsyncImageView view,Bitmap bm, String imageUrl){
					
					imageView.setImageBitmap(bm);
					
				}
			});
			
		}
	
		convertView.setTag(vo);
	}
	return convertView;
}
/**
 * Removes each '<...>' span with at least one character inside, so "<p>Hi</p>" becomes "Hi"; a
 * lone '<' with no closing '>' stays, and s must be non-null.
 */
public String removeHTML(String s) {
	String patternStr = "(<[^>]+>)";
	String result = s.replaceAll(patternStr, "");

	return result;
}

}
