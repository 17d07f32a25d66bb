/*
 * Shows the about screen, whose three rows open the official website, a customer-service email
 * chooser and the software-suite page. onCreate reads the website and mail address from the
 * USERINFO preferences, falling back to built-in defaults, and reads the suite address from a
 * string resource. It then finds the rows and registers this activity as their single click
 * listener, which routes each click by view id.
 */
package com.cysarix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layout_official_website, layout_customer_service_email, layout_software_suite;

    private String officialWebsite;
    private String serviceMail;
    private String softwareSuite;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
        // initViews must run before setListeners, because the listeners are attached to the fields
        // it fills, and those stay null until then.
        initViews();
        setListeners();
    }

    /**
     * 初始化变量
     */
    private void init() {
        SharedPreferences sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        officialWebsite = sp.getString("website", "http://www.vendor.example");
        serviceMail = sp.getString("serviceMail", "service@vendor.example");
        // Unlike the other two addresses, this one comes only from resources and cannot be
        // overridden through preferences.
        softwareSuite = getResources().getString(R.string.protocol_website);
    }

    /**
     * 设置按钮监听器
     */
    private void setListeners() {
        layout_official_website.setOnClickListener(this);
        layout_customer_service_email.setOnClickListener(this);
        layout_software_suite.setOnClickListener(this);
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        layout_official_website = (RelativeLayout) findViewById(R.id.layout_official_website);// 官网
        layout_customer_service_email = (RelativeLayout) findViewById(R.id.layout_customer_service_email);// 客服邮箱
        layout_software_suite = (RelativeLayout) findViewById(R.id.layout_software_suite);// 软件套件
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        default:
            break;
        }
        // No item is handled here, so every selection is passed straight to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_official_website:
            // 官网
            visitWebsite(officialWebsite);
            break;
        case R.id.layout_customer_service_email:
            // 客服邮箱
            sendEmail();
            break;
        case R.id.layout_software_suite:
            // 软件套件
            visitWebsite(softwareSuite);
            break;
        default:
            break;
        }
    }

    private void visitWebsite(String u) {
        // The address is parsed as stored and wrapped in an ACTION_VIEW intent, so the system
        // picks which app opens it.
        Uri uri = Uri.parse(u);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipients; here it holds only the service address, and
        // the chooser title comes from please_select.
        String[] emailReciver = new String[] { serviceMail };
        intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.please_select)));
    }

}
