/*
 * Shows Leader entries as rows with a name, a job and a face picture that is loaded asynchronously
 * from vo.getFace(). The picture is given a fixed size of 50 by 65 density-independent pixels.
 * There is no footer or paging, each row is a new inflation, and the list is held by reference.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.view.AsyncImageView;
import com.elrevia.view.OnLoadImageListener;
import com.elrevia.wangning.model.Leader;

import java.util.List;

public class LeaderAdapter extends BaseAdapter {

	
	private List<Leader> list;
	private Activity context;

	public LeaderAdapter(Activity context, List<Leader> list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list==null?0:list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void clean() {
		list.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
						R.layout.leader_item, null);
		Leader vo = list.get(position);
		
		((TextView) convertView.findViewById(R.id.name)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.job)).setText(vo.getJob());
		
		// Turns the fixed face size into pixels: at density 2.0 the picture is 100 by 130 px, and
		// at 1.5 it is 75 by 97 because the int cast truncates 97.5.
		float density=context.getResources().getDisplayMetrics().density;
        
		final ImageView faceImage=(ImageView)convertView.findViewById(R.id.faceImage);
		
		// The cast requires faceImage to sit inside a RelativeLayout in leader_item.
		RelativeLayout.LayoutParams pm=(RelativeLayout.LayoutParams)faceImage.getLayoutParams();
		pm.width=(int)(density*50);
		pm.height=(int)(density*65);
		faceImage.setLayoutParams(pm);
		
		// The callback holds the final faceImage, so the bitmap lands in the row that started the
		// load.
		AsyncImageView asyImage=new AsyncImageView(context);
		asyImage.setInSampleSize(0);
		//加载图片
		asyImage.loadImage(vo.getFace(), new OnLoadImageListener(){
			public void onLoadImage(AsyncImageView view,Bitmap bm, String imageUrl){
				
				faceImage.setImageBitmap(bm);
				
			}
		});

		convertView.setTag(vo);
		
		return convertView;
	}

	
	

}
