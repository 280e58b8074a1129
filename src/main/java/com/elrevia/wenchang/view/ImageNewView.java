/*
 * Wraps one NewPush as a single image page. The constructor inflates the layout, starts an
 * asynchronous download of the item's title image into the ImageView, and makes a tap open
 * ShowPushNewActivity for that item with a fixed root URL. ImageHeadView creates one of these per
 * pager page.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.view.AsyncImageView;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadImageListener;
import com.elrevia.wangning.model.NewPush;

/**
 * 单张图片
 */
public class ImageNewView extends BaseView {

    private NewPush item;
    private ImageView imageView;

    public ImageNewView(Activity context, NewPush item) {
        super(context);
        this.item = item;
        view = LayoutInflater.from(context).inflate(R.layout.image_new_view, null);
        imageView = (ImageView) view.findViewById(R.id.imageView1);
        loadImage();
        initEvent();
    }

    private void initEvent() {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent showIntent = new Intent(context,
                        ShowPushNewActivity.class);
                showIntent.putExtra("rootURL",
                        "http://portal.example/app/tupian/");
                showIntent.putExtra("item", item);
                context.startActivity(showIntent);
            }
        });

    }

    /**
     * A new AsyncImageView serves only as the loader here. Its callback places the delivered
     * bitmap into imageView from the inflated layout, so the loader itself is never added to the
     * screen.
     */
    private void loadImage() {
        AsyncImageView asyImage = new AsyncImageView(context);
        asyImage.setInSampleSize(0);
        asyImage.setUseCache(false);
        asyImage.loadImage(item.getTitleimg(), new OnLoadImageListener() {

            @Override
            public void onLoadImage(AsyncImageView view, Bitmap bm,
                    String imageUrl) {
                imageView.setImageBitmap(bm);
            }
        });
    }
}
