/*
 * Lets the user pick a dialling area from a list fetched through LoginApi and returns the choice
 * to the caller. start stores the caller's current value in a static field and launches this
 * screen for a result. onCreate wraps the layout in a loading container, wires the close button,
 * then requests the list. A cached or successful network result fills an adapter whose rows are
 * continent headers or selectable countries. Tapping a country puts its image url and area id into
 * the result extras and finishes. onDestroy cancels requests tagged getCountry.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.util.ImageLoader;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.PublicLoadLayout;

import java.util.ArrayList;

/**
 * 选择区号界面
 */
public class ChooseCountryAreaActivity extends Activity {

    private ListView countryListView;
    private CountryAreaAdapter countryAdapter;
    /**
     * Starts empty and is replaced by each showCountryList call. The click listener reads this
     * field, so a click position indexes the list the adapter currently shows.
     */
    private ArrayList<CountryAreaBeanList.CountryAreaBean> areaBeen = new ArrayList<>();
    private ImageView closeView;
    /**
     * Static so that the static start method can pass it to the new instance. The adapter compares
     * it with each country's image url to mark the current choice, and the last start call wins.
     */
    private static String imageData = null;
    private PublicLoadLayout mRoot;

    /**
     * 启动选择区号界面
     *
     * @param activity 当前正在显示的Activity
     */
    public static void start(Activity activity, String countryId) {
        // Set before the intent is fired, so the value is ready when the adapter first renders
        // rows.
        imageData = countryId;
        Intent intent = new Intent(activity, ChooseCountryAreaActivity.class);
        // Launched with request code 0; a tapped country answers with result code 8192, while
        // closing answers with no result.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PublicLoadLayout wraps the screen so initData can show and hide its loading overlay.
        mRoot = PublicLoadLayout.create(this, R.layout.choose_country_area_activity);
        setContentView(mRoot);
        // initViews must run before initData, because the response callbacks use countryListView.
        initViews();
        initData();
    }

