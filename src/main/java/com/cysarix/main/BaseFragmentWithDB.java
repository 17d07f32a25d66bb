package com.cysarix.main;

import android.support.v4.app.Fragment;

/**
 * 主界面各页的 Fragment 基类, H 为页面所用的数据库帮助类
 */
public class BaseFragmentWithDB<H> extends Fragment {
}
