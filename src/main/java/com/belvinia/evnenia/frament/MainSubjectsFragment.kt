/*
 * Shows a vertical list of subjects. In onInitView it creates a SplashPresenter with itself as the
 * SplashView, attaches a LinearLayoutManager and SubjectAdapter to the recyclerview, then asks the
 * presenter to load subjects. The presenter reports back through onSubjectsLoaded, which reloads
 * the adapter.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import splash.SplashView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.SubjectAdapter
import com.belvinia.evnenia.mvp.presenter.SplashPresenter

/**
 * Subject栏目
 */
class MainSubjectsFragment : BaseFragment(), SplashView {
    private var adapter: SubjectAdapter? = null
    private var presenter: SplashPresenter? = null

    private var layoutManager: LinearLayoutManager? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onInitView() {
        super.onInitView()
        presenter = SplashPresenter(activity, this)
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        adapter = SubjectAdapter(activity)
        val rootLayout = view
        // If the view or the recyclerview is missing, the list is left unattached, but loading
        // still starts.
        if (rootLayout != null) {
            val recyclerView = rootLayout.findViewById<RecyclerView>(R.id.recyclerview)
            if (recyclerView != null) {
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = adapter
            }
        }
        presenter?.loadMoreSubjects()
    }

    override fun onSubjectsLoaded() {
        // adapter is set in onInitView, which also starts the load, so this callback relies on it
        // already existing.
        adapter!!.reloadSubjects()
    }

    companion object Factory {
        /**
         * Gives the fragment an empty arguments bundle.
         */
        fun create(): MainSubjectsFragment {
            val fragment = MainSubjectsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
