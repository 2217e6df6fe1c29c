/*
 * Chooses a recognition task: sound id "0" gives a new CloudRecogTask for mode "cloud" and a
 * LocalRecogTask otherwise, "1" and "2" return shared instances, and any other id returns null.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.recog.HeyLocalTask;
import com.synenix.audio.recog.IsolatedWordTask;
import com.synenix.audio.recog.LocalRecogTask;

public class RecogTaskFactory {

	public RecogTaskFactory() {

	}

	public RecogTask createTask(String soundId, String speirdMode) {
	    RecogTask task = null;
	      if(soundId.equals("0")){
	          if(speirdMode.equals("cloud")){
	              task = new CloudRecogTask();
	          }else{
	                task = new LocalRecogTask();
	            }
	        }else if(soundId.equals("1")){
	            task = HeyLocalTask.getInstance();
	        }else if(soundId.equals("2")){
	            task = IsolatedWordTask.getInstance();
	        }
	    return task;
	}
}
