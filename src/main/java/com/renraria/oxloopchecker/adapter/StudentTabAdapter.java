/*
 * Supplies the pages of a tabbed student list: page 0 shows all students, and pages 1 to 4 show
 * the not-started, in-progress, completed and answer-awaited lists. Each page is a new fragment
 * whose arguments bundle carries the same assessment and user models under the keys
 * "assessmentModel" and "userModel". As a FragmentStatePagerAdapter it lets pages be destroyed and
 * rebuilt, and their arguments come back with them.
 */
package com.renraria.oxloopchecker.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renraria.oxloopchecker.fragment.student.AllStudentListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentAnswerAwaitedListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentCompletedListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentInProgressListFragment;
import com.renraria.oxloopchecker.fragment.student.StudentNotStartedListFragment;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.UserModel;

public class StudentTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Taken as given from the caller; getItem returns a fragment only for positions 0 to 4 and
     * null beyond that.
     */
    int mNumOfTabs;
    AssessmentModel assessmentModel;
    UserModel userModel;

    public StudentTabAdapter(FragmentManager fm, int NumOfTabs, AssessmentModel assessmentModel, UserModel userModel) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.assessmentModel = assessmentModel;
        this.userModel = userModel;
    }

    @Override
    public Fragment getItem(int position) {

        // Each case creates a fresh fragment rather than reusing one, since the pager calls this
        // only when it needs a page it does not hold.
        switch (position) {
            case 0:
                AllStudentListFragment allStudentListFragment = new AllStudentListFragment();
                Bundle argOne = new Bundle();
                // Stored in the arguments Bundle, so both models survive the fragment being saved
                // and recreated by the pager.
                argOne.putSerializable("assessmentModel", assessmentModel);
                argOne.putSerializable("userModel", userModel);
                allStudentListFragment.setArguments(argOne);
                return allStudentListFragment;
            case 1:
                StudentNotStartedListFragment studentNotStarted = new StudentNotStartedListFragment();
                Bundle argTwo = new Bundle();
                argTwo.putSerializable("assessmentModel", assessmentModel);
                argTwo.putSerializable("userModel", userModel);
                studentNotStarted.setArguments(argTwo);
                return studentNotStarted;
            case 2:
                StudentInProgressListFragment studentInProgress = new StudentInProgressListFragment();
                Bundle argThree = new Bundle();
                argThree.putSerializable("assessmentModel", assessmentModel);
                argThree.putSerializable("userModel", userModel);
                studentInProgress.setArguments(argThree);
                return studentInProgress;
            case 3:
                StudentCompletedListFragment studentCompletedListFragment = new StudentCompletedListFragment();
                Bundle argFour = new Bundle();
                argFour.putSerializable("assessmentModel", assessmentModel);
                argFour.putSerializable("userModel", userModel);
                studentCompletedListFragment.setArguments(argFour);
                return studentCompletedListFragment;
            case 4:
                StudentAnswerAwaitedListFragment studentAnswerAwaitedListFragment = new StudentAnswerAwaitedListFragment();
                Bundle argFive = new Bundle();
                argFive.putSerializable("assessmentModel", assessmentModel);
                argFive.putSerializable("userModel", userModel);
                studentAnswerAwaitedListFragment.setArguments(argFive);
                return studentAnswerAwaitedListFragment;
            default:
                // Positions outside 0 to 4 yield no page.
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at construction; changing the number of tabs means building a new
        // adapter.
        return mNumOfTabs;
    }
}
