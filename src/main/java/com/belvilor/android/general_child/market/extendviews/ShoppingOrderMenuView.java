/*
 * A tab row of five order filters, inflated from a layout, that tracks which filter is selected
 * and shows two count badges. A click on a tab stores that tab's key in the public orderType
 * field, redraws all tabs through resetTabs followed by updateTabs, and then notifies the
 * registered listener, which can read orderType. The badge methods read integers from PrefUtils
 * and run only when a caller invokes them. initViews does not call updateTabs, so the highlight
 * seen before the first click comes from the layout as inflated.
 */
package com.belvilor.android.general_child.market.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import unnamed.PrefUtils;

/**
 * Handles its own tab clicks: initViews registers this view as the click listener of the five tab
 * containers.
 */
public class ShoppingOrderMenuView extends RelativeLayout implements View.OnClickListener{
    private OnOrderTypeListener listener;

    private LinearLayout allOrderLayout;
    private RelativeLayout waitPayLayout, waitReceiveLayout;
    private LinearLayout finishedLayout, cancelLayout;
    private TextView allOrderText, waitPayText, waitReceiveText, finishedText, cancelText;
    private TextView waitReceiveCountText;
    private TextView waitPayCountText;
    private ImageView allOrderIcon, waitPayIcon, waitReceiveIcon, finishedIcon, cancelIcon;

    /**
     * Holds one of "all", "waitPay", "express", "finished" or "cancel". Assigning it directly does
     * not redraw anything, because updateTabs is private and only onClick calls it. Any other
     * value leaves every tab in its normal style after a redraw.
     */
    public String orderType = "all";

    public ShoppingOrderMenuView(Context context) {
        super(context);
        initViews();
    }

