/*
 * Confirmation screen shown after payment. It refreshes product message counts when created, and
 * both its back control and its go-to-main button go through onBackPressed, which opens
 * MainActivity before closing this screen.
 */
package com.belvilor.android.general_child.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

import unnamed.ProductMsgFetcher;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public String getReferName() {
        return "pay_success";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_pay_success);
        initViews();
        // Refreshes the counts with a null argument, as PayActivity does after a cancel.
        new ProductMsgFetcher(null).fetchProductMsg();
    }

    private void initViews() {
        titleBar.logoImage.setImageResource(R.drawable.ic_complete_big);
        titleBar.titleText.setText("支付成功");
        ((LoadStatusView) findViewById(R.id.lsv_context)).setStatus(1, getReferName());
        titleBar.backView.setOnClickListener(this);

        findViewById(R.id.tv_go_main).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both controls end the same way, in onBackPressed.
        if (v.getId() == R.id.tv_go_main) {
            onBackPressed();
        } else if (v == titleBar.backView) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity.start(this);
        super.onBackPressed();
    }

}
