/*
 * Customises the library scanning activity with its own layout and title bar, a gallery option
 * that decodes a chosen image, and a flash button that switches the camera torch. A tap on the
 * album label checks storage permission and either opens the picker or asks for permission. Both
 * the permission callback and onActivityResult use pickRequestCode, so they lead into the same
 * path. That path runs pickImageFromAlbum, then onActivityResult, then scanPickedImage.
 * scanPickedImage decodes on a worker thread, returns the text as SCAN_RESULT with RESULT_OK and
 * finishes. The torch state is kept in the flash button's selected flag.
 */
package com.talrirex.smarthome.scancode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.king.zxing.CaptureActivity
import com.king.zxing.a.a_2
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.UriUtils
import kotlinx.android.synthetic.main.custom_capture_activity.*

class CustomCaptureActivity:CaptureActivity(),View.OnClickListener{
    private val tag="CustomCaptureActivity"
    // Value returned by k(); onCreate sets it to false after super.onCreate.
    private var flashOn:Boolean=false
    // One code serves both the storage permission request and the gallery pick, so both callbacks
    // branch on this same value.
    private val pickRequestCode=2
    override fun k(): Boolean {
        return flashOn
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        flashOn=false
        d().b(true)
        d().a(true)
    }

    // If UriUtils gives an empty path, the method returns silently and the scanner stays open.
    // Otherwise whatever a_2.a returns for the path is sent back as SCAN_RESULT, even when nothing
    // was recognised.
    private fun scanPickedImage(intent:Intent){
        val imagePath=UriUtils.getImagePath(this,intent)
        if(TextUtils.isEmpty(imagePath)){
            return
        }
        // Decoding runs on a new thread so it does not block the UI; the result is handed back
        // through runOnUiThread before setResult and finish.
        Thread({
            val text=a_2.a(imagePath)
            runOnUiThread({
                // This new intent hides the parameter of the same name and carries only
                // SCAN_RESULT back to the caller.
                val intent= Intent()
                intent.putExtra("SCAN_RESULT",text)
                setResult(Activity.RESULT_OK,intent)
                finish()
            })
        }).start()
    }

    override fun l()=super.l()

    private fun pickImageFromAlbum() {

        val innerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(innerIntent, pickRequestCode)
    }

    // Only the first entry, WRITE_EXTERNAL_STORAGE in the order onClick requests, is checked. An
    // empty array, as when the request is interrupted, or a denial leaves the picker closed.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        when (requestCode) {
            pickRequestCode -> if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromAlbum()
            }
            else -> {
            }
        }
    }

    // A cancelled pick or missing data is ignored; only results for pickRequestCode reach
    // scanPickedImage.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        when (requestCode) {
            pickRequestCode ->

                scanPickedImage(data)

            else->{

            }
        }
    }

    // Gets the camera object through c().b().a() and sets its flash mode to torch in its
    // parameters. turnOffFlash does the same with off. Neither touches flashOn.
    fun turnOnFlash(){
        val mCameraManager=c()
        val cameraBridge =mCameraManager.b()
        val camera=cameraBridge.a()
        val par=camera.parameters
        par.flashMode="torch"
        camera.setParameters(par)
    }

    private fun turnOffFlash(){
        val mCameraManager=c()
        val cameraBridge =mCameraManager.b()
        val camera=cameraBridge.a()
        val par=camera.parameters
        par.flashMode="off"
        camera.setParameters(par)
    }

    override fun f(): Int {
        return R.layout.custom_capture_activity
    }

    // Styles the title bar for the scanner screen: white title and arrow, album label text, no
    // label background and a transparent bar. It then registers this activity as click listener
    // for the album label, back arrow and flash button, which onClick tells apart by identity.
    override fun e() {
        ab_scan_code.setTextColor(Color.WHITE)
        ((ab_scan_code.getLeftArrow() as FrameLayout).getChildAt(0) as ImageView)
        .setImageResource(R.mipmap.img_left_arrow_white)
        (ab_scan_code.getRightMenu() as TextView).setTextColor(Color.parseColor("#7fffffff"))
        (ab_scan_code.getRightMenu() as TextView).text=resources.getString(R.string.text_album)
        (ab_scan_code.getRightMenu() as TextView).background = null
        ab_scan_code.getRightMenu()?.visibility= View.VISIBLE
        ab_scan_code.setColor(android.R.color.transparent)
        ab_scan_code.setTextColor(Color.WHITE)
        ab_scan_code.getRightMenu()?.setOnClickListener(this)
        ab_scan_code.getLeftArrow()?.setOnClickListener(this)
        img_flash.setOnClickListener(this)
    }

    // For the album label, the picker opens at once if write storage permission is granted;
    // otherwise write and read storage are requested and onRequestPermissionsResult continues. The
    // back arrow finishes with no result.
    override fun onClick(v: View?) {
        if(v==ab_scan_code.getRightMenu()){
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                pickImageFromAlbum()
            }else{
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), pickRequestCode)
            }

        }else if(v==ab_scan_code.getLeftArrow()){
            finish()
        }else if(v==img_flash){
            // The selected flag doubles as the torch state, so a selected button means the torch
            // is on and a tap turns it off.
            if(v!!.isSelected){
                turnOffFlash()
                v.isSelected=false
            }else{
                turnOnFlash()
                v.isSelected=true
            }

        }
    }

}
