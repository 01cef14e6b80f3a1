package com.renraria.oxloopchecker.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renraria.oxloopchecker.model.AssessmentModel;

public class MyReceiver extends BroadcastReceiver {
    private MyBroadcastListener listener;
    private AssessmentModel assessmentModel;

    public MyReceiver(MyBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing in this class assigns assessmentModel and the intent is not read, so the
        // listener receives null.
        listener.scoreUpdated(assessmentModel);
    }

}
