/*
 * Shows a fixed grid of eight overview topics, each with a label, an icon resource and a relative
 * JSON path. The constructor fills the list, inflates the layout, binds a GkViewAdapter over that
 * same list and then attaches the click handler. Tapping a cell wraps the chosen topic in a
 * NewPush and opens ShowPushNewActivity with a fixed root URL.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.view.BaseView;
import com.elrevia.wangning.adapter.GkViewAdapter;
import com.elrevia.wangning.model.GkModel;
import com.elrevia.wangning.model.NewPush;

import java.util.ArrayList;
import java.util.List;

/**
 * 概况列表
 *
 */
public class GkColumnView extends BaseView implements View.OnClickListener {
    private GridView gridview;
    private List<GkModel> list;

    /**
     * The order matters: initData must run before init because the adapter is built from list, and
     * init must run before initEvent because the listener is set on gridview.
     */
    public GkColumnView(Activity context) {
        super(context);
        initData();
        init();
        initEvent();
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(R.layout.gk_view2, null);
        gridview = (GridView) view.findViewById(R.id.gridView1);
        GkViewAdapter adapter = new GkViewAdapter(context, list);
        gridview.setAdapter(adapter);

    }

    public void initEvent() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes list directly, which works because the adapter was given the same
                // list; tapping the third cell opens the third entry added in initData.
                GkModel vo = list.get(pos);
                NewPush item = new NewPush();
                item.setRecurl(vo.getUrl());
                item.setTitle(vo.getName());
                Intent showIntent = new Intent(context, ShowPushNewActivity.class);
                showIntent.putExtra("rootURL",
                        "http://portal.example/app/gaikuang/");
                showIntent.putExtra("item", item);
                context.startActivity(showIntent);
            }

        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The order of the adds sets the order of the grid cells. The third argument becomes the
     * item's recurl on click and is sent alongside the fixed rootURL.
     */
    private void initData() {
        list = new ArrayList<GkModel>();
        list.add(new GkModel("地理位置", R.drawable.wn_gk_dlwz, "201311/t20131108_1105151.json"));
        list.add(new GkModel("自然资源", R.drawable.wn_gk_zrzy, "201311/t20131108_1105147.json"));
        list.add(new GkModel("历史文化", R.drawable.wn_gk_lswh, "201311/t20131108_1105148.json"));
        list.add(new GkModel("基础设施", R.drawable.wn_gk_zcss, "201311/t20131108_1105146.json"));
        list.add(new GkModel("行政区划", R.drawable.wn_gk_xzqy, "201311/t20131108_1105150.json"));
        list.add(new GkModel("人口民族", R.drawable.wn_gk_rkmz, "201311/t20131108_1105149.json"));
        list.add(new GkModel("经济建设", R.drawable.wn_gk_jjjs, "201311/t20131108_1105145.json"));
        list.add(new GkModel("社会事业", R.drawable.wn_gk_shsy, "201311/t20131108_1105144.json"));
    }
}
