/*
 * Tests the user center screen against a BackendRule: registration and referral codes, gift cards,
 * payment orders, the network error when the backend is stopped, user music read back through the
 * cache, and when background sync runs. The form tests fill a field, clear the result line, click
 * a button and wait for new text, so each answer is read only after the reply has been shown.
 */
package com.welretix.texttospeech.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.welretix.texttospeech.BackendRule;
import com.welretix.texttospeech.bl.account.PurchaseManager;
import com.welretix.texttospeech.bl.bizinterface.CacheBiz;
import com.welretix.texttospeech.bl.bizinterface.MusicApi;
import com.welretix.texttospeech.bl.bizinterface.UserMusicRepository;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;
import com.welretix.texttospeech.bl.coin.CoinManager;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.sync.SyncScheduler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private UserCenterActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /**
     * Polls up to 100 times, 50 ms apart, idling the main looper so posted replies are handled. It
     * fails if the condition still does not hold after about five seconds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String submit(int field, String value, int button) throws InterruptedException {
        ((EditText) activity.findViewById(field)).setText(value);
        TextView result = activity.findViewById(R.id.result_text);
        // Clearing first makes the wait end only on the reply to this click; leftover text would
        // end it at once.
        result.setText("");
        activity.findViewById(button).performClick();
        await(() -> result.length() > 0);
        return result.getText().toString();
    }

    private String register(String name) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.password_edit)).setText("secret");
        return submit(R.id.name_edit, name, R.id.register_btn);
    }

    @Test
    public void registerKeepsTheSessionForTheNextCall() throws Exception {
        // The stand-in takes a password only over HTTPS.
        assertEquals("注册成功，您的推荐码是1000", register("alice"));
        // A repeated name is rejected, and the next new name gets the next code, 1001, which
        // becomes the stored user id.
        assertEquals("用户名已存在", register("alice"));
        assertEquals("注册成功，您的推荐码是1001", register("bob"));
        assertEquals("1001", PurchaseManager.getInstance(activity).userId);
        // The stand-in checks the userid and sid in base, so this passes only with bob's session.
        assertEquals("推荐码已激活，推荐人1000", submit(R.id.recommend_edit, "1000", R.id.recommend_btn));
        // The new account cannot use its own code 1001, and a replaced session id makes the next
        // call fail as expired.
        assertEquals("推荐码无效", submit(R.id.recommend_edit, "1001", R.id.recommend_btn));
        PurchaseManager.getInstance(activity).sessionId = "stale";
        assertEquals("登录已失效，请重新登录", submit(R.id.recommend_edit, "1000", R.id.recommend_btn));
    }

    @Test
    public void giftCardAddsCoinsOnce() throws Exception {
        assertEquals("礼品卡已兑换，获得100金币", submit(R.id.giftcard_edit, "GIFT-100", R.id.giftcard_btn));
        // Redeeming the same card twice adds coins once only, so both the balance and its label
        // show 100.
        assertEquals("礼品卡无效或已使用", submit(R.id.giftcard_edit, "GIFT-100", R.id.giftcard_btn));
        assertEquals(100, CoinManager.getInstance(activity).getCoins());
        assertEquals("金币：100", ((TextView) activity.findViewById(R.id.coins_text)).getText().toString());
    }

    @Test
    public void paymentOrdersAreMadeFromTheFee() throws Exception {
        // Order numbers count up across both payment buttons, 1 then 2, and an empty fee is
        // rejected.
        assertEquals("微信支付订单已创建：wx00000001", submit(R.id.fee_edit, "12.5", R.id.wxpay_btn));
        assertEquals("支付宝订单已创建：ali00000002", submit(R.id.fee_edit, "12.5", R.id.alipay_btn));
        assertEquals("金额无效", submit(R.id.fee_edit, "", R.id.alipay_btn));
    }

    @Test
    public void backendDownShowsTheNetworkError() throws Exception {
        backend.stop();
        // With the backend stopped, the screen shows the app's network_error string instead of a
        // reply.
        assertEquals(activity.getString(R.string.network_error), register("carol"));
    }

    @Test
    public void addedUserMusicComesBackInTheCachedList() throws Exception {
        AtomicReference<String> id = new AtomicReference<>();
        // The third argument comes back as md5 and the fourth as size, as the field order in the
        // check below shows.
        new MusicApi(activity).addUserMusic("song", "file:///sdcard/Music/song.mp3", "abc", "1.2", new MusicApi.MusicCallback() {
            public void onSuccess(String musicId) { id.set(musicId); }
            public void onError(String descInfo) { id.set("error " + descInfo); }
        });
        await(() -> id.get() != null);
        assertEquals("1", id.get());
        // The cache is set up before the read, and the first cached item is the one just added,
        // with id 1.
        new CacheBiz().init(activity);
        BgMusicItem item = new UserMusicRepository().fetchUserMusicItems(activity).items.get(0);
        assertEquals("1 song file:///sdcard/Music/song.mp3 1.2 abc", item.id + " " + item.name + " " + item.url + " " + item.size + " " + item.md5);
    }

    @Test
    public void syncRunsOnlyWhenDue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SyncStateStore state = SyncStateStore.getInstance(app);
        long recent = System.currentTimeMillis() - 60 * 1000;
        // A sync one minute ago is not due, so after 300 ms the stored time must be unchanged.
        state.setLastSyncTime(recent);
        SyncScheduler.startSyncIfDue(app);
        Thread.sleep(300);
        assertEquals(recent, state.getLastSyncTime());

        long before = System.currentTimeMillis();
        // A sync twenty-five hours ago is due, so the new sync must store a time at or after the
        // moment taken before the call.
        state.setLastSyncTime(before - 25 * 60 * 60 * 1000L);
        SyncScheduler.startSyncIfDue(app);
        await(() -> state.getLastSyncTime() >= before);
    }
}
