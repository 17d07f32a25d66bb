/*
 * Shows an in-memory list of sample entries in a ListView through TestMessageAdapter, with an edit
 * field and a button above it. The list is built in onCreateView and bound to a fresh adapter on
 * every onResume. Pressing the button renames the first entry from the text field, inserts a new
 * entry at the top and refreshes the list. The field i gives each entry an increasing id.
 */
package com.cysarix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.adapter.TestMessageAdapter;
import com.cysarix.databeans.DiscoverDataBean;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: MessagesFragment
 * @Description: 消息
 * 
 */
@Deprecated
public class MessagesFragment extends Fragment implements View.OnClickListener {
	private String TAG = MessagesFragment.class.getSimpleName();

	private List<DiscoverDataBean> discoverDataBeans;

	private TestMessageAdapter adapter = null;

	private ListView discoryList = null;

	private ImageLoader imageLoader;

	// 编辑人的名字
	EditText editTextPersonName = null;
	// 编辑人的名字第一个列表项的
	private Button button01Edit;

	/**
	 * Used as the next id and pre-incremented for each new entry. The first build gives ids 1 to
	 * 16, and the first edit adds id 17. It is never reset, so building the list again on the same
	 * instance continues from the last value.
	 */
	int i = 0;

	/**
	 * Builds the data list each time the view is created, and that replaces any entries added by
	 * earlier edits.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_body_page_b, container, false);
		discoryList = (ListView) v.findViewById(R.id.listView01);
		editTextPersonName = (EditText) v.findViewById(R.id.editText01Edit);
		button01Edit = (Button) v.findViewById(R.id.button01Edit);
		button01Edit.setOnClickListener(this);

		initListAlldiscoverDataBeans();

		return v;
	}

	// 使用自定义的BaseAdapter适配数据，显示到ListView01
	public void showByMyBaseAdapter() {
		// Wraps the current list object, so later edits to discoverDataBeans show up once
		// notifyDataSetChanged is called.
		adapter = new TestMessageAdapter(getActivity(), discoverDataBeans);
		discoryList.setAdapter(adapter);
	}

	// 点击编辑按钮，修改第一列表项的名字，并在列表头部添加一项
	public void editPersonAndRefreshListView01() {
		// EditText到LIstView01的映射
		String value = editTextPersonName.getText().toString();
		// The list always holds at least the 16 initial entries, so index 0 exists. The renamed
		// entry moves to position 1 once the new entry is inserted in front of it.
		discoverDataBeans.get(0).name = value;
		// 新添加进去的
		discoverDataBeans.add(0,
				new DiscoverDataBean(++i, "新添加", "现代",
						"http://p4.so.qhimg.com/t0138cb67cc8c2a5434.jpg"));
		// Depends on onResume having created the adapter first.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Registers item, long-press, selection and context-menu listeners on the list. Only the
	 * context-menu listener does work: it uses the pressed item's name as the menu title. The
	 * long-press handler returns false, so the press is not consumed.
	 */
	public void initListView01Event() {
		// 单击事件项
		discoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});

		// 长按事件项
		discoryList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});

		// 选择列表事件项
		discoryList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 上下文菜单，标题为所选条目的名字
		discoryList
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						// The adapter position indexes discoverDataBeans directly, which holds
						// because the adapter wraps this same list in the same order.
						int position = info.position;
						menu.setHeaderTitle(discoverDataBeans.get(position).name);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button01Edit:
			editPersonAndRefreshListView01();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new list of 16 sample entries, each with a name, a region and an image URL, and
	 * each taking the next id from i.
	 */
	public void initListAlldiscoverDataBeans() {
		discoverDataBeans = new ArrayList<DiscoverDataBean>();
		discoverDataBeans.add(new DiscoverDataBean(++i, "李小龙", "美女",
				"http://p4.so.qhimg.com/t01d9ea5a06802585de.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "李小龙", "美女",
				"http://p4.so.qhimg.com/t016ec0aba4ad775aa4.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "李小龙", "美女",
				"http://p4.so.qhimg.com/t01b42fc0434e2dff49.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "李小龙", "美女",
				"http://p2.so.qhimg.com/t01b3d1dcc38a10f33c.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "李小龙", "香港",
				"http://p1.so.qhimg.com/t01fbee3ddb0dd17501.jpg"));

		discoverDataBeans.add(new DiscoverDataBean(++i, "施瓦辛格", "美国",
				"http://p4.so.qhimg.com/t0138cb67cc8c2a5434.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "戴安娜王妃", "英国",
				"http://p1.so.qhimg.com/t01fbee3ddb0dd17501.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "成龙", "香港",
				"http://p3.so.qhimg.com/t01b6033581ea48116d.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "史泰龙", "美国",
				"http://p3.so.qhimg.com/t016122b568c382f6f3.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "圣女贞德", "法国",
				"http://p0.so.qhimg.com/t0125cf4d4c242b6ddf.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "列宁", "苏联",
				"http://p1.so.qhimg.com/t0180ac20709b66619b.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "爱迪生", "美国",
				"http://p1.so.qhimg.com/t017869c51bd805cbbb.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "孔子", "中国",
				"http://p4.so.qhimg.com/t0133a9dc7cf4dfe239.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "杨七郎", "宋朝",
				"http://p0.so.qhimg.com/t0125cf4d4c242b6ddf.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "秦始皇", "秦国",
				"http://p3.so.qhimg.com/t015bd0a23eadff1148.jpg"));
		discoverDataBeans.add(new DiscoverDataBean(++i, "岳飞", "宋朝",
				"http://p0.so.qhimg.com/t010884acc3d1f8d2ca.jpg"));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The adapter is rebuilt and set on every resume, so the list always shows the current
	 * contents of discoverDataBeans.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showByMyBaseAdapter();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

}
