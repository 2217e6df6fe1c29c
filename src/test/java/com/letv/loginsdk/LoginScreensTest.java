/*
 * Drives the login SDK's own screens in Robolectric against a local SsoServer that each test
 * starts in setUp and stops in tearDown. openLoginScreen launches the login screen through the SDK
 * factory as an app would, and registers a callback that writes state, user and callbacks, the
 * fields the assertions read. Moving from screen to screen goes through started and next. started
 * drains a screen's launched intents until one targets the wanted class and parks it in
 * startedScreens, and next builds that activity from the parked intent. Server answers arrive
 * later on the main looper, so await idles it while polling. Results of nested screens are passed
 * back by hand with receiveResult, from the innermost screen outward, until the login screen
 * reports to the app.
 */
package com.letv.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.loginsdk.activity.ChooseCountryAreaActivity;
import com.letv.loginsdk.activity.LetvRegisterActivity;
import com.letv.loginsdk.activity.LetvRegisterPasswordActivity;
import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.MessageLoginActivity;
import com.letv.loginsdk.activity.MessageRegisterActivity;
import com.letv.loginsdk.activity.ModifyNickNameActivity;
import com.letv.loginsdk.activity.PersonalInfoActivity;
import com.letv.loginsdk.activity.login.LetvLoginActivity;
import com.letv.loginsdk.activity.webview.ZenroMexLoginWebViewActivity;
import com.letv.loginsdk.callback.LoginSuccessCallBack;
import com.letv.loginsdk.view.VerificationCodeDialog;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.sso.SsoServer;

