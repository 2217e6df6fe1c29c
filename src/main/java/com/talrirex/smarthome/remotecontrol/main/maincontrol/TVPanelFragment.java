/*
 * A TV remote panel fragment. onCreateView inflates the layout, binds its buttons and builds a
 * one-item bottom bar that toggles the number pad. The channel and volume rockers and the central
 * direction pad use two touch listeners: on press they highlight a half of the rocker or a zone of
 * the pad, and when the touch ends they restore the look. Volume keys forwarded by the hosting
 * activity are always reported as consumed.
 */
package com.talrirex.smarthome.remotecontrol.main.maincontrol;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.util.DisplayUtil;
import com.talrirex.smarthome.remotecontrol.widget.BottomBarController;
import com.talrirex.smarthome.remotecontrol.widget.CentralControlPanel;
import com.talrirex.smarthome.remotecontrol.widget.LongControlButton;
import com.talrirex.smarthome.remotecontrol.widget.PALongControlButton;
import com.talrirex.smarthome.remotecontrol.widget.ProjectorLongControlButton;

public class TVPanelFragment extends ControlPanelFragment implements View.OnClickListener {

    ImageButton powerButton;
    ImageButton menuButton;
    ImageButton settingButton;
    ImageButton homeButton;
    ImageButton backButton;
    ImageButton extraButton;

    ImageButton homeTouchButton;
    ImageButton backTouchButton;
    ImageButton speakTouchButton;
    ImageButton settingTouchButton;
    ImageButton powerTouchButton;
    ImageButton menuTouchButton;
    CentralControlPanel centralPanel;

    LongControlButton volumeButton;
    LongControlButton channelButton;
    ProjectorLongControlButton projectorChannelButton;
    PALongControlButton paVolumeButton;

    View numPanel;
    View voicePanel;
    GridView numGrid;
    private BottomBarController functionBar;
    private int columnCount = 6;


    /**
     * Needs rootView to be inflated first. The channel view may be a LongControlButton or a
     * ProjectorLongControlButton depending on the layout, so its type is checked. Both kinds get
     * the CH label, volume mode off and the rocker listener.
     */
    private void initViews() {
        powerButton = (ImageButton) rootView.findViewById(R.id.power);
        menuButton = (ImageButton) rootView.findViewById(R.id.menu);
        settingButton = (ImageButton) rootView.findViewById(R.id.setting);
        homeButton = (ImageButton) rootView.findViewById(R.id.home);
        backButton = (ImageButton) rootView.findViewById(R.id.back);

        homeTouchButton = (ImageButton) rootView.findViewById(R.id.home_in_touch);
        backTouchButton = (ImageButton) rootView.findViewById(R.id.back_in_touch);
        speakTouchButton = (ImageButton) rootView.findViewById(R.id.speak_in_touch);
        settingTouchButton = (ImageButton) rootView.findViewById(R.id.setting_in_touch);
        powerTouchButton = (ImageButton) rootView.findViewById(R.id.power_in_touch);
        menuTouchButton = (ImageButton) rootView.findViewById(R.id.menu_in_touch);


        centralPanel = (CentralControlPanel) rootView.findViewById(R.id.centrol_control);
        volumeButton = (LongControlButton) rootView.findViewById(R.id.vol);

        View channelButtonTmp = rootView.findViewById(R.id.ch);


        View volButtonTmp = rootView.findViewById(R.id.vol);
        if (channelButtonTmp instanceof LongControlButton) {

            channelButton = (LongControlButton) channelButtonTmp;
            channelButton.setText("CH");
            channelButton.setIsVol(false);
            channelButton.setOnTouchListener(longPressTouchListener);
        } else {
            projectorChannelButton = (ProjectorLongControlButton) channelButtonTmp;
            projectorChannelButton.setText("CH");
            projectorChannelButton.setIsVol(false);
            projectorChannelButton.setOnTouchListener(longPressTouchListener);
        }

        // The volume view is checked the same way. In the LongControlButton case it uses
        // volumeButton, which was bound above from the same id.
        if (volButtonTmp instanceof LongControlButton) {

            volumeButton.setText("VOL");
            volumeButton.setOnTouchListener(longPressTouchListener);
        } else {
            paVolumeButton.setText("VOL");
            paVolumeButton.setOnTouchListener(longPressTouchListener);
        }

        centralPanel.setOnTouchListener(centralTouchListener);

        numPanel = rootView.findViewById(R.id.layout_num_panel);
        voicePanel = rootView.findViewById(R.id.layout_voice_panel);
        numGrid = (GridView) rootView.findViewById(R.id.numpanel_grid);
    }

