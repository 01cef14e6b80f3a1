/*
 * Runs the main screen, where a bottom navigation bar swaps one fragment in a single container.
 * onCreate inflates the layout, tints the system bars, wires the selection listener, and loads
 * Exams only on a fresh start. Every later tab pick goes through loadFragment, which replaces
 * whatever the container holds. Because each pick builds a new fragment, a tab shown again starts
 * over and does not return in its earlier state.
 */
package com.renraria.oxloopchecker.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.fragment.bottomtab.AssessmentFragment;
import com.renraria.oxloopchecker.fragment.bottomtab.ExamFragment;
import com.renraria.oxloopchecker.fragment.bottomtab.ProfileFragment;

/**
 * Main screen, opened from WelcomeScreen once a role is picked. Bottom tabs Exams, Assessment and
 * Profile; each pick puts a new instance of its fragment in fragment_container. Exams is shown
 * first.
 */
public class BottomBarMainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_bar_main);

        // setNavigationBarColor and setStatusBarColor exist only from API 21 on, so older devices
        // keep the colours their theme gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the item as selected in the bar. An id outside the three
                // tabs returns false, so the bar keeps its current selection and the container is
                // left as it is.
                switch (item.getItemId()) {
                    case R.id.nav_exams:
                        loadFragment(new ExamFragment());
                        return true;
                    case R.id.nav_assessment:
                        loadFragment(new AssessmentFragment());
                        return true;
                    case R.id.nav_profile:
                        loadFragment(new ProfileFragment());
                        return true;
                    default:
                        return false;
                }
            }
        });

        // After a re-creation the fragment manager restores the shown tab itself.
        if (savedInstanceState == null) {
            loadFragment(new ExamFragment());
        }
    }

    private void loadFragment(Fragment fragment) {
        // replace removes the fragment the container holds, and with no addToBackStack, Back
        // leaves the activity instead of stepping to the previous tab. commit is asynchronous, so
        // the new fragment appears only after the main looper runs the transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
