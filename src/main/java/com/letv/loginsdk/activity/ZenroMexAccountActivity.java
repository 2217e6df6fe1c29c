/*
 * Shows the saved accounts read from SharedStatus so the user can resume one with its stored token
 * instead of logging in again. Tapping a row checks that token through LoginApi; on success the
 * activity finishes with result code 1001 and a JSON "loginCallback" extra. Edit mode, entered by
 * the manage button or a long press, lets the user mark rows in AccountAdapter and delete them,
 * and every removal is saved back with SharedStatus.saveAccounts. The adapter reports its
 * selection count through EditModeListener so the activity can gray or enable the delete button.
 * An empty list opens the SDK login screen at once.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.login.network.ZenromexNetworkManager;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.JudgeLoginBean;
import com.zenromex.login.network.bean.ZenroMexAccountBean.AccountBean;
import com.zenromex.login.network.bean.ZenroMexAccountCallbackBean;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.ImageLoader;
import com.zenromex.login.network.util.JsonUtils;
import com.zenromex.login.network.util.Md5Utils;
import com.zenromex.login.network.util.SharedStatus;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.ZenroMexLoginSdkFactory;
import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.DialogClickListener;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.CircleImageView;
import com.letv.loginsdk.view.CommonDialog;

import java.util.List;

/**
 * 未登录账号显示页
 */
