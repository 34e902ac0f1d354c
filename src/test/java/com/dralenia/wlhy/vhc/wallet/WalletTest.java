/*
 * Robolectric tests of the wallet screens and of the freight income screens, run against the
 * in-process backend of TestBackend. Tests seed wallets, ledger entries, withdrawals, lock codes
 * and income rows through SERVER.wallet and STORE, and then drive the screens. They read each SMS
 * code from the store under a key made of a purpose prefix and the user's mobile, which is how a
 * test answers a code prompt correctly or on purpose wrongly. Most steps wait for a toast, a text
 * or a row count, because the screens fill in after their requests return.
 */
package com.dralenia.wlhy.vhc.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BankItemInfo;
import com.dralenia.wlhy.vhc.module.person.BillingDetailsActivity;
import com.dralenia.wlhy.vhc.module.person.FreightActivity;
import com.dralenia.wlhy.vhc.pay.BankCardConfirm;
import com.dralenia.wlhy.vhc.pay.BankOrderActivity;
import com.dralenia.wlhy.vhc.pay.BankPhoneValActivity;
import com.dralenia.wlhy.vhc.pay.ECardActivity;
import com.dralenia.wlhy.vhc.pay.ECardEditActivity;
import com.dralenia.wlhy.vhc.pay.ECardWalletListActivity;
import com.dralenia.wlhy.vhc.pay.ECardWithDrawActivity;
import com.dralenia.wlhy.vhc.pay.ECardWithdrawListActivity;
import com.dralenia.wlhy.vhc.pay.LockCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.driverId;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static final Store STORE = SERVER.store;
    /**
     * The bank card number every wallet in these tests is bound to, and the number the screens are
     * expected to show.
     */
    private static final String CARD = "6222021234567890128";
    /**
     * The id number used both for the user's certified profile and for the card forms, so that
     * only the name can differ from it.
     */
    private static final String ID_NO = "110101199001011234";

    /** A logged-in driver whose wallet (bound to CARD) holds the freight a shipper paid in. */
    private static Map<String, Object> driverWithWallet(double paidIn) {
        // Opens a wallet on the server for the driver and adds one entry of type 1 from a shipper;
        // the wallet list test shows this entry with its counterpart's name.
        Map<String, Object> user = TestBackend.login("pw1234", "京B20001");
        Map<String, Object> ebank = new LinkedHashMap<>();
        ebank.put("cardUser", "张三");
        ebank.put("cardNo", CARD);
        ebank.put("idCardNo", ID_NO);
        SERVER.wallet.openWallet(driverId(user), (Integer) vhcId(user), ebank);
        SERVER.wallet.addEntry(driverId(user), 1, paidIn, "某物流有限公司", "6217009876543210122");
        return user;
    }

    /** Asks the withdrawal screen for a code and submits the amount with it. */
    private static void withdraw(ECardWithDrawActivity w, Map<String, Object> user, String amt) {
        // The withdrawal code is stored under this purpose prefix and the mobile.
        String key = "SHIPPER_WITHDRAW:" + user.get("mobile");
        click(w.findViewById(R.id.btn_get_smscode));
        waitFor(() -> !w.findViewById(R.id.btn_get_smscode).isEnabled());// the code is sent, its countdown runs
        type(w, R.id.et_amt, amt);
        // The code typed is the last one the server issued under that key, so it is right.
        type(w, R.id.txt_smscode, STORE.lastSmsCode(key));
        click(w.findViewById(R.id.btn_submit));
    }

    /** The rows a paged list screen shows. */
    private static List<View> rows(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_list)).getRefreshableView();
        // No adapter yet means no rows, so a waitFor on the count can poll before the first page
        // arrives; each row is built fresh by getView with no view to reuse.
        View[] rows = new View[list.getAdapter() == null ? 0 : list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return Arrays.asList(rows);
    }

    @Test
    public void bindingWithGoodSmsCodeOpensTheWalletOnServerAndShowsIt() throws Exception {
        Map<String, Object> user = TestBackend.login("pw1234", "京B20002");
        user.put("realName", "张三");
        user.put("idcardNo", ID_NO);
        // Without these permissions the camera button would not start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ECardActivity ecard = Robolectric.buildActivity(ECardActivity.class, new Intent().putExtra("ecard_type", 1)).setup().get();

        // the card photo: camera, recognition, the number confirmed on BankCardConfirm and handed back
        System.setProperty("ocr.bankcard", "6222 0212 3456 7890 128");
        try {
            click(ecard.findViewById(R.id.camera));
            Intent camera = nextStarted(ecard);
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            // Writes the photo to the path the camera intent named, as the camera would before
            // answering RESULT_OK.
            Files.write(new File(camera.getStringExtra("outputFilePath")).toPath(), new byte[]{1, 2, 3});
            shadowOf(ecard).receiveResult(camera, Activity.RESULT_OK, null);
            // After the photo, the screen starts the confirm screen for a result; that screen is
            // built by hand here and its result is passed back below.
            Intent confirmIntent = nextStarted(ecard);
            BankCardConfirm confirm = Robolectric.buildActivity(BankCardConfirm.class, confirmIntent).setup().get();
            assertEquals("6222 0212 3456 7890 128", text(confirm, R.id.et_card_no));
            click(confirm.findViewById(R.id.btn_card_confirm));
            shadowOf(ecard).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        } finally {
            System.clearProperty("ocr.bankcard");
        }
        // The spaced number from recognition arrives without spaces, "6222 0212 3456 7890 128"
        // becoming CARD.
        assertEquals(CARD, text(ecard, R.id.et_ecard_no));

        type(ecard, R.id.et_ecard_name, "张三");
        type(ecard, R.id.et_ecard_id, ID_NO);
        click(ecard.findViewById(R.id.btn_next));
        BankPhoneValActivity val = Robolectric.buildActivity(BankPhoneValActivity.class, nextStarted(ecard)).setup().get();
        String key = "CREATE_VIR_ACC:" + user.get("mobile");
        // The phone check screen sends a code on its own, so the test waits until the server holds
        // one.
        waitFor(() -> STORE.lastSmsCode(key) != null);
        type(val, R.id.txt_register_validate_smscode, STORE.lastSmsCode(key));
        click(val.findViewById(R.id.btn_register_next));
        // The wallet row on the server and the success dialog both need to be there before the
        // dialog's center button is tapped.
        waitFor(() -> STORE.find("wallets", "driverId", driverId(user)) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_center) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_center));

        Intent next = nextStarted(val);
        assertEquals(ECardEditActivity.class.getName(), next.getComponent().getClassName());
        ECardEditActivity edit = Robolectric.buildActivity(ECardEditActivity.class, next).setup().get();
        Map<String, Object> wallet = STORE.find("wallets", "driverId", driverId(user));
        // Edit shows the wallet number the server assigned; a new wallet shows a balance of
        // "0.0元".
        waitFor(() -> text(edit, R.id.tv_ecardNo).equals(wallet.get("ecardNo")));
        assertEquals(CARD, text(edit, R.id.tv_cardNo));
        assertEquals("张三", text(edit, R.id.tv_ecardUser));
        assertEquals("0.0元", text(edit, R.id.tv_balance));
    }

    @Test
    public void cardNotMatchingTheCertifiedNameOrAWrongSmsCodeShowsTheServersMessage() {
        Map<String, Object> user = TestBackend.login("pw1234", "京B20003");
        user.put("realName", "李四");
        user.put("idcardNo", ID_NO);
        ECardActivity ecard = Robolectric.buildActivity(ECardActivity.class, new Intent().putExtra("ecard_type", 1)).setup().get();
        type(ecard, R.id.et_ecard_no, CARD);
        type(ecard, R.id.et_ecard_name, "张三");
        type(ecard, R.id.et_ecard_id, ID_NO);
        click(ecard.findViewById(R.id.btn_next));
        // The server compares the form's name with the certified realName "李四", refuses, and its
        // message is toasted; the screen does not move on.
        waitFor(() -> "户名、身份证号与实名认证信息不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(ecard).getNextStartedActivity());

        Bundle bundle = new Bundle();
        bundle.putBoolean("ecard_flag", true);
        bundle.putInt("ecard_type", 1);
        bundle.putSerializable("bankinput", new BankItemInfo(null, CARD, "李四", ID_NO));
        // Started directly with a matching name, so the code step itself can be tested.
        BankPhoneValActivity val = Robolectric.buildActivity(BankPhoneValActivity.class, new Intent().putExtras(bundle)).setup().get();
        String key = "CREATE_VIR_ACC:" + user.get("mobile");
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // One more than the issued code, wrapped to six digits, is always wrong: "999999" becomes
        // "000000", and "123456" becomes "123457".
        type(val, R.id.txt_register_validate_smscode, String.format("%06d", (Integer.parseInt(STORE.lastSmsCode(key)) + 1) % 1000000));
        click(val.findViewById(R.id.btn_register_next));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code opens no wallet.
        assertNull(STORE.find("wallets", "driverId", driverId(user)));
    }

    @Test
    public void withdrawalWithinTheBalanceIsRecordedAndListed() {
        Map<String, Object> user = driverWithWallet(500);
        ECardWithDrawActivity w = Robolectric.buildActivity(ECardWithDrawActivity.class).setup().get();
        waitFor(() -> text(w, R.id.tv_cardNo).equals(CARD));
        withdraw(w, user, "120.5");
        // The screen finishes itself once the server accepts; 500 paid in minus 120.5 leaves
        // 379.5.
        waitFor(w::isFinishing);
        assertEquals(379.5, SERVER.wallet.balance(driverId(user)), 0.001);

        ECardWithdrawListActivity list = Robolectric.buildActivity(ECardWithdrawListActivity.class).setup().get();
        waitFor(() -> rows(list).size() == 1);
        View row = rows(list).get(0);
        assertEquals("120.5元", text(row, R.id.tv_amt));
        // A new withdrawal is listed as awaiting review, with the bound card.
        assertEquals("待审核", text(row, R.id.tv_status));
        assertEquals(CARD, text(row, R.id.tv_cardNo));
    }

    @Test
    public void emptyAmountIsRefusedByTheScreenAndOneOverTheBalanceByTheServer() {
        Map<String, Object> user = driverWithWallet(100);
        ECardWithDrawActivity w = Robolectric.buildActivity(ECardWithDrawActivity.class).setup().get();
        // With no amount the check stays on the device, so the toast is there at once.
        click(w.findViewById(R.id.btn_submit));
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        // 100.01 is within the form's rules but above the balance of 100, so the server refuses
        // it.
        withdraw(w, user, "100.01");
        waitFor(() -> "提现金额超过可用余额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.findViewById(R.id.btn_submit).isEnabled());
        // The refused request leaves no withdrawal row and the balance untouched.
        assertTrue(STORE.list("withdraws", "driverId", driverId(user)).isEmpty());
        assertEquals(100, SERVER.wallet.balance(driverId(user)), 0.001);
    }

    @Test
    public void walletListShowsTheServersEntriesNewestFirst() {
        Map<String, Object> user = driverWithWallet(500);
        // A type 2 entry added after the paid-in one; the list shows it first, as "出金".
        SERVER.wallet.addEntry(driverId(user), 2, 200, "张三", CARD);
        ECardWalletListActivity list = Robolectric.buildActivity(ECardWalletListActivity.class).setup().get();
        waitFor(() -> rows(list).size() == 2);
        assertEquals("出金", text(rows(list).get(0), R.id.tv_status));
        assertEquals("200元", text(rows(list).get(0), R.id.tv_amt));
        assertEquals("对方户名：", text(rows(list).get(1), R.id.tv_cardUser_title));
        assertEquals("某物流有限公司", text(rows(list).get(1), R.id.tv_cardUser));
    }

    /** The driver pulls the list up for its next page. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a) throws Exception {
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_list);
        // The pull gesture is skipped: the listener the screen registered is read from the private
        // field, and its pull-up callback is called directly; the cast fails unless the screen
        // registered an OnRefreshListener2.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(lv)).onPullUpToRefresh(lv);
    }

    @Test
    public void aPageThatCouldNotLoadWithoutNetworkIsAskedForAgain() throws Exception {
        Map<String, Object> user = driverWithWallet(500);
        // Fourteen more entries make 15 in the ledger, including the paid-in one, and fourteen
        // withdrawal rows.
        for (int i = 1; i <= 14; i++) {
            SERVER.wallet.addEntry(driverId(user), 2, i, "张三", CARD);
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("driverId", driverId(user));
            w.put("amount", i);
            STORE.insert("withdraws", w);
        }
        for (Class<? extends Activity> screen : Arrays.asList(ECardWalletListActivity.class, ECardWithdrawListActivity.class)) {
            Activity list = Robolectric.buildActivity(screen).setup().get();
            // The first page holds 10 rows.
            waitFor(() -> rows(list).size() == 10);
            ConnectivityManager cm = list.getSystemService(ConnectivityManager.class);
            ShadowConnectivityManager net = shadowOf(cm);
            NetworkInfo online = cm.getActiveNetworkInfo();
            // No active network makes the next page fail; the old toast is reset so that only the
            // new failure can end the wait.
            net.setActiveNetworkInfo(null);
            ShadowToast.reset();
            pullUp(list);
            waitFor(() -> list.getString(R.string.net_timeout_error).equals(ShadowToast.getTextOfLatestToast()));
            net.setActiveNetworkInfo(online);
            pullUp(list);
            // The page that failed is asked for again once online, so all rows arrive, 15 in the
            // ledger and 14 withdrawals, with none skipped.
            waitFor(() -> rows(list).size() == (screen == ECardWalletListActivity.class ? 15 : 14));
        }
    }

    @Test
    public void modifyBeforeTheWalletHasLoadedWaitsForIt() {
        TestBackend.login("pw1234", "京B20007"); // no wallet yet: the detail request fails
        ECardEditActivity edit = Robolectric.buildActivity(ECardEditActivity.class).setup().get();
        waitFor(() -> "未开通电子钱包".equals(ShadowToast.getTextOfLatestToast()));
        // The wallet never loaded, so modify starts nothing.
        click(edit.findViewById(R.id.btn_modify));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void unlockCodeIsCheckedByTheServerAndTheRightOneOpensBankOrder() {
        Map<String, Object> user = TestBackend.login("pw1234", "京B20004");
        // The server issues the code for this vehicle; the screen must send it back to be checked.
        String code = SERVER.wallet.issueLockCode(vhcId(user));
        LockCheckActivity lock = Robolectric.buildActivity(LockCheckActivity.class).setup().get();
        // One more than the code, wrapped to four digits, is always wrong, so the server refuses
        // it and no screen starts.
        type(lock, R.id.txt_register_validate_smscode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(lock.findViewById(R.id.btn_register_next));
        waitFor(() -> lock.getString(R.string.order_bank_lock_smscode_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(lock).getNextStartedActivity());

        type(lock, R.id.txt_register_validate_smscode, code);
        click(lock.findViewById(R.id.btn_register_next));
        assertEquals(BankOrderActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
    }

    /** An order's freight bill for the vehicle, as the shipper side records it. */
    private static Map<String, Object> income(Object vhcId, int orderId, double amount, boolean paid) {
        // The row has its fee details in "dtl": the group "运费" holds amount plus 200 and "扣款"
        // holds -150 and -50, so the groups add up to amount, for example 1400 - 200 = 1200.
        // insert returns the stored row, and a test may change it afterwards.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("vhcId", vhcId);
        row.put("order_id", orderId);
        row.put("ord_no", "YD" + orderId);
        row.put("from_city", "天津");
        row.put("to_city", "石家庄");
        row.put("deal_time", "2024-05-06 10:00:00");
        row.put("amount", amount);
        row.put("paid", paid);
        Map<String, Object> dtl = new LinkedHashMap<>();
        dtl.put("运费", Collections.singletonList(fee("运费", amount + 200)));
        dtl.put("扣款", Arrays.asList(fee("油卡", -150), fee("保险", -50)));
        row.put("dtl", dtl);
        return STORE.insert("incomes", row);
    }

    private static Map<String, Object> fee(String name, double amount) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("typeName", name);
        f.put("amount", amount);
        return f;
    }

    @Test
    public void incomeScreenShowsPaidUnpaidAndTotal() {
        Map<String, Object> user = TestBackend.login("pw1234", "京B20005");
        income(vhcId(user), 9101, 1200, true);
        income(vhcId(user), 9102, 800.5, false);
        FreightActivity freight = Robolectric.buildActivity(FreightActivity.class).setup().get();
        // The total of the paid 1200 and the unpaid 800.5 shows as "2000.50元", with two decimals;
        // the unpaid tab counts the one unpaid bill.
        waitFor(() -> text(freight, R.id.tv_all_money).equals("2000.50元"));
        assertEquals("1200.00元", text(freight, R.id.tv_receipt_money));
        assertEquals("800.50元", text(freight, R.id.tv_wait_money));
        assertEquals("未到账(1)", text(freight, R.id.tv_wait));
    }

    @Test
    public void aRecordOpensBillingDetailsWithTheOrdersFeeLines() {
        Map<String, Object> user = TestBackend.login("pw1234", "京B20006");
        income(vhcId(user), 9201, 1000, true);
        FreightActivity freight = Robolectric.buildActivity(FreightActivity.class).setup().get();
        waitFor(() -> text(freight, R.id.tv_all).equals("全部(1)"));
        ListView all = (ListView) freight.findViewById(android.R.id.list);
        // Tapping the first row opens the billing details with the order id as a long extra.
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        Intent next = nextStarted(freight);
        assertEquals(9201L, next.getLongExtra("order_id", 0));

        BillingDetailsActivity bill = Robolectric.buildActivity(BillingDetailsActivity.class, next).setup().get();
        waitFor(() -> text(bill, R.id.tv_order_no).equals("YD9201"));
        assertEquals("天津", text(bill, R.id.tv_from));
        assertEquals("运费", text(bill, R.id.tv_pre_name));
        assertEquals("扣款", text(bill, R.id.tv_aft_name));
        // The deductions list holds the "扣款" group's two rows, in the order they were inserted.
        ListView deductions = (ListView) bill.findViewById(R.id.aft_dtl);
        assertEquals(2, deductions.getAdapter().getCount());
        assertEquals("油卡", text(deductions.getAdapter().getView(0, null, deductions), R.id.tv_item_name));

        Map<String, Object> later = income(vhcId(user), 9202, 500, false);
        Map<String, Object> dtl = new LinkedHashMap<>();
        // The empty group "补贴" is put first, ahead of the inserted groups; the names shown next
        // prove that the screen skips empty groups when it picks the first and second group.
        dtl.put("补贴", new ArrayList<>()); // a fee group without rows before those with rows
        dtl.putAll((Map<String, Object>) later.get("dtl"));
        later.put("dtl", dtl);
        // Opened directly with the order id, without going through the list.
        BillingDetailsActivity second = Robolectric.buildActivity(BillingDetailsActivity.class, new Intent().putExtra("order_id", 9202L)).setup().get();
        waitFor(() -> text(second, R.id.tv_order_no).equals("YD9202"));
        assertEquals("运费", text(second, R.id.tv_pre_name));
        assertEquals("扣款", text(second, R.id.tv_aft_name));
    }
}
