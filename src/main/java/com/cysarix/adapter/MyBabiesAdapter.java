/*
 * Fills a list of bound babies, one row each, with a head image loaded through Volley, the
 * nickname and the serial number. Rows are recycled: a ViewHolder is created only when no
 * convertView is given and is stored as the view's tag, so later calls just look up the same child
 * views. getItem returns null and getItemId returns 0 for every position, so callers that need the
 * entry must index their own list.
 */
package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.databeans.BabyListBean;
import com.velneren.watch.R;
import com.http.utils.HttpCoreUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class MyBabiesAdapter extends BaseAdapter {

    private Context context;

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {  
        //自定义控件集合    
        ImageView id_admin_flag;
        ImageView id_image;
        TextView  id_text;
        TextView  id_detail;
    }
    private ImageLoader imageLoader = null;
    private final List<BabyListBean> babyList;
    public MyBabiesAdapter(Context context, List<BabyListBean> babyList) {
        this.context = context;
        this.babyList = babyList;
        // Volley loader from the shared HTTP helper; used for every row's head image.
        imageLoader = HttpCoreUtils.getInstance(this.context).getImageLoader();
    }

    @Override
    public int getCount() {
            // The list must not be null; unlike the other adapters here, there is no null check.
            return babyList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //ViewHolder设计模式  
        ViewHolder viewHolder = null;
        // Only a new row is inflated and looked up; a recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {  
            viewHolder = new ViewHolder();  
            //获取list_item布局文件的视图  
            convertView = LayoutInflater.from(context).inflate(R.layout.bindwatch_list_item, null);  
            
            //获取list_item布局文件里的图片控件   
            viewHolder.id_image = (ImageView)convertView.findViewById(R.id.ItemImage);
            
            //获取list_item布局文件里的文字控件  
            viewHolder.id_text = (TextView)convertView.findViewById(R.id.ItemTitle);

            viewHolder.id_detail= (TextView)convertView.findViewById(R.id.itemDetail);
            convertView.setTag(viewHolder);  
            
        }else{  
            viewHolder = (ViewHolder)convertView.getTag();  
            convertView.setTag(viewHolder);  
        }  
        // The default baby icon serves as both placeholder and error image, and it replaces a
        // recycled row's old picture while the new one loads.
        ImageLoader.ImageListener listener_head = ImageLoader.getImageListener(viewHolder.id_image,R.drawable.icon_baby_head_default,R.drawable.icon_baby_head_default);
        imageLoader.get(babyList.get(position).getHeadImage(), listener_head);
        viewHolder.id_text.setText(babyList.get(position).getNickName());
        // The serial gets a fixed prefix; a real number of "123" shows as "SN:123".
        viewHolder.id_detail.setText("SN:"+babyList.get(position).getRealNo());
        
        return convertView;
    }

}
