package com.renvetia.nativox.customs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetia.nativox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List in a SwipeRefreshLayout, with an optional header_main list header. Subclasses fill items in
 * getAsyncItems and then call endLoading.
 */
public abstract class NVRefreshFragment<T> extends NVFragment {

    protected List<T> items = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private View progressView;
    private TextView textViewHeader;
    private ImageView imageViewHeader;
    private BaseAdapter adapter;

    protected abstract BaseAdapter getAdapter();

    protected abstract void getAsyncItems();

    protected boolean showHeader() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Found by id, so a subclass may inflate its own layout with the same ids.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        listView = (ListView) view.findViewById(R.id.list_view);
        progressView = view.findViewById(R.id.list_progress);

        if (showHeader()) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_main, null, false);
            textViewHeader = (TextView) headerView.findViewById(R.id.header_text);
            imageViewHeader = (ImageView) headerView.findViewById(R.id.header_image);
            listView.addHeaderView(headerView, null, false);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAsyncItems();
            }
        });
    }

    /**
     * Runs after the subclass's onViewCreated, so its header and footer views are added before
     * setAdapter and the views it sets up exist when the first load ends.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = getAdapter();
        listView.setAdapter(adapter);

        getAsyncItems();
    }

    /**
     * Stops both loading indicators and shows the current items.
     */
    protected void endLoading() {
        swipeRefreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public TextView getTextViewHeader() {
        return textViewHeader;
    }

    public ImageView getImageViewHeader() {
        return imageViewHeader;
    }
}
