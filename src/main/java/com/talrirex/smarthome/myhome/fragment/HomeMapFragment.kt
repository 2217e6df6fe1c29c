/*
 * Shows an AMap MapView and acts as the map's own LocationSource. Registering the fragment in
 * onCreateView and enabling my-location makes the map call activate. activate lazily builds a
 * high-accuracy AMapLocationClient with this fragment as its listener. Each successful fix reaches
 * onLocationChanged and is passed on to the map's listener. deactivate and onDestroyView stop and
 * release the client. The MapView's lifecycle is forwarded from onResume, onPause and
 * onDestroyView. The confirm menu only shows a toast.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.LocationSource
import com.amap.api.maps.LocationSource.OnLocationChangedListener
import com.amap.api.maps.MapView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.myhome.MyHomeActivity

class HomeMapFragment : Fragment(), View.OnClickListener, AMapLocationListener, LocationSource {

    private val TAG = "HomeMapFragment"
    private lateinit var mMapView: MapView
    private lateinit var mAbHomeLocation: CustomizedActionBar
    private lateinit var mMap: AMap
    private var locationListener: OnLocationChangedListener? = null //地图位置改变监听
    private var locationClient: AMapLocationClient? = null //定位客户端
    private var locationOption: AMapLocationClientOption? = null //定位选项
    /**
     * The listener is replaced on every call, but the client is built only once until deactivate
     * or onDestroyView sets it back to null.
     */
    override fun activate(listener: OnLocationChangedListener?) {
        locationListener = listener!!
        if (locationClient == null) {
            locationClient = AMapLocationClient(context!!)
            locationOption = AMapLocationClientOption()
            //设置定位回调监听
            locationClient!!.setLocationListener(this)
            //设置为高精度定位模式
            locationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //设置定位参数
            locationClient!!.setLocationOption(locationOption)
            locationClient!!.startLocation();
        }
    }

    /**
     * Clearing the listener first means later fixes are dropped in onLocationChanged. Nulling the
     * client lets the next activate build a new one.
     */
    override fun deactivate() {
        locationListener = null
        if (locationClient != null) {
            locationClient!!.stopLocation()
            locationClient!!.onDestroy()
        }
        locationClient = null
    }

    override fun onClick(view: View?) {
        if (view == mAbHomeLocation.getLeftArrow()) { //返回

            (activity as MyHomeActivity).onBackPressed()

        } else if (view == mAbHomeLocation.getRightMenu()) { //确定

            Toast.makeText(context!!, "确定", Toast.LENGTH_SHORT).show();

        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Fixes are forwarded only while the map has an active listener. A fix with a nonzero
        // errorCode is logged and never reaches the map.
        if (locationListener != null && mMap != null) {
            if (amapLocation != null && amapLocation.errorCode == 0) {
                locationListener!!.onLocationChanged(amapLocation)
            } else {
                val errText = "定位失败,${amapLocation!!.errorCode}: ${amapLocation.errorInfo}"
                Log.e(TAG, errText);
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = LayoutInflater.from(context!!).inflate(R.layout.fragment_home_map, container, false)
        mAbHomeLocation = view.findViewById(R.id.ab_home_location)
        mMapView = view.findViewById(R.id.map)
        mMapView.onCreate(savedInstanceState)
        mAbHomeLocation.getLeftArrow()?.setOnClickListener(this)
        // The right menu is cast to TextView so that its text can be set to the confirm label.
        val rightMenuView = (mAbHomeLocation.getRightMenu() as TextView)
        rightMenuView.text = context!!.getText(R.string.button_confirm)
        mAbHomeLocation.getRightMenu()?.visibility = View.VISIBLE
        mAbHomeLocation.getRightMenu()?.setOnClickListener(this)

        mMap = mMapView.map
        mMap.setLocationSource(this)
        // Enabling my-location after setLocationSource is what leads the map to call activate on
        // this fragment.
        mMap.isMyLocationEnabled = true
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE)
        return view
    }


    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mMapView?.onDestroy()
        // The client is released here as well, covering the case where deactivate was never called
        // before the view went away.
        locationClient?.onDestroy()
        locationClient = null
    }
}
