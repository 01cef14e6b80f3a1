/*
 * Receives the assessment that MyReceiver pulls from a score broadcast, or null.
 */
package com.renraria.oxloopchecker.core;

import com.renraria.oxloopchecker.model.AssessmentModel;

public interface MyBroadcastListener {
    void scoreUpdated(AssessmentModel assessmentModel);
}
