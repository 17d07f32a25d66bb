/*
 * Shows the family circle of the current baby's watch and lets an admin invite or remove members.
 * onResume reloads the list through FamilyMemberDatabaseService.listSynchro and recomputes
 * isAdmin, which gates the add button, the long-press remove dialog and the invite itself. Local
 * results go straight into the adapter and server results replace them, with uiHandler message 0
 * redrawing each time; the last entry of the server list is kept in admin. Confirmed invites and
 * removals are sent through HttpUtils, and each success reloads the list; an invite can also text
 * the invited phone through SmsManager.
 */
package com.velneren.drawer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.FamilyMemberDatabaseService;
import com.pellenor.database.service.SynchronizedFinishCallBack;
import com.velneren.activity.BaseActivity;
import com.velneren.adapter.FamilyMBListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.FamilyMemberDataBean;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.List;
import java.util.Map;

/**
 * 亲情圈碎片
 */
public class FamilyMemberFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = FamilyMemberFragment.class.getName();
    private ListView familyMBListView;
    private LinearLayout tv_family_add;
    private FamilyMBListAdapter familyMBListAdapter;
    private RelativeLayout rootView;

    /**
     * Last entry of the most recent server list. It stays null until the first server reply, and
     * while it is null the invite dialog stops with a toast.
     */
    private FamilyMemberDataBean admin;

    final FamilyMemberDatabaseService familyMemberService = new FamilyMemberDatabaseService(getActivity());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to RelativeLayout, so the top element of famimb_fragment_layout must be
        // one.
        rootView = (RelativeLayout) inflater.inflate(R.layout.famimb_fragment_layout, container, false);
        getActivity().setTitle(R.string.Family_menber_label);

        this.familyMBListView = (ListView) rootView.findViewById(R.id.family_mb_list);
        this.tv_family_add = (LinearLayout) rootView.findViewById(R.id.tv_family_add);
        tv_family_add.setOnClickListener(this);
        familyMBListAdapter = new FamilyMBListAdapter(getActivity());
        familyMBListView.setAdapter(familyMBListAdapter);
        // Only long presses on rows are handled; no item click listener is set.
        familyMBListView.setOnItemLongClickListener(this);
        return rootView;
    }

    /**
     * 查询亲情圈数据
     */
    private void updateFamilyMenber() {
        Log.d(TAG, "Loading familyMenber list...");
        // The server query is keyed by the stored CurrentBabyId as did, while the local query
        // below filters BabyId by the bid value from BaseActivity.
        Params params = Params.newBuilder().putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId"))
                .service().build();
        FamilyMemberDatabaseService dbService = new FamilyMemberDatabaseService(getActivity());
        // listSynchro takes the server request and the local query in one call and reports their
        // results through two separate callback methods, so one load can fill the adapter twice.
        dbService.listSynchro(new SynchronizedFinishCallBack<FamilyMemberDataBean>() {

            @Override
            public void loadedLocalData(List<FamilyMemberDataBean> datas) {
                // The list is set on the adapter here, and the redraw goes through uiHandler so
                // notifyDataSetChanged runs on the handler's thread.
                familyMBListAdapter.setFamilys(datas);
                uiHandler.sendEmptyMessage(0);
            }

            @Override
            public void loadedServerData(final List<FamilyMemberDataBean> datas) {
                // Delivered on the request's thread: the adapter's list is replaced on the UI
                // thread, just before the redraw.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        familyMBListAdapter.setFamilys(datas);
                    }
                });
                uiHandler.sendEmptyMessage(0);
                // With three members, admin becomes the entry at index 2, the same row
                // onItemLongClick never offers for removal. An empty list makes the index -1, and
                // get throws.
                admin = datas.get(datas.size() - 1);
            }
        }, params, HttpURLConstant.RequestUrl.DEVICE_FAMILY_LIST, getActivity(), FamilyMemberDataBean.class,
                "BabyId = ?", BaseActivity.getValue("bid"));
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen refreshes both the member list and
        // the admin flag below.
        updateFamilyMenber();

        BindedWatchDatabaseService ads = new BindedWatchDatabaseService(getActivity());
        BabyDataBean babyDataBean = ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?",
                AppConfig.getInstance().getDBValue("CurrentBabyId"));
        // The user is admin only when the stored baby record exists and its admin user id, as
        // text, equals FamilyUserId. A missing record means not admin.
        if (babyDataBean != null
                && babyDataBean.getBabyAdminUserId().toString()
                .equals(AppConfig.getInstance().getDBValue("FamilyUserId"))) {

            isAdmin = true;
        } else {
            isAdmin = false;
        }
        if (isAdmin) {
            tv_family_add.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the add button's space in the layout, unlike GONE.
            tv_family_add.setVisibility(View.INVISIBLE);
        }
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

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /*
     * 网络更新， ui主线程
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Both list callbacks send only what 0; any other code is ignored.
                case 0:// 刷新
                    familyMBListAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Recomputed in each onResume and read by the add button's visibility, the invite dialog and
     * the long-press handler.
     */
    private boolean isAdmin;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_family_add:

                // The dialog body holds the phone field and the send-SMS checkbox. Both are read
                // only after the positive button is pressed.
                RelativeLayout addFamily = (RelativeLayout) View.inflate(getActivity(), R.layout.add_family, null);
                final EditText et_phone = (EditText) addFamily.findViewById(R.id.et_phone);
                final CheckBox box = (CheckBox) addFamily.findViewById(R.id.cb_send_msg);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.TA_phone_num)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(addFamily)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The text is trimmed, so input of only spaces counts as empty and
                                // shows the enter-number toast.
                                final String member = et_phone.getText().toString().trim();
                                if (!TextUtils.isEmpty(member)) {
                                    Log.d(TAG, "Invite phone is " + member);
                                    // The checks run in order: not admin, no admin entry yet, then
                                    // the admin's own phone. Each one stops with a toast before
                                    // any request is made.
                                    if (!isAdmin) {
                                        Toast.makeText(getActivity(), R.string.not_administrator, Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                    if (admin == null) {
                                        Toast.makeText(getActivity(), R.string.error_118, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (member.equals(admin.getFamilyMbPhone())) {
                                        Toast.makeText(getActivity(), R.string.can_not_add_self, Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                    // Both bid and did carry the bid value from BaseActivity.
                                    Params params = Params.newBuilder().putParam("phone", member)
                                            .putParam("bid", BaseActivity.getValue("bid"))
                                            .putParam("did", BaseActivity.getValue("bid")).service().build();
                                    HttpUtils.httpCall(HttpURLConstant.RequestUrl.INVITE_ADD, params,
                                            new DefaultHttpCallback(getActivity(), true, null) {

                                                @Override
                                                public void success(Map<String, Object> data) {
                                                    // The reply can arrive after the fragment is
                                                    // detached. Then getActivity is null, and nothing is
                                                    // reloaded or sent.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    updateFamilyMenber();
                                                    // The checkbox is read when the reply arrives, not
                                                    // when OK was pressed.
                                                    if (box.isChecked()) {
                                                        sendMessage(member);
                                                    }
                                                }

                                                @Override
                                                public void failure(int code) {
                                                    // Code 146 gets its own member-limit toast. Every
                                                    // other code goes to DefaultHttpCallback's default
                                                    // handling.
                                                    if (code == 146) {
                                                        final Activity activity = getActivity();
                                                        if (activity == null) {
                                                            return;
                                                        }
                                                        // runOnUiThread runs the toast at once if the caller
                                                        // is already on the UI thread, and otherwise posts
                                                        // it there.
                                                        activity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(activity,
                                                                        R.string.family_members_limmit,
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    } else {
                                                        super.failure(code);
                                                    }
                                                }

                                            });

                                } else {
                                    Toast.makeText(getActivity(), R.string.Please_enter_the_phone_number,
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNegativeButton(R.string.no, null)
                        .show();

                break;

            default:
                break;
        }
    }

    /**
     * Builds the invitation text from the sms_content template and texts it to the invited phone.
     */
    private void sendMessage(String member) {
        String sms = getResources().getString(R.string.sms_content);
        String[] country_sn_array = getActivity().getResources().getStringArray(R.array.country_sn_array);
        // AreaCode is stored as text and used as an index into country_sn_array. Non-numeric text
        // throws NumberFormatException, and an index beyond the array throws
        // ArrayIndexOutOfBoundsException.
        int areaCode = Integer.parseInt(AppConfig.getInstance().getFileValue("AreaCode"));
        String areaCodeStr = country_sn_array[areaCode];
        // Every occurrence of the literal zone in the template is replaced by the selected array
        // entry.
        sms = sms.replace("zone", areaCodeStr);
        // The sent-status PendingIntent wraps an empty Intent, so the broadcast fired on sending
        // names no target.
        PendingIntent mPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(), 0);
        SmsManager smsManager = SmsManager.getDefault();
        // 70 characters is the size of one SMS in UCS-2 encoding. Longer text is split by
        // divideMessage, and each part is sent as its own message to the same number.
        if (sms.length() >= 70) {
            List<String> ms = smsManager.divideMessage(sms);
            for (String str : ms) {
                smsManager.sendTextMessage(member, null, str, mPI, null);
            }
        } else {
            smsManager.sendTextMessage(member, null, sms, mPI, null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // The last row is never offered for removal, since it is the entry stored as admin.
        // Non-admins get no dialog at all.
        if (position != familyMBListAdapter.getFamilys().size() - 1 && isAdmin) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.really_remove_success)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isAdmin is checked again when OK is pressed, because an onResume
                            // between the long press and the answer can change it.
                            if (isAdmin) {
                                removeFamily(position);
                            } else {
                                Toast.makeText(getActivity(), R.string.not_administrator, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton(R.string.no, null).create().show();
        }
        // Returning true consumes the long press in every case, including when no dialog is shown.
        return true;
    }

    private void removeFamily(final int position) {
        // The phone is read from the adapter's current list when OK is pressed. If the list was
        // reloaded to fewer rows in the meantime, position can fall out of range and get throws.
        final String phone = familyMBListAdapter.getFamilys().get(position).getFamilyMbPhone();
        // Here bid comes from the stored CurrentBabyId, while the invite request takes it from
        // BaseActivity.
        Params params = Params.newBuilder().putParam("bid", AppConfig.getInstance().getDBValue("CurrentBabyId"))
                .putParam("phone", phone).service().build();
        HttpUtils.httpCall(HttpURLConstant.RequestUrl.INVITE_REMOVE, params, new DefaultHttpCallback(getActivity(),
                true, null) {
            @Override
            public void success(Map<String, Object> data) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The list is reloaded first, and the success toast is then routed to the UI
                // thread through runOnUiThread.
                updateFamilyMenber();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.remove_success, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void failure(int code) {
                // A failed removal gets only the default handling; the list is not reloaded.
                super.failure(code);
            }
        });
    }
}
