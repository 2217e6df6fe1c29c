/*
 * Process-wide singleton that keeps nickname listeners and calls each, in the order added, on
 * notifyNickNameChanged.
 */
package com.letv.loginsdk.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 昵称修改后通知登记的监听者
 */
public class NickNameNotifier {

    public interface NickNameListener {
        void onNickNameChanged(String nickName, String uid);
    }

    private static NickNameNotifier instance;

    private final List<NickNameListener> listeners = new ArrayList<>();

    public static synchronized NickNameNotifier getInstance() {
        if (instance == null) {
            instance = new NickNameNotifier();
        }
        return instance;
    }

    public void addListener(NickNameListener listener) {
        // No duplicate check: a listener added twice is called twice and needs two removals.
        listeners.add(listener);
    }

    public void removeListener(NickNameListener listener) {
        listeners.remove(listener);
    }

    public void notifyNickNameChanged(String nickName, String uid) {
        // Iterates a copy so a listener may add or remove listeners while being notified without
        // breaking the loop.
        for (NickNameListener listener : new ArrayList<>(listeners)) {
            listener.onNickNameChanged(nickName, uid);
        }
    }
}
