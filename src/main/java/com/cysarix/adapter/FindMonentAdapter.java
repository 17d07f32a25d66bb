/*
 * Binds a list of moment beans to rows of a feed list and reuses each row through a holder stored
 * as the row view's tag. The row layout is chosen by the bean's advise value. When it is 1, the
 * row shows content, thumbnails, avatar and nickname, and a tap on any thumbnail opens the bean's
 * hyperlink. Any other value shows a full post with like count, comment count and publish time,
 * and these rows get click handlers for liking, commenting and opening images. A successful like
 * request changes the liked flag and count inside the list passed to the constructor, which is
 * kept by reference, so later binds of that position show the new state.
 */
package com.cysarix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysarix.databeans.CheckFindMomentBean;
import com.cysarix.findmoment.CommentActivity;
import com.cysarix.findmoment.ImagePagerActivity;
import com.cysarix.findmoment.MyGridAdapter;
import com.cysarix.findmoment.NoScrollGridView;
import com.cysarix.utils.TimeLogicUtil;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Row adapter for the feed. getCount and getItem both tolerate a null list, but getView reads the
 * list without that guard.
 */
public class FindMonentAdapter extends BaseAdapter {

    private Context mContext;
    private List<CheckFindMomentBean> findMomentBeans;
    /**
     * Bundle key under which the comment click puts the whole bean as a Parcelable for the comment
     * screen.
     */
    public static final String FINDADAPTERKEY="findadapterkey";

    /**
     * Sent as the "type" extra to the comment screen, next to the row's "item_position".
     */
    public static final String COMMENTREPORT = "commentreport";

    public FindMonentAdapter(Context context, List<CheckFindMomentBean> findMomentBeans) {
        mContext = context;
        this.findMomentBeans = findMomentBeans;

    }

