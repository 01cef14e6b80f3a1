/*
 * Shows one assessment's student list as five swipeable tabs, each labelled with a status count
 * taken from the launching intent. onCreate reads the serialized AssessmentModel, UserModel, four
 * counts and a list position. It then builds the tabs, hands the tab count and both models to
 * StudentTabAdapter for the ViewPager, and links tabs and pages both ways. Leaving by back or by
 * the toolbar arrow goes through onBackPressed, which broadcasts the assessment and its position
 * locally before finishing.
 */
package com.renraria.oxloopchecker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.adapter.StudentTabAdapter;
import com.renraria.oxloopchecker.model.AssessmentModel;
import com.renraria.oxloopchecker.model.UserModel;

public class StudentTabsActivity extends AppCompatActivity {

    /**
     * Action string of the local broadcast sent on leaving; it is public so a receiver can build a
     * filter for the same string.
     */
    public static final String MESSAGE_CARD_UPDATE ="message_card";
    private StudentTabAdapter adapter;

    private AssessmentModel assessmentModel;
    private UserModel userModel;

    /**
     * Status counts shown in the tab labels; each is 0 when its extra is missing, so a label then
     * reads e.g. "Completed (0)".
     */
    private int notStartedExam;
    private int inProgressExam;
    private int completedExam;
    private int awaitedExam;
    /**
     * Position of the assessment in the list it was opened from, sent back unchanged in the exit
     * broadcast.
     */
    private int pos;

    public TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_tab);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
        }

        if (getIntent()!=null) {
            // Both models are used later: the assessment's quiz title fills the toolbar, and the
            // exit broadcast carries the assessment back.
            assessmentModel = (AssessmentModel) getIntent().getSerializableExtra("assessmentModel");
            userModel =(UserModel) getIntent().getSerializableExtra("userModel");
            notStartedExam = getIntent().getIntExtra("notStartedExam",0);
            inProgressExam = getIntent().getIntExtra("inProgressExam",0);
            completedExam = getIntent().getIntExtra("completedExam",0);
            awaitedExam = getIntent().getIntExtra("awaitedExam",0);
            pos = getIntent().getIntExtra("pos",0);
        }

//Initializing the tablayout
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // The order of these addTab calls fixes page indices 0 to 4, and the tab count passed to
        // the adapter below is therefore 5.
        tabLayout.addTab(tabLayout.newTab().setText("All"));
        tabLayout.addTab(tabLayout.newTab().setText("Not Started" + " (" + notStartedExam + ")"));
        tabLayout.addTab(tabLayout.newTab().setText("In Progress" + " (" + inProgressExam + ")"));
        tabLayout.addTab(tabLayout.newTab().setText("Completed" + " (" + completedExam + ")"));
        tabLayout.addTab(tabLayout.newTab().setText("Not Started" +" " +"Answer Awaited" +" "+"(" + awaitedExam + ")"));

//Creating our pager adapter
        StudentTabAdapter adapter = new StudentTabAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), assessmentModel, userModel);

//Adding adapter to pager
        viewPager.setAdapter(adapter);

//Adding onTabSelectedListener to swipe views
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fffb05"));
        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fffb05"));
        // Swipes move the tab indicator, while the tab listener below moves the pager on taps;
        // together they keep the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView filesView = toolbar.findViewById(R.id.tv_files);

        TextView toolBar_tv_title = toolbar.findViewById(R.id.toolbar_title);
        // Requires an assessmentModel extra whose quiz is set, since its title is read here.
        toolBar_tv_title.setText(assessmentModel.getQuiz().getTitle());
        setSupportActionBar(toolbar);

        filesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentTabsActivity.this, FilesActivity.class);
                startActivity(intent);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Routes the toolbar's up arrow through onBackPressed, so that path also sends the update
        // broadcast.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

    }

    @Override
    public void onBackPressed() {

        // Sends the assessment model and its original position to any receiver registered for
        // MESSAGE_CARD_UPDATE through LocalBroadcastManager, then finishes directly instead of
        // calling super.
        Intent myIntent = new Intent(MESSAGE_CARD_UPDATE);
        myIntent.putExtra("assessmentModel", assessmentModel);
        myIntent.putExtra("pos",pos);
        LocalBroadcastManager.getInstance(this).sendBroadcast(myIntent);
        this.finish();
    }
}