    /**
     * show ListView with CountryAreas
     */
    private void showCountryList(CountryAreaBeanList data) {
        areaBeen = data.getCountryAreaBeanList();
        countryAdapter = new CountryAreaAdapter(this, areaBeen);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with a non-empty continent is a header: the tapped view is disabled and no
                // result is returned. Only rows with an empty continent answer the caller.
                CountryAreaBeanList.CountryAreaBean bean = areaBeen.get(position);
                if (TextUtils.isEmpty(bean.getCountryBelongContinent())) {
                    view.setEnabled(true);
                    Logger.log("YDD", "国家图片链接" + bean.getCountryAreaImage());
                    // This local shadows the static imageData, which a selection never updates.
                    String imageData = bean.getCountryAreaImage();
                    String countryAreaCode = bean.getCountryAreaId();
                    // The launching intent is reused to carry the result extras.
                    Intent intent = getIntent();
                    Bundle extras = new Bundle();
                    extras.putString("IMAGEDATA", imageData);
                    extras.putString("COUNTRYCODE", countryAreaCode);
                    intent.putExtras(extras);
                    setResult(8192, intent);
                    finish();
                } else {
                    view.setEnabled(false);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        countryListView = (ListView) this.findViewById(R.id.MessageLoginActivity_listView);
        closeView = (ImageView) this.findViewById(R.id.imageView_choosecountryActivity_Close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 网络请求数据
     */
    private void initData() {
        // The overlay appears before the request is sent, and each response path below hides it
        // again.
        mRoot.show(false, "");
        LoginApi.getInstance().getCountryArea(new NoOpResponseListener<CountryAreaBeanList>() {
            @Override
            public void onCacheResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList result, UrlConfigBean urlConfig, VolleyResponse.CacheResponseState responseState) {
                // A non-null cached result is shown at once, and a later network response may
                // rebuild the list with a new adapter. A null cache result only hides the overlay.
                mRoot.hide();
                if (result != null) {
                    showCountryList(result);
                }
            }

            @Override
            public void onNetworkResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList result, UrlConfigBean urlConfig, VolleyResponse.NetworkResponseState responseState) {
                mRoot.hide();
                // Only a non-success network state shows the no-network toast. A success carrying
                // null leaves the list as it was.
                if (responseState == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (result != null) {
                        showCountryList(result);
                    }
                } else {
                    ToastUtils.showToast(ChooseCountryAreaActivity.this, R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneUtils.clearInputMethodViews(this);
        // Requests still queued under the getCountry tag are cancelled when the screen is
        // destroyed.
        VolleyManager.getRequestQueue().cancelAll("getCountry");
    }

    /**
     * Holds only the context it is given, plus a reference to the list passed in. getCount and
     * getView read that same list.
     */
    private static class CountryAreaAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;

        private ArrayList<CountryAreaBeanList.CountryAreaBean> datas = null;

        public CountryAreaAdapter(Context context, ArrayList<CountryAreaBeanList.CountryAreaBean> datas) {
            super();
            this.context = context;
            this.datas = datas;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.datas.size();
        }

        @Override
        public Object getItem(int position) {
            return this.datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            String title = datas.get(position).getCountryBelongContinent();
            if (!TextUtils.isEmpty(title)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle header and country rows separately, so the
            // tag cast below always finds the matching holder class.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            ContinentViewHolder continentViewHolder = null;
            CountryViewHolder countryViewHolder = null;
            // A fresh row is inflated with its holder stored in the tag; a recycled row reuses the
            // holder from the tag.
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        convertView = inflater.inflate(R.layout.choose_continent_area_item, parent, false);
                        continentViewHolder = new ContinentViewHolder();
                        continentViewHolder.titleView = (TextView) convertView.findViewById(R.id.continent_textView);
                        convertView.setTag(continentViewHolder);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.choose_country_area_item, parent, false);
                        countryViewHolder = new CountryViewHolder();
                        countryViewHolder.flagImage = (ImageView) convertView.findViewById(R.id.country_imageView);
                        countryViewHolder.nameView = (TextView) convertView.findViewById(R.id.country_name_textView);
                        countryViewHolder.codeView = (TextView) convertView.findViewById(R.id.country_code_textView);
                        convertView.setTag(countryViewHolder);
                        break;
                }

            } else {
                switch (viewType) {
                    case 0:
                        continentViewHolder = (ContinentViewHolder) convertView.getTag();
                        break;
                    case 1:
                        countryViewHolder = (CountryViewHolder) convertView.getTag();
                        break;
                }
            }
            switch (viewType) {
                case 0:
                    continentViewHolder.titleView.setText(datas.get(position).getCountryBelongContinent());
                    break;
                case 1:
                    // The row whose image url equals the static imageData gets dark text and a
                    // light background; all others get grey text. Both branches set every colour,
                    // so a recycled row never keeps an earlier highlight.
                    if (imageData.equals(datas.get(position).getCountryAreaImage())) {
                        countryViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.letv_color_333333));
                        countryViewHolder.codeView.setTextColor(context.getResources().getColor(R.color.letv_color_333333));
                        convertView.setBackgroundColor(context.getResources().getColor(R.color.login_color_F3F3F3));
                    } else {
                        countryViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.letv_color_999999));
                        countryViewHolder.codeView.setTextColor(context.getResources().getColor(R.color.letv_color_999999));
                        convertView.setBackgroundColor(context.getResources().getColor(R.color.letv_color_fffafafa));
                    }
                    // flag image
                    final ImageView flagImage = countryViewHolder.flagImage;
                    String imageurl = datas.get(position).getCountryAreaImage();
                    // The flag loads asynchronously into the captured ImageView; a null bitmap
                    // leaves that view's current image unchanged.
                    ImageLoader.getInstance().loadImage(imageurl, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                flagImage.setImageBitmap(bitmap);
                            }
                        }
                    });
                    countryViewHolder.nameView.setText(datas.get(position).getCountryAreaName());
                    // code
                    countryViewHolder.codeView.setText("+" + datas.get(position).getCountryAreaId().substring(2));
                    break;
            }
            return convertView;
        }

    }

    /**
     * Stored in a country row's tag so rebinding skips the view lookups.
     */
    static class CountryViewHolder {
        private ImageView flagImage;
        private TextView nameView;
        private TextView codeView;
    }

    /**
     * Stored in a header row's tag; it holds only the continent title.
     */
    static class ContinentViewHolder {
        private TextView titleView;
    }
}
