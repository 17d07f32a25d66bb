/*
 * Shows the profile of the baby whose local record matches the stored CurrentBabyId. It lets an
 * admin edit each field through dialogs and sends the edits to the server when the user leaves the
 * screen. Each dialog writes only to its row's TextView, so the visible rows act as the edit
 * buffer. saveBabyInfo reads those rows back, posts them, and on success copies them into the
 * local database. onResume and onRestart reload the record and redraw every row, replacing
 * anything not yet stored.
 */
package com.velneren.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.common.widget.circleimage.CircularImage;
import com.data.json.JsonUtil;
import com.pellenor.database.service.BabyMessLastGetTimeDatabaseService;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.util.DataConvertUtils;
import com.velneren.util.DateUtils;
import com.velneren.utils.ChenJinShi;
import com.velneren.utils.inputlimit.InputUtils;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.BabyParams;
import com.network.http.params.Params;

import java.util.Date;
import java.util.Map;

/**
 * Handles every row click and the start-use button through the single onClick switch below.
 */
public class BabyInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button startUse;
	private RelativeLayout layout_head_img, layout_nickname, layout_birthday,
			layout_sex, layout_height, layout_weight, layout_grade;
	private ImageView iv_head_image, iv_nickname, iv_birthday, iv_sex,
			iv_height, iv_weight, iv_grade;

	private CircularImage baby_img;
	private TextView head, nickname, birthday, sex, height, weight, grade;
	/**
	 * Head image location handed to HeadImgSetActivity; refreshed from the record in onCreate and
	 * initView.
	 */
	private String tempImagePath = "";
	/**
	 * Scratch index shared by the sex and grade dialogs; each dialog resets it before opening so a
	 * confirm without a tap keeps the current choice.
	 */
	private int selectIndex = 0;
	/**
	 * Initial selection of the sex dialog: 1 when the row shows the girl text, else 0.
	 */
	private int checkedItem;
	private String grades[];
	private String TAG = "BabyInfoDetailActivity";
	private ImageLoader imageLoader = null;
	private BindedWatchDatabaseService ads;
	private BabyMessLastGetTimeDatabaseService blgts;
	private BabyDataBean babyDataBean;
	/**
	 * Committed index into grades, sent as BabyClassType; starts at the record's class type, or 0
	 * when there is no record.
	 */
	private int gradeSelectIndex;
	/**
	 * True only when a record exists and its admin user id, as a string, equals the stored
	 * FamilyUserId; decides editing, arrows and which save request runs.
	 */
	private boolean isAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_info_detail_layout);
		getActionBar().setHomeButtonEnabled(true);

		ads = new BindedWatchDatabaseService(this);
		blgts = new BabyMessLastGetTimeDatabaseService(this);
		// May return null when no row matches, which the branches below and initView handle.
		babyDataBean = ads.getSingleRecord(BabyDataBean.class,
				"bindWatchBabyId=?", AppConfig.getInstance().getDBValue(
						"CurrentBabyId"));
		if (babyDataBean == null) {
			tempImagePath = "";
		} else {
			tempImagePath = babyDataBean.getHeadImage();
		}
		if (babyDataBean != null
				&& babyDataBean.getBabyAdminUserId().toString()
						.equals(AppConfig.getInstance().getDBValue("FamilyUserId"))) {
			isAdmin = true;
		} else {
			isAdmin = false;
		}
		imageLoader = GetHttpUtils.getInstance(this).getImageLoader();

		baby_img = (CircularImage) findViewById(R.id.baby_img);

		head = (TextView) findViewById(R.id.head);
		nickname = (TextView) findViewById(R.id.tv_nickname);
		birthday = (TextView) findViewById(R.id.tv_birthday);
		sex = (TextView) findViewById(R.id.tv_sex);
		height = (TextView) findViewById(R.id.tv_height);
		weight = (TextView) findViewById(R.id.tv_weight);
		grade = (TextView) findViewById(R.id.tv_grade);
		layout_head_img = (RelativeLayout) findViewById(R.id.lot_head_image);
		layout_nickname = (RelativeLayout) findViewById(R.id.lot_nickname);
		layout_birthday = (RelativeLayout) findViewById(R.id.lot_birthday);
		layout_sex = (RelativeLayout) findViewById(R.id.lot_sex);
		layout_height = (RelativeLayout) findViewById(R.id.lot_height);
		layout_weight = (RelativeLayout) findViewById(R.id.lot_weight);
		layout_grade = (RelativeLayout) findViewById(R.id.lot_grade);

		iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
		iv_nickname = (ImageView) findViewById(R.id.iv_nickname);
		iv_birthday = (ImageView) findViewById(R.id.iv_birthday);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_height = (ImageView) findViewById(R.id.iv_height);
		iv_weight = (ImageView) findViewById(R.id.iv_weight);
		iv_grade = (ImageView) findViewById(R.id.iv_grade);
		// Class types are used directly as indexes into this array, so a stored class type must
		// lie within 0..grades.length-1.
		grades = getResources().getStringArray(R.array.grade_array);
		gradeSelectIndex = babyDataBean == null ? 0 : babyDataBean.getBabyClassType();
		setClickListener(isAdmin);
		// A non-empty fromBind value shows the start-use button and makes every row clickable even
		// for a non-admin. isAdmin itself is unchanged, so arrows and saving still follow it.
		String fromBind =getValue("fromBind",true);
		if(!TextUtils.isEmpty(fromBind)){
			startUse = (Button) findViewById(R.id.btn_start_use);
			startUse.setOnClickListener(this);
			startUse.setVisibility(View.VISIBLE);
			setClickListener(true);
		}
	}

	/**
	 * Passing false registers nothing, and no listener is ever removed here, so a later true call
	 * only adds rows.
	 */
	private void setClickListener(boolean isAdmin) {
		if (isAdmin) {// 管理员有权修改
			layout_head_img.setOnClickListener(this);
			layout_nickname.setOnClickListener(this);
			layout_grade.setOnClickListener(this);
			layout_weight.setOnClickListener(this);
			layout_height.setOnClickListener(this);
			layout_sex.setOnClickListener(this);
			layout_birthday.setOnClickListener(this);
		}
	}

	/**
	 * Overwrites every row with the stored record, so an edit not yet written to the database is
	 * replaced; with no record only the arrows are updated.
	 */
	private void initView() {
		if (babyDataBean == null) {
			showArrows();
			return;
		}
		nickname.setText("" + babyDataBean.getBabyLikeName());
		birthday.setText("" + babyDataBean.getBabyBirthdy());
		// Sex code 1 shows girl and any other code shows boy; saveBabyInfo maps the text back to 0
		// or 1.
		if (babyDataBean.getBabySex() == 1) {
			sex.setText(R.string.girl);
		} else {
			sex.setText(R.string.boy);
		}
		height.setText(babyDataBean.getBabyHigh() + "");
		weight.setText(babyDataBean.getBabyWeith() + "");
		grade.setText(grades[babyDataBean.getBabyClassType()]);
		tempImagePath = babyDataBean.getHeadImage();

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(baby_img,
				R.drawable.headimg0, R.drawable.headimg0);
		// Volley shows headimg0 while loading and when the load fails.
		imageLoader.get(babyDataBean.getHeadImage(), listener);
		showArrows();
	}

	private void showArrows() {
		if (isAdmin) {// 管理员有权修改
			iv_head_image.setVisibility(View.VISIBLE);
			iv_birthday.setVisibility(View.VISIBLE);
			iv_sex.setVisibility(View.VISIBLE);
			iv_height.setVisibility(View.VISIBLE);
			iv_weight.setVisibility(View.VISIBLE);
			iv_grade.setVisibility(View.VISIBLE);
			iv_head_image.setImageResource(R.drawable.arrow);
			iv_nickname.setImageResource(R.drawable.arrow);
			iv_birthday.setImageResource(R.drawable.arrow);
			iv_sex.setImageResource(R.drawable.arrow);
			iv_height.setImageResource(R.drawable.arrow);
			iv_weight.setImageResource(R.drawable.arrow);
			iv_grade.setImageResource(R.drawable.arrow);
		} else {
			iv_head_image.setVisibility(View.INVISIBLE);
			iv_nickname.setVisibility(View.INVISIBLE);
			iv_birthday.setVisibility(View.INVISIBLE);
			iv_sex.setVisibility(View.INVISIBLE);
			iv_height.setVisibility(View.INVISIBLE);
			iv_weight.setVisibility(View.INVISIBLE);
			iv_grade.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Maps grade codes -1..10 to labels, so each code is one less than the constant's ordinal:
	 * Grade_3 is ordinal 2, code 1.
	 */
	public enum Grade {
		Grade_1(-1, "其他"), // 未知
		Grade_2(0, "未上学"), // 0
		Grade_3(1, "幼儿园小班"), // 1
		Grade_4(2, "幼儿园中班"), // 2
		Grade_5(3, "幼儿园大班"), // 3
		Grade_6(4, "学前班"), // 4
		Grade_7(5, "小学一年级"), // 5
		Grade_8(6, "小学二年级"), // 6
		Grade_9(7, "小学三年级"), // 7
		Grade_10(8, "小学四年级"), // 8
		Grade_11(9, "小学五年级"), // 9
		Grade_12(10, "小学六年级");// 10

		/**
		 * Mutable through the setters below; enum constants are shared for the whole process, so a
		 * change affects every user of that constant.
		 */
		private int code;
		private String value;

		public int getCode() {
			return code;
		}

		/**
		 * Linear search by code; an unknown code such as 42 falls back to Grade_1's label.
		 */
		public static String getValue(int code) {
			for (int i = 0, len = Grade.values().length; i < len; i++) {
				if (code == Grade.values()[i].getCode()) {
					return Grade.values()[i].getValue();
				}
			}
			return Grade_1.value;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Linear search by label; value must be non-null, and an unknown label returns 0, which is
		 * Grade_2's code, not Grade_1's -1.
		 */
		public static int getCode(String value) {
			for (int i = 0, len = Grade.values().length; i < len; i++) {
				if (value.equals(Grade.values()[i].getValue())) {
					return Grade.values()[i].getCode();
				}
			}
			return 0;
		}

		public void setValue(String value) {
			this.value = value;
		}

		Grade(int code, String value) {
			this.code = code;
			this.value = value;
		}

		/**
		 * Labels in declaration order, so index i holds the label for code i-1.
		 */
		public static String[] vals() {
			String[] s = new String[values().length];
			for (int i = 0, len = values().length; i < len; i++) {
				s[i] = values()[i].getValue();
			}
			return s;
		}
	}

	/**
	 * Edits here only change the row text; nothing is sent until saveBabyInfo runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lot_head_image: {
			// 先保存已修改信息
			boolean finishActivity = false;
			// Posts the current rows without finishing before opening the head image screen; the
			// request is asynchronous, so the new screen opens without waiting for the response.
			saveBabyInfo(finishActivity);
			Intent intent = new Intent();
			intent.putExtra("imageHeadPath", tempImagePath);
			intent.setClass(BabyInfoDetailActivity.this,
					HeadImgSetActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.lot_nickname: {
			final EditText et = new EditText(this);
			et.setText(nickname.getText());
			// Places the cursor after the existing nickname.
			et.setSelection(nickname.length());
			new AlertDialog.Builder(this)
					.setTitle(R.string.baby_name_title_tips)
					.setIcon(android.R.drawable.ic_dialog_info).setView(et)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(et.getText().toString()
									.trim())) {
								// Only text that passes measure goes on to the special-character
								// check; text that fails leaves the nickname unchanged.
								boolean b = InputUtils.measure(
										BabyInfoDetailActivity.this, et
												.getText().toString().trim(),
										12, 20);
								if (b) {
									if (InputUtils
											.IsContainSpecialCharacters(et
													.getText().toString().trim())) {
										Toast.makeText(
												BabyInfoDetailActivity.this,
												R.string.can_not_input_special_character,
												Toast.LENGTH_SHORT).show();
									} else {
										// Stores the text as typed, including leading or trailing
										// spaces that the trimmed checks ignored.
										nickname.setText(et.getText());
									}
								}
							} else {
								Toast.makeText(BabyInfoDetailActivity.this,
										R.string.empty_enter_tips,
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		}
		case R.id.lot_birthday: {
			String b = birthday.getText().toString();
			// Seeds the picker from the row's text; Date.getYear counts from 1900 and getMonth is
			// zero-based, which is what DatePickerDialog expects.
			Date date = DateUtils.toDate(b);
			new DatePickerDialog(BabyInfoDetailActivity.this,
					AlertDialog.THEME_TRADITIONAL,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so year 2015, month 0, day 9 builds
							// "2015-1-9". A date later than the current time is rejected and the
							// row is left unchanged.
							long preBirthday = DateUtils.toDate(
									year + "-" + (monthOfYear + 1) + "-"
											+ dayOfMonth).getTime();
							long currentTime = System.currentTimeMillis();
							if (preBirthday > currentTime) {
								Toast.makeText(BabyInfoDetailActivity.this,
										R.string.choose_right_date,
										Toast.LENGTH_SHORT).show();
							} else {
								birthday.setText(year + "-" + (monthOfYear + 1)
										+ "-" + (dayOfMonth));
							}
						}
					}, date.getYear() + 1900, date.getMonth(), date.getDate())
					.show();
			break;
		}
		case R.id.lot_sex: {
			String s = sex.getText().toString();
			final String sexs[] = getResources().getStringArray(
					R.array.baby_sex_array);
			// Index 1 of baby_sex_array is taken as girl and index 0 as boy.
			checkedItem = 0;
			if (s.equals(getResources().getString(R.string.girl))) {
				checkedItem = 1;
			}
			this.selectIndex = checkedItem;
			new AlertDialog.Builder(this)
					.setTitle(R.string.baby_sex_title_tips)
					.setSingleChoiceItems(sexs, checkedItem,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									BabyInfoDetailActivity.this.selectIndex = which;
								}

							})
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the confirm button writes the row; cancel leaves it as
									// it was.
									sex.setText(sexs[selectIndex]);

								}
							}).setNegativeButton(R.string.no, null).show();
			break;
		}
		case R.id.lot_height: {
			final EditText et = new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setText(height.getText());
			et.setSelection(height.length());
			new AlertDialog.Builder(this)
					.setTitle(R.string.baby_height_title_tips)
					.setIcon(android.R.drawable.ic_dialog_info).setView(et)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(et.getText())) {
								try {
									// A parse failure lands in the catch below. The range 50..180
									// is inclusive, and the float is shown with a decimal, so 120
									// becomes "120.0".
									float heightStr = DataConvertUtils.toFloat(
											et.getText());
									if (heightStr > 180 || heightStr < 50) {// 身高不在50到180之间
										Toast.makeText(
												BabyInfoDetailActivity.this,
												R.string.height_range,
												Toast.LENGTH_SHORT).show();
									} else {
										height.setText(heightStr + "");
										// Runs after the value is already stored, so it only
										// warns.
										if (InputUtils
												.IsContainSpecialCharacters(et
														.getText().toString()
														.trim())) {
											Toast.makeText(
													BabyInfoDetailActivity.this,
													R.string.can_not_input_special_character,
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (Exception e) {
									Toast.makeText(BabyInfoDetailActivity.this,
											R.string.input_num_tips,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(BabyInfoDetailActivity.this,
										R.string.empty_enter_tips,
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		}
		case R.id.lot_weight: {
			final EditText et = new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setText(weight.getText());
			et.setSelection(weight.length());
			new AlertDialog.Builder(this)
					.setTitle(R.string.baby_weight_title_tips)
					.setIcon(android.R.drawable.ic_dialog_info).setView(et)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(et.getText())) {
								try {
									float weightStr = DataConvertUtils.toFloat(
											et.getText());
									// The range 15..80 is inclusive; 20 is shown as "20.0", while
									// 90 shows weight_range and keeps the old text.
									if (weightStr > 80 || weightStr < 15) {// 孩子体重超过80公斤或者比15公斤还低
										Toast.makeText(
												BabyInfoDetailActivity.this,
												R.string.weight_range,
												Toast.LENGTH_SHORT).show();
									} else {
										weight.setText(weightStr + "");
									}
									// Runs whether or not the value was in range, and only warns.
									if (InputUtils
											.IsContainSpecialCharacters(et
													.getText().toString().trim())) {
										Toast.makeText(
												BabyInfoDetailActivity.this,
												R.string.can_not_input_special_character,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(BabyInfoDetailActivity.this,
											R.string.input_num_tips,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(BabyInfoDetailActivity.this,
										R.string.empty_enter_tips,
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		}
		case R.id.lot_grade: {
			grade.getText().toString();
			// Starts the dialog's scratch index from the committed grade so an untouched confirm
			// changes nothing.
			this.selectIndex = gradeSelectIndex;
			new AlertDialog.Builder(this)
					.setTitle(R.string.baby_grade_title_tips)
					.setSingleChoiceItems(grades, gradeSelectIndex,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Updated on every tap. The index saveBabyInfo sends changes
									// only when the dialog is confirmed.
									BabyInfoDetailActivity.this.selectIndex = which;
								}

							})
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Commits the dialog choice; cancel leaves gradeSelectIndex
									// and the row unchanged.
									gradeSelectIndex = selectIndex;
									grade.setText(grades[gradeSelectIndex]);
								}
							}).setNegativeButton(R.string.no, null).show();
			break;
		}
		case R.id.btn_start_use: {
			boolean finishActivity = true;
			// The save request is only queued here; the main screen opens and this activity
			// finishes at once, before any response arrives.
			saveBabyInfo(finishActivity);
			startActivity(DrawerMainActivity.class);
			finish();
			break;
		}
		}
	}

	/**
	 * A non-admin posts only the nickname to DEVICE_FAMILY_BABY_SET, keyed by the stored
	 * CurrentBabyId. An admin posts every field as BabyParams JSON to DEVICE_BABY_SET, keyed by
	 * getValue("bid"). With finishActivity true the screen finishes after either success or
	 * failure.
	 */
	private void saveBabyInfo(boolean finishActivity) {
		if (!isAdmin) {// 不是管理员
			Params nickParams = Params
					.newBuilder()
					.putParam("did",
							AppConfig.getInstance().getDBValue(
									"CurrentBabyId"))
					.putParam("nickName", nickname.getText().toString())
					.service().build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_FAMILY_BABY_SET,
					nickParams, new DefaultHttpCallback(
							BabyInfoDetailActivity.this, true, null) {

						@Override
						public void success(Map<String, Object> data) {
							// A local instance that shadows the ads field for this update.
							BindedWatchDatabaseService ads = new BindedWatchDatabaseService(
									BabyInfoDetailActivity.this);
							ContentValues cv = new ContentValues();
							cv.put("BabyLikeName", nickname.getText().toString());
							ads.updateRecord(cv, "bindWatchBabyId=?",
									getValue("bid"));
							// The nickname is also written to the row in the last-get-time table
							// keyed by BabyId.
							blgts.updateRecord(cv, "BabyId=?",
									getValue("bid"));
							if (finishActivity) {
								finish();
							}
						}

						@Override
						public void failure(int code) {
							// Finishes before the base failure handling runs, then logs the code.
							if (finishActivity) {
								finish();
							}
							super.failure(code);
							Log.i("info",
									"保存宝贝信息失败code=" + code);
						}
					});
		} else {// 管理员
			final BabyParams baby = new BabyParams();
			baby.setBabyLikeName(nickname.getText().toString());
			// Trimmed text equal to the boy string, ignoring case, gives 0; anything else gives 1,
			// matching initView's reading.
			int sexInt = getResources().getString(R.string.boy)
					.equalsIgnoreCase(sex.getText().toString().trim()) ? 0 : 1;
			baby.setBabySex(sexInt);
			baby.setBabyBirthdy(birthday.getText().toString());
			// Row text such as "120.0" converts back to 120.0.
			baby.setBabyHigh(DataConvertUtils.toFloat(height.getText()));
			baby.setBabyWeith(DataConvertUtils.toFloat(weight.getText()));
			// Sends the grades array index, which initView later uses as an index again.
			baby.setBabyClassType(gradeSelectIndex);
			String babyjson = JsonUtil.objectToJson(baby);
			Params params = Params.newBuilder()
					.putParam("did", getValue("bid"))
					.putParam("baby", babyjson).service().build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_SET, params,
					new DefaultHttpCallback(BabyInfoDetailActivity.this, true,
							null) {
						@Override
						public void success(Map<String, Object> data) {
							BindedWatchDatabaseService ads = new BindedWatchDatabaseService(
									BabyInfoDetailActivity.this);
							ContentValues cv = new ContentValues();
							// Values come from the object that was sent rather than the current
							// rows, so the stored row matches the request even if the rows changed
							// meanwhile.
							cv.put("BabyLikeName", baby.getBabyLikeName());
							cv.put("BabySex", baby.getBabySex());
							cv.put("BabyBirthdy", baby.getBabyBirthdy());
							cv.put("BabyHigh", baby.getBabyHigh());
							cv.put("BabyWeith", baby.getBabyWeith());
							cv.put("BabyClassType", baby.getBabyClassType());
							ads.updateRecord(cv, "bindWatchBabyId=?",
									getValue("bid"));
							if (finishActivity) {
								finish();
							}
						}

						@Override
						public void failure(int code) {
							if (finishActivity) {
								finish();
							}
							super.failure(code);
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean finishActivity = false;
		if (item.getItemId() == android.R.id.home) {
			finishActivity = true;
			// The activity stays open until the request's callback calls finish.
			saveBabyInfo(finishActivity);
			return true;
		}
		return false;
	}

	@Override
	protected void onRestart() {
		// Returning to this screen runs onRestart and then onResume, so the record is loaded and
		// the rows redrawn twice.
		babyDataBean = ads.getSingleRecord(BabyDataBean.class,
				"bindWatchBabyId=?", AppConfig.getInstance().getDBValue(
						"CurrentBabyId"));
		initView();
		super.onRestart();
		Log.e(TAG, "*************onRestart");
	}

	@Override
	public void onResume() {
		// Reloads on every resume, including the first, which fills the rows after onCreate.
		babyDataBean = ads.getSingleRecord(BabyDataBean.class,
				"bindWatchBabyId=?", AppConfig.getInstance().getDBValue(
						"CurrentBabyId"));
		initView();
		super.onResume();
		Log.e(TAG, "*************onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "*************onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "*************onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "*************onStop");
	}

	@Override
	public void onBackPressed() {
		// The base call finishes the activity first; the save request is then posted, and its
		// callback's finish is applied to an activity that is already finishing.
		super.onBackPressed();
		boolean finishActivity = true;
		saveBabyInfo(finishActivity);
	}
}
