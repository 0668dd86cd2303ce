/*
 * Shows a list of topics with pull-to-refresh and load-more, and SectionsPresenter does the
 * fetching. The same topics list goes to the adapter and to the presenter. The presenter reports
 * back through onDataLoaded and onError, where type 10 is handled as the refresh result and type
 * 11 as the load-more result. Each time the view is created, a refresh starts at once.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.SectionAdapter;
import com.belvinia.evnenia.callback.SectionsView;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.mvp.presenter.SectionsPresenter;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

import java.util.ArrayList;

public class SectionsMainFragment extends BaseFragment implements SectionsView {

    View rootView;
    CTSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to both the adapter and the presenter, so the two work on one list.
     */
    private ArrayList<Topic> topics = new ArrayList<>();
    private SectionAdapter adapter;
    private SectionsPresenter presenter;

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionAdapter(getActivity(),recyclerView, topics);

        adapter.setFollowType(TypeUtil.FollowType.MAIN_TOPIC);

        adapter.setLoadMoreEnabled(true);

        recyclerView.setAdapter(adapter);
        // Both lambdas read the presenter field when they run, so they use the presenter created
        // after initViews in onCreateView.
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        adapter.setOnLoadMoreListener(() -> presenter.loadMore());
    }

    public static SectionsMainFragment newInstance() {
        return new SectionsMainFragment();
    }

    public SectionsMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sections, container, false);
        }
        // initViews runs on every onCreateView, even with the cached root view, and then a new
        // presenter replaces the old one.
        initViews();
        presenter = new SectionsPresenter(getActivity(),topics,this);
        refreshLayout.startRefresh();
        presenter.refresh();
        return rootView;
    }

    @Override
    public void onError(int type, int errorCode, String errorMessage) {
        ToastUtils.showToast(getActivity(),errorMessage);
        // Type 10 stops the spinner and type 11 resets the adapter's load state. Any other type
        // only shows the message.
        if (type== 10) {
            refreshLayout.stopRefresh();
        } else if (type==11) {
            adapter.resetState();
        }
    }

    @Override
    public void onDataLoaded(int type, ArrayList<Topic> topics, int categoryId) {
        // Results of other types are ignored.
        if (type==10||type==11){
            adapter.notifyDataSetChanged();
            // The topics parameter hides the field of the same name. An empty result puts the
            // adapter into its no-more state, and any other result resets its load state. In both
            // cases the spinner stops.
            if (topics.size()<=0){
                adapter.showNoMore();
            }else {
                adapter.resetState();
            }
            refreshLayout.stopRefresh();
        }
    }
}
