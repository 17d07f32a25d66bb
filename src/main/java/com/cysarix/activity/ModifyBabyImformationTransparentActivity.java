/*
 * Shows a single picker for one child profile field and returns the chosen value to the caller.
 * The request code from the launching intent decides which of the five sections (birthday, height,
 * weight, grade or gender) is made visible. init() must run before the show methods because they
 * read the parsed extras and string arrays, and initViews() must run before them because they
 * configure the pickers. Each picker listener writes its value back into a field, so ok() only
 * reads fields when it packs the result.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;
import com.logcat.logger.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 设置里的各项个人资料
 *
 */
public class ModifyBabyImformationTransparentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Picks the one field this screen edits: 800 birthday, 801 height, 802 weight, 803 grade, 804
	 * gender; for any other value no section is shown and ok() finishes without setting a result.
	 */
	private int requestcode;		//请求码
	// 选项内容
	private String birthday;
	private int height;
	/**
	 * After showWeight() and after each change of either weight picker, this equals weight_integer
	 * + weight_decimal, which is the value ok() returns.
	 */
	private double weight;
	/**
	 * Index into grade_array, used directly as the picker value and returned as is.
	 */
	private int grade;
	/**
	 * Index into gender_array_child, used directly as the picker value and returned as is.
	 */
	private int gender;
	// 标题栏
	private Button bt_ok;
	private Button bt_cancel;
	// 出生日期
	private LinearLayout layout_swich_birthday;
	private DatePicker dp_birthday;
	/**
	 * Follows Calendar and DatePicker in counting months from 0, so ok() adds 1 before formatting.
	 */
	private int year;						//dataPicker的选择
	private int monthOfYear;
	private int dayOfMonth;
	// 身高
	private LinearLayout layout_swich_height;
	private NumberPicker np_height;
	// 体重
	private LinearLayout layout_swich_weight;
	private NumberPicker np_weight;
	private NumberPicker np_weight_decimal;
	// 年级
	private LinearLayout layout_swich_grade;
	private NumberPicker np_grade;
	// 性别
	private LinearLayout layout_swich_gender;
	private NumberPicker np_gender;
	// 体重显示内容
	private int weight_integer;		// 体重的整数部分
	private double weight_decimal;		// 体重的小数部分
	// 年级中的所有年级
	private String[] grade_array;
	// 性别中的所有选项
	private String[] gender_array_child;
	// 体重的小数数据
	private String[] weight_decimal_array;

	/**
	 * The order matters: extras are read, then views are found and listeners set, and only then do
	 * the show methods configure the pickers; only the method matching requestcode changes
	 * anything.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_baby_imformation_transparent);
		// 初始化选择请求码、选择内容
		init();
		// 初始化控件
		initViews();
		// 设置监听
		setListeners();
		// 显示内容
		showBirthday();
		showHeight();
		showWeight();
		showGrade();
		showGender();
	}
	/**
	 * 初始化
	 */
	private void init(){
		requestcode = getIntent().getIntExtra("requestcode", 0);
		birthday = getIntent().getStringExtra("birthday");
		height = getIntent().getIntExtra("height", 0);
		weight = getIntent().getDoubleExtra("weight", 0.0);
		// Splits the incoming weight into picker parts, e.g. 23.47 gives 23 and a fraction of
		// about 0.47, which is not exact in floating point.
		weight_integer = (int)weight;
		weight_decimal = weight - weight_integer;
		grade = getIntent().getIntExtra("grade", 0);
		gender = getIntent().getIntExtra("gender", 0);
		grade_array = getResources().getStringArray(R.array.grade_array);
		gender_array_child = getResources().getStringArray(R.array.gender_array_child);
		// Index i displays i/10, so the decimal picker's value 0..9 maps straight to tenths of a
		// unit.
		weight_decimal_array = new String[]{"0.0","0.1","0.2","0.3","0.4","0.5","0.6","0.7","0.8","0.9"};
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		// 设置出生日期的驱动
		layout_swich_birthday = (LinearLayout) findViewById(R.id.layout_swich_birthday);
		dp_birthday = (DatePicker) findViewById(R.id.dp_birthday);
		// 设置身高的驱动
		layout_swich_height = (LinearLayout) findViewById(R.id.layout_swich_height);
		np_height = (NumberPicker) findViewById(R.id.np_height);
		// 设置体重的驱动
		layout_swich_weight = (LinearLayout) findViewById(R.id.layout_swich_weight);
		np_weight = (NumberPicker) findViewById(R.id.np_weight);
		np_weight_decimal = (NumberPicker) findViewById(R.id.np_weight_decimal);
		
		// 年级选项的驱动
		layout_swich_grade = (LinearLayout) findViewById(R.id.layout_swich_grade);
		np_grade = (NumberPicker) findViewById(R.id.np_grade);
		// 性别选项的驱动
		layout_swich_gender = (LinearLayout) findViewById(R.id.layout_swich_gender);
		np_gender = (NumberPicker) findViewById(R.id.np_gender);
	}
	
	/**
	 * 设置所有监听
	 */
	private void setListeners(){
		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}

	/**
	 * 设置出生日期的显示
	 */
	private void showBirthday(){
		if(800 == requestcode){
			// dataPicker的展现
			layout_swich_birthday.setVisibility(View.VISIBLE);
			// 初始化时间
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date d = null;
			try {
				// A string that does not match the pattern throws ParseException, which is caught,
				// so d stays null and the current date is used below.
				d = df.parse(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar c = Calendar.getInstance();
			// 解析失败时使用当前日期
			if (d != null) {
				c.setTime(d);
			}
			// These seed both the DatePicker and the fields ok() reads, so pressing OK without
			// touching the picker returns the parsed (or current) date.
			year = c.get(Calendar.YEAR);//获取年份 
			monthOfYear = c.get(Calendar.MONTH);//获取月份 从0开始
			dayOfMonth = c.get(Calendar.DAY_OF_MONTH);//获取日
			// 初始化dataPicker
			dp_birthday.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					ModifyBabyImformationTransparentActivity.this.year = year;
					ModifyBabyImformationTransparentActivity.this.monthOfYear = monthOfYear;
					ModifyBabyImformationTransparentActivity.this.dayOfMonth = dayOfMonth;
				}
			});
		}
	}
	
	/**
	 * 显示身高
	 */
	private void showHeight(){
		if(801 == requestcode){
			// 展现身高控件
			layout_swich_height.setVisibility(View.VISIBLE);
			// 设置最大值
			np_height.setMaxValue(180);
			// 设置最小值
			np_height.setMinValue(50);
			// 设置当前值
			np_height.setValue(height);
			// Reads back whatever value the picker kept after its 50..180 range was applied, so
			// the returned height matches what is shown.
			height = np_height.getValue();
			// 设置监听，让height一直保持最新值
			np_height.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					ModifyBabyImformationTransparentActivity.this.height = newVal;
				}
			});
		}
	}
	
	/**
	 * 显示体重
	 */
	private void showWeight(){
		if(802 == requestcode){
			// 展现体重控件
			layout_swich_weight.setVisibility(View.VISIBLE);
			// 设置最大值
			np_weight.setMaxValue(80);
			// 设置最小值
			np_weight.setMinValue(15);
			// 设置当前值
			np_weight.setValue(weight_integer);
			// Same read-back as for height, aligning weight_integer with the 15..80 range the
			// picker shows.
			weight_integer = np_weight.getValue();
			//设置监听，让weight_integer一直保持最新值
			np_weight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					ModifyBabyImformationTransparentActivity.this.weight_integer = newVal;
					weight = weight_integer + weight_decimal;	// 时刻保持weight的最新值
				}
			});
			
			// 小数部分
			// 设置字符串显示的数据内容
			np_weight_decimal.setDisplayedValues(weight_decimal_array);
			// 设置最大值
			np_weight_decimal.setMaxValue(weight_decimal_array.length -1);
			// 设置最小值
			np_weight_decimal.setMinValue(0);
			// 设置当前值
			LogUtil.i("info", "weight_decimal="+weight_decimal);
			// 四舍五入到一位小数，避免浮点误差导致无法匹配
			np_weight_decimal.setValue((int)Math.floor(weight_decimal*10+0.5));
			// Replaces the raw fraction with the exact tenth shown, so 23.47 is carried on as 23 +
			// 0.5.
			weight_decimal = (Double.parseDouble(weight_decimal_array[np_weight_decimal.getValue()]));
			//设置监听，让weight_decimal一直保持最新值
			np_weight_decimal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					ModifyBabyImformationTransparentActivity.this.weight_decimal = Double.parseDouble(weight_decimal_array[newVal]);
					weight = weight_integer + weight_decimal;	// 时刻保持weight的最新值
				}
			});
			// Rebuilds weight from the rounded parts so OK without any change returns, e.g., 23.5
			// rather than the original 23.47.
			weight = weight_integer + weight_decimal;
		}
	}
	
	/**
	 * 显示年级
	 */
	private void showGrade(){
		if(803 == requestcode){
			// 展现年级控件
			layout_swich_grade.setVisibility(View.VISIBLE);
			//设置字符串显示的数据内容
			np_grade.setDisplayedValues(grade_array);
			// 设置最小值
			np_grade.setMinValue(0);
			// 设置最大值
			np_grade.setMaxValue(grade_array.length - 1);
			// 设置当前值
			np_grade.setValue(grade);
			// Reads back the index the picker actually kept within 0..grade_array.length-1.
			grade = np_grade.getValue();
			// 设置监听，让grade一直保持最新值
			np_grade.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					ModifyBabyImformationTransparentActivity.this.grade = newVal;
				}
			});
		}
	}
	
	/**
	 * 显示性别
	 */
	private void showGender(){
		if(804 == requestcode){
			// 展现性别控件
			layout_swich_gender.setVisibility(View.VISIBLE);
			//设置字符串显示的数据内容
			np_gender.setDisplayedValues(gender_array_child);
			// 设置最小值
			np_gender.setMinValue(0);
			// 设置最大值
			np_gender.setMaxValue(gender_array_child.length - 1);
			// 设置当前值
			np_gender.setValue(gender);
			// Reads back the index the picker actually kept within 0..gender_array_child.length-1.
			gender = np_gender.getValue();
			// 设置监听，让gender一直保持最新值
			np_gender.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					ModifyBabyImformationTransparentActivity.this.gender = newVal;
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_cancel:
			// 点击取消按钮
			cancel();
			break;
		case R.id.bt_ok:
			// 点击确定按钮
			ok();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 结果确定
	 */
	private void ok(){
		// 最终的返回值的intent
		Intent data = new Intent();
		if(800 == requestcode){
			String m, s;
			// Month is 0-based, so index 2 becomes 3 and is padded to "03"; index 11 becomes "12"
			// unpadded.
			if((monthOfYear+1) >= 10){	// 月份补足两位
				m = String.valueOf(monthOfYear+1);
			}else{
				m = "0" + String.valueOf(monthOfYear+1);
			}
			if(dayOfMonth >= 10){	// 日期补足两位
				s = String.valueOf(dayOfMonth);
			}else{
				s = "0" + dayOfMonth;
			}
			// E.g. month index 2 and day 7 produce the form yyyy-03-07.
			birthday = year + "-" + m + "-" + s;
			data.putExtra("birthday", birthday);
			// Each result code is the request code plus 100 (800→900 … 804→904), and the extra key
			// matches the one read in init().
			setResult(900, data);
		}else if(801 == requestcode){
			data.putExtra("height", height);
			setResult(901, data);
		}else if(802 == requestcode){
			data.putExtra("weight", weight);
			setResult(902, data);
		}else if(803 == requestcode){
			data.putExtra("grade", grade);
			setResult(903, data);
		}else if(804 == requestcode){
			data.putExtra("gender", gender);
			setResult(904, data);
		}
		// Runs for every request code, including unknown ones that set no result.
		finish();
	}
	
	/**
	 * 取消操作
	 */
	private void cancel(){
		// No setResult call here, so the caller receives a canceled result with no data.
		finish();
	}
}