    public ShoppingOrderMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShoppingOrderMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Attaches the inflated layout to this view, so every findViewById below searches that
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layer_order_menu, this);
        allOrderLayout = (LinearLayout) findViewById(R.id.ll_order_all);
        waitPayLayout = (RelativeLayout) findViewById(R.id.rl_wait_pay);
        waitReceiveLayout = (RelativeLayout) findViewById(R.id.rl_wait_receive);
        finishedLayout = (LinearLayout) findViewById(R.id.ll_order_complete);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_order_cancel);

        allOrderText = (TextView) findViewById(R.id.tv_order_all);
        waitPayText = (TextView) findViewById(R.id.tv_wait_pay);
        waitReceiveText = (TextView) findViewById(R.id.tv_wait_receive);
        finishedText = (TextView) findViewById(R.id.tv_order_complete);
        cancelText = (TextView) findViewById(R.id.tv_order_cancel);
        waitReceiveCountText = (TextView) findViewById(R.id.tv_wait_receive_count);
        waitPayCountText = (TextView) findViewById(R.id.tv_order_wait_pay_count);
        allOrderIcon = (ImageView) findViewById(R.id.iv_order_all);
        waitPayIcon = (ImageView) findViewById(R.id.iv_wait_pay);
        waitReceiveIcon = (ImageView) findViewById(R.id.iv_wait_receive);
        finishedIcon = (ImageView) findViewById(R.id.iv_order_complete);
        cancelIcon = (ImageView) findViewById(R.id.iv_order_cancel);

        allOrderLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        waitReceiveLayout.setOnClickListener(this);
        finishedLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    /**
     * Reads the stored wait-receive count. The badge is hidden for 0 or less, shows the number for
     * 1 to 98, and caps larger values, e.g. 42 shows "42" and 150 shows "99+".
     */
    public void refreshWaitReceiveCount() {
        int waitReceiveCount = PrefUtils.getInt("flag_wait_receive_num", 0);
        if (waitReceiveCount <= 0) {
            waitReceiveCountText.setVisibility(GONE);
        } else {
            waitReceiveCountText.setVisibility(VISIBLE);
            // 待收货订单数达到99时显示99+
            if (waitReceiveCount >= 99) {
                waitReceiveCountText.setText("99+");
            } else {
                waitReceiveCountText.setText(String.valueOf(waitReceiveCount));
            }
        }
    }

    /**
     * Works like refreshWaitReceiveCount but reads the wait-pay key and fills the wait-pay badge,
     * e.g. 0 hides it and 7 shows "7".
     */
    public void refreshWaitPayCount() {
        int count = PrefUtils.getInt("flag_wait_pay_num", 0);
        if (count <= 0) {
            waitPayCountText.setVisibility(GONE);
        } else {
            waitPayCountText.setVisibility(VISIBLE);
            // 待付款订单数达到99时显示99+
            if (count >= 99) {
                waitPayCountText.setText("99+");
            } else {
                waitPayCountText.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Clears every tab first, so at most one tab is highlighted afterwards: the tab whose key
     * equals orderType gets the selected background, text color and icon.
     */
    private void updateTabs() {
        resetTabs();
        if ("all".equals(orderType)) {
            setBackgroundSelected(true, allOrderLayout);
            setTextColorSelected(true, allOrderText);
            allOrderIcon.setImageResource(R.drawable.ic_order_all_sel);
        } else if ("waitPay".equals(orderType)){
            setBackgroundSelected(true, waitPayLayout);
            setTextColorSelected(true, waitPayText);
            waitPayIcon.setImageResource(R.drawable.ic_wait_pay_sel);
        } else if ("express".equals(orderType)) {
            setBackgroundSelected(true, waitReceiveLayout);
            setTextColorSelected(true, waitReceiveText);
            waitReceiveIcon.setImageResource(R.drawable.ic_wait_receive_sel);
        } else if ("finished".equals(orderType)) {
            setBackgroundSelected(true, finishedLayout);
            setTextColorSelected(true, finishedText);
            finishedIcon.setImageResource(R.drawable.ic_order_complete_sel);
        } else if ("cancel".equals(orderType)) {
            setBackgroundSelected(true, cancelLayout);
            setTextColorSelected(true, cancelText);
            cancelIcon.setImageResource(R.drawable.ic_order_cancel_sel);
        }
    }

    /**
     * Puts all five tabs back in normal style: white background, the back text color and the
     * normal icon.
     */
    private void resetTabs() {
        setBackgroundSelected(false, allOrderLayout);
        setBackgroundSelected(false, waitPayLayout);
        setBackgroundSelected(false, waitReceiveLayout);
        setBackgroundSelected(false, finishedLayout);
        setBackgroundSelected(false, cancelLayout);

        setTextColorSelected(false, allOrderText);
        setTextColorSelected(false, waitPayText);
        setTextColorSelected(false, waitReceiveText);
        setTextColorSelected(false, finishedText);
        setTextColorSelected(false, cancelText);

        allOrderIcon.setImageResource(R.drawable.ic_order_all_nor);
        waitPayIcon.setImageResource(R.drawable.ic_wait_pay_nor);
        waitReceiveIcon.setImageResource(R.drawable.ic_wait_receive_nor);
        finishedIcon.setImageResource(R.drawable.ic_order_complete_nor);
        cancelIcon.setImageResource(R.drawable.ic_order_cancel_nor);
    }

    /**
     * Picks the main text color for a selected tab and the back text color otherwise, both read
     * from resources.
     */
    private void setTextColorSelected(boolean selected, TextView textView) {
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.text_color_main));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_color_back));
        }
    }

    /**
     * Selected tabs get the main_bg color and the others get white. The view is typed as View
     * because the tab containers are a mix of LinearLayout and RelativeLayout.
     */
    private void setBackgroundSelected(boolean selected, View view) {
        if (selected) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.main_bg));
        } else {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected returns early, so neither a redraw nor the
        // listener call happens and the current list is not reloaded.
        if (v == allOrderLayout) {
            if ("all".equals(orderType)) {
                return;
            }
            orderType = "all";
            updateTabs();
        } else if (v == waitPayLayout) {
            if ("waitPay".equals(orderType)) {
                return;
            }
            orderType = "waitPay";
            updateTabs();
        } else if (v == waitReceiveLayout) {
            if ("express".equals(orderType)) {
                return;
            }
            orderType = "express";
            updateTabs();
        } else if (v == finishedLayout) {
            if ("finished".equals(orderType)) {
                return;
            }
            orderType = "finished";
            updateTabs();
        } else if (v == cancelLayout) {
            if ("cancel".equals(orderType)) {
                return;
            }
            orderType = "cancel";
            updateTabs();
        }

        // Runs after orderType has been updated, so the listener sees the new key. The listener is
        // optional.
        if (listener != null) {
            listener.onOrderTypeSelected();
        }
    }

    public interface OnOrderTypeListener {
        void onOrderTypeSelected();
    }

    /**
     * Replaces any previous listener, because only one is kept.
     */
    public void setOnSelectOrderTypeListener(OnOrderTypeListener listener) {
        this.listener = listener;
    }

}
