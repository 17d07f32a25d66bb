/*
 * Shows the current baby's stored push messages newest first and lets the user select several to
 * delete or mark as read. onCreate finds the views, reads the entry position from the intent,
 * loads and sorts the records, then pre-selects that position. messageItemChecked (list position
 * to selected flag) is passed to the adapter and refreshed with notifyDataSetChanged after each
 * change. unReadlst holds, as strings, the positions of selected messages that are still unread.
 * Each selection change recomputes checkedCount and restyles the delete and mark-read labels;
 * deleting or marking read writes to the message table, then stores the remaining unread count for
 * the baby and broadcasts whether any are left.
 */
package com.velneren.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellenor.database.service.BabyMessLastGetTimeDatabaseService;
import com.pellenor.database.service.PushMessageDatabaseService;
import com.velneren.adapter.PushMessageMultiOperationAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.MessageDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 消息多选操作Activity
 */
public class PushMessageMultiOperationActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final int REMOVE_UNREAD = 2;
	public static final int UNREAD = 1;
	/** 消息列表 */
	private ListView lv;
	private PushMessageMultiOperationAdapter adapter;
	private TextView tv_markread;
	private TextView tv_delete;

	/** 数据库操作 */
	private PushMessageDatabaseService pushMessageDS;

	/** 当前绑定宝贝ID */
	private String currentBabyId;

	/** 推送消息 信息列表 */
	private List<MessageDataBean> messageDataBeans;
	/** messageItem是否被选 */
	private HashMap<Integer, Boolean> messageItemChecked;
	/** checked 条数 */
	private int checkedCount;
	/** old checkedItem */
	private int oldCheckedPosition;
	/** checkBox */
	private android.widget.RadioButton rb;
	private float itemY;
	/** 未读消息位置 list */
	private ArrayList<String> unReadlst;
	private ImageView redCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message_multi_operation);
		getActionBar().setHomeButtonEnabled(true);
		// Order matters: init creates the database service and unReadlst and reads
		// oldCheckedPosition, getMessagesFromLoc needs that service, and showMessages needs both
		// the sorted list and the position; listeners are attached last, once the adapter and map
		// exist.
		initViews();
		init();
		getMessagesFromLoc();
		showMessages();
		setListeners();
	}

	private void setListeners() {
		lv.setOnItemClickListener(this);
		tv_markread.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	/** 初始化消息列表 */
	private void showMessages() {
		// One false entry per list position, then the position from the intent is set true; keys
		// 0..size-1 are what getCheckedCount and delete iterate over.
		messageItemChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < messageDataBeans.size(); i++) {
			messageItemChecked.put(i, false);
		}
		messageItemChecked.put(oldCheckedPosition, true);
		adapter = new PushMessageMultiOperationAdapter(PushMessageMultiOperationActivity.this, messageDataBeans, messageItemChecked);
		lv.setAdapter(adapter);
		lv.setSelection(oldCheckedPosition);
		// Only the pre-selected message decides the first mark-read state: readFlag 0 (unread)
		// adds its position to unReadlst and enables the label, 1 greys it out, and any other
		// value leaves the label as the layout defines it.
		int readFlag = messageDataBeans.get(oldCheckedPosition).getReadFlag();
		if (readFlag == 0) {
			unReadlst.add(String.valueOf(oldCheckedPosition));
			tv_markread.setTextColor(getResources().getColor(R.color.black));
			tv_markread.setClickable(true);
		} else if (readFlag == 1) {
			tv_markread.setTextColor(getResources().getColor(R.color.grey));
			tv_markread.setClickable(false);
		}
	}

	/** 初始化 重要全局实例以及值 */
	private void init() {
		pushMessageDS = new PushMessageDatabaseService(PushMessageMultiOperationActivity.this);

		// Messages are filtered by this id in getMessagesFromLoc, and updateUnreadCount stores the
		// unread count under it.
		currentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");

		// 获取intet传值
		Intent intent = getIntent();
		// Index into the sorted list that the caller marked as selected; -1 when the extra is
		// absent.
		oldCheckedPosition = intent.getIntExtra("checkedPosition", -1);
		unReadlst = new ArrayList<String>();
	}

	/** 消息数据信息初始化显示 */
	private void getMessagesFromLoc() {
		messageDataBeans = pushMessageDS.getListRecord(MessageDataBean.class, "BabyId = ?", currentBabyId);
		// 时间排序
		Collections.sort(messageDataBeans, new Comparator<MessageDataBean>() {
			@Override
			public int compare(MessageDataBean lhs, MessageDataBean rhs) {
				// Arguments are reversed (rhs before lhs) so larger positionTime sorts first;
				// times 100, 300, 200 end up as 300, 200, 100.
				return Long.valueOf(rhs.getPositionTime()).compareTo(Long.valueOf(lhs.getPositionTime()));
			}
		});
	}

	/** initViews */
	private void initViews() {
		lv = (ListView) findViewById(R.id.lv_message_operation);
		tv_markread = (TextView) findViewById(R.id.tv_markread);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		// Starts at (1) because showMessages opens the screen with exactly one message selected.
		tv_delete.setText(getResources().getString(R.string.message_delete) + "(1)");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.push_message_multi_operation, menu);
		MenuItem item = menu.findItem(R.id.action_delete);
		// Recounted because invalidateOptionsMenu in onItemClick rebuilds the menu; the title
		// reads cancel-all only when every message is selected, e.g. 5 of 5.
		getCheckedCount();
		if (checkedCount == messageDataBeans.size()) {
			item.setTitle(R.string.message_checked_all_cancel);
		} else {
			item.setTitle(R.string.message_checked_all);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_delete:
			// The current title is the toggle state: while it is the select-all string, everything
			// gets selected and the title switches to cancel; otherwise all are cleared.
			if (getResources().getString(R.string.message_checked_all).equals(item.getTitle())) {
				item.setTitle(R.string.message_checked_all_cancel);
				checkAll();
			} else {
				item.setTitle(R.string.message_checked_all);
				checkAllCancel();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 切换单条消息的选中状态 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Views are looked up on the tapped row; a visible red-dot image is what marks the row as
		// unread here, not the bean's readFlag.
		rb = (RadioButton) view.findViewById(R.id.rb_message_selected);
		redCircle = (ImageView) view.findViewById(R.id.ItemImage);
		if (rb.isChecked()) {
			rb.setChecked(false);
			// The map, not the radio button alone, is the selection state that getCheckedCount and
			// delete read.
			messageItemChecked.put(position, false);
			adapter.notifyDataSetChanged();

			if (redCircle.getVisibility() == View.VISIBLE) {
				// Positions are stored as strings, so remove(String) removes by value; passing an
				// int would remove by index instead.
				unReadlst.remove(String.valueOf(position));
			}
			getCheckedCount();
			// With nothing selected both actions are disabled and the count suffix is dropped;
			// otherwise mark-read stays enabled only while some selected message is unread.
			if (checkedCount == 0) {
				tv_delete.setTextColor(getResources().getColor(R.color.grey));
				tv_delete.setClickable(false);
				tv_markread.setTextColor(getResources().getColor(R.color.grey));
				tv_markread.setClickable(false);
				tv_delete.setText(getResources().getString(R.string.message_delete));
			} else {
				tv_delete.setText(getResources().getString(R.string.message_delete) + "(" + checkedCount + ")");
				if (unReadlst.size() == 0) {
					tv_markread.setTextColor(getResources().getColor(R.color.grey));
					tv_markread.setClickable(false);
				} else {
					tv_markread.setTextColor(getResources().getColor(R.color.black));
					tv_markread.setClickable(true);
				}
			}
		} else {
			rb.setChecked(true);
			messageItemChecked.put(position, true);
			adapter.notifyDataSetChanged();

			if (redCircle.getVisibility() == View.VISIBLE) {
				unReadlst.add(String.valueOf(position));
			}
			if (unReadlst.size() == 0) {
				tv_markread.setTextColor(getResources().getColor(R.color.grey));
				tv_markread.setClickable(false);
			} else {
				tv_markread.setTextColor(getResources().getColor(R.color.black));
				tv_markread.setClickable(true);
			}

			getCheckedCount();
			tv_delete.setText(getResources().getString(R.string.message_delete) + "(" + checkedCount + ")");
			// A selection was just added, so at least one item is checked and delete is enabled
			// here.
			tv_delete.setTextColor(getResources().getColor(R.color.red));
			tv_delete.setClickable(true);
		}
		// Makes onCreateOptionsMenu run again so the select-all title follows the new count.
		invalidateOptionsMenu();
	}

	/** get CheckedBox count */
	private void getCheckedCount() {
		// Counts by key 0..size-1; a map {0:true, 1:false, 2:true} gives 2.
		checkedCount = 0;
		// 选中条数
		for (int i = 0; i < messageItemChecked.size(); i++) {
			if (messageItemChecked.get(i)) {
				checkedCount++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_markread:
			markReaded();
			break;
		case R.id.tv_delete:
			delete();
			break;
		default:
			break;
		}
	}

	/** 全选 */
	private void checkAll() {
		for (int i = 0; i < messageDataBeans.size(); i++) {
			messageItemChecked.put(i, true);
		}
		adapter.notifyDataSetChanged();
		getCheckedCount();
		if (checkedCount > 0) {
			tv_delete.setTextColor(getResources().getColor(R.color.red));
			tv_delete.setText(getResources().getString(R.string.message_delete) + "(" + checkedCount + ")");
			tv_delete.setClickable(true);
		}

		// Rebuilt from each bean's readFlag rather than from row views, which exist only for
		// visible rows; each unread position is added once.
		unReadlst.clear();
		for (int j = 0; j < messageDataBeans.size(); j++) {
			if (messageDataBeans.get(j).getReadFlag() == 0) {
				unReadlst.add(String.valueOf(j));
			}
		}
		if (unReadlst.size() > 0) {
			tv_markread.setTextColor(getResources().getColor(R.color.black));
			tv_markread.setClickable(true);
		} else {
			tv_markread.setTextColor(getResources().getColor(R.color.grey));
			tv_markread.setClickable(false);
		}
	}

	/** 取消全选 */
	private void checkAllCancel() {
		for (int i = 0; i < messageItemChecked.size(); i++) {
			messageItemChecked.put(i, false);
		}
		adapter.notifyDataSetChanged();
		tv_delete.setTextColor(getResources().getColor(R.color.grey));
		tv_delete.setText(R.string.message_delete);
		tv_delete.setClickable(false);

		// Clearing the selection leaves no unread message selected, so the list is emptied and
		// mark-read disabled.
		unReadlst.clear();
		tv_markread.setTextColor(getResources().getColor(R.color.grey));
		tv_markread.setClickable(false);
	}

	/** 删除选中的消息 */
	private void delete() {
		int len = messageItemChecked.size(); // 数组长度
		List<String> delList = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			if (messageItemChecked.get(i)) {
				// Each selected record is deleted from the database by its id, and its position is
				// dropped from unReadlst by string value.
				pushMessageDS.deleteRecord("Id=?", String.valueOf(messageDataBeans.get(i).getId()));
				delList.add(String.valueOf(i));
				unReadlst.remove(String.valueOf(i));
			}
		}
		for (int k = 0; k < delList.size(); k++) {
			// delList is ascending and every earlier removal shifts later items left by one, so
			// the k-th index is reduced by k; with positions 1, 3, 4 in a six-item list this
			// removes index 1, then 3-1=2, then 4-2=2, the original items 1, 3 and 4.
			messageDataBeans.remove(Integer.parseInt(delList.get(k)) - k);
		}
		// Positions have shifted, so the map is rebuilt all-false for the new size; old keys would
		// point at different messages.
		messageItemChecked.clear();
		for (int j = 0; j < messageDataBeans.size(); j++) {
			messageItemChecked.put(j, false);
		}
		adapter.notifyDataSetChanged();
		tv_delete.setText(R.string.message_delete);
		tv_delete.setTextColor(getResources().getColor(R.color.grey));
		tv_delete.setClickable(false);
		tv_markread.setTextColor(getResources().getColor(R.color.grey));
		tv_markread.setClickable(false);

		// 所有信息都被删除。跳转
		if (messageDataBeans.size() == 0) {
			// finish() only schedules the close, so the unread count below is still stored and
			// broadcast for the emptied list.
			finish();
		}
		updateUnreadCount();
	}

	/** 按剩下的未读消息更新未读条数和未读标志 */
	private void updateUnreadCount() {
		// Counts readFlag 0 over every remaining loaded message, not only selected ones; three
		// left with flags 0, 1, 0 store 2 and broadcast true.
		int unread = 0;
		for (MessageDataBean bean : messageDataBeans) {
			if (bean.getReadFlag() == 0) {
				unread++;
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("HasNewMessage", unread);
		new BabyMessLastGetTimeDatabaseService(this).updateRecord(cv, "BabyId=?", currentBabyId);
		updateNewMessageFlag(unread > 0);
	}

	/**
	 * 更新未读消息标志
	 */
	private void updateNewMessageFlag(boolean flag) {
		// The broadcast carries the baby id and whether any unread message remains, so receivers
		// can update their new-message mark.
		Intent intent = new Intent();
		intent.putExtra("CurrentBabyId", currentBabyId);
		intent.putExtra("HAVE_NEW_MESSAGE", flag);
		intent.setAction("com.velneren.watch.intent.action.HAVE_NEW_MESSAGE");
		sendBroadcast(intent);
	}

	/** 将选中的未读消息标记为已读 */
	private void markReaded() {
		for (int i = 0; i < unReadlst.size(); i++) {
			// Entries are positions parsed back to int; already-read messages are skipped. The
			// database row is updated by id and the bean in memory too, so the list and
			// updateUnreadCount see the change without reloading.
			if (messageDataBeans.get(Integer.parseInt(unReadlst.get(i))).getReadFlag() == 0) {
				ContentValues cv = new ContentValues();
				cv.put("ReadFlag", Integer.valueOf(1));
				pushMessageDS.updateRecord(cv, "id=?", String.valueOf(messageDataBeans.get(Integer.parseInt(unReadlst.get(i))).getId()));
				messageDataBeans.get(Integer.parseInt(unReadlst.get(i))).setReadFlag(1);
			}
		}
		// Every listed message is now read, so the list is cleared and mark-read disabled.
		unReadlst.clear();
		adapter.notifyDataSetChanged();
		tv_markread.setTextColor(getResources().getColor(R.color.grey));
		tv_markread.setClickable(false);
		updateUnreadCount();
	}

}