public class ZenroMexAccountActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView accountListView;
    private ImageView backView;
    private TextView otherLoginView;
    private Button deleteButton;
    private TextView managerView;
    private TextView finishView;
    /**
     * Wraps the list read from SharedStatus in initViews; every removal goes through this adapter,
     * which saves the remaining list back.
     */
    private AccountAdapter accountAdapter;
    private TextView phoneView;
    private TextView emptyView;

    /**
     * Binds the views and routes every button click to onClick and row clicks and long presses to
     * the handlers below, so it must run after setContentView.
     */
    private void initViews() {
        List<AccountBean> accountBeanList = SharedStatus.getInstance().getAccountBeanList();
        backView = (ImageView)findViewById(R.id.account_back_iv);
        otherLoginView = (TextView)findViewById(R.id.account_other_login_tv);
        accountListView = (ListView)findViewById(R.id.account_manager_lv);
        deleteButton = (Button)findViewById(R.id.account_delete_btn);
        finishView = (TextView)findViewById(R.id.account_finish_tv);
        managerView = (TextView)findViewById(R.id.account_manager_tv);
        emptyView = (TextView)findViewById(R.id.account_empty_view);
        phoneView = (TextView)findViewById(R.id.account_phone_tv);
        // ORs in the underline flag so the existing paint flags are kept.
        phoneView.setPaintFlags(phoneView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout phoneLayout = (LinearLayout)findViewById(R.id.account_service_phone_layout);
        backView.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        managerView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        accountAdapter = new AccountAdapter(accountBeanList, this, new EditModeListener() {
            @Override
            public void onEditModeChanged(boolean enableDelete) {
                updateDeleteButton(enableDelete);
            }
        });
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemLongClickListener(this);
        accountListView.setOnItemClickListener(this);
        // With zero saved accounts the empty view replaces the list, "other login" is shown, and
        // the login screen opens without waiting for a tap.
        if (accountBeanList.size() == 0) {
            updateEmptyState(true);
            startLogin();
        }
        if (TextUtils.isEmpty(LoginPrefs.getInstance().getHotLine())) {
            // INVISIBLE rather than GONE keeps the hotline row's space in the layout.
            phoneLayout.setVisibility(View.INVISIBLE);
        } else {
            phoneView.setText(LoginPrefs.getInstance().getHotLine());
        }
    }

    /**
     * Puts the four values into a ZenroMexAccountCallbackBean with loginstatus 0, serializes it
     * with JsonUtils and returns it to the caller. If serialization throws, the stack trace is
     * printed and the activity stays open with no result set.
     */
    private void returnLoginResult(String headUrl, String token, String uid, String userName) {
        ZenroMexAccountCallbackBean loginCallbackBean = new ZenroMexAccountCallbackBean();
        loginCallbackBean.setHeadUrl(headUrl);
        loginCallbackBean.setSsotoken(token);// token
        loginCallbackBean.setLoginstatus(0);
        loginCallbackBean.setUid(uid);
        loginCallbackBean.setUserName(userName);// 昵称
        try {
            String json = JsonUtils.toJson(loginCallbackBean).toString();
            Intent intent = new Intent();
            intent.putExtra("loginCallback", json);
            ZenroMexAccountActivity.this.setResult(1001, intent);
            ZenroMexAccountActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between manage and edit layouts. The adapter's setEditMode(true) resets its
     * selection count and grays the delete button, and notifyDataSetChanged redraws the rows so
     * their delete markers appear or disappear.
     */
    private void setEditMode(boolean editMode) {
        finishView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        managerView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        otherLoginView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        finishView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        accountAdapter.setEditMode(editMode);
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * Used both for the empty list and the "other login" button. On LOGINSUCCESS the returned
     * user's data ends this activity through returnLoginResult; on LOGINFAILURE a toast is shown;
     * any other state is ignored.
     */
    private void startLogin() {
        ZenroMexLoginSdkFactory.getInstance().launchLogin(this, new LoginSuccessCallBack() {
            @Override
            public void onLoginResult(LoginSuccessCallBack.LoginSuccessState value, LetvBaseBean baseBean) {
                if (value == LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS) {
                    // The cast relies on a successful login delivering a UserBean; any other bean
                    // type would throw ClassCastException here.
                    UserBean bean = (UserBean)baseBean;
                    returnLoginResult(bean.getPicture(), bean.getSsoTK(), bean.getUid(), bean.getNickname());
                } else if (value == LoginSuccessCallBack.LoginSuccessState.LOGINFAILURE) {
                    ToastUtils.showToast(ZenroMexAccountActivity.this, ZenroMexAccountActivity.this.getString(R.string.login_fail));
                }
            }
        });
    }

    /**
     * With isEmpty true the empty view and "other login" are shown and the list, delete, finish
     * and manage views are hidden. With false the list is shown and "other login" hidden. Finish
     * and manage change only if already visible, so whichever of the pair is showing keeps the
     * current mode.
     */
    private void updateEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        accountListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (deleteButton.getVisibility() == View.VISIBLE && isEmpty) {
            deleteButton.setVisibility(View.GONE);
        }
        otherLoginView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (finishView.getVisibility() == View.VISIBLE) {
            finishView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        if (managerView.getVisibility() == View.VISIBLE) {
            managerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Changes only the background; the button stays clickable, and with nothing selected
     * deleteSelected removes nothing but still saves the list.
     */
    private void updateDeleteButton(boolean enableDelete) {
        deleteButton.setBackgroundResource(enableDelete ? R.drawable.zenromex_loginsdk_account_delete_normal : R.drawable.zenromex_loginsdk_account_delete_gray);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == otherLoginView) {
            startLogin();
        } else if (v == deleteButton) {
            accountAdapter.deleteSelected();
            // Deleting the last account switches the screen to the empty state.
            updateEmptyState(accountAdapter.isAccountListEmpty());
        } else if (v == finishView) {
            setEditMode(false);
        } else if (v == managerView) {
            setEditMode(true);
        } else if (v == phoneView) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call,
            // so no call permission is needed.
            intent.setData(Uri.parse("tel:" + phoneView.getText().toString()));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenromex_account_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under the "checkToken" tag, so a token check still in flight
        // when the screen closes is dropped.
        ZenromexNetworkManager.getInstance().cancelRequest("checkToken");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored token passes through Md5Utils.xorTransform before being sent. A SUCCESS whose
        // response is null or has an empty uid does nothing.
        final AccountBean accountBean = (AccountBean)accountAdapter.getItem(position);
        LoginApi.getInstance().checkToken(Md5Utils.xorTransform(accountBean.getToken()), new NoOpResponseListener<JudgeLoginBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<JudgeLoginBean> request, JudgeLoginBean response, UrlConfigBean urlConfigBean, VolleyResponse.NetworkResponseState error) {
                super.onNetworkResponse(request, response, urlConfigBean, error);
                switch (error) {
                case SUCCESS:
                    if (response != null && !TextUtils.isEmpty(response.getUid())) {
                        // The uid comes from the server response, not from the saved account; the
                        // name passes through the same transform as in the list rows.
                        returnLoginResult(accountBean.getHeadUrl(), Md5Utils.xorTransform(accountBean.getToken()), response.getUid(), Md5Utils.xorTransform(accountBean.getUserName()));
                    }
                    break;
                // Network failures keep the account in the list and only show a toast.
                case NETWORK_ERROR:
                case NETWORK_NOT_AVAILABLE:
                    ToastUtils.showToast(GlobalConfig.application, ZenroMexAccountActivity.this.getString(R.string.net_no));
                    break;
                default:
                    // the saved token is no longer valid: drop the account and offer a fresh login
                    accountAdapter.removeAccount(accountBean);
                    // Removing the last account switches the screen to the empty state.
                    updateEmptyState(accountAdapter.isAccountListEmpty());
                    new CommonDialog(ZenroMexAccountActivity.this).init().setPositiveText(ZenroMexAccountActivity.this.getString(R.string.coolpad_dialog_right_text)).setCancelable(true)
                        .setListener(new DialogClickListener() {
                            @Override
                            public void onConfirm() {
                                super.onConfirm();
                                // Confirming starts a fresh SDK login, the same path as the "other
                                // login" button.
                                startLogin();
                            }
                        });
                    break;
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        setEditMode(true);
        // Returns true, so the long press is consumed and no item click follows.
        return true;
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; the context is used
     * only to inflate rows. It tracks edit mode and a running count of selected rows and reports
     * selectedCount > 0 through the listener.
     */
    private static class AccountAdapter extends BaseAdapter {
        private List<AccountBean> accounts;
        private boolean editMode = false;
        private Context context;
        private EditModeListener listener;
        private int selectedCount = 0;

        AccountAdapter(List<AccountBean> accounts, Context context, EditModeListener listener) {
            this.accounts = accounts;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Walks from the end so removing index i does not shift items not yet visited. With rows 1
         * and 2 of three selected, it removes 2 and then 1, leaving row 0.
         */
        void deleteSelected() {
            for (int i = accounts.size() - 1; i >= 0; i--) {
                if (accounts.get(i).isSelected()) {
                    accounts.remove(i);
                }
            }
            SharedStatus.saveAccounts(accounts);
            notifyDataSetChanged();
        }

        /**
         * List.remove(Object) matches by equals; if the account is absent the list is unchanged
         * but still saved.
         */
        void removeAccount(AccountBean account) {
            accounts.remove(account);
            SharedStatus.saveAccounts(accounts);
            notifyDataSetChanged();
        }

        /**
         * Entering edit mode zeroes the count and reports false so the delete button starts gray;
         * leaving edit mode changes only the flag.
         */
        void setEditMode(boolean editMode) {
            this.editMode = editMode;
            if (this.editMode) {
                selectedCount = 0;
                listener.onEditModeChanged(false);
            }
        }

        boolean isAccountListEmpty() {
            return accounts.size() == 0;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift after any removal.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered and caches the subview lookups in the
            // tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.zenromex_account_listview_item, parent, false);
                holder = new ViewHolder();
                holder.deleteBtn = (Button)convertView.findViewById(R.id.account_list_delete_btn);
                holder.headImage = (CircleImageView)convertView.findViewById(R.id.account_list_head_image);
                holder.nameView = (TextView)convertView.findViewById(R.id.account_list_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final AccountBean accountBean = accounts.get(position);
            // In edit mode the marker's background shows whether this account is selected.
            if (editMode) {
                holder.deleteBtn
                    .setBackgroundResource(accountBean.isSelected() ? R.drawable.zenromex_login_oauth_delete_selected : R.drawable.zenromex_login_oauth_delete_normal);
                holder.deleteBtn.setVisibility(View.VISIBLE);
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
            }
            // Display names are stored transformed and pass through Md5Utils.xorTransform before
            // being shown.
            holder.nameView.setText(Md5Utils.xorTransform(accountBean.getUserName()));
            final ViewHolder imageHolder = holder;
            // Loads the avatar asynchronously; a null bitmap leaves whatever image the view
            // already shows.
            ImageLoader.getInstance().loadImage(accountBean.getHeadUrl(), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageHolder.headImage.setImageBitmap(bitmap);
                    }
                }
            });
            // Toggles selection and keeps the count in step. With two rows selected the count is
            // 2; deselecting one gives 1 and delete stays enabled; deselecting the other gives 0
            // and the listener grays the button.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = accounts.get(position).isSelected();
                    accounts.get(position).setSelected(!selected);
                    if (!selected) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    listener.onEditModeChanged(selectedCount > 0);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's subviews so getView skips findViewById on recycled rows.
         */
        private static class ViewHolder {
            private CircleImageView headImage;
            private TextView nameView;
            private Button deleteBtn;
        }
    }

    /**
     * Callback from the adapter to the activity; enableDelete is true when at least one row is
     * selected.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean enableDelete);
    }

}
