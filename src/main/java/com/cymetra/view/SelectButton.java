/*
 * Shows one centred image and, on each click, moves to the next type in a list, each type carrying
 * an image resource and an integer key. Clicks and both setCurrentType overloads change the
 * current type, tell the callback the old and new type, then queue an image update.
 * setCanUseTypeList must come first: without a list, clicks do nothing and setCurrentType(int) has
 * nothing to read.
 */
package com.cymetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class SelectButton extends RelativeLayout {
    private ImageView imageView;
    private List<SelectType> canUseTypes;
    private SelectType currentType;

    private float normalAlpha = 1f;
    private float pressedAlpha = 0.5f;

    public SelectButton(Context context) {
        super(context);
        initView();
    }

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        imageView = new ImageView(getContext());
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imgParams.addRule(CENTER_IN_PARENT);
        addView(imageView, imgParams);

        // The internal listener is set through super because this class's own setOnClickListener
        // discards any listener given to it.
        super.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectNextType();
        }
    };

    /**
     * Finds the current index by key, then steps forward with wrap-around: with keys [1, 2, 3] and
     * current key 3, index 2 becomes 3 and wraps to 0, giving key 1. A null or unlisted current
     * type leaves the index at -1, so the increment picks the first entry.
     */
    private void selectNextType() {
        if (canUseTypes == null || canUseTypes.isEmpty()) {
            return;
        }
        int currentIndex = -1;
        for (int i = 0; i < canUseTypes.size(); i++) {
            SelectType t = canUseTypes.get(i);
            if (t.equals(currentType)) {
                currentIndex = i;
                break;
            }
        }
        int nextIndex = ++currentIndex;
        if (nextIndex >= canUseTypes.size()) {
            nextIndex = 0;
        }
        SelectType old = currentType;
        currentType = canUseTypes.get(nextIndex);

        if (selectChangeCallback != null) {
            selectChangeCallback.onSelectChanged(this, old, currentType);
        }
        updateImage();
    }

    private void updateImage() {
        // The change waits on the view's message queue, and run reads currentType only when it
        // executes, so quick successive changes end on the latest type's image.
        imageView.post(new Runnable() {
            public void run() {
                imageView.setImageResource(currentType
                        .imageRes);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            imageView.setAlpha(pressedAlpha);
        } else {
            imageView.setAlpha(normalAlpha);
        }
        return super.onTouchEvent(event);
    }

    /**
     * A null or empty list throws. The current selection is kept if an entry shares its key; only
     * when none does does it switch to the first entry and notify. The image is refreshed in both
     * cases.
     */
    public void setCanUseTypeList(List<SelectType> types) {
        if (types == null || types.isEmpty()) {
            throw new RuntimeException("不能设置空选择组");
        }

        canUseTypes = types;
        boolean hadType = false;
        for (SelectType t : canUseTypes) {
            if (t.equals(currentType)) {
                hadType = true;
                break;
            }
        }
        if (!hadType) {
            SelectType old = currentType;
            currentType = canUseTypes.get(0);
            if (selectChangeCallback != null) {
                selectChangeCallback.onSelectChanged(this, old, currentType);
            }
        }
        updateImage();
    }

    public void setCurrentType(int type) {
        // An unknown key falls back to the first entry: key 9 in a list of keys [1, 2] selects key
        // 1.
        SelectType target = canUseTypes.get(0);
        for (SelectType t : canUseTypes) {
            if (t.key == type) {
                target = t;
                break;
            }
        }
        if (target != null) {
            setCurrentType(target);
        }
    }

    public void setCurrentType(SelectType type) {
        Log.e("kk", "targetType " + type);
        if (type == null) {
            throw new RuntimeException("不能设置空选择组");
        }
        Log.e("kk", "currentType " + currentType);

        // The callback fires only when the key differs, but the image is refreshed even when
        // nothing changed.
        if (!type.equals(currentType)) {
            SelectType old = currentType;
            currentType = type;
            if (selectChangeCallback != null) {
                selectChangeCallback.onSelectChanged(this, old, currentType);
            } else {
                Log.e("kk", "this.selectChangeCallBack is null ");
            }
        }
        updateImage();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        Log.e("ss", "不能自定义click listener");
    }

    private SelectChangeCallback selectChangeCallback;

    public void setSelectChangeCallBack(
            SelectChangeCallback selectChangeCallback) {
        this.selectChangeCallback = selectChangeCallback;
    }

    public static interface SelectChangeCallback {
        void onSelectChanged(SelectButton btn, SelectType oldType, SelectType newType);
    }

    public static class SelectType {
        private int imageRes;
        private int key;

        public SelectType(int imageRes, int key) {
            this.imageRes = imageRes;
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        /**
         * Only keys are compared, so two types with different images but the same key count as one
         * selection.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof SelectType) {
                SelectType other = (SelectType) o;
                return (this.key == other.key);
            }
            return false;
        }

        @Override
        public String toString() {
            return "SeletctType{" +
                    "key=" + key +
                    '}';
        }
    }
}
