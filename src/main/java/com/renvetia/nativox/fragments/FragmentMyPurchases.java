/*
 * Shows the user's purchases in a refreshable list with a non-selectable header row and a footer
 * whose buttons open the prices screen or return to the courses tab. getAdapter() wraps the shared
 * items list in AdapterPurchases. getAsyncItems() fetches purchases with the stored user id and
 * token, replaces items with the result and ends loading on success or failure.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.adapters.AdapterPurchases;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVRefreshFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Purchase;
import com.renvetia.nativox.network.NVRESTClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentMyPurchases extends NVRefreshFragment<Purchase> {

    private Button buttonPrices;
    private Button buttonContinueShopping;
    /**
     * Shown once purchases are held; hidden with INVISIBLE, which keeps its space in the layout.
     */
    private View footerView;

    public static FragmentMyPurchases newInstance() {

        return new FragmentMyPurchases();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_purchases, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getTextViewHeader().setText(getResources().getString(R.string.my_purchases));
        getImageViewHeader().setVisibility(View.GONE);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_purchases, null, false);
        // The false flag makes the header unselectable; as a ListView header it also offsets list
        // positions by one relative to the adapter.
        getListView().addHeaderView(header, null, false);

        footerView = view.findViewById(R.id.footer_purchases);

        // Reflects whatever items are already held when the view is built, since the fetch below
        // may not have run yet.
        if (items.size() > 0) {

            footerView.setVisibility(View.VISIBLE);
        } else {

            footerView.setVisibility(View.INVISIBLE);
        }

        buttonPrices = (Button) view.findViewById(R.id.button_prices);
        buttonPrices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the prices screen on top of this one through the fragment back stack.
                pushBackStack(FragmentCoursesPrize.newInstance());
            }
        });

        buttonContinueShopping = (Button) view.findViewById(R.id.button_continue_shopping);
        buttonContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityMain activityMain = (ActivityMain) getActivity();
                // Pops this screen off the back stack before switching the activity to the courses
                // tab.
                popBackStack();
                activityMain.selectTab(ActivityMain.COURSES);
            }
        });
    }

    @Override
    protected BaseAdapter getAdapter() {

        // The adapter shares items, so the clear-and-add in getAsyncItems() is what it will
        // display.
        return new AdapterPurchases(getActivity(), items);
    }

    @Override
    protected void getAsyncItems() {

        NVRESTClient.getService().getUserPurchases(
                NVPreferencesManager.getUserId(),
                NVPreferencesManager.getToken(),
                new Callback<List<Purchase>>() {
                    @Override
                    public void success(List<Purchase> purchases, Response response) {

                        // Replaces the whole list and does not merge, so a refresh drops purchases
                        // that the server no longer returns.
                        items.clear();
                        items.addAll(purchases);
                        // Shown after any successful fetch.
                        footerView.setVisibility(View.VISIBLE);

                        endLoading();
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // On failure the previous items stay in place, and loading still ends so
                        // the indicator stops.
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        endLoading();
                    }
                }
        );
    }
}