    /**
     * Shows only the first bar item, as an icon without text. Tapping index 0 toggles the number
     * pad; any other index is ignored.
     */
    private void initFunctionBar(LinearLayout root) {
        functionBar = new BottomBarController(root);
        functionBar.setVisibleCount(BottomBarController.MODE_HIDE_TEXT, 1);
        functionBar.setItemIcon(0, R.drawable.mini_ic_number);
        functionBar.setClickListener(new BottomBarController.BottomBarListener() {

            @Override
            public void onItemClick(int index, View v) {
                switch (index) {
                    case 0:
                        toggleNumPanel();
                        break;

                    default:
                }
            }

        });
    }

    /**
     * Returns the bar to its closed look: the number icon at full opacity.
     */
    private void hideNumPanel() {
        numPanel.setVisibility(View.GONE);
        functionBar.setItemIcon(0, R.drawable.mini_ic_number);
        ((ImageView) functionBar.getItemView(0)).setAlpha(1.0f);
        functionBar.setBarColor(getActivity().getResources().getColor(R.color.common_global_btn_color));
    }

    /**
     * When the pad opens, the first item becomes a back icon at half opacity, so the same button
     * closes it. The bar colour is set to the same value in both states.
     */
    private void toggleNumPanel() {
        if (numPanel.getVisibility() == View.VISIBLE) {
            hideNumPanel();
        } else {
            numPanel.setVisibility(View.VISIBLE);
            if (functionBar != null) {
                functionBar.setItemIcon(0, R.drawable.svg_new_back);
                ((ImageView) functionBar.getItemView(0)).setAlpha(0.5f);
                functionBar.setBarColor(getActivity().getResources().getColor(R.color.common_global_btn_color));
            }
        }
    }


    /**
     * Always returns true, so the activity treats every forwarded volume key as handled and skips
     * the default volume change.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return true;
    }

    /**
     * Only a tagged power button is intercepted, and it returns false for every action so the
     * event is not consumed. Any other view falls through to the parent class.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Object tag = v.getTag();
        if (v != null && v.getTag() != null) {
            if (v == powerButton) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                }
                return false;
            }
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Casts the touched view to LongControlButton. Down and move return true so the view keeps
     * receiving the gesture. Up, cancel and outside restore the drawables and return false.
     */
    private View.OnTouchListener longPressTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            LongControlButton button = (LongControlButton) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dispatchDown(button, event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    Log.d("TVPanelFragment", "panel--action:up");
                    button.refreshDrawables();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
            }
            return true;
        }

        private void dispatchDown(LongControlButton longControlButton, MotionEvent event) {
            // Splits the button at half its height using integer division. For a 120 px button, y
            // below 60 calls pressUp and y of 60 or more calls pressDown.
            if (event.getY() <  longControlButton.getHeight() / 2) {
                longControlButton.pressUp();
            } else {
                longControlButton.pressDown();
            }
        }
    };

    private View.OnTouchListener centralTouchListener = new View.OnTouchListener() {
        private void dispatchDown(MotionEvent event, CentralControlPanel panel) {
            // Passes the touch point and half the panel width to DisplayUtil.getTouchZone. Zones 1
            // to 5 map to right, left, up, down and OK; any other value highlights nothing.
            int zone = DisplayUtil.getTouchZone(event.getX(), event.getY(), panel.getWidth() / 2);
            switch (zone) {
                case 1:
                    panel.highlightRight();
                    break;
                case 2:
                    panel.highlightLeft();
                    break;
                case 3:
                    panel.highlightUp();
                    break;
                case 4:
                    panel.highlightDown();
                    break;
                case 5:
                    panel.highlightOk();
                    break;
                default:
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            CentralControlPanel panel = (CentralControlPanel) v;
            // Down highlights a zone. Up, cancel and outside reset the panel and return false, so
            // the view does not consume the end of the touch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dispatchDown(event, panel);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    Log.d("TVPanelFragment", "panel--action:up");
                    panel.resetState();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
            }
            return true;
        }
    };

    /**
     * Set in onCreateView before initViews, which reads every button from it.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        initViews();
        initFunctionBar((LinearLayout) rootView.findViewById(R.id.bottom_function));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
