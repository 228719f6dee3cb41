/*
 * Lets the user pick a daily watch-time limit from five radio buttons and stores the choice
 * through PelriTorConfig. onBaseCreate tags each button with its minutes and checks the one
 * matching the stored value. Only after that does it set begin. As a result, the shared listener
 * stores every check, but it shows the success dialog (which closes the screen) only for checks
 * the user makes later.
 */
package com.pelritor.aphone.ui.settings.parentalcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.android.common.utils.ParseUtil;
import com.pelritor.aphone.common.utils.PelriTorConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

public class ParentalControlActivity extends CustomActionBarActivity{

    /**
     * False while onBaseCreate sets the initial checked state. Setting it true afterwards keeps
     * those programmatic checks from showing the dialog and finishing the activity.
     */
    private boolean begin;

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
            {
                buttonView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_list_checked,0);
                // The tag is the Integer minutes set in onBaseCreate, turned into text and parsed
                // back, e.g. 45 for rb_45.
                PelriTorConfig.setWatchTime(getApplicationContext(), ParseUtil.parseInt("" + buttonView.getTag()));
            }
            else
                buttonView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.transparent,0);
            if(begin && isChecked)
            {
                new AlertDialog.Builder(ParentalControlActivity.this).setTitle("提示").setMessage("设置成功")
                                .setNegativeButton("关闭",null)
                                .show()
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
            }
        }
    };

    @Override
    public void onBaseCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.activity_parental_control);
        setTitle(R.string.set_watch_timing_font);
        // ids and mins are parallel: index i pairs a button with its minutes, with 0 for rb_non,
        // so both arrays must keep the same length and order.
        int [] ids = new int[]{R.id.rb_30,R.id.rb_45,R.id.rb_1,R.id.rb_2,R.id.rb_non};
        int [] mins = new int[]{30,45,60,120,0};
        int minSet = PelriTorConfig.getWatchTime(getApplicationContext());
        int i = 0;
        for(int id : ids)
        {
            RadioButton button = (RadioButton)findViewById(id);
            button.setOnCheckedChangeListener(listener);
            button.setTag(mins[i]);
            // If the stored value matches none of 30, 45, 60, 120 or 0, every button is left
            // unchecked.
            if(mins[i] == minSet)
                button.setChecked(true);
            else
                button.setChecked(false);
            i++;

        }
        begin = true;
    }
}
