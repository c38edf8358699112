/*
 * Shows the profile menu as a list of panels and pushes the matching fragment onto the back stack
 * when a panel is tapped; anonymous users also see an extra notice view.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.adapters.AdapterPanels;
import com.renvetia.nativox.customs.NVListFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Panel;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile menu with five fixed panels, each opening its own fragment.
 */
public class FragmentProfile extends NVListFragment implements AdapterView.OnItemClickListener {
    /**
     * Filled once in onCreate, so recreating the view reuses the same five panels without adding
     * them again.
     */
    private List<Panel> panels = new ArrayList<>();

    public static FragmentProfile newInstance() {
        return new FragmentProfile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panel order sets the positions used in onItemClick: 0 my courses, 1 other courses, 2
        // settings, 3 account, 4 purchases. Reordering here needs the same change in the switch.
        Panel panel = new Panel();
        panel.setTitle(getResources().getString(R.string.my_courses));
        panel.setResource(R.drawable.ic_courses);
        panel.setBackgroundResource(R.color.selector_courses);
        panels.add(panel);

        panel = new Panel();
        panel.setTitle(getResources().getString(R.string.other_courses));
        panel.setResource(R.drawable.ic_courses);
        panel.setBackgroundResource(R.color.selector_purchases);
        panels.add(panel);

        panel = new Panel();
        panel.setTitle(getResources().getString(R.string.my_settings));
        panel.setResource(R.drawable.ic_settings);
        panel.setBackgroundResource(R.color.selector_settings);
        panels.add(panel);

        panel = new Panel();
        panel.setTitle(getResources().getString(R.string.my_account));
        panel.setResource(R.drawable.ic_account_box);
        panel.setBackgroundResource(R.color.holo_red_light_translucent);
        panels.add(panel);

        panel = new Panel();
        panel.setTitle(getResources().getString(R.string.my_purchases));
        panel.setResource(R.drawable.ic_cart);
        panel.setBackgroundResource(R.color.selector_purchases);
        panels.add(panel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout provides the list that NVListFragment exposes through getListView, plus the
        // anonymous notice view.
        return inflater.inflate(R.layout.fragment_profile, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is rebuilt over the same panels list every time the view is created.
        getListView().setAdapter(new AdapterPanels(getActivity(), panels));
        getListView().setOnItemClickListener(this);
        // The notice view is only ever made visible here; the layout decides its state for
        // signed-in users.
        if (NVPreferencesManager.isUserAnonymous()) {
            view.findViewById(R.id.view_anonymous).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header views shift the list positions, so their count is subtracted. With one header,
        // tapping row position 1 gives case 0, and tapping the header gives -1, which matches no
        // case.
        switch (position - getListView().getHeaderViewsCount()) {
            case 0:
                pushBackStack(FragmentMyCourses.newInstance());
                break;
            case 1:
                pushBackStack(FragmentOtherCourses.newInstance());
                break;
            case 2:
                pushBackStack(FragmentSettings.newInstance());
                break;
            case 3:
                pushBackStack(FragmentAccount.newInstance());
                break;
            case 4:
                pushBackStack(FragmentMyPurchases.newInstance());
                break;
        }
    }
}