    @Override
    public int getCount() {
        // A null list counts as an empty feed, so the list view asks for no rows.
        return findMomentBeans != null ? findMomentBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null list; an out-of-range position goes to List.get, which
        // throws.
        return findMomentBeans != null ? findMomentBeans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed before
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built only when there is no recycled view; otherwise the holder from
        // the recycled view's tag is reused and every field below must be reset for the new bean.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the item root keep layout params
            // sized for the list without being added to it here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friends_circle_item, parent, false);

            holder.ivUserHeaderIMG = (ImageView) convertView.findViewById(R.id.iv_user_headerimg);
            holder.tvUserNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.tvContent = (TextView) convertView.findViewById(R.id.content);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
            holder.gvMomentIMG = (NoScrollGridView) convertView.findViewById(R.id.gv_moment_img);
            holder.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_likenum);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_commentNum);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners and the network callback below capture the bean this row
        // was bound to.
        final CheckFindMomentBean mDatas =findMomentBeans.get(position);
        // Marks which bean the like view currently shows. The like callback compares this tag by
        // identity to tell whether the row has since been recycled for another bean.
        holder.tvLikeNum.setTag(mDatas);
        // A null bean leaves advise at 0, which sends it to the full-post branch.
        int advise=0;
        if(null!= mDatas){
            advise=mDatas.getAdvise();
        }
        if (advise == 1){
            // Tag is the thumbnail URL joined with the position, e.g. "a.jpg" at position 3 gives
            // "a.jpg3".
            holder.gvMomentIMG.setTag(mDatas.getThumbnailUrl() + position);
            //设置内容
            if (findMomentBeans != null && findMomentBeans.size() > 0) {
                if (!TextUtils.isEmpty(mDatas.getContent())) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(mDatas.content);
                } else {
                    holder.tvContent.setVisibility(View.GONE);
                }
                //显示图片
                String tag = (String) holder.gvMomentIMG.getTag();
                if (!TextUtils.isEmpty(mDatas.getThumbnailUrl())) {
                    holder.gvMomentIMG.setVisibility(View.VISIBLE);
                    if (tag.equals(mDatas.getThumbnailUrl() + position)) {
                        // A new grid adapter is built on every bind from the bean's thumbnail URL
                        // list.
                        holder.gvMomentIMG.setAdapter(new MyGridAdapter(mContext,mDatas.getThumbnailUrls()));
                        holder.gvMomentIMG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // An implicit view intent, so the system picks whichever app
                                // handles the hyperlink's URI scheme.
                                Intent mIntent = new Intent();
                                mIntent.setAction("android.intent.action.VIEW");
                                String hyperlink=mDatas.getHyperlink();
                                Uri advise_uri = Uri.parse(hyperlink);
                                mIntent.setData(advise_uri);
                                mContext.startActivity(mIntent);
                            }
                        });
                    }
                }else{
                    holder.gvMomentIMG.setVisibility(View.GONE);
                }
                //显示头像
                ImageLoader.getInstance().displayImage(mDatas.postPersonHeadImage, holder.ivUserHeaderIMG);
                //显示昵称
                holder.tvUserNickName.setText(mDatas.postPerson);

                //隐藏点赞数
                holder.tvLikeNum.setVisibility(View.GONE);

                //隐藏评论数
                holder.tvComment.setVisibility(View.GONE);

                //隐藏时间控件
                holder.tvPublishTime.setVisibility(View.GONE);

            }
        }else {
            // Like and comment views are made visible again because a recycled row may last have
            // shown an advise row, which hid them.
            holder.gvMomentIMG.setTag(mDatas.getThumbnailUrl() + position);
            holder.tvLikeNum.setVisibility(View.VISIBLE);
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvContent.setTag(mDatas.getContent() + position);

            //设置内容
            if (findMomentBeans != null && findMomentBeans.size() > 0) {
                if (!TextUtils.isEmpty(mDatas.getContent())) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(mDatas.content);
                } else {
                    holder.tvContent.setVisibility(View.GONE);
                }

                //显示昵称
                holder.tvUserNickName.setText(mDatas.postPerson);
                //点赞数/评论数
                holder.tvComment.setText("" + mDatas.commentNum);
                // Counts are turned into text by string concatenation, e.g. likeNum 7 shows "7".
                holder.tvLikeNum.setText("" + mDatas.likeNum);
                //点赞状态
                if (findMomentBeans.get(position).isYouLike() == true) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.find_good_select);
                    // setCompoundDrawables draws using the drawable's own bounds, so they must be
                    // set to its minimum size or the icon has zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tvLikeNum.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.find_good_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tvLikeNum.setCompoundDrawables(drawable, null, null, null);
                }
                // Avatar is loaded asynchronously, as in the advise branch.
                ImageLoader.getInstance().displayImage(mDatas.postPersonHeadImage, holder.ivUserHeaderIMG);

                //显示图片
                String tag = (String) holder.gvMomentIMG.getTag();
                if (!TextUtils.isEmpty(mDatas.getThumbnailUrl())) {
                    holder.gvMomentIMG.setVisibility(View.VISIBLE);
                    if (tag.equals(mDatas.getThumbnailUrl() + position)) {
                        // The grid gets its adapter only when there is a thumbnail URL; otherwise
                        // the grid is hidden.
                        holder.gvMomentIMG.setAdapter(new MyGridAdapter(mContext,mDatas.getThumbnailUrls()));
                    }
                } else {
                    holder.gvMomentIMG.setVisibility(View.GONE);
                }
                //显示发布时间
                holder.tvPublishTime.setVisibility(View.VISIBLE);
                // The L suffix makes the product long, so seconds values beyond the int
                // millisecond range do not wrap.
                Date date = new Date(mDatas.publishTime * 1000L); // *1000 is to convert seconds to milliseconds
                // The time is formatted in the device's default time zone, then handed with the
                // context to TimeLogicUtil, whose result is the text shown.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                holder.tvPublishTime.setText(TimeLogicUtil.timeLogic(String.valueOf(sdf.format(date)),mContext));
            }

            //将ViewHolder作为final类短，方便内部类获取
            final  ViewHolder itemHolder=holder;
            //点赞
            holder.tvLikeNum.setOnClickListener(new View.OnClickListener() {
                // Sends a like request for this bean's id and, only on success, toggles the liked
                // state.
                @Override
                public void onClick(View v) {
                    //点赞,取消点赞网络逻辑，设置合适点赞数
                    HttpParamsBuild params = HttpParamsBuild.newBuilder()
                            .putParam("tid", mDatas.getId())
                            .putBaseParams()
                            .build();
                    // Request parameters are the post id under "tid" plus the base parameters
                    // added by the builder.
                    HttpRequest.httpCall(mContext, HttpURLConstant.RequestUrl
                            .TOPIC_LIKE, params, new DefaultHttpCallback(mContext) {
                        @Override
                        public void success(Map<String, Object> data) {
                            // Already liked means this request removed the like: count goes down
                            // by one and the normal icon returns. Otherwise the count rises by one
                            // and the highlighted icon is set.
                            if (findMomentBeans.get(position).isYouLike() ==true) {
                                Drawable drawable = mContext.getResources().getDrawable(R.drawable.find_good_normal);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                // The view is updated only if it still shows this bean; a row
                                // recycled meanwhile is left alone, while the list entry below is
                                // updated either way.
                                if (itemHolder.tvLikeNum.getTag() == mDatas) {
                                    itemHolder.tvLikeNum.setCompoundDrawables(drawable, null, null, null);
                                    itemHolder.tvLikeNum.setText(mDatas.likeNum - 1 + "");
                                }
                                // New count is derived from the captured bean's count, e.g. 5
                                // becomes 4 on unlike.
                                findMomentBeans.get(position).setLikeNum(mDatas.likeNum -1);
                                findMomentBeans.get(position).setYouLike(false);
                            } else {
                                Drawable drawable = mContext.getResources().getDrawable(R.drawable.find_good_select);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                if (itemHolder.tvLikeNum.getTag() == mDatas) {
                                    itemHolder.tvLikeNum.setCompoundDrawables(drawable, null, null, null);
                                    itemHolder.tvLikeNum.setText(mDatas.likeNum + 1 + "");
                                }
                                findMomentBeans.get(position).setLikeNum(mDatas.likeNum+1);
                                findMomentBeans.get(position).setYouLike(true);
                            }
                            // Logs the position, the new liked flag and the new count.
                            Log.e("TT", "Posi:" + position + findMomentBeans.get(position).isYouLike()+findMomentBeans.get(position).getLikeNum());
                        }

                        @Override
                        public void failure(int code) {
                            // On failure the default callback's handling runs and neither the list
                            // nor the view is changed.
                            super.failure(code);
                        }
                    });
                }

            });

            //点击图片放大图片

            if (!TextUtils.isEmpty(mDatas.imageUrl)) {
                // A bean with a full image URL forces the grid visible and gives it a click
                // listener that opens the image pager.
                holder.gvMomentIMG.setVisibility(View.VISIBLE);

                holder.gvMomentIMG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The pager gets the full image URL list and the tapped cell's index; this
                        // position is the grid cell, shadowing the row position.
                        Intent mIntent =new Intent(mContext,ImagePagerActivity.class);
                        mIntent.putExtra("image_urls", (Serializable)mDatas.getImgUrls());
                        mIntent.putExtra("image_index", position);
                        mContext.startActivity(mIntent);
                    }
                });
            }
            //评论模块
            //点击评论，跳转到评论模块
            holder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment screen receives the bean, the row position and the COMMENTREPORT
                    // type.
                    Intent mIntent = new Intent(mContext, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FINDADAPTERKEY,mDatas);
                    mIntent.putExtra("item_position", position);
                    mIntent.putExtra("type", COMMENTREPORT);
                    mIntent.putExtras(bundle);
                    mContext.startActivity(mIntent);
                }
            });
        }

        // The same view is returned whether new or recycled, so the list keeps reusing it.
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public class ViewHolder {
        ImageView ivUserHeaderIMG;
        TextView tvUserNickName;
        TextView tvContent;
        NoScrollGridView gvMomentIMG;
        TextView tvLikeNum;
        TextView tvComment;
        TextView tvPublishTime;
        LinearLayout mContentimg;
        ImageView ivMomentIMG;
    }
}
