/*
 * Shows a list of Wi-Fi scan results in a RecyclerView, one row per result with its SSID, using
 * the wifi_item layout. A row tap is passed to an optional OnItemClickListener with the row's
 * adapter position, which the caller maps back into its own copy of the list.
 */
package com.talrirex.smarthome.device.adddevice.selectwifi.adapter

import android.net.wifi.ScanResult
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil

class WifiListAdapter(private var mWifiList: List<ScanResult>) :
    RecyclerView.Adapter<WifiListAdapter.WifiViewHolder>() {

    private val tag = "WifiAdapter"
    /**
     * Stays null until setListener is called, so taps made before then are ignored.
     */
    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        LogUtil.debug(tag, "onCreateViewHolder()")
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.wifi_item, parent, false)
        return WifiViewHolder(view)
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        val scanResult: ScanResult = mWifiList[position]
        LogUtil.debug(tag, "onBindViewHolder()$scanResult")
        holder.bind(scanResult)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class WifiViewHolder(view: View) :
        RecyclerView.ViewHolder(view){
        /**
         * Nullable, so a layout without tv_wifi still binds without crashing. The SSID is then
         * just not shown.
         */
        private val ssidText: TextView? = view.findViewById(R.id.tv_wifi)

        fun bind(item: ScanResult){
            LogUtil.debug(tag, "ssid=" + item.SSID)
            ssidText?.text = item.SSID
            itemView.setOnClickListener{
                // The position is read when the tap happens, not when the row is bound, so it
                // follows the row if items have moved.
                listener?.onItemClick(itemView, adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        LogUtil.debug(tag, "getItemCount()${mWifiList.size}")
        return mWifiList.size
    }

}
