/*
 * Gates an action behind a multiplication question: two random factors from 2 to 9 are shown, and
 * the user enters their product on a digit grid. Each grid tap updates the typed answer. A right
 * answer posts a delayed message that calls onCorrect; a wrong one clears the input, calls onWrong
 * and shakes the layout. A Handler carries both the one-second delay and a five-second timeout for
 * an unfinished two-digit answer, and both read the shared answer and result text.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import java.util.Random;

import unnamed.LogUtils;
import unnamed.NumberAdapter;
import unnamed.StringUtils;

public class SwitchLockView extends BaseLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout layout;
    private GridView numberGrid;
    private TextView tipText, resultText;
    /**
     * The expected product as text; its length, 1 or 2, decides how many taps complete an answer.
     */
    private String answer;

    /**
     * The message codes for the handler, which matches them by the literals 1 and 2.
     */
    private final int clearMessage = 1;
    private final int hideMessage = 2;

    private View.OnClickListener outsideClickListener;

    public SwitchLockView(Context context, String srefer) {
        super(context, srefer);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.view_switch_lock, this);
        layout = (RelativeLayout) findViewById(R.id.switch_lock_layout);
        tipText = (TextView) findViewById(R.id.tv_input_tip);

        resultText = (TextView) findViewById(R.id.tv_number_result);
        numberGrid = (GridView) findViewById(R.id.gv_lock_number);
        NumberAdapter adapter = new NumberAdapter(activity);
        numberGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        numberGrid.setOnItemClickListener(this);

        // Tapping the question draws a new one and clears the typed digits.
        tipText.setOnClickListener(v -> setLockTip());

        setLockTip();

        setOnClickListener(this);
        layout.setOnClickListener(this);

    }
    
    public void setOnClickOnTouchOutside(View.OnClickListener listener){
    	this.outsideClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the root view itself counts as outside the inner layout; it goes to the
        // custom listener if one is set, otherwise it hides the view.
        if (v != layout && v == this){
            if (outsideClickListener != null) {
                outsideClickListener.onClick(v);
            } else {
                hide();
            }
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Each factor is nextInt(8) + 2, so 2 to 9, and the product runs from 4 to 81. Example: 3 and
     * 7 give the answer "21", shown as 3 X 7 =.
     */
    public void setLockTip() {
        Random random = new Random();
        int a = random.nextInt(8) + 2;
        int b = random.nextInt(8) + 2;
        answer = String.valueOf(a * b);
        tipText.setText(a + "  X  " + b + "  =  ");
        resultText.setText("");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (StringUtils.isEmpty(answer)) {
                return;
            }
            // Every tap cancels a pending five-second timeout; a new one starts only when the
            // first digit of a two-digit answer is entered.
            handler.removeMessages(clearMessage);
            // Grid position 9 enters 0, and positions 0 to 8 enter digits 1 to 9 (position + 1).
            String tmp = "0";
            if (position != 9) {
                tmp = String.valueOf(position + 1);
            }
            if (answer.length() == 1) {
                // Taps are ignored once the correct digit is in, while the hide is pending.
                if (answer.equals(resultText.getText().toString().trim())) {
                    return;
                }
                resultText.setText(tmp);
                if (answer.equals(tmp)) {
                    scheduleHide();
                } else {
                    showWrongAnswer();
                }
            } else if (answer.length() == 2) {
                // Example for answer "56": the first tap enters 5 and starts the timeout; tapping
                // 6 next gives "56", a match, and onCorrect follows a second later. If no second
                // tap comes, the timeout treats the lone 5 as wrong.
                String text = resultText.getText().toString().trim();
                if (answer.equals(text)) {
                    return;
                }
                if (StringUtils.isEmpty(text)) {
                    resultText.setText(tmp);
                    handler.sendEmptyMessageDelayed(clearMessage, 5000);
                } else if (text.length() == 1) {
                    text += tmp;
                    resultText.setText(text);
                    if (text.equals(answer)) {
                        scheduleHide();
                    } else {
                        showWrongAnswer();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    private void showWrongAnswer() {
    	// Does nothing once the view is gone, so a late timeout after hiding doesn't call onWrong
    	// or shake.
    	if(layout == null || getVisibility() == View.GONE)
    		return;
        resultText.setText("");
        if (checkPwdListener != null) {
            checkPwdListener.onWrong();
        }
        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        layout.startAnimation(shake);
    }

    private void scheduleHide(){
        // The one-second delay keeps the correct answer on screen before onCorrect; the view is
        // not hidden here, so the listener decides what follows.
        handler.sendEmptyMessageDelayed(hideMessage, 1000);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout for a half-typed answer: it counts as wrong unless the text already
                // matches.
                case 1:
                    if (!StringUtils.isEmpty(answer)
                            && !answer.equals(resultText.getText().toString().trim())) {
                        showWrongAnswer();
                    }
                    break;
                case 2:
                    if (checkPwdListener != null){
                        checkPwdListener.onCorrect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface CheckPwdListener{
        void onCorrect();
        void onWrong();
    }

    private CheckPwdListener checkPwdListener;

    public void setOnCheckPwdListener(CheckPwdListener checkPwdListener){
        this.checkPwdListener = checkPwdListener;
    }
}
