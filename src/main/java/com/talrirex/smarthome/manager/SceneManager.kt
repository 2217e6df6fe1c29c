/*
 * Holds a local cache of one house's scenes loaded through the Elink SDK scene manager, and a
 * single draft scene used for creating or editing. The cache is a full list, a list of
 * manual-trigger scenes, and id maps. Every SDK result is applied to the cache first and then
 * announced as a SceneEvent on the default EventBus, with a type code and errorCode 0 for success.
 * A draft comes from prepareTmpScene, must exist before saveTmpScene or updateScene2 is called,
 * and loadSceneList does nothing until InitManager reports initialization.
 */
package com.talrirex.smarthome.manager

import android.widget.Toast
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.manager.SceneListCallback
import com.raltevio.elink.manager.StringCallback
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.App
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.SceneEvent
import org.greenrobot.eventbus.EventBus

class SceneManager private constructor() {
    companion object {
        /**
         * Created lazily under a lock, so every caller shares one instance.
         */
        val instance: SceneManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SceneManager() }
    }

    private val tag = "SceneManager"

    /**
     * All scenes from the last successful load, plus scenes saved since then.
     */
    val sceneList = mutableListOf<Scene>()
    /**
     * Subset of the scenes whose trigger type is manual; rebuilt on each load and kept in step by
     * save, delete and remove.
     */
    private val mManualSceneList = mutableListOf<Scene>()
    /**
     * Returns the live backing list, not a copy, and is never null despite the nullable type.
     */
    val manualScenes: MutableList<Scene>?
        get() = mManualSceneList
    /**
     * Manual-trigger scenes by id; cleared and refilled on every load, then used only to fill the
     * manual list.
     */
    private val sceneMap = mutableMapOf<String, Scene>()
    /**
     * Every scene seen, by id; loads overwrite entries but never clear it, so scenes from earlier
     * loads stay findable.
     */
    private val cachedSceneMap = mutableMapOf<String, Scene>()
    /**
     * The one draft shared by prepare, save, update and find; it stays until clearTmpScene or a
     * successful save.
     */
    var tmpScene: Scene? = null
    //1add,2delete,3update,4listupdate
    fun postSceneEvent(type: Int, errorCode: Int, houseId: String?, sceneId: String?) {
        LogUtil.debug(tag,"==scene event== \n type: 1add,2delete,3update,4listupdate: \n " +
                " type:$type = errorCode:$errorCode = houseId:$houseId = sceneId:$sceneId");
        val event = SceneEvent()
        event.type = type
        event.errorCode = errorCode
        event.houseId = houseId
        event.sceneId = sceneId
        // Only subscribers registered on the default EventBus receive the event.
        EventBus.getDefault().post(event)
    }

    //移除不存在的设备
    fun removeUnknownItems(items: MutableList<Scene.DeviceControlItem>) {
        // Collects the misses while iterating the untouched input, then rewrites the input in
        // place; for example, [A, B] with B's device not found by findFullDevice becomes [A].
        val tmpList = mutableListOf<Scene.DeviceControlItem>()
        tmpList.addAll(items)
        val unknownList = mutableListOf<Scene.DeviceControlItem>()
        for (item: Scene.DeviceControlItem in items) {
            val elinkId = item.deviceId
            val device = DeviceManager.instance.findFullDevice(elinkId)
            if (device == null) {
                unknownList.add(item)
            }
        }
        tmpList.removeAll(unknownList)
        items.clear()
        items.addAll(tmpList)
    }

    //    场景排序
    fun sortScenes(sortedSceneIds: Map<String, String>) {
        // Both success and failure reload the current house's list, so the cache reflects the
        // server order either way.
        ElinkSdk.sceneManager.sortScenes(sortedSceneIds, object : RoomRequest {
            override fun onRequestDone() {
                loadSceneList(HouseManager.instance.getCurrentHouseId())
            }
            override fun onError(i: Int) {
                loadSceneList(HouseManager.instance.getCurrentHouseId())
            }
        })
    }


    /**
     * Changes only the local lists; it sends no SDK call and posts no event.
     */
    fun removeScene(sceneId: String) {
        val scene = findScene(sceneId)
        if (scene != null) {
            if (sceneList.contains(scene)) {
                sceneList.remove(scene)
            }

            if (scene.triggerType == Scene.TriggerType.TRIGGER_TYPE_MANUAL) {
                if (mManualSceneList.contains(scene)) {
                    mManualSceneList.remove(scene)
                }
            }
        }

    }

    fun runScene(houseId: String, sceneId: String, callback: StringCallback) {
        ElinkSdk.sceneManager.runScene(houseId, sceneId, CallbackDelegate(callback))
    }

    fun prepareTmpScene(scene: Scene?): Scene? {
        // An existing draft always wins, and the argument is ignored until the draft is cleared.
        if (tmpScene != null) {
            return tmpScene
        }

        if (scene == null) {
            // A new draft gets the current millisecond time as its id, which saveTmpScene later
            // matches against.
            tmpScene = Scene(HouseManager.instance.getCurrentHouseId(), "")
            tmpScene!!.sceneId = System.currentTimeMillis().toString()
        } else {
            // Deep copy, so edits to the draft leave the cached scene untouched.
            tmpScene=scene.deepCopy()
        }
        return tmpScene
    }

    fun loadSceneList(houseId: String) {
        // Before initialization it returns silently, posting no event.
        if (!InitManager.isInitialized()) {
            return
        }
        ElinkSdk.sceneManager.loadScenes(houseId, object : SceneListCallback {
            override fun onError(error: Int) {
                postSceneEvent(4,error,houseId,"");
                LogUtil.debug(tag,"=======load scene list fail======: $error")
            }

            override fun onSuccess(scenes: List<Scene>) {
                LogUtil.debug(tag,"loadSceneList=$scenes")
                // Any exception while rebuilding is swallowed with no log or event, which can
                // leave the lists partly filled.
                try {
                    if (scenes.size>=0){
                        sceneList.clear()
                        mManualSceneList.clear()
                        sceneMap.clear()
                        sceneList.addAll(scenes)

                        var size = sceneList.size
                        for(i in 0 until size) {
                            cachedSceneMap.put(sceneList[i].sceneId, sceneList[i])
                            if (sceneList[i].triggerType == Scene.TriggerType.TRIGGER_TYPE_MANUAL) {
                                sceneMap.put(sceneList[i].sceneId, sceneList[i])
                            }
                        }

                        // The map keeps insertion order, so the manual list follows SDK order; for
                        // a repeated id, the first position is kept and the later scene fills it.
                        val values = ArrayList(sceneMap.values)
                        mManualSceneList.addAll(values)
                        postSceneEvent(4,0,houseId,"");
                        LogUtil.debug(tag,"=======load scene list success====== size: ${scenes.size}")
                    }
                }catch (e: Exception ){

                }

            }
        })
    }

    fun findScene(sceneId: String?): Scene? {
        // The draft is checked before the cache, so an unsaved draft's id resolves to the draft.
        val tempScene = tmpScene
        if (tempScene != null) {
            if (sceneId == tempScene.sceneId) {
                return tempScene
            }
        }

        if (cachedSceneMap.containsKey(sceneId)) {
            return cachedSceneMap[sceneId]
        }
        return null
    }

    /**
     * 清空场景中的设备动作
     */
    fun clearSceneItems(scene: Scene) {
        // The scene must have non-null actions and a non-null device control list; the scene
        // object itself stays in every list.
        scene.actions?.deviceControl!!.clear()
    }

    fun clearTmpScene() {
        tmpScene = null
    }

    fun saveTmpScene(tmpId: String) {
        tmpScene?.let {
            // Saves only when tmpId equals the draft's current id, such as the time-based id from
            // prepareTmpScene.
            if (tmpId == it.sceneId) {
                // The id is blanked before saving and the position is set to the current
                // millisecond time.
                it.sceneId = ""
                it.position = System.currentTimeMillis().toString()
                LogUtil.debug(tag,"mTmpScene=$tmpScene")
                ElinkSdk.sceneManager.saveScene(it, object : StringCallback {
                    override fun onError(error: Int) {
                        // On failure the draft is kept with its blank id, so this event carries an
                        // empty sceneId and later calls with the old tmpId no longer match.
                        postSceneEvent(1,error,tmpScene!!.houseId,tmpScene!!.sceneId);
                    }

                    override fun onSuccess(sceneId: String) {
                        // Reads the draft at callback time, not the object captured when the save
                        // was sent.
                        val scene = tmpScene!!
                        scene.sceneId = sceneId
                        sceneList.add(scene)
                        cachedSceneMap[sceneId] = scene
                        if (scene.triggerType == Scene.TriggerType.TRIGGER_TYPE_MANUAL) {
                            mManualSceneList.add(scene)
                        }
                        val houseId = scene.houseId
                        val sceneId = scene.sceneId
                        // The draft is cleared only after a successful save.
                        tmpScene = null
                        postSceneEvent(1,0,houseId,sceneId)

                    }



                })
            }
        }
    }

    fun clearScenes() {
        sceneList.clear()
        mManualSceneList.clear()
        // Both id maps are left as they are, so findScene can still return the cleared scenes.
        postSceneEvent(4,0,"","")
    }


    fun deleteScene(sceneId: String) {
        // With no current house id, it shows a toast and never reaches the SDK.
        if(HouseManager.instance.getCurrentHouseId() == null){
            Toast.makeText(App.getInstance(), "当前家庭ID未知", Toast.LENGTH_SHORT).show()
            return
        }
        ElinkSdk.sceneManager.deleteScene(HouseManager.instance.getCurrentHouseId(), sceneId, object : StringCallback {

            override fun onError(error: Int) {
                postSceneEvent(2,error,HouseManager.instance.getCurrentHouseId(),sceneId)
            }

            override fun onSuccess(removedSceneId: String) {
                LogUtil.debug(tag,"删除场景$removedSceneId")
                val scene = cachedSceneMap[removedSceneId]
                if (scene != null) {
                    // A scene with nonzero type stays listed with its device actions emptied; a
                    // type 0 scene is removed from both lists. Its cache entry remains either way.
                    if (scene.type != 0) {
                        clearSceneItems(scene)
                    } else {
                        sceneList.remove(scene)
                        if (scene.triggerType == Scene.TriggerType.TRIGGER_TYPE_MANUAL) {
                            mManualSceneList.remove(scene)
                        }
                    }
                }
                // The success event needs the removed id to be present in the cache.
                postSceneEvent(2,0,HouseManager.instance.getCurrentHouseId(),scene!!.sceneId)
            }
        })
    }

    fun updateScene2(sceneId: String) {
        val tempScene = tmpScene
        // Sends the current draft, so prepareTmpScene must have run; the draft is not cleared and
        // the caches are not updated here.
        ElinkSdk.sceneManager.modifyScene(tempScene!!, object : StringCallback {
            override fun onError(errorCode: Int) {
                LogUtil.debug(tag,"updateScene()--------" + errorCode)
                postSceneEvent(3,errorCode,"",sceneId);
            }

            override fun onSuccess(removedSceneId: String) {
                LogUtil.debug(tag,"updateScene--成功...");
                val scene = cachedSceneMap[sceneId]
                if (scene != null) {
                    // The success event is posted only when sceneId is cached; otherwise the
                    // success is just logged.
                    postSceneEvent(3,0,scene.houseId,sceneId)
                } else {
                    LogUtil.debug(tag,"没有这个scene---$sceneMap")
                }

            }
        })
    }

    fun isNameAvailable(name: String): Boolean {
        // Exact, case-sensitive comparison against every scene in sceneList; an empty list makes
        // any name available.
        for (scene: Scene in sceneList) {
            if (scene.sceneName == name) {
                return false
            }
        }
        return true
    }



}
