/*
 * Lists the purchased courses in an expandable list with pull-to-refresh and keeps at most one
 * group open. getAdapter() builds AdapterCourses over the shared items list, and getAsyncItems()
 * refills that list from the cached categories and calls endLoading() whether the load worked or
 * not. When nothing is purchased, the swipe layout and title are hidden and a panel with a button
 * to the courses tab takes their place. The play button stores the chosen course and opens
 * ActivityLesson.
 */
package com.renvetia.nativox.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.adapters.AdapterCourses;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVExpandableRefreshFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;

import java.util.List;

public class FragmentMyCourses extends NVExpandableRefreshFragment<Course> {

    private AdapterCourses adapterCourses;
    private ViewGroup headerNoCourses;

    /**
     * Index of the open group; it starts at 0, so the first expansion of another group collapses
     * group 0.
     */
    private int groupExpanded;

    public static FragmentMyCourses newInstance() {

        return new FragmentMyCourses();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_courses, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getTextViewHeader().setText(getResources().getString(R.string.my_courses));
        getImageViewHeader().setVisibility(View.GONE);

        headerNoCourses = (ViewGroup) view.findViewById(R.id.view_no_courses);
        headerNoCourses.findViewById(R.id.button_go_courses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityMain activityMain = (ActivityMain) getActivity();
                // Pops this screen off the back stack before switching the activity to the courses
                // tab.
                popBackStack();
                activityMain.selectTab(ActivityMain.COURSES);
            }
        });

        getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Example: with group 0 open, expanding group 2 collapses 0 and records 2;
                // expanding the recorded group again skips the collapse.
                if (groupExpanded != groupPosition) {

                    getExpandableListView().collapseGroup(groupExpanded);
                }

                groupExpanded = groupPosition;
            }
        });
    }

    @Override
    protected BaseExpandableListAdapter getAdapter() {

        // The adapter is built over the same items list that getAsyncItems() clears and refills.
        adapterCourses = new AdapterCourses(getActivity(), items);
        adapterCourses.setOnPlayButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The button's tag carries the row's index into items; it is unboxed to int to
                // fetch the course.
                Course course = items.get((int) view.getTag());
                NVPreferencesManager.setCurrentCourse(course);

                Intent intent = new Intent(getActivity(), ActivityLesson.class);
                startActivity(intent);
            }
        });

        return adapterCourses;
    }

    @Override
    protected void getAsyncItems() {

        NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {

            @Override
            public void onGetCategories(List<Category> categories, Error error) {

                // The list is cleared only on success, so a failed load keeps the courses shown
                // before and just shows the error.
                if (error == null) {

                    // Get all purchased courses first
                    items.clear();

                    // Courses are added in category order and then in each category's own order;
                    // for each purchased course, updateCourse() runs before it is added.
                    for (Category category : categories) {

                        List<Course> courses = category.getCourses();

                        for(Course course: courses) {

                            if (course.isPurchased()) {

                                course.updateCourse();
                                items.add(course);
                            }
                        }
                    }

                    // An empty result turns off pull-to-refresh so only the button back to the
                    // courses tab is offered.
                    if (items.size() == 0) {

                        // Disable swipe layout if there are not courses
                        getSwipeRefreshLayout().setEnabled(false);
                        getTextViewHeader().setVisibility(View.GONE);
                        headerNoCourses.setVisibility(View.VISIBLE);
                    }
                    else {

                        getSwipeRefreshLayout().setEnabled(true);
                        getTextViewHeader().setVisibility(View.VISIBLE);
                        headerNoCourses.setVisibility(View.GONE);
                    }
                } else {

                    Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Called on both paths so the refresh indicator always stops.
                endLoading();
            }
        });
    }
}
