/*
 * One tab cell of TabPageIndicator. init inflates R.layout.vpi__tab into this view, sets the title
 * and keeps the container and badge views. It must run before the background or tip setters, and
 * before measuring, because onMeasure reads the parent's mMaxTabWidth.
 */
package com.belvilor.android.general_child.ui.widget.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class TabView extends LinearLayout {
    private TabPageIndicator mParent;
    private ViewGroup mContainer;
    private int mIndex;
    private TextView mTabTip;
    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(TabPageIndicator parent, String text, int index) {
        this.mParent = parent;
        this.mIndex = index;
        LayoutInflater.from(getContext()).inflate(R.layout.vpi__tab, this);
        TextView textView = (TextView) this.findViewById(android.R.id.text1);
        textView.setText(text);
        mContainer = (ViewGroup) this.findViewById(R.id.v_container);
        mTabTip = (TextView) this.findViewById(R.id.tv_tab_tip);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the parent's max width is positive and exceeded, measure again at exactly that
        // width. For example, a natural 300px with a max of 200 gives 200. A max of 0 or less
        // leaves the width uncapped.
        if (mParent.mMaxTabWidth > 0 && getMeasuredWidth() > mParent.mMaxTabWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mParent.mMaxTabWidth,
                    MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public int getIndex() {
        return this.mIndex;
    }

    public void setTabViewBackgroundRes(int bgRes){
        mContainer.setBackgroundResource(bgRes);
    }

    public void setTabViewTip(int count){
        // A count of 0 hides the badge, and any other value, negative included, shows it with the
        // number as text.
        mTabTip.setVisibility(count == 0 ? GONE : VISIBLE);
        mTabTip.setText(String.valueOf(count));
    }

    public void setTabViewTipVisibility(int visibility){
        mTabTip.setVisibility(visibility);
    }
}
