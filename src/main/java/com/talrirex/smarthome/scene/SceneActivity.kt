/*
 * Hosts one scene fragment chosen by the "type" extra. A value equal to typeManager (1) shows
 * ManagerSceneFragment. Any other value, including typeEdit (0) or a missing extra (-1), shows
 * EditSceneFragment with the "sceneId" extra forwarded.
 */
package com.talrirex.smarthome.scene

import android.os.Bundle
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.scene.editscene.EditSceneFragment
import com.talrirex.smarthome.scene.managerscene.ManagerSceneFragment

class SceneActivity: BaseActivity() {
    private val tag8="SceneActivity"
    /**
     * Callers read these codes through the getters when filling the "type" extra; onCreate
     * compares only against typeManager.
     */
    companion object {
        private var typeEdit:Int=0
        private var typeManager:Int=1

        fun getTypeEdit():Int{
            return typeEdit
        }

        fun getTypeManager():Int{
            return typeManager
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val type=intent.getIntExtra("type",-1)
        if(type==typeManager){
            showFragment(android.R.id.content,ManagerSceneFragment())
         }else{
            // Read as Serializable and passed on as it is, so a missing sceneId reaches
            // EditSceneFragment as null.
            val sceneId= intent.getSerializableExtra("sceneId")
            val params= EditSceneFragment()
            val mBundle= Bundle()
            mBundle.putSerializable("sceneId",sceneId)
            params.arguments=mBundle
            showFragment(android.R.id.content,params)
        }
    }
}
