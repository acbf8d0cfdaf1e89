/*
 * Debug panel for choosing which server environment the app uses. A tap on one of three labels
 * saves that label's key under app_common_host. Any tap on a registered view, including the edit
 * button, then requests LaunchActivity, finishes all activities, releases the application, deletes
 * every file in the database folder and exits the process.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.LaunchActivity;

import java.io.File;

import unnamed.LogUtils;
import unnamed.PrefUtils;

public class DebugHostChangeView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private TextView onlineHostText;
    private TextView offlineHostText;
    private TextView stagingHostText;

    public DebugHostChangeView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.debug_host_change, this);
        onlineHostText = (TextView) findViewById(R.id.tv_waqucom_host);
        offlineHostText = (TextView) findViewById(R.id.tv_waqutest_host);
        stagingHostText = (TextView) findViewById(R.id.tv_waqustaging_host);

        onlineHostText.setText("正式环境 online");
        offlineHostText.setText("测试环境 offline");
        stagingHostText.setText("预览环境 staging");

        onlineHostText.setOnClickListener(this);
        offlineHostText.setOnClickListener(this);
        stagingHostText.setOnClickListener(this);

        findViewById(R.id.btn_edit_waqu_url).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == onlineHostText) {
            PrefUtils.putString("app_common_host", "online");
        } else if (v == offlineHostText) {
            PrefUtils.putString("app_common_host", "offline");
        } else if (v == stagingHostText) {
            PrefUtils.putString("app_common_host", "staging");
        }
        // The edit button writes no value, so in that case the log shows the previously saved key,
        // or an empty string if none was saved.
        LogUtils.log("--------- " + PrefUtils.getString("app_common_host", ""));

        // The folder is derived from PrefUtils' database name before the application is released.
        // Every file in that folder is then deleted, not only that one database.
        final File parentFile = context.getDatabasePath(PrefUtils.getDatabaseName()).getParentFile();

        // The launch screen is requested first, then every activity is finished and the
        // application released. Files are deleted and the process exits only after that.
        LaunchActivity.start(context);
        WaquApplication.getInstance().finishAllActivities();
        WaquApplication.getInstance().release();

        if(parentFile != null){
            File[] files = parentFile.listFiles();
            for(File f: files){
                LogUtils.log("----------f del: " +  f.delete());
            }
        }

        System.exit(0);
    }
}
