package com.cysarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarix.findmoment.CommontData;
import com.cysarix.utils.TimeLogicUtil;
import com.velneren.watch.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *描述Comment Adapter
 */
public class CommentAdapter extends BaseAdapter{
	private List<CommontData> commontDatas;
	private Context context;
	//构造方法
	public CommentAdapter(List<CommontData> commontDatas,Context context) {
		super();
		this.commontDatas = commontDatas;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return (commontDatas!=null)?commontDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (commontDatas!=null)?commontDatas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//定义自定义ViewHolder对象并初始化
		ViewHolder holder;
		//convertView不存在
		if (convertView==null) {
			//初始化ViewHolder对象
			holder=new ViewHolder();
			//获取自定义的布局文件
			convertView=LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent, false);
			//获取用于显示项目中各个字段信息的控件
			holder.mIvCommentHeader=(ImageView)convertView.findViewById(R.id.iv_comment_header);
			holder.mTvCommentNickname=(TextView)convertView.findViewById(R.id.tv_comment_nickname);
			holder.mtvCommentPublishTime=(TextView)convertView.findViewById(R.id.tv_comment_publishTime);
			holder.mTvCommentContent=(TextView)convertView.findViewById(R.id.tv_comment_content);
			holder.mTvCommentFloor=(TextView)convertView.findViewById(R.id.tv_comment_floor);
			convertView.setTag(holder);
		}else {
			//convertView存在，则使用现在的convertView，只对holder重新赋值
			holder=(ViewHolder) convertView.getTag();
		}
		
		convertView.setBackgroundResource(R.drawable.item_color_selector);
		//将数据对应的显示到LinearLayout中的每项
		ImageLoader.getInstance().displayImage(commontDatas.get(position).getCommentPersonHeadImage(), holder.mIvCommentHeader);
		holder.mTvCommentNickname.setText(commontDatas.get(position).getCommentPerson());
		holder.mTvCommentContent.setText(commontDatas.get(position).getContent());
		holder.mTvCommentFloor.setText(position+1+context.getResources().getString(R.string.floor));
		//日期
        Date date=new Date(commontDatas.get(position).getCommentTime()*1000L);  
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        holder.mtvCommentPublishTime.setText(TimeLogicUtil.timeLogic(String.valueOf(sdf.format(date)),context));
        return convertView;
	}
	//自定义的ViewHolder类 记录listview中item的各个控件
	public class ViewHolder{

		TextView  mLlCommentView;
		ImageView mIvCommentHeader;
		TextView  mTvCommentNickname;
		TextView  mtvCommentPublishTime;
		TextView  mTvCommentContent;
		TextView  mTvCommentFloor;
	}
	
}
