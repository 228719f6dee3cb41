/*
 * Guards the parental-control settings behind a three-number challenge. resetCode draws three
 * random values from 1 to 10, shows them as the Chinese numerals in CODES_LARGE and keeps their
 * digit form in code. Each digit-button tap appends to showCodeTextView. On the third entry,
 * onClick either opens ParentalControlActivity and closes itself or draws a fresh challenge.
 */
package com.pelritor.aphone.ui.settings.parentalcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

public class ParentalControlValidateActivity extends CustomActionBarActivity implements View.OnClickListener{


    private TextView codeTextView;

    private TextView showCodeTextView;

    /**
     * Indexed 0 to 9 by getRandomNum, so entry i stands for the value i + 1.
     */
    private String[] CODES_LARGE = {"壹","贰","叁","肆","伍","陆","柒","捌","玖","拾"};

    /**
     * Space-separated expected answer; for example, indices 2, 6, 9 give "3 7 10" while the screen
     * shows 叁，柒，拾.
     */
    private String code;

    @Override
    public void onBaseCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.activity_parental_control_validate);
        setTitle(R.string.set_watch_timing_font);
        initView();
    }

    private void initView()
    {
        codeTextView = (TextView)findViewById(R.id.tv_code);
        showCodeTextView = (TextView)findViewById(R.id.tv_show_code);
        findViewById(R.id.btn_one).setOnClickListener(this);
        findViewById(R.id.btn_two).setOnClickListener(this);
        findViewById(R.id.btn_three).setOnClickListener(this);
        findViewById(R.id.btn_four).setOnClickListener(this);
        findViewById(R.id.btn_five).setOnClickListener(this);
        findViewById(R.id.btn_six).setOnClickListener(this);
        findViewById(R.id.btn_seven).setOnClickListener(this);
        findViewById(R.id.btn_eight).setOnClickListener(this);
        findViewById(R.id.btn_nine).setOnClickListener(this);
        findViewById(R.id.btn_ten).setOnClickListener(this);
        resetCode();
    }

    @Override
    public void onClick(View view) {
        // Expects each button's text to be a plain integer, and that value is what gets compared
        // with code.
        int digit = Integer.parseInt(((TextView)view).getText().toString());
        // The first digit goes in without a leading space so the entered text takes the same "a b
        // c" shape as code.
        if(showCodeTextView.getText().toString().trim().length() == 0)
            showCodeTextView.setText(digit + "");
        else
           showCodeTextView.append(" " + digit);

        String showCode = showCodeTextView.getText().toString();
        // Three tokens end an attempt. Both outcomes either reset the challenge or leave the
        // screen, so the input never grows past three.
        if(showCode.split(" ").length == 3)
        {
            if(showCode.equals(code))
            {
                Intent intent = new Intent(this,ParentalControlActivity.class);
                startActivity(intent);
                finish();
            }else
            {
                resetCode();
            }
        }

    }

    private void resetCode(){
        // Builds the answer and the displayed challenge in step, so the same index feeds both and
        // their order matches.
        StringBuffer codeBuffer = new StringBuffer();
        StringBuffer showBuffer = new StringBuffer();
        for(int i = 0; i < 3; i++)
        {
            int index = getRandomNum();
            codeBuffer.append(index + 1);
            showBuffer.append(CODES_LARGE[index]);
            if(i<2) {
                codeBuffer.append(" ");
                showBuffer.append("，");
            }
        }
        code = codeBuffer + "";
        codeTextView.setText(showBuffer);
        // Clearing the entry here means a failed attempt starts over against the new challenge.
        showCodeTextView.setText("");
    }

    private int getRandomNum(){
        // Math.random() is below 1, so the result is 0 to 9, always a valid CODES_LARGE index;
        // repeats are possible.
        return (int) (Math.random() * 10);
    }

}
