/*
 * Binds push message records to rows of a message list, reusing rows through a holder kept as the
 * view's tag. Each record's loc-args string is parsed into a name and an optional content value.
 * Its loc key then selects an icon, a title and a localized body template, whose placeholders are
 * filled with those values. Unread records get a marker image, and the time comes from the
 * record's location position time. The list can be replaced later through setMessageDataBeans.
 */
package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.MessageDataBean;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * 消息中心列表适配器
 */
@SuppressLint("InflateParams")
public class MessageCentreListAdapter extends BaseAdapter {

    private boolean isDebug = true;
    private Context context;
    private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
    private List<MessageDataBean> messageDataBeans;

    /**
     * Keeps the given list and DAO by reference; the list is what getCount and getView read.
     */
    public MessageCentreListAdapter(Context c, List<MessageDataBean> messageDataBeans, RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao) {
        this.context = c;
        this.messageDataBeans = messageDataBeans;
        this.babyInfoDao = babyInfoDao;
    }

    /**
     * Swaps the backing list; the list view redraws only after notifyDataSetChanged is called on
     * this adapter.
     */
    public void setMessageDataBeans(List<MessageDataBean> messageDataBeans) {
        this.messageDataBeans = messageDataBeans;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return messageDataBeans != null ? messageDataBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the message bean, so callers must look the bean up by
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so layout params on the item's root are not applied; the
            // annotation on the class silences that lint warning.
            convertView = LayoutInflater.from(context).inflate(R.layout.message_centre_list_item, null);
            viewHolder.iv_read_flag = (ImageView) convertView.findViewById(R.id.iv_read_flag);
            viewHolder.iv_message_icon = (ImageView) convertView.findViewById(R.id.iv_message_icon);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //loc-args[0]为昵称,loc-args[1]内容
        String arg=messageDataBeans.get(position).getLocArgs();
        // Strips the outer brackets and splits on every comma, then each piece loses its first and
        // last character, its quotes. Example: ["Tom","Park"] becomes "Tom","Park", then "Tom" and
        // "Park", then Tom and Park.
        String[] args=arg.substring(1,arg.length()-1).split(",");
        for(int i=0;i< args.length;i++){
            args[i]=args[i].substring(1,args[i].length()-1);
        }
        // The first value is the nickname; content stays empty when the string holds only one
        // value.
        String name=args[0];//昵称
        String content="";//内容
        if(args.length>1){
            content=args[1];
        }

        // Read records get a translucent image that fills the marker slot, and unread ones get the
        // new-message marker.
        if (messageDataBeans.get(position).getReadFlag()) {
            // 辨别是否已读
            viewHolder.iv_read_flag.setImageResource(R.drawable.translucent_pic);
        } else {
            viewHolder.iv_read_flag.setImageResource(R.drawable.new_message);
        }
        // Loc keys are matched ignoring case and tested in order, with at most one branch taken
        // per row.
        if ("SOS_POLICE".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // SOS报警信息
            viewHolder.iv_message_icon.setImageResource(R.drawable.icon_sos);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.SOS_POLICE_CONTENT).replace("%1$s", name));
            viewHolder.tv_title.setText(R.string.SOS_POLICE);
        } else if ("POLICE_LOWPOWER".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 低电量报警信息
            viewHolder.iv_message_icon.setImageResource(R.drawable.icon_low_battery);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.POLICE_LOWPOWER_CONTENT).replace("%1$s", name).replace("%2$s%", String.valueOf(messageDataBeans.get(position).getLocation().getPower())));
            viewHolder.tv_title.setText(R.string.POLICE_LOWPOWER);
        } else if ("POLICE_IN_FENCE".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 进入电子围栏报警信息,默认图片
            viewHolder.iv_message_icon.setImageResource(R.drawable.pic_default);
            // Both fence messages use fixed body text with no nickname substitution.
            viewHolder.tv_content.setText(R.string.POLICE_IN_FENCE_CONTENT);
            viewHolder.tv_title.setText(R.string.POLICE_IN_FENCE);
        } else if ("POLICE_OUT_FENCE".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 离开电子围栏报警信息,默认图片
            viewHolder.iv_message_icon.setImageResource(R.drawable.pic_default);
            viewHolder.tv_content.setText(R.string.POLICE_OUT_FENCE_CONTENT);
            viewHolder.tv_title.setText(R.string.POLICE_OUT_FENCE);
        } else if ("POLICE_TAKE_OUT".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 拆除报警信息
            viewHolder.iv_message_icon.setImageResource(R.drawable.icon_demolition);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.POLICE_TAKE_OUT_CONTENT).replace("%1$s", name));
            viewHolder.tv_title.setText(R.string.POLICE_TAKE_OUT);
        } else if ("OUT_SAFE_AREA".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 离开安全区域
            viewHolder.iv_message_icon.setImageResource(R.drawable.icon_leave);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.OUT_SAFE_AREA_CONTENT).replace("%1$s", name).replace("%2$s", content));
            viewHolder.tv_title.setText(R.string.OUT_SAFE_AREA);
        } else if ("IN_SAFE_AREA".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 到达安全区域提醒
            viewHolder.iv_message_icon.setImageResource(R.drawable.icon_arrive_remind);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.IN_SAFE_AREA_CONTENT).replace("%1$s", name).replace("%2$s", content));
            viewHolder.tv_title.setText(R.string.IN_SAFE_AREA);
        } else if ("INVITE_ADD".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 手表邀请
            viewHolder.iv_message_icon.setImageResource(R.drawable.pic_default);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.INVITE_ADD_CONTENT).replace("%1$s", name));
            viewHolder.tv_title.setText(R.string.INVITE_ADD);
        } else if ("INVITE_REMOVE".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 移除手表邀请
            viewHolder.iv_message_icon.setImageResource(R.drawable.pic_default);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.INVITE_REMOVE_CONTENT).replace("%1$s", name));
            viewHolder.tv_title.setText(R.string.INVITE_REMOVE);
        } else if ("SWITCH_DEVICE_ADMIN".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 切换主设备管理员
            viewHolder.iv_message_icon.setImageResource(R.drawable.pic_default);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.SWITCH_DEVICE_ADMIN_CONTENT).replace("%1$s", name));
            viewHolder.tv_title.setText(R.string.SWITCH_DEVICE_ADMIN);
        } else if ("POLICE_POWER_OFF".equalsIgnoreCase(messageDataBeans.get(position).getLocKey())) {
            // 关机报警信息
            viewHolder.iv_message_icon.setImageResource(R.drawable.icon_watch_shutdown);
            //拼装需要显示的数据
            viewHolder.tv_content.setText(context.getResources().getString(R.string.POLICE_POWER_OFF_CONTENT).replace("%1$s", name));
            viewHolder.tv_title.setText(R.string.POLICE_POWER_OFF);
        }

        // 显示消息时间
        viewHolder.tv_time.setText(DateUtils.MillisToData(messageDataBeans.get(position).getLocation().getPositionTime()).toLocaleString());
        return convertView;
    }

    /**
     * Static holder, so it keeps no reference to the adapter. It caches the child views looked up
     * once per inflated row.
     */
    public static class ViewHolder {
        ImageView iv_read_flag;
        ImageView iv_message_icon;
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        RadioButton rb_selected;

    }
}
