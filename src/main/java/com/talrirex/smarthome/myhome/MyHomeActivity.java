/*
 * Shows one of several fragments, chosen by the launching intent's "type" extra, and passes
 * photo-picker results on to the shared PhotoHelper. The fragment is picked once, in onCreate.
 * Activity results first go through the base class. Only the two photo request codes are then
 * handed to PhotoHelper.
 */
package com.talrirex.smarthome.myhome;

import android.content.Intent;
import android.os.Bundle;

import com.talrirex.smarthome.baseui.activity.BaseActivity;
import com.talrirex.smarthome.mine.fragment.feedback.FeedbackFragment;
import com.talrirex.smarthome.mine.fragment.feedback.HelpFragment;
import com.talrirex.smarthome.myhome.fragment.BindAccountDetailFragment;
import com.talrirex.smarthome.myhome.fragment.BindAccountFragment;
import com.talrirex.smarthome.myhome.fragment.MyHomeFragment;
import com.talrirex.smarthome.myhome.friend.MyFriendsFragment;
import com.zyl.photoutils.PhotoHelper;

import org.jetbrains.annotations.Nullable;

public class MyHomeActivity extends BaseActivity{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the base class sees every result, whatever its code.
        super.onActivityResult(requestCode, resultCode, data);
        // request codes used by the photo picker
        if (requestCode == 10001 || requestCode == 10002) {
            PhotoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Mapping: 1 gives MyFriendsFragment, 2 BindAccountFragment, 0 MyHomeFragment, 4
        // BindAccountDetailFragment and 5 FeedbackFragment. Any other value falls through to
        // HelpFragment, including 3 and a missing extra (which reads as -1).
        showContentFragment(intent.getIntExtra("type", -1)==1
                ?new MyFriendsFragment(): intent.getIntExtra("type", -1)==2
                ?new BindAccountFragment():intent.getIntExtra("type", -1)==0
                ?new MyHomeFragment(): intent.getIntExtra("type", -1)==4
                ?new BindAccountDetailFragment():intent.getIntExtra("type", -1)==5
                ?new FeedbackFragment():new HelpFragment());
    }
}
