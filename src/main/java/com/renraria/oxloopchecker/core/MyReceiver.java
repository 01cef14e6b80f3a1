package com.renraria.oxloopchecker.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.ScoreModel;

public class MyReceiver extends BroadcastReceiver {
    private MyBroadcastListener listener;
    private AssessmentModel assessmentModel;

    public MyReceiver(MyBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A score broadcast carries the ScoreModel under "scoreUpdated"; the listener gets its
        // assessment, or null for any other broadcast.
        ScoreModel scoreModel = (ScoreModel) intent.getSerializableExtra("scoreUpdated");
        assessmentModel = scoreModel != null ? scoreModel.getAssessment() : null;
        listener.scoreUpdated(assessmentModel);
    }

}
