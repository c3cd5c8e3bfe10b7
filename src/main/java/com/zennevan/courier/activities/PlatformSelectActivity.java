/*
 * Lets the user pick the platform whose orders PlatformOrderActivity lists. initData reads the
 * currently chosen ID from the intent and requests the first page of platforms, showing the
 * loading dialog. handler receives the list and attaches PlatformAdapter. Each row's checkbox
 * starts checked only for the current ID. Tapping either the row or the checkbox finishes with
 * RESULT_OK, returning the tapped Platform when it becomes checked or a new empty Platform when it
 * becomes unchecked.
 */
package com.zennevan.courier.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.Platform;

import java.util.List;

/**
 * @ClassName: PlatformSelectActivity
 * @Description: 平台选择
 */
public class PlatformSelectActivity extends BaseActivity {


    private TextView tv_top_back;

    /**
     * Filled from the caller's extras; it only decides which row starts checked.
     */
    private String currentPlatformID = "";//当前选中的平台ID;

    private ListView lv_platform;
    private List<Platform> platform_list;
    private PlatformAdapter platformAdapter;

    @Override
    protected void initUI(View ui) {
        tv_top_back = (TextView) ui.findViewById(R.id.tv_top_back);
        tv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformSelectActivity.this.finish();
            }
        });
        lv_platform = (ListView) ui.findViewById(R.id.lv_platform);
    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentPlatformID = getIntent().getExtras().getString("currentPlatformID");//读出数据
        }

        // Asks for page 1 of the platform list; the reply arrives as a PLATFORMSUCCESS message to
        // handler.
        HttpForServer.getInstance().getPlatformListByQR(this, 1, handler, loadingDialog);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_platform_select;
    }

    /**
     * Builds one row per platform from the list given at construction, showing the name and a
     * checkbox whose clicks end the activity with a result.
     */
    class PlatformAdapter extends BaseAdapter {

        private List<Platform> list;

        public PlatformAdapter(List<Platform> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View item;
            final Platform platform = list.get(position);
            Log.i("position", position + "");
            // A fresh row is inflated on every call; the recycled view argument is not used.
            item = LayoutInflater.from(PlatformSelectActivity.this).inflate(R.layout.ui_platform_select_item, null);
            final TextView tv_platform = (TextView) item.findViewById(R.id.tv_platform);
            final CheckBox ck_platform = (CheckBox) item.findViewById(R.id.ck_platform);

            // The row starts checked only when a current ID exists and equals this platform's ID.
            if (!TextUtils.isEmpty(currentPlatformID) && platform.getPlatform_id().equals(currentPlatformID)) {
                ck_platform.setChecked(true);
            } else {
                ck_platform.setChecked(false);
            }

            tv_platform.setText(platform.getPlatform_name());

            ck_platform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    // A CheckBox toggles its own state before onClick runs, so isChecked here is
                    // the new state. Checked means this platform was just chosen; unchecked means
                    // the current choice was cleared, so an empty Platform is returned instead.
                    if (checkBox.isChecked()) {
                        Intent intent = new Intent();
                        intent.putExtra("platform", platform);
                        setResult(Activity.RESULT_OK, intent);
                        PlatformSelectActivity.this.finish();

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("platform", new Platform());
                        setResult(Activity.RESULT_OK, intent);
                        PlatformSelectActivity.this.finish();

                    }
                }
            });
            // Tapping the row body mirrors the checkbox: it flips the box itself and returns the
            // same result the checkbox would.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != ck_platform) {
                        if (!ck_platform.isChecked()) {
                            ck_platform.setChecked(true);
                            Intent intent = new Intent();
                            intent.putExtra("platform", platform);
                            setResult(Activity.RESULT_OK, intent);
                            PlatformSelectActivity.this.finish();

                        } else {
                            ck_platform.setChecked(false);
                            Intent intent = new Intent();
                            intent.putExtra("platform", new Platform());
                            setResult(Activity.RESULT_OK, intent);
                            PlatformSelectActivity.this.finish();
                        }
                    }
                }
            });

            return item;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contast.PLATFORMSUCCESS: {//平台列表返回成功
                    platform_list = (List<Platform>) msg.obj;
                    // A null or empty reply on the first request leaves the list without an
                    // adapter, so no rows appear.
                    if (platform_list != null && platform_list.size() > 0) {

                        // The adapter is built once from the first non-empty list; later replies
                        // only ask it to redraw.
                        if (platformAdapter == null) {
                            platformAdapter = new PlatformAdapter(platform_list);
                            lv_platform.setAdapter(platformAdapter);
                        } else {
                            platformAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }

            }
        }
    };
}
