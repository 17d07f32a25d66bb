/*
 * Shows one moment post with its comments, taking the post bean from the intent under a key picked
 * by the "type" extra. initView builds a list header, fills it from the bean, and wires the like,
 * comment and publish taps. Each server call goes through HttpRequest.httpCall with a
 * DefaultHttpCallback whose success handler updates the views and the shared fields mDatas,
 * mCommentNum and commontDatas. getCommentList replaces the comment list, and getLoadMore appends
 * pages starting after the last loaded comment id. The report popup, reachable from the options
 * menu only when type is "reportMoment", sends a report category and then shows a confirmation
 * dialog.
 */
package com.cysarix.findmoment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cysarix.adapter.CommentAdapter;
import com.cysarix.databeans.CheckFindMomentBean;
import com.velneren.activity.BaseActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.cysarix.utils.TimeLogicUtil;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.logcat.logger.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 评论详情、举报朋友圈列表详情、我的朋友圈详情界面
 */
public class CommentActivity extends BaseActivity implements OnLoadListView.OnLoadListener, View.OnClickListener {
	private static final String TAG = "CommentActivity";
	private TextView mTvlikeNum;
	private PopupWindow mPopupWindow;
	private TextView mTvCommentNum;
	private ImageView mIvUserHeader;
	private TextView mTvUserNickname;
	private TextView mContent;
	private TextView mPublishTime;
	private ImageView mIvMomentIMG;
	private TextView mTvCommentPublish;
	private EditText mEtCommentSMS;
	private SwipeRefreshLayout mCommentRefreshLayout;
	private OnLoadListView mLvComment;
	/**
	 * Backs the adapter: getCommentList clears and refills it, getLoadMore appends to it, and the
	 * id of its last element is where the next page starts.
	 */
	private List<CommontData> commontDatas = new ArrayList<CommontData>();
	private CommentAdapter mCommentAdapter;
	/**
	 * Seeded from the bean in initView and incremented after each successful publish; only this
	 * field and the header text change, not the bean's own commentNum.
	 */
	private int mCommentNum;
	/**
	 * Stays null when type matches none of the three known values; the like, publish, refresh,
	 * load-more and image handlers all dereference it.
	 */
	private CheckFindMomentBean mDatas;
	private LinearLayout mLlLlayoutInput;
	private LinearLayout mLlCommentView;
	/**
	 * Tracks whether the comment input bar is open; every hide path clears the text, hides the
	 * keyboard, sets the bar GONE and resets this flag together.
	 */
	private boolean isETShow = false;
	/**
	 * Chooses which intent extra holds the bean and whether the options menu is inflated.
	 */
	private String type;
	/**
	 * These four option views are reassigned each time reportMoment builds a popup, so
	 * reportContent's success handler writes into the most recently built popup.
	 */
	private TextView mdisu;
	private TextView mbaoli;
	private TextView myaoyan;
	private TextView mqita;
	private int mItemPosition;
	private String noMoreData;
	public static final String EXTRA_USER_MDATAS = "user_mdatas";
	public static final String TYPE = "type";
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment);

		// Loaded before initView because the load-more path shows this text as a toast.
		noMoreData = this.getResources().getString(R.string.no_more_data);

		initView();
	}

	private void initView() {
		mCommentRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_layout_refresh);
		// 设置init样式
		mCommentRefreshLayout.setColorScheme(android.R.color.holo_blue_dark, R.color.light_blue_main,
				android.R.color.holo_blue_dark, R.color.light_blue_main);

		// Puts the spinner into the refreshing state at once; getCommentList's callbacks are what
		// turn it off again.
		RefreshLayout();
		mLvComment = (OnLoadListView) findViewById(R.id.lv_comment);
		// 设置加载更多监听
		mLvComment.setOnLoadListener(this);
		// getHeaderView also assigns the header fields that the code below uses, and the header is
		// added before initData calls setAdapter, which older ListView versions require.
		mLvComment.addHeaderView(getHeaderView());

		mLlLlayoutInput = (LinearLayout) findViewById(R.id.ll_layout_input);
		mEtCommentSMS = (EditText) findViewById(R.id.et_comment_sms);
		mTvCommentPublish = (TextView) findViewById(R.id.tv_comment_publish);

		initData();

		type = getIntent().getStringExtra(TYPE);
		// Defaults to -1 when the previous screen passed no position.
		mItemPosition = getIntent().getIntExtra("item_position", -1);//上一个页面传过来的
		// Each type keeps the bean under its own extra key, so the caller has to pair the type
		// with the matching key.
		if (type.equals("unReportMoment")) {
			mDatas = (CheckFindMomentBean) getIntent().getParcelableExtra("mymoment_key");
		} else if (type.equals("reportMoment")) {
			mDatas = (CheckFindMomentBean) getIntent().getParcelableExtra("findmoment_key");
		}else if (type.equals("commentreport")) {
			mDatas = (CheckFindMomentBean) getIntent().getParcelableExtra("findadapterkey");
		}

		if (mDatas != null) {
			// An empty text hides the content view but the rest of the header is still filled.
			if(TextUtils.isEmpty(mDatas.content)){
				mContent.setVisibility(View.GONE);
			}
			mCommentNum=mDatas.commentNum;
			// The request is asynchronous, so the header below is filled before any comments
			// arrive.
			getCommentList(mDatas.getId() + "");
			mContent.setText(mDatas.getContent());
			mTvUserNickname.setText(mDatas.getPostPerson());
			mTvlikeNum.setText(mDatas.getLikeNum() + "");
			mTvCommentNum.setText(mDatas.getCommentNum() + "");
			ImageLoader.getInstance().displayImage(mDatas.getPostPersonHeadImage(), mIvUserHeader);
			// The publish time is in seconds; multiplying by 1000L forces long arithmetic, so
			// 1,500,000,000 s becomes 1,500,000,000,000 ms instead of overflowing an int.
			Date date = new Date(mDatas.getPublishTime()*1000L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The time is formatted as "yyyy-MM-dd HH:mm:ss" and that string is passed with this
			// context to TimeLogicUtil.timeLogic, whose result is what the view shows.
			mPublishTime.setText(TimeLogicUtil.timeLogic(String.valueOf(sdf.format(date)),this));
			if (TextUtils.isEmpty(mDatas.getThumbnailUrl())) {
				mIvMomentIMG.setVisibility(View.GONE);
			} else {
				mIvMomentIMG.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mDatas.getThumbnailUrl(), mIvMomentIMG);
			}
			
			// The icon reflects the user's current like state: the normal drawable when not liked,
			// the selected one when liked.
			if (!mDatas.isYouLike()) {
				Drawable drawable= getResources().getDrawable(R.drawable.find_good_normal);
		        // setCompoundDrawables draws with the drawable's existing bounds, so they are set
		        // to its minimum size first or the icon would not appear.
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		        mTvlikeNum.setCompoundDrawables(drawable, null, null, null);
			}else {
				Drawable drawable= getResources().getDrawable(R.drawable.find_good_select);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		        mTvlikeNum.setCompoundDrawables(drawable, null, null, null);
			}
		}

		// The same TOPIC_LIKE call is used for both like and unlike; only the success handler
		// decides which by reading the bean's current state.
		mTvlikeNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpParamsBuild params = HttpParamsBuild.newBuilder()
						.putParam("tid", mDatas.getId()).putBaseParams().build();
				HttpRequest.httpCall(CommentActivity.this, HttpURLConstant.RequestUrl.TOPIC_LIKE, params,
						new DefaultHttpCallback(CommentActivity.this) {
							
							@Override
							public void success(Map<String, Object> data) {
								// Flips the local state: with likeNum 5 and liked, the view shows
								// 4 and the bean becomes 4 and unliked; with 5 and unliked it
								// shows 6.
								if (mDatas.isYouLike()) {
									 Drawable drawable= getResources().getDrawable(R.drawable.find_good_normal);
								        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								                        drawable.getMinimumHeight());
								        mTvlikeNum.setCompoundDrawables(drawable, null, null, null);
								        mTvlikeNum.setText((mDatas.likeNum-1)+"");
								        mDatas.setLikeNum(mDatas.likeNum-1);
								        mDatas.setYouLike(false);
								}else {
									Drawable drawable= getResources().getDrawable(R.drawable.find_good_select);
								        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								                        drawable.getMinimumHeight());
								        mTvlikeNum.setCompoundDrawables(drawable, null, null, null);
								        mTvlikeNum.setText((mDatas.likeNum+1)+"");
								        mDatas.setLikeNum(mDatas.likeNum+1);
								        mDatas.setYouLike(true);
								}
							}
							
							@Override
							public void failure(int code) {
								super.failure(code);
							}
						});
			}
		});
		// 点击评论数图标，即mTvCommentNum跳出评论框
		mTvCommentNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isETShow) {
					// 显示
					mLlLlayoutInput.setVisibility(View.VISIBLE);
					// The field is made focusable before requestFocus so that getCurrentFocus
					// inside showSoftInput finds a view; otherwise no keyboard is shown.
					mEtCommentSMS.setFocusable(true);
					mEtCommentSMS.setFocusableInTouchMode(true);
					mEtCommentSMS.requestFocus();
					showSoftInput(true);
					isETShow = true;
				} else {
					// 隐藏
					mEtCommentSMS.setText("");
					mLlLlayoutInput.setVisibility(View.GONE);
					showSoftInput(false);
					isETShow = false;
				}
			}
		});

		mTvCommentPublish.setOnClickListener(new View.OnClickListener() {
			// Per-listener timestamp starting at 0, so the first tap passes the check.
			long lastClick;

			@Override
			public void onClick(View v) {
				// Two-second throttle: taps at t and t+1500 ms send once, and a tap at t+2100 ms
				// is accepted again; the timestamp updates even when the text turns out empty.
				if (System.currentTimeMillis() - lastClick > 2000) {
					lastClick = System.currentTimeMillis();
					String mCommentSMS = mEtCommentSMS.getText().toString().trim();
					// 非空的情况下发表评论
					if (!TextUtils.isEmpty(mCommentSMS)) {
						// 创建一个CommontData对象保存评论内容
						CommontData bean = new CommontData();
						bean.setContent(mCommentSMS);
						bean.setParentId(0);
						bean.setLevel(0);
						bean.setCommentTime(System.currentTimeMillis());

						// 提交到后台
						publishComment(bean, mDatas.getId() + "");

					}
				}
			}
		});

		// Tapping the header's comment area closes an open input bar without sending anything.
		mLlCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isETShow) {
					// 隐藏
					mEtCommentSMS.setText("");
					showSoftInput(false);
					mLlLlayoutInput.setVisibility(View.GONE);
					isETShow = false;
				}
			}
		});
	}

	/**
	 * 刷新
	 */
	private void RefreshLayout() {
		mCommentRefreshLayout.setRefreshing(true);
		// 顶部刷新的几个圆圈
		mCommentRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pullToRefresh();
			}
		});

	}

	private void pullToRefresh() {
		// Waits one second before reloading; the Handler is created on the UI thread, so the
		// runnable and the request it starts run there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// 更新数组中的内容
				getCommentList(mDatas.getId() + "");

			}
		}, 1000);
	}

	private void initData() {
		// The adapter is created once around commontDatas; later calls only notify it.
		if (mCommentAdapter == null) {
			mCommentAdapter = new CommentAdapter(commontDatas, this);
			mLvComment.setAdapter(mCommentAdapter);
		} else {
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	private void getCommentList(String id) {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("tid", id).putBaseParams().build();
		HttpRequest.httpCall(CommentActivity.this, HttpURLConstant.RequestUrl.COMMENT_LIST, params,
				new DefaultHttpCallback(CommentActivity.this) {
					@SuppressWarnings("unchecked")
					@Override
					public void success(Map<String, Object> data) {
						// The spinner is stopped before parsing, so it stops even when the
						// response has no comment array.
						mCommentRefreshLayout.setRefreshing(false);
						if (!TextUtils.isEmpty(data.toString()) || data.toString().length() >= 15) {

							// getJSONArray returns null when "topicComments" is missing, in which
							// case the list and adapter are left untouched.
							JSONArray jsonArray = new JSONObject(data).getJSONArray("topicComments");
							if (jsonArray != null) {

								if (!TextUtils.isEmpty(jsonArray.toString())) {
									// Replaces the whole list, so a refresh shows only the first
									// page and drops any pages added by getLoadMore.
									commontDatas.clear();
									commontDatas.addAll(JSON.parseArray(jsonArray.toString(), CommontData.class));
								}
								mCommentAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void failure(int code) {
						// Both the failure and error paths also stop the spinner before the
						// default handling runs.
						mCommentRefreshLayout.setRefreshing(false);
						super.failure(code);
					}

					@Override
					public void error(VolleyError error) {
						mCommentRefreshLayout.setRefreshing(false);
						super.error(error);
					}
				});
	}

	private void publishComment(CommontData bean, String id) {
		// Only the trimmed text and the post id go to the server.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("content", bean.getContent())
				.putParam("tid", id).build();

		HttpRequest.httpCall(CommentActivity.this, HttpURLConstant.RequestUrl.PUBLISH_COMMENT, params,
				new DefaultHttpCallback(CommentActivity.this) {
					@Override
					public void success(Map<String, Object> data) {
						LogUtil.d(TAG, "comment_success");
						// Closes the input bar only if it is still open, mirroring the other hide
						// paths.
						if (isETShow) {
							// 隐藏
							mEtCommentSMS.setText("");
							showSoftInput(false);
							mLlLlayoutInput.setVisibility(View.GONE);
							isETShow = false;
						}
						// The count is bumped locally instead of being read back from the server.
						mCommentNum++;
						mTvCommentNum.setText(String.valueOf(mCommentNum));
						// The reload is asynchronous, so the notify on the next line runs on the
						// old list; the new comments appear when getCommentList's own callback
						// notifies.
						getCommentList(mDatas.getId() + "");
						mCommentAdapter.notifyDataSetChanged();
					}

					@Override
					public void failure(int code) {
						LogUtil.d(TAG, "comment_failure");
						super.failure(code);
					}

					@Override
					public void error(VolleyError error) {
						LogUtil.d(TAG, "comment_error");
						super.error(error);
					}
				});

	}

	/**
	 * 软键盘支持隐藏或显示，在当前Activity中获取当前EditText的焦点，在此方法中被调用
	 * 
	 * @param isShowSoftInput
	 *            为true时显示软键盘，为false时隐藏软键盘
	 **/
	@SuppressWarnings("static-access")
	private void showSoftInput(boolean isShowSoftInput) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view nothing happens, which is why callers request focus first.
		if (view != null) {
			if (isShowSoftInput) {
				// toggleSoftInput switches the keyboard's state rather than forcing it open,
				// passing HIDE_NOT_ALWAYS as the hide flag.
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				mInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}

	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result;

		// Returning false shows no menu for these two types; only "reportMoment" inflates the
		// report menu, and any other value reaches super with nothing inflated.
		if (type.equals("unReportMoment") || type.equals("commentreport")) {
			result = false;
		} else {
			if (type.equals("reportMoment")) {
				getMenuInflater().inflate(R.menu.report_moment_menu, menu);
			}
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.report_moment:
			reportMoment();
			break;
		}
		// The selection is still passed to the superclass after a report is handled.
		return super.onOptionsItemSelected(item);
	}

	private void reportMoment() {

		// 点击能把评论弹框隐藏
		if (isETShow) {
			// 隐藏
			mEtCommentSMS.setText("");
			showSoftInput(false);
			mLlLlayoutInput.setVisibility(View.GONE);
			isETShow = false;
		}
		// 一个自定义的布局，作为显示的内容
		View mPopupView = getLayoutInflater().inflate(R.layout.activity_report_moment, null);
		Button mBtCancelReport = (Button) mPopupView.findViewById(R.id.bt_cancel_report);
		mdisu = (TextView) mPopupView.findViewById(R.id.disu);
		mbaoli = (TextView) mPopupView.findViewById(R.id.baoli);
		myaoyan = (TextView) mPopupView.findViewById(R.id.yaoyan);
		mqita = (TextView) mPopupView.findViewById(R.id.qita);

		// 创建PopupWindow对象，宽度填满，高度Wrap_content
		mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		mPopupWindow.setTouchable(true);
		// 设置点击窗口外边窗口消失
		mPopupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 设置动画
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		// Dims the activity window to half alpha while the popup shows; the dismiss listener
		// restores 1.
		setBackgronudAlpha(0.5f);//设置背景色
		// 设置FOCUSABLE_TOUCH_MODEL.
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);

		// 显示PopupWindow
		mPopupWindow.showAtLocation((View) findViewById(R.id.comment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		/**
		 * pop显示状态下按菜单键关闭pop
		 */
		mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first down event of the menu key closes the popup and is consumed;
				// other keys pass through.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					return true;
				} else {
					return false;
				}
			}
		});
		
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override

            public void onDismiss() {
                setBackgronudAlpha(1f);

            }

        });
		
		// One listener serves the cancel button and the four options; the cancel button matches no
		// case, so it sends nothing and only dismisses.
		View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 临时保存点击举报的种类
                String mReportContent = null;
                switch (v.getId()) {
                case R.id.disu:
                    // These strings are sent to the server as the report "type" parameter.
                    mReportContent = "vulgar_harassment";
                    break;
                case R.id.baoli:
                    mReportContent = "violent_pornography";
                    break;
                case R.id.yaoyan:
                    mReportContent = "Rumors_information";
                    break;
                case R.id.qita:
                    mReportContent = "others";
                    break;
                default:
                    break;
                }
                if (mReportContent != null) {
                    // 向后台发送举报任务
                    reportContent(mReportContent);
                }
            	// Dismissing here also fires the dismiss listener, which restores the window
            	// alpha.
            	mPopupWindow.dismiss();
            }
        };

		mBtCancelReport.setOnClickListener(listener);
		mdisu.setOnClickListener(listener);
		mbaoli.setOnClickListener(listener);
		myaoyan.setOnClickListener(listener);
		mqita.setOnClickListener(listener);
	}

	/**
	 * 举报不良信息
	 * 
	 * @param mReportContent
	 */
	protected void reportContent(final String mReportContent) {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("tid", mDatas.getId())
				.putParam("type", mReportContent).putBaseParams().build();
		HttpRequest.httpCall(CommentActivity.this, HttpURLConstant.RequestUrl.CONTENT_REPORT, params,
				new DefaultHttpCallback(CommentActivity.this) {
					@Override
					public void success(Map<String, Object> data) {
						// Writes the sent category string into the matching option view before the
						// confirmation dialog is shown.
						if (mReportContent.equals("vulgar_harassment")) {
							mdisu.setText(mReportContent);
						} else if (mReportContent.equals("violent_pornography")) {
							mbaoli.setText(mReportContent);
						} else if (mReportContent.equals("Rumors_information")) {
							myaoyan.setText(mReportContent);
						} else if (mReportContent.equals("others")) {
							mqita.setText(mReportContent);
						}
						reportContentDialog();
					}

					@Override
					public void failure(int code) {
						super.failure(code);
					}

					@Override
					public void error(VolleyError error) {
						super.error(error);
					}
				});
	}

	/**
	 * 确认在出弹窗
	 */
	protected void reportContentDialog() {
		// The builder comes from CustomAlertDialogUtil with the "is sure report" message; the only
		// button just closes the dialog.
		AlertDialog.Builder builder = CustomAlertDialogUtil.obtainCysarixDialogBuilder(CommentActivity.this,
				R.string.is_sure_report);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 设置弹出pop以外的部分的透明度
	 * @param bgAlpha
	 */
	private void setBackgronudAlpha(float bgAlpha) {
		// Changing the window's alpha attribute fades the whole activity behind the popup.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		this.getWindow().setAttributes(lp);
	}

	private View getHeaderView() {
		// Inflated without a parent; the views found here become the header fields used by
		// initView.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_comment_header, null);
		mIvUserHeader = (ImageView) view.findViewById(R.id.iv_user_headerimg);
		mTvUserNickname = (TextView) view.findViewById(R.id.tv_user_nickname);
		mContent = (TextView) view.findViewById(R.id.content);
		mPublishTime = (TextView) view.findViewById(R.id.tv_publishTime);
		mTvlikeNum = (TextView) view.findViewById(R.id.tv_likenum);
		mTvCommentNum = (TextView) view.findViewById(R.id.tv_commentNum);
		mIvMomentIMG = (ImageView) view.findViewById(R.id.iv_moment_img);
		
		mLlCommentView = (LinearLayout) view.findViewById(R.id.ll_commentView);
		
		// Only the moment image is routed to the activity's onClick.
		mIvMomentIMG.setOnClickListener(this);
		return view;
	}

	// 小图点击后以大图形式展示
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_moment_img:
			Intent intent = new Intent(this,ImagePagerActivity.class);
			
			// Passes every image URL of the post and opens the pager at the first one.
			intent.putExtra("image_urls", (Serializable) mDatas.getImgUrls());
			intent.putExtra("image_index", 0);
			
			startActivity(intent);
			break;
		}

	}

	// 加载更多
	@Override
	public void onLoad() {
		// 延迟加载更多的数据
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getLoadMore();
				// loadComplete runs as soon as the request is sent, before its response arrives.
				mLvComment.loadComplete();
			}
		}, 2000);

	}

	protected void getLoadMore() {
		// With no comments loaded there is no id to page from, so only the "no more data" toast is
		// shown.
		if (commontDatas.size() < 1) {
			Toast.makeText(getApplicationContext(), noMoreData, Toast.LENGTH_SHORT).show();
		} else {

			// The last loaded comment's id is the paging start point.
			Long startId = commontDatas.get((commontDatas.size() - 1)).getId();
			final Integer pageSize = 10;
			HttpParamsBuild params = buildParamsOfQueryMessageFormNet2(startId, pageSize);
			HttpRequest.httpCall(CommentActivity.this, HttpURLConstant.RequestUrl.COMMENT_LIST, params,
					new DefaultHttpCallback(CommentActivity.this) {
						@SuppressWarnings("unchecked")
						@Override
						public void success(Map<String, Object> data) {

							if (!TextUtils.isEmpty(data.toString()) || data.toString().length() >= 15) {
								JSONArray jsonArray = new JSONObject(data).getJSONArray("topicComments");
								if(jsonArray==null){
									Toast.makeText(getApplicationContext(), noMoreData, Toast.LENGTH_SHORT).show();
								}else {
									// A short page means the end: with pageSize 10 and 4 items
									// returned, the toast shows and the 4 items are still
									// appended.
									if(jsonArray.size()<pageSize){
										Toast.makeText(getApplicationContext(), noMoreData, Toast.LENGTH_SHORT).show();
									}
									if (!TextUtils.isEmpty(jsonArray.toString())) {
										commontDatas.addAll(JSON.parseArray(jsonArray.toString(), CommontData.class));
									}
									mCommentAdapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void failure(int code) {
							super.failure(code);
						}
					});
		}

	}

	/**
	 * @description: 创建用于查询更多消息的http请求参数
	 * @return
	 */
	private HttpParamsBuild buildParamsOfQueryMessageFormNet3(final Long startId, final Integer size, final Long endId) {
		// Holds the paging JSON with only the non-null fields; startId 57 and size 10 give an
		// object with startId and size but no endId.
		String page;

		JSONObject obj = new JSONObject();
		if (startId != null) {
			obj.put("startId", startId);
		}
		if (size != null) {
			obj.put("size", size);
		}
		if (endId != null) {
			obj.put("endId", endId);
		}

		page = obj.toString();

		// Sends the post id and the paging JSON as the "page" parameter alongside the base
		// parameters.
		return HttpParamsBuild.newBuilder().putBaseParams().putParam("tid", mDatas.getId() + "")
				.putParam("page", page).build();
	}
	
	/**
	 * 封装请求参数
	 * 
	 * @param pageSize
	 *            每页数据项数
	 * @param endId
	 *            结束id
	 * @return
	 */
	private HttpParamsBuild buildParamsOfQueryMessageFormNet(final Integer pageSize, final Long endId) {

		// Pages ending at an id; startId is left out of the JSON.
		return buildParamsOfQueryMessageFormNet3(null, pageSize, endId);
	}

	private HttpParamsBuild buildParamsOfQueryMessageFormNet2(final Long startId, final Integer pageSize) {
		// Used by getLoadMore to page forward from a start id; endId is left out.
		return buildParamsOfQueryMessageFormNet3(startId, pageSize, null);
	}
}
