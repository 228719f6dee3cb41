/*
 * Shows a two-choice gender picker backed by a radio group and records the choice as 0 for male
 * and 1 for female, with -1 meaning none yet. show pre-checks the current value, and a tap on the
 * other option stores it and dismisses, after which callers read getSelectedWhich.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.pelritor.aphone.ui.base.BasePopupWindow;
import com.ralnozo.aphone.R;

public class UserGenderPopup extends BasePopupWindow {

    private int mSelectedWhich = -1;
    
    public UserGenderPopup(Activity activity, View parentView) {
        super(activity, parentView);
    }
    
    public void show (int which) {
        super.show();
        // Set before checking the button so the change listener finds current equal to
        // mSelectedWhich and does not dismiss the popup it just opened.
        mSelectedWhich = which;
        if (mSelectedWhich == 0) {
            group.check(R.id.user_gender_male);
        } else if (mSelectedWhich == 1) {
            group.check(R.id.user_gender_female);
        }
    }
    
    public int getSelectedWhich () {
        return mSelectedWhich;
    }

    private RadioGroup group;
    
    @Override
    protected void onCreate() {
        super.onCreate();
        
        setContentView(R.layout.popup_user_gender);
        
        group = (RadioGroup) getContentView().findViewById(R.id.user_gender_group);
        
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any id other than female, including the -1 of a cleared group, counts as male.
                int current = 0;
                if (checkedId == R.id.user_gender_female) {
                    current = 1;
                }
                if (current != mSelectedWhich) {
                    mSelectedWhich = current;
                    dismiss();
                }
            }
        });
        
    }
    
    public interface UserGenderPopupListener {
        public void onSelected (int which);
    }
    
}
