package com.talrirex.smarthome.share.device

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.type.FriendInfo
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.ShareSelectFriendsAdapter
import com.talrirex.smarthome.share.model.ShareDeviceModel
import com.talrirex.smarthome.share.model.ShareSelectFriendsModel
import java.io.Serializable

/**
 * 选择共享的好友列表。
 */
class ShareSelectFriendsFragment : BaseFragment(R.layout.fragment_share_select_friends) {

    private val TAG = "ShareSelectFriendsFragment"

    private var itemDecoration: DividerDecoration? = null

    // 我的好友
    private var adapter: ShareSelectFriendsAdapter? = null
    /**
     * Cleared and refilled in place by updateFriends, never reassigned. Rows include the title and
     * account entries, not only friends.
     */
    private var friends: MutableList<ShareSelectFriendsModel> = mutableListOf()

    // 待分享设备列表
    private var devices: MutableList<ShareDeviceModel> = mutableListOf()
    /**
     * Stays null when the fragment has no arguments; the item click requires it to be set.
     */
    private var shareType: Int? = null

    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_share_select_friends).getLeftArrow()
            ?.setOnClickListener(this)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL

        adapter = ShareSelectFriendsAdapter(context!!, friends)
        requireView().findViewById<RecyclerView>(R.id.recycler_share_select_friends)
            .adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_share_select_friends)
            .layoutManager = linearLayoutManager

        // The decoration is created and added at most once per fragment instance.
        if (itemDecoration == null) {
            itemDecoration = DividerDecoration()
            requireView().findViewById<RecyclerView>(R.id.recycler_share_select_friends)
                .addItemDecoration(itemDecoration!!)
        }

        adapter?.setListener(object : ShareSelectFriendsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // 跳转到共享设置界面。
                val data = friends[position]
                val fragment = ShareSettingFragment()
                val bundle = Bundle()
                // Passed on as the same list that came in through this fragment's own arguments.
                bundle.putSerializable("devices", devices as Serializable)
                bundle.putParcelable("data", data)
                bundle.putInt("shareType", shareType!!)
                fragment.arguments = bundle
                (activity as ShareDeviceActivity).pushContentFragment(fragment)
            }
        })
    }

    override fun initData2() {
        // 请求数据并刷新页面。
        ElinkSdk.getApiClient().getFriendList(object : Callback2<List<FriendInfo>> {
            override fun onError(errorCode: Int) {
                showToast("获取好友列表失败： $errorCode")
            }

            override fun onSuccess(data: List<FriendInfo>) {
                updateFriends(data)
            }
        })
    }

    /**
     * Rebuilds the rows in a fixed order: title, one row per friend, title, account row. Example:
     * 2 friends give 5 rows with friends at positions 1 and 2; an empty list gives 3 rows.
     */
    private fun updateFriends(data: List<FriendInfo>) {
        friends.clear()
        friends.add(
            ShareSelectFriendsModel(
                null,
                "我的好友",
                null,
                ShareSelectFriendsAdapter.headerType
            )
        )
        data.forEach {
            friends.add(
                ShareSelectFriendsModel(
                    it.icon,
                    it.nickName,
                    it.friendUid,
                    ShareSelectFriendsAdapter.friendType
                )
            )
        }
        friends.add(
            ShareSelectFriendsModel(
                null,
                "其他",
                null,
                ShareSelectFriendsAdapter.headerType
            )
        )
        friends.add(
            ShareSelectFriendsModel(
                R.mipmap.img_default_user,
                "共享给 乐视账号",
                null,
                ShareSelectFriendsAdapter.otherType
            )
        )
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<CustomizedActionBar>(R.id.ab_share_select_friends)
                .getLeftArrow()
        ) {
            // 回到上一页。
            (activity as BaseActivity).onBackPressed()
            return
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getSerializable("devices")?.let {
            // Unchecked cast; the element type is not verified here.
            devices = it as MutableList<ShareDeviceModel>
        }
        // getInt returns 0 for a missing key, so shareType is non-null whenever arguments exist.
        arguments?.getInt("shareType")?.let {
            shareType = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Inner so it can read the fragment's context and the friends list.
     */
    inner class DividerDecoration : RecyclerView.ItemDecoration() {

        private val divider: Drawable? =
            ContextCompat.getDrawable(context!!, R.drawable.line_drawable)

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Dividers are inset 16dp on both sides; the right edge also subtracts the parent's
            // right padding.
            val left = DensityUtil.dpToPx(context!!, 16f)
            val right = parent.width - parent.paddingRight -
                    DensityUtil.dpToPx(context!!, 16f)
            val childCount = parent.childCount
            val dividerHeight = DensityUtil.dpToPx(context!!, 1f)

            childCount.let {
                for (index in 0 until childCount) {
                    val child = parent.getChildAt(index)
                    val adapterPosition = parent.getChildAdapterPosition(child)
                    // A child without an adapter position ends drawing for the whole pass, not
                    // just for that child.
                    if (adapterPosition < 0) {
                        return
                    }
                    //画每一组的分割线
                    val adapter = parent.adapter
                    val groupPosition =
                        adapter?.getItemViewType(adapterPosition)
                    // Despite its name, this holds the row's view type.
                    if (groupPosition == ShareSelectFriendsAdapter.friendType) {
                        val preI = adapterPosition - 1 // 获取分组前一个组
                        if (preI < 0) {
                            continue
                        }
                        // A divider is drawn only between two consecutive friends, so the first
                        // friend under a title gets none. Example: friends at rows 1 to 3 get
                        // dividers above rows 2 and 3. Adapter positions are used directly as
                        // indexes into friends.
                        if (friends[preI].viewType == ShareSelectFriendsAdapter.friendType) {
                            // 前后都是好友，需要绘制间隔线。
                            val params =
                                child.layoutParams as RecyclerView.LayoutParams
                            // A 1dp line starting at the outer edge of the child's top margin,
                            // drawn over the children.
                            val top = child.top - params.topMargin
                            val bottom = top + dividerHeight
                            divider?.setBounds(left, top, right, bottom)
                            divider?.draw(c)
                        }
                    }

                }
            }

        }
    }
}
