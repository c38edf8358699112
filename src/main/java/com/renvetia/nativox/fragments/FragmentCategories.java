/*
 * Lists course categories in a refreshable list, loads them through the preferences manager and
 * routes taps to the courses, cart or free-course screens. The inherited items list backs the
 * AdapterPanels adapter, and getAsyncItems replaces its contents only when a load succeeds, ending
 * the loading state in every case. Two footer rows follow the category rows, so onItemClick tells
 * them apart by their position relative to items.size().
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.adapters.AdapterPanels;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVRefreshFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;

import java.util.List;

public class FragmentCategories extends NVRefreshFragment<Category> implements AdapterView.OnItemClickListener
{
    public static FragmentCategories newInstance() { return new FragmentCategories(); }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both footers are inflated without a parent and added as selectable, so taps on them
        // reach onItemClick, where ListView's wrapping adapter reports them with id -1.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_categories, null, false);
        View footerView2 = LayoutInflater.from(getActivity()).inflate(R.layout.footer_free_course, null, false);

        getListView().addFooterView(footerView, null, true);
        getListView().addFooterView(footerView2, null, true);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes only when the tab becomes visible and a list is already held; an empty list is
        // not reloaded from here.
        if (isVisibleToUser && items.size() > 0) getAsyncItems();
    }

    /**
     * Empty body with no super call, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    protected boolean showHeader() { return false; }

    @Override
    protected BaseAdapter getAdapter() { return new AdapterPanels(getActivity(), items); }

    @Override
    protected void getAsyncItems()
    {
        NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener()
        {
            @Override
            public void onGetCategories(List<Category> categories, Error error)
            {
                // A null list without an error changes nothing and shows no message, but still
                // reaches endLoading below.
                if (error == null && categories != null)
                {
                    // Each non-null category is updated before the list is swapped; null entries
                    // are still copied into items.
                    for (Category category : categories)
                        if (category != null)
                            category.updateCategory();

                    items.clear();
                    items.addAll(categories);
                }
                else if (error != null)
                {
                    String message = NVApplication.getAppContext().getResources().getString(R.string.loading_categories_error);
                    Toast.makeText(NVApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
                }

                endLoading();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Category rows are recognised by a positive adapter id; footer rows fall to the else
        // branch. Example: with 4 categories, position 4 is the cart footer and position 5 the
        // free-course footer.
        if (id > 0)
        {
            Category category = (Category) adapterView.getItemAtPosition(position);
            pushBackStack(FragmentCourses.newInstance(category));
        }
        else
        {
            if (position == items.size())
            {
                // The activity is captured before the back stack is popped, then used to select
                // the cart tab.
                ActivityMain activityMain = (ActivityMain) getActivity();
                popBackStackImmediate();

                activityMain.selectTab(ActivityMain.CART);
            }
            else if (position == items.size() + 1)
                pushBackStack(FragmentFreeCourse.newInstance());
        }
    }
}