/**
 * The login SDK's jobs driven from its own screens, as the app opens them (launchLogin), against
 * the SSO server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * One server per test. setUp starts it and tearDown stops it, and
     * thePasswordRowWithoutALoadedProfileKeepsTheScreen also stops it before its profile loads.
     */
    private SsoServer server;
    /**
     * state, user and callbacks are written only by the callback given in openLoginScreen. JUnit
     * makes a new instance for each test, so they start as null, null and 0. state stays null
     * until a result arrives, which is why tests wait on it.
     */
    private LoginSuccessCallBack.LoginSuccessState state;
    private UserBean user;
    private int callbacks;

    @Before
    public void setUp() throws Exception {
        // The server starts before the SDK is initialised, so its base URL exists by the time
        // GlobalConfig.ssoUrl is set.
        server = new SsoServer().start();
        ZenroMexLoginSdkFactory.getInstance().initSdk((Application) RuntimeEnvironment.getApplication(), "smarthome");
        // Sends every SSO request the SDK makes in this test to this test's server.
        GlobalConfig.ssoUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10000 ms. Each round first runs the main looper's queued tasks, so replies
     * posted from network threads reach the screens, then checks the condition. It sleeps 10 ms
     * between rounds and throws an AssertionError naming what on timeout. An exception from the
     * condition propagates at once.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Opens the login screen the way the app does and returns it. */
    private LetvLoginActivity openLoginScreen() {
        // A bare activity plays the app's part as the caller of launchLogin, so the login screen's
        // start lands in this host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZenroMexLoginSdkFactory.getInstance().launchLogin(host, new LoginSuccessCallBack() {
            @Override
            public void onLoginResult(LoginSuccessState s, LetvBaseBean bean) {
                state = s;
                user = (UserBean) bean;
                callbacks++;
            }
        });
        // Fails the test unless launchLogin started LetvLoginActivity from host.
        return next(host, LetvLoginActivity.class);
    }

    /**
     * Keyed by the launching screen, it holds at most one matched intent per screen until next
     * takes it out.
     */
    private final java.util.Map<Activity, Intent> startedScreens = new java.util.HashMap<>();

    /** Whether the screen has started an activity of this class (other intents, such as permission requests, are passed over). */
    private boolean started(Activity from, Class<?> screen) {
        Intent intent;
        // The loop ends as soon as a match is parked, so intents launched after it stay queued for
        // later calls. Intents for other classes that are taken off the queue here are discarded,
        // and if an intent is already parked nothing more is read.
        while (!startedScreens.containsKey(from) && (intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                startedScreens.put(from, intent);
            }
        }
        return startedScreens.containsKey(from);
    }

    /** Builds the screen of this class that the given screen started. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(screen.getSimpleName() + " was not started", started(from, screen));
        // remove empties the slot, so building a second screen from the same parent needs a new
        // start.
        return Robolectric.buildActivity(screen, startedScreens.remove(from)).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills both fields before clicking, because the click reads them. The outcome arrives
     * asynchronously, so callers wait on state or a toast.
     */
    private static void logIn(LetvLoginActivity screen, String account, String password) {
        type(screen, R.id.account_edittext, account);
        type(screen, R.id.password_edittext, password);
        screen.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void logInWithPhoneAndPasswordFromTheLoginScreen() throws Exception {
        SsoServer.User account = server.addUser("13800000001", "secret123");
        final LetvLoginActivity screen = openLoginScreen();

        logIn(screen, "13800000001", "secret123");
        // Waits for the callback rather than the screen, because the callback fires only after the
        // server's answer is handled.
        await("login", () -> state != null);

        assertEquals(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, state);
        assertEquals(account.uid, user.getUid());
        assertEquals("13800000001", user.getMobile());
        assertTrue(server.isTokenValid(user.getSsoTK()));
        assertEquals(user.getSsoTK(), LoginPrefs.getInstance().getSsoToken());
        assertTrue(screen.isFinishing());
        // 250 is the result code these screens set on success, and the register and SMS flows
        // check it too.
        assertEquals(250, shadowOf(screen).getResultCode());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheThirdAsksForTheCaptcha() throws Exception {
        server.addUser("13800000002", "secret123");
        final LetvLoginActivity screen = openLoginScreen();

        // Three wrong passwords in a row: the first two each give a toast, and the third gives the
        // captcha dialog instead.
        logIn(screen, "13800000002", "wrong123");
        await("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals(null, state);
        assertTrue(!screen.isFinishing());

        logIn(screen, "13800000002", "wrong456");
        // Waiting for the second toast makes sure the third attempt is sent only after the second
        // refusal is counted.
        await("second refusal", () -> ShadowToast.shownToastCount() == 2);
        logIn(screen, "13800000002", "wrong789");
        // The third refusal appears as a VerificationCodeDialog and does not deliver a login
        // result.
        await("captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof VerificationCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, state);
    }

    @Test
    public void registerAPhoneFromTheRegisterScreens() throws Exception {
        LetvLoginActivity login = openLoginScreen();
        login.findViewById(R.id.register_now_textView).performClick();
        LetvRegisterActivity phoneScreen = next(login, LetvRegisterActivity.class);

        type(phoneScreen, R.id.phone_number_edittext, "13900000003");
        phoneScreen.findViewById(R.id.regist_btn).performClick();
        // The password screen opens only after the server answers the phone-number step, so this
        // waits on started instead of calling next at once.
        await("password screen", () -> started(phoneScreen, LetvRegisterPasswordActivity.class));
        LetvRegisterPasswordActivity passwordScreen = next(phoneScreen, LetvRegisterPasswordActivity.class);

        type(passwordScreen, R.id.password_edittext, "goodPass42");
        // The next-step button turns on only once the typed password is accepted, so clicking
        // before that would do nothing.
        await("password accepted", () -> passwordScreen.findViewById(R.id.password_nextstep_btn).isEnabled());
        passwordScreen.findViewById(R.id.password_nextstep_btn).performClick();
        await("code screen", () -> started(passwordScreen, MessageAuthCodeActivity.class));
        MessageAuthCodeActivity codeScreen = next(passwordScreen, MessageAuthCodeActivity.class);

        // The server keeps the last SMS code sent to each number, and reading it here takes the
        // place of receiving the text message.
        String code = server.lastSmsCode("13900000003");
        assertNotNull("the SMS code was sent", code);
        type(codeScreen, R.id.edittext, code);
        // Typing the code alone completes registration, and the screen finishes with the result
        // without a button press.
        await("registered", codeScreen::isFinishing);

        assertEquals(250, shadowOf(codeScreen).getResultCode());
        UserBean registered = (UserBean) shadowOf(codeScreen).getResultIntent().getSerializableExtra("userBean");
        assertEquals(server.findUser("13900000003").uid, registered.getUid());
        assertTrue(server.isTokenValid(registered.getSsoTK()));

        // the result goes back down the chain of screens and reaches the app once
        shadowOf(passwordScreen).receiveResult(codeScreen.getIntent(), 250, shadowOf(codeScreen).getResultIntent());
        shadowOf(phoneScreen).receiveResult(passwordScreen.getIntent(), 250, shadowOf(passwordScreen).getResultIntent());
        shadowOf(login).receiveResult(phoneScreen.getIntent(), 250, shadowOf(phoneScreen).getResultIntent());
        assertEquals(1, callbacks);
        assertEquals(LoginSuccessCallBack.LoginSuccessState.LOGINSUCCESS, state);
        assertEquals(registered.getUid(), user.getUid());
        assertTrue(login.isFinishing());
        // Cleared so that the next wait sees the new login and not this registration's result.
        state = null;

        // the new account logs in with the password chosen while registering
        LetvLoginActivity again = openLoginScreen();
        logIn(again, "13900000003", "goodPass42");
        await("login", () -> state != null);
        assertEquals(registered.getUid(), user.getUid());
    }

    @Test
    public void smsRegisterOnADeviceWithoutAMessagingAppKeepsTheScreen() throws Exception {
        LetvLoginActivity login = openLoginScreen();
        login.findViewById(R.id.register_now_textView).performClick();
        LetvRegisterActivity phoneScreen = next(login, LetvRegisterActivity.class);
        phoneScreen.findViewById(R.id.message_register_tv).performClick();
        MessageRegisterActivity smsScreen = next(phoneScreen, MessageRegisterActivity.class);

        // nothing on this device handles smsto:
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        smsScreen.findViewById(R.id.find_password_send_soon_btn).performClick();

        // The loading layout is hidden again and the button keeps its original label, so the
        // screen stays usable after the failed start.
        assertEquals(View.GONE, smsScreen.findViewById(R.id.button_loading_layout).getVisibility());
        assertEquals(smsScreen.getString(R.string.find_password_send_soom),
                ((TextView) smsScreen.findViewById(R.id.find_password_send_soon_btn)).getText().toString());
    }

    @Test
    public void forgotPasswordOpensItsPageWithATitleBackAndRefresh() {
        LetvLoginActivity login = openLoginScreen();
        login.findViewById(R.id.forget_password_textView).performClick();
        ZenroMexLoginWebViewActivity page = next(login, ZenroMexLoginWebViewActivity.class);

        assertEquals(View.VISIBLE, page.findViewById(R.id.webView_title).getVisibility());
        assertEquals("找回密码", ((TextView) page.findViewById(R.id.sdk_title_tv)).getText().toString());
        // The WebView is the first child of the container, added by the screen at runtime rather
        // than declared in the layout.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.layout_web_container)).getChildAt(0);
        // The URL is also the failure message, so a mismatch prints what was actually loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("mBackPwd"));
        page.findViewById(R.id.sdk_refresh_iv).performClick();
        // One refresh click gives exactly one reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        page.findViewById(R.id.sdk_title_back_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void logInWithAnSmsCodeFromTheLoginScreen() throws Exception {
        SsoServer.User account = server.addUser("13800000006", "secret123");
        LetvLoginActivity login = openLoginScreen();
        login.findViewById(R.id.notevflogin_textView).performClick();
        MessageLoginActivity phoneScreen = next(login, MessageLoginActivity.class);

        type(phoneScreen, R.id.message_register_phone_number_et, "13800000006");
        phoneScreen.findViewById(R.id.short_register_btn).performClick();
        await("code screen", () -> started(phoneScreen, MessageAuthCodeActivity.class));
        MessageAuthCodeActivity codeScreen = next(phoneScreen, MessageAuthCodeActivity.class);
        // The code sent for this number completes the SMS login with no password.
        type(codeScreen, R.id.edittext, server.lastSmsCode("13800000006"));
        await("logged in", codeScreen::isFinishing);

        assertEquals(250, shadowOf(codeScreen).getResultCode());
        UserBean loggedIn = (UserBean) shadowOf(codeScreen).getResultIntent().getSerializableExtra("userBean");
        assertEquals(account.uid, loggedIn.getUid());
        // Handed back in two steps, code screen to phone screen to login screen, after which the
        // app callback has run once.
        shadowOf(phoneScreen).receiveResult(codeScreen.getIntent(), 250, shadowOf(codeScreen).getResultIntent());
        shadowOf(login).receiveResult(phoneScreen.getIntent(), 250, shadowOf(phoneScreen).getResultIntent());
        assertEquals(1, callbacks);
        assertEquals(account.uid, user.getUid());
    }

    @Test
    public void aChosenCountryCodePrefixesThePhoneNumber() throws Exception {
        // The stored number is the typed 2025550100 with 001 in front, so the later login succeeds
        // only if choosing the US row adds that prefix.
        SsoServer.User account = server.addUser("0012025550100", "secret123");
        LetvLoginActivity login = openLoginScreen();
        login.findViewById(R.id.phone_code_relativelayout).performClick();
        ChooseCountryAreaActivity countries = next(login, ChooseCountryAreaActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.MessageLoginActivity_listView);
        // The list fills asynchronously, and five rows are expected before a row is clicked.
        await("country list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        int us = 4; // 亚洲, 中国, 中国香港, 北美洲, 美国
        // performItemClick needs a row view, so the adapter builds the one at position 4, and 4
        // serves as both position and id.
        list.performItemClick(list.getAdapter().getView(us, null, list), us, us);
        assertTrue(countries.isFinishing());
        // The chooser's result code and intent are handed to the login screen unchanged, so the
        // chosen code reaches the login form.
        shadowOf(login).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());

        logIn(login, "2025550100", "secret123");
        await("login", () -> state != null);
        assertEquals(account.uid, user.getUid());
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        server.addUser("13800000004", "secret123");
        logIn(openLoginScreen(), "13800000004", "secret123");
        await("login", () -> state != null);
        // A successful login leaves a non-empty SSO token in LoginPrefs.
        assertTrue(LoginPrefs.getInstance().getSsoToken().length() > 0);

        ZenroMexLoginSdkFactory.getInstance().logout(RuntimeEnvironment.getApplication());

        // After logout the stored token reads as an empty string, not null.
        assertEquals("", LoginPrefs.getInstance().getSsoToken());
    }

    @Test
    public void thePasswordRowWithoutALoadedProfileKeepsTheScreen() throws Exception {
        server.stop(); // the profile cannot load
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The uid and token are arbitrary here because the server is down and the profile request
        // fails either way.
        PersonalInfoActivity.start2(host, "10001", "token");
        PersonalInfoActivity profile = next(host, PersonalInfoActivity.class);

        profile.findViewById(R.id.modify_password_layout).performClick();

        // Without a loaded profile, the password row opens no web page and leaves the profile
        // screen open.
        assertTrue(!started(profile, ZenroMexLoginWebViewActivity.class));
        assertTrue(!profile.isFinishing());
    }

    @Test
    public void changeTheNickname() throws Exception {
        server.addUser("13800000005", "secret123");
        logIn(openLoginScreen(), "13800000005", "secret123");
        await("login", () -> state != null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalInfoActivity.start2(host, user.getUid(), user.getSsoTK());
        PersonalInfoActivity profile = next(host, PersonalInfoActivity.class);
        // The profile has loaded when the nickname field shows the phone number, which is what
        // this server reports as a new account's nickname.
        await("profile", () -> "13800000005".equals(((TextView) profile.findViewById(R.id.nick_name)).getText().toString()));

        profile.findViewById(R.id.nickname_layout).performClick();
        ModifyNickNameActivity screen = next(profile, ModifyNickNameActivity.class);
        type(screen, R.id.nick_name_edittext, "Livingroom");
        screen.findViewById(R.id.save_nickname).performClick();
        // The screen finishes only after the server has accepted the new nickname.
        await("saved", screen::isFinishing);

        // Checked on the server's side, so the nickname really was sent and stored.
        assertEquals("Livingroom", server.findUser("13800000005").nickname);
    }
}
