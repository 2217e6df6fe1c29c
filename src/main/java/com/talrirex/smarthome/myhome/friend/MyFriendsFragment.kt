/*
 * Shows the friends fetched from ElinkSdk.sessionManager in a vertical RecyclerView, or an empty
 * view when there are none. initView2 builds the adapter over the friends list. initData2 refills
 * that same list in place and refreshes the adapter. If the callback arrives before the adapter
 * exists, the safe call skips the refresh. The back arrow returns through the host activity.
 */
package com.talrirex.smarthome.myhome.friend

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.type.FriendInfo
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.myhome.adapter.FriendsAdapter
import kotlinx.android.synthetic.main.fragment_my_friends.*

class MyFriendsFragment : BaseFragment(R.layout.fragment_my_friends) {

    // The list is changed in place and never reassigned, so it stays the object handed to
    // FriendsAdapter.
    private var friends = mutableListOf<FriendInfo>()

    private  var adapter:FriendsAdapter? = null

    override fun initView2() {
        ab_my_friends.getLeftArrow()?.setOnClickListener(this)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        adapter = FriendsAdapter(context!!, friends)
        recycler_my_friends.adapter = adapter
        recycler_my_friends.layoutManager = manager
        adapter?.setOnItemClickListener(ItemClickListener())
    }

    override fun initData2() {
        ElinkSdk.sessionManager.getFriends(object : Callback2<List<FriendInfo>>{
            override fun onSuccess(data: List<FriendInfo>) {
                // Clear then addAll replaces the contents without replacing the list; an empty
                // result leaves it empty and selects the empty view below.
                friends.clear()
                friends.addAll(data)
                adapter?.notifyDataSetChanged()
                if (friends.size >0){
                    showRecyclerView()
                }else{
                    showEmptyView()
                }
            }

            // On failure the previous list and the view visibility are left as they were.
            override fun onError(code: Int) {
                showToast("获取好友列表失败： $code")
            }

        })
    }

    fun showRecyclerView(){
        recycler_my_friends.visibility = View.VISIBLE
        empty_view.visibility = View.GONE
    }

    fun showEmptyView(){
        recycler_my_friends.visibility = View.GONE
        empty_view.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v) {
            // Views are matched by identity; the cast requires this fragment to be hosted in
            // MyHomeActivity and throws ClassCastException otherwise.
            ab_my_friends.getLeftArrow() -> {
                (activity as MyHomeActivity).onBackPressed()
            }
        }
    }

    /**
     * 列表监听器
     */
    class ItemClickListener : FriendsAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
