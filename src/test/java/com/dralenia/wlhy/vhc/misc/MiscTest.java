/*
 * Covers several screens reached outside the main tabs: clock-in, suggestions, the game web page's
 * back key, the phone change and the withdrawal that follows it, and push records. Each test seeds
 * the shared in-process server store, drives the screens under Robolectric, and checks both the
 * displayed text and the rows the server ends up holding. Screens are chained by building each one
 * from the intent the previous one started. Some tests cycle an activity controller through pause
 * and resume to make a screen load its data again.
 */
package com.dralenia.wlhy.vhc.misc;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.GameActivity;
import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.module.carordriver.PushListAct;
import com.dralenia.wlhy.vhc.module.im.ListMsgActivity;
import com.dralenia.wlhy.vhc.module.person.ClockInActivity;
import com.dralenia.wlhy.vhc.module.setting.OwnerPhoneSuceedActivity;
import com.dralenia.wlhy.vhc.module.setting.OwnerPhoneValActivity;
import com.dralenia.wlhy.vhc.module.suggest.FeedBackActivity;
import com.dralenia.wlhy.vhc.module.suggest.ListSuggestActivity;
import com.dralenia.wlhy.vhc.pay.ECardWithDrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.deviceAt;
import static com.dralenia.wlhy.vhc.TestBackend.driverId;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    /**
     * The server's row store, shared by all tests for seeding rows and reading back what the app
     * wrote.
     */
    private static final Store STORE = TestBackend.SERVER.store;

    @Test
    public void clockInRecordsTheSignWithTheLocation() {
        Map<String, Object> user = TestBackend.login("clk123", "京D12345");
        // The arguments are latitude, then longitude, then the four address parts that the
        // clock-in screen joins into one string.
        deviceAt(38.0428, 114.5149, "河北省", "石家庄市", "长安区", "中山东路");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> "我要上班".equals(text(home.get(), R.id.tv_clockIn)));
        click(home.get().findViewById(R.id.rl_clockIn));
        ActivityController<ClockInActivity> clockIn = Robolectric.buildActivity(ClockInActivity.class, nextStarted(home.get())).setup();
        ClockInActivity clock = clockIn.get();
        waitFor(() -> text(clock, R.id.address_tv).length() > 0);
        assertEquals("河北省石家庄市长安区中山东路", text(clock, R.id.address_tv));
        click(clock.findViewById(R.id.clockIn_bt));
        // Waits until the server holds a sign row for the vehicle before reading it.
        waitFor(() -> !STORE.list("signs", "vhcId", vhcId(user)).isEmpty());
        Map<String, Object> sign = STORE.list("signs", "vhcId", vhcId(user)).get(0);
        // gpsx holds the longitude and gpsy the latitude, the reverse of the order deviceAt takes
        // them in.
        assertEquals(114.5149, ((Number) sign.get("gpsx")).doubleValue(), 1e-6);
        assertEquals(38.0428, ((Number) sign.get("gpsy")).doubleValue(), 1e-6);
        assertEquals("河北省石家庄市长安区中山东路", sign.get("address"));
        // Type 1 is the clock-in sign, and the vehicle's type must become "上班".
        assertEquals(1, sign.get("type"));
        assertEquals("上班", STORE.get("vehicles", vhcId(user)).get("type"));
        // Cycling home through stop and restart makes it reload, so its label must now offer
        // clocking out.
        home.pause().stop().restart().start().resume();
        waitFor(() -> "我要下班".equals(text(home.get(), R.id.tv_clockIn)));

        clockIn.pause().stop().destroy(); // the clock on the left screen stops
        TextView time = clock.findViewById(R.id.arriver_timetv);
        // The time text is cleared after the clock-in screen is destroyed. If it stays empty
        // through two seconds of main-looper time, no update reached the view after destroy.
        time.setText("");
        shadowOf(clock.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", time.getText().toString());
    }

    @Test
    public void suggestionListShowsTheServersEntriesAndOpensOne() {
        Map<String, Object> user = TestBackend.login("sug123", "京E12345");
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", user.get("id"));
            row.put("vhcId", vhcId(user));
            row.put("mode", 1);
            row.put("user", "司机");
            row.put("content", "建议" + i);
            // Creation times vary with i % 9, so the rows do not all share one timestamp.
            row.put("create_time", "2024-05-0" + (i % 9 + 1) + " 10:00");
            row.put("status", "新建");
            STORE.insert("suggests", row);
        }
        ListSuggestActivity list = Robolectric.buildActivity(ListSuggestActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_list)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // Twelve rows exist, but the list is expected to load only a first page of 10.
        assertEquals(10, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        // Row 1 is the second row inserted, "建议2", so the list keeps the server's insertion order.
        assertEquals("建议2", text(row, R.id.tv_content));

        click(row);
        Intent open = nextStarted(list);
        assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
        waitFor(() -> "建议2".equals(text(feedBack, R.id.tv_content)));
    }

    @Test
    public void aNewSuggestionIsWrittenAndShowsInTheList() {
        TestBackend.login("sug456", "京E45678");
        ActivityController<ListSuggestActivity> list = Robolectric.buildActivity(ListSuggestActivity.class).setup();
        click(list.get().findViewById(R.id.tv_title_bar_save));
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class, nextStarted(list.get())).setup().get();
        click(feedBack.findViewById(R.id.btn_feedback_submit));
        // Submitting empty content must be refused with the "请输入内容" toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(feedBack, R.id.et_feedback_content, "希望增加夜间客服");
        click(feedBack.findViewById(R.id.btn_feedback_submit));
        waitFor(feedBack::isFinishing);
        // Restarting the list makes it reload. The new user has no other suggestions, so exactly
        // one row is expected.
        list.pause().stop().restart().resume();
        ListView lv = ((PullToRefreshListView) list.get().findViewById(R.id.lv_list)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("希望增加夜间客服", text(row, R.id.tv_content));
        assertEquals("新建", text(row, R.id.tv_status));
    }

    @Test
    public void theBackKeyStepsBackThroughTheGamePagesBeforeClosing() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        WebView web = game.findViewById(R.id.wbv_agreement);
        shadowOf(web).pushEntryToHistory(TestBackend.SERVER.url() + "banner?id=1");
        shadowOf(web).pushEntryToHistory(TestBackend.SERVER.url() + "banner?id=2");
        // One full press of back, down then up, must step the web view back once and leave the
        // activity open.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(false, game.isFinishing());
        // A second back press is expected to close the game screen.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(true, game.isFinishing());
    }

    /** Asks for a code to the mobile and types it in. */
    private static void typeCode(OwnerPhoneValActivity val, String mobile) {
        // Requests a code, waits until the server has issued one for that mobile, types it in and
        // goes on. The server row's mobile is checked against the new number afterwards.
        click(val.findViewById(R.id.btn_get_smscode));
        waitFor(() -> STORE.lastSmsCode(mobile) != null);
        type(val, R.id.txt_register_validate_smscode, STORE.lastSmsCode(mobile));
        click(val.findViewById(R.id.btn_register_next));
    }

    @Test
    public void changingThePhoneWithGoodCodesChangesTheUsersMobile() {
        Map<String, Object> user = TestBackend.login("tel123", "京F12345");
        String newMobile = TestBackend.newMobile();
        OwnerPhoneValActivity val = Robolectric.buildActivity(OwnerPhoneValActivity.class).setup().get();
        // The first code goes to the user's current mobile. Once it is accepted, the field for the
        // new number appears.
        typeCode(val, (String) user.get("mobile"));
        EditText newPhone = (EditText) val.findViewById(R.id.cedt_validate_phone);
        waitFor(() -> newPhone.getVisibility() == View.VISIBLE);
        newPhone.setText(newMobile);
        typeCode(val, newMobile);
        assertEquals(OwnerPhoneSuceedActivity.class.getName(), nextStarted(val).getComponent().getClassName());
        // The server's user row itself must now carry the new mobile.
        assertEquals(newMobile, user.get("mobile"));

        // a withdrawal right after the change: the code goes to the new number, which the server checks
        Map<String, Object> ebank = new LinkedHashMap<>();
        ebank.put("cardNo", "6222021234567890128");
        TestBackend.SERVER.wallet.openWallet(driverId(user), (Integer) vhcId(user), ebank);
        // The wallet is credited with 300 before the withdrawal.
        TestBackend.SERVER.wallet.addEntry(driverId(user), 1, 300, "某物流有限公司", "6217009876543210122");
        ECardWithDrawActivity w = Robolectric.buildActivity(ECardWithDrawActivity.class).setup().get();
        click(w.findViewById(R.id.btn_get_smscode));
        // A disabled code button shows that the code request was sent.
        waitFor(() -> !w.findViewById(R.id.btn_get_smscode).isEnabled());
        type(w, R.id.et_amt, "100");
        // The withdrawal code is looked up under a "SHIPPER_WITHDRAW:" key for the new number, so
        // a code sent to the old number would not match.
        type(w, R.id.txt_smscode, STORE.lastSmsCode("SHIPPER_WITHDRAW:" + newMobile));
        click(w.findViewById(R.id.btn_submit));
        waitFor(w::isFinishing);
        // Withdrawing 100 from 300 leaves 200.
        assertEquals(200, TestBackend.SERVER.wallet.balance(driverId(user)), 0.001);
    }

    @Test
    public void pushRecordsShowForTheVehicle() {
        Map<String, Object> user = TestBackend.login("psh123", "京G12345");
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("vhcId", vhcId(user));
        push.put("no", "DD20240501");
        push.put("fromcity", "天津市");
        push.put("tocity", "济南市");
        push.put("createTime", "2024-05-01 08:00");
        STORE.insert("pushes", push);
        ListMsgActivity msg = Robolectric.buildActivity(ListMsgActivity.class).setup().get();
        // The push list is opened from the message screen.
        click(msg.findViewById(R.id.tv_push_list));
        PushListAct pushes = Robolectric.buildActivity(PushListAct.class, nextStarted(msg)).setup().get();
        ListView lv = (ListView) pushes.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("DD20240501", text(row, R.id.tv_item_no));
        // The row shows the push's order number and its creation time as stored.
        assertEquals("2024-05-01 08:00", text(row, R.id.tv_item_time));
    }
}
