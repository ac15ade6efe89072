/*
 * Shows a screen with email and telephone text views and two buttons whose clicks are routed to
 * onClick. The static start method launches it from any Context.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import com.veltaren.phone.aop.Logged;

public final class VeltarenCollegeActivity extends AppActivity {

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, VeltarenCollegeActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no current task to put it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TextView emailView, telView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_veltaren_college;
    }

    @Override
    public void initView() {
        emailView = findViewById(R.id.tv_email);
        telView = findViewById(R.id.tv_tel);
        // Registers this activity as the click listener for the two buttons, so their taps go to
        // onClick.
        setOnClickListener(R.id.btn_official_website, R.id.btn_service_idea);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
