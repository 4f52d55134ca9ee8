/*
 * Reuses the base home screen but opens this package's group-info and group-creation screens
 * instead.
 */
package com.peltato;

import com.peltato.GroupChat.GroupConfirmActivity;
import com.peltato.GroupChat.GroupInfoActivity;

public class HomeActivity extends com.midato.HomeActivity {
    public HomeActivity() {
        groupInfoActivity = GroupInfoActivity.class;
        groupConfirmActivity = GroupConfirmActivity.class;
    }
}
