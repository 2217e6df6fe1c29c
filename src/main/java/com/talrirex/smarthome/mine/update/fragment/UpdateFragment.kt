/*
 * Fills a list with three fixed sample devices, shows them in a vertical RecyclerView through
 * UpdateDeviceAdapter, and opens an UpdateDetailFragment for a tapped row. The row position
 * indexes straight into deviceList, the same list the adapter was given, so positions and entries
 * line up. The action bar's right menu only shows a toast and its left arrow goes back.
 */
package com.talrirex.smarthome.mine.update.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.mine.update.adapter.UpdateDeviceAdapter
import com.talrirex.smarthome.mine.update.model.UpdateDeviceModel

class UpdateFragment : BaseFragment(R.layout.fragment_update) {
    private var adapter: UpdateDeviceAdapter?=null
    private val deviceList = mutableListOf<UpdateDeviceModel>()
    private fun loadDevices() {
        // The three entries differ only in name, versions and the last argument; all use the same
        // test image and update notes.
        deviceList.add(UpdateDeviceModel(
                R.drawable.img_test_tv,
                "空气检测仪",
                "1.2.3",
                "1.2.4",
                mutableListOf(
                        "1.更新了界面UI",
                        "2.增加网络访问功能",
                        "3.修改若干bug"
                ),
                30
        ))
        deviceList.add(UpdateDeviceModel(
                R.drawable.img_test_tv,
                "空气净化器",
                "1.2.4",
                "1.2.5",
                mutableListOf(
                        "1.更新了界面UI",
                        "2.增加网络访问功能",
                        "3.修改若干bug"
                ),
                50
        ))
        deviceList.add(UpdateDeviceModel(
                R.drawable.img_test_tv,
                "超级电视",
                "1.2.5",
                "1.2.6",
                mutableListOf(
                        "1.更新了界面UI",
                        "2.增加网络访问功能",
                        "3.修改若干bug"
                ),
                80
        ))
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = UpdateDeviceAdapter(deviceList)
        requireView().findViewById<RecyclerView>(R.id.recycler_update).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_update).layoutManager=layoutManager
        adapter?.setOnItemClickListener(object :UpdateDeviceAdapter.OnItemClickListener{
            // Runs per row tap: builds a detail fragment for the tapped device and pushes it
            // through the host, which must be a BaseActivity or the cast throws.
            override fun onItemClick(view: View, position: Int) {
                val fragment=UpdateDetailFragment()
                val bundle=Bundle()
                // Passed as Serializable under "data", the key UpdateDetailFragment.onCreate reads
                // back; e.g. tapping row 1 sends the second entry, versions 1.2.4 to 1.2.5.
                bundle.putSerializable("data",deviceList[position])
                fragment.arguments=bundle
                (activity as BaseActivity).pushContentFragment(fragment)
            }

        })
    }


    override fun initView2() {
       loadDevices()
        //点击全部升级
        val btnUpdateAll=requireView().findViewById<CustomizedActionBar>(R.id.update_ab2)
        btnUpdateAll.setRightMenuVisiable(0)
        btnUpdateAll.getRightMenu()?.setOnClickListener {
            showToast("全部升级")
        }
        //点击返回
        val updateAb2=requireView().findViewById<CustomizedActionBar>(R.id.update_ab2)
        updateAb2.getLeftArrow()?.setOnClickListener(this)
    }

    override fun initData2() {
    }

    override fun onClick(v: View?) {
        when(v){
            // Matches the clicked view against that bar's left arrow, the one given this listener
            // in initView2.
            requireView().findViewById<CustomizedActionBar>(R.id.update_ab2).getLeftArrow()->{
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
