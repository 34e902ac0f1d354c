/*
 * Drives HomeActivity under Robolectric against the in-process test server: each test seeds server
 * rows through SERVER, logs in or stays logged out, builds the screen, and checks badges, dialogs
 * and the intents each tap starts. Most tests chain screens by feeding the intent that nextStarted
 * returns into the next Robolectric.buildActivity, so every step runs with the extras the previous
 * screen really sent. The helpers find shown dialogs by title, switch tabs, and read rows of the
 * home tab's waiting list. Server rows are plain maps, so a test can change a row's status
 * mid-test and check the app's next reading of it.
 */
package com.dralenia.wlhy.vhc.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.common.widget.dialog.GetShareDialog;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.fragment.HomeFragment;
import com.dralenia.wlhy.vhc.fragment.MeFragment;
import com.dralenia.wlhy.vhc.fragment.OrderFragment;
import com.dralenia.wlhy.vhc.module.carordriver.DriverCarCardTabActivity;
import com.dralenia.wlhy.vhc.module.carordriver.ModCarCardsActivity;
import com.dralenia.wlhy.vhc.module.carordriver.MyCarActivity;
import com.dralenia.wlhy.vhc.module.order.OrderActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranListActivity;
import com.dralenia.wlhy.vhc.module.order.ScanOrderActivity;
import com.dralenia.wlhy.vhc.module.order.fragment.FailOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.FinishOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.WaitingOrderFragment;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.dralenia.wlhy.vhc.module.person.RegistCarCardActivity;
import com.dralenia.wlhy.vhc.module.person.VhcCreditActivity;
import com.dralenia.wlhy.vhc.module.web.WebActivity;
import com.dralenia.wlhy.vhc.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity as the app opens it after login, its three tabs and what they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Builds a map from alternating key and value arguments, keeping their order. For example,
     * row("a", 1, "b", 2) gives {a=1, b=2}, and row() gives an empty map. An odd count of
     * arguments throws on the missing value, a non-String key throws on the cast, and a repeated
     * key keeps its last value.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        return row;
    }

    /** The shown dialog with the title, waiting for it. */
    private static Dialog dialog(String title) {
        // A one-slot array holds the match because the lambda below can only capture effectively
        // final locals. The slot lives outside the lambda, so a match found on one check stays set
        // on later checks.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.dialog_title);
                // Keeps the last showing dialog whose title view reads the wanted title. Dialogs
                // without that view or already dismissed are passed over, and an earlier match is
                // not cleared.
                found[0] = d.isShowing() && t != null && title.equals(t.getText().toString()) ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether the home tab's waiting list shows the order. */
    private static boolean waitingListShows(HomeActivity home, Map<String, Object> order) {
        // The home tab is looked up by its class's simple name as fragment tag; if that tag is
        // absent, homeTab is null and the next line throws.
        Fragment homeTab = home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        for (Fragment f : homeTab.getChildFragmentManager().getFragments()) {
            // Only WaitingOrderFragment pages whose view exists are searched; any other child
            // fragment yields a null list and skips the inner loop.
            ListView list = f instanceof WaitingOrderFragment && f.getView() != null
                    ? ((PullToRefreshListView) f.getView().findViewById(R.id.lv_tran)).getRefreshableView() : null;
            // Scans the list's laid-out child rows, not the adapter, so only rows that are
            // actually on screen can match.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView no = list.getChildAt(i).findViewById(R.id.tv_item_no);
                // The order map must hold a "no" value, or this comparison throws.
                if (no != null && order.get("no").equals(no.getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static HomeActivity home() {
        // Creates, starts and resumes a HomeActivity with no intent extras, the way the app opens
        // it after login.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Selects the tab at idx, then waits until the fragment tagged with the type's simple name is
     * attached and returns it. Index 0 is the home tab, 1 the order tab, and 2 the me tab.
     */
    private static <T extends Fragment> T tab(HomeActivity home, int idx, Class<T> type) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(idx);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    @Test
    public void tabsShowTheServersBadgeAndOrderTip() {
        Map<String, Object> user = TestBackend.login("abc123", "京A10000");
        Object vhcId = vhcId(user);
        SERVER.orders.addOrder(row("vhcId", vhcId, "fromcity", "太原市", "tocity", "郑州市"));
        // The expected badge text is read from the server before the screen opens, so it matches
        // whatever waiting orders the vehicle already had.
        String count = String.valueOf(SERVER.orders.waitingOrders(vhcId).size());
        HomeActivity home = home();
        TabHost host = home.findViewById(android.R.id.tabhost);
        assertEquals(3, host.getTabWidget().getTabCount());
        TextView badge = host.getTabWidget().getChildTabViewAt(0).findViewById(R.id.widget_tv_msgnum);
        // The badge sits on the first tab and must become visible and show that count.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && count.equals(badge.getText().toString()));
        // The second order has no vhcId; the new expected count is read back from the server
        // rather than assumed to grow by one.
        SERVER.orders.addOrder(row("fromcity", "太原市", "tocity", "西安市"));
        String more = String.valueOf(SERVER.orders.waitingOrders(vhcId).size());
        // The app is expected to refetch the badge count when it receives a broadcast with this
        // action.
        home.sendBroadcast(new Intent("com.dralenia.wlhy.vhc.refreshtips"));
        waitFor(() -> more.equals(badge.getText().toString()));
        MeFragment me = tab(home, 2, MeFragment.class);
        // The me tab's order row must show its tip dot while waiting orders exist.
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.rl_me_order).findViewById(R.id.widget_v_tip).getVisibility());
    }

    @Test
    public void firstLoginWithTwoVehiclesAsksWhichOneAndMyCarSwitchesIt() {
        String mobile = TestBackend.newMobile();
        // The new user starts with one vehicle, 京A10005. The vehicle inserted next is its second,
        // and the order belongs only to that second vehicle.
        Map<String, Object> user = SERVER.auth.addUser(mobile, "abc123", "京A10005");
        Map<String, Object> second = SERVER.store.insert("vehicles", row("userId", user.get("id"), "plate", "京A10006", "status", 0));
        Map<String, Object> order = SERVER.orders.addOrder(row("vhcId", second.get("id"), "fromcity", "忻州市", "tocity", "石家庄市"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_mobile, mobile);
        type(login, R.id.pwedt_password, "abc123");
        click(login.findViewById(R.id.fbtn_login));
        // HomeActivity is built from the intent that the login screen started, so it sees the
        // extras of a first login.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup().get();
        // Confirming the "请确认车辆" dialog is expected to start two screens in order: MyCarActivity
        // first, then RegistCarCardActivity for the first vehicle's plate.
        dialog("请确认车辆").findViewById(R.id.dialog_btn_right).performClick();
        Intent myCar = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCarActivity.class.getName(), myCar.getComponent().getClassName());
        // Each started intent is taken only once, so this second read gets the registration intent
        // queued after the MyCar intent.
        Intent complete = nextStarted(home);
        assertEquals(RegistCarCardActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("京A10005", complete.getStringExtra("carNo"));

        MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class, myCar).setup().get();
        ViewGroup rows = cars.findViewById(R.id.ll_my_car);
        waitFor(() -> rows.getChildCount() == 2);
        // The first row is the vehicle in use, marked with the running label.
        assertEquals("当前运行车辆", text(rows.getChildAt(0), R.id.tv_my_car_run));
        click(rows.getChildAt(1));
        Intent certs = nextStarted(cars);
        assertEquals(ModCarCardsActivity.class.getName(), certs.getComponent().getClassName());
        // The vehicle id travels as a string extra. The jump_to_cert check uses true as its
        // default, so a missing extra fails the assertion.
        assertEquals(second.get("id") + "", certs.getStringExtra("vhcid"));
        assertFalse(certs.getBooleanExtra("jump_to_cert", true));
        // Tapping the run label on the second row switches the vehicle in use, and the screen
        // starts a new intent for the home screen.
        click(rows.getChildAt(1).findViewById(R.id.tv_my_car_run));
        Intent again = nextStarted(cars);
        // The switch must reach both the server's user row and the locally stored KVUsers value.
        assertEquals(second.get("id"), user.get("vhcId"));
        assertEquals(second.get("id"), new KVUsers(cars).getVhcId());
        HomeActivity running = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        // Home rebuilt from that intent must list the order that was seeded for the second
        // vehicle.
        waitFor(() -> waitingListShows(running, order));
    }

    @Test
    public void expiredDriverCertificatesOpenTheDriverTabShowingThem() {
        Map<String, Object> user = TestBackend.login("abc123", "京A10008");
        // A driver status of -2 is what this test uses to put the driver's certificates into the
        // expired state.
        SERVER.store.find("drivers", "userId", user.get("id")).put("status", -2);
        HomeActivity home = home();
        dialog("证件过期").findViewById(R.id.dialog_btn_right).performClick();
        DriverCarCardTabActivity tab = Robolectric.buildActivity(DriverCarCardTabActivity.class, nextStarted(home)).setup().get();
        // The tab screen loads the driver from the server, so the test waits for the name view
        // before reading it.
        waitFor(() -> tab.findViewById(R.id.tv_drivername) != null);
        assertTrue(text(tab, R.id.tv_drivername).endsWith("(证件过期)"));
    }

    @Test
    public void orderSearchOpensWithTheCurrentTab() {
        TestBackend.login("abc123", "京A10007");
        OrderFragment orders = tab(home(), 1, OrderFragment.class);
        click(orders.getView().findViewById(R.id.ll_search));
        // Search is started with the selected order tab's index as "status". The default of -1
        // shows a missing extra, and the first tab gives 0.
        assertEquals(0, nextStarted(orders.getActivity()).getIntExtra("status", -1));
        // The first child of the tab layout holds one view per tab, so getChildAt(2) below taps
        // the third tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.getView().findViewById(R.id.tabLayout)).getChildAt(0);
        click(tabs.getChildAt(2));
        click(orders.getView().findViewById(R.id.ll_search));
        assertEquals(2, nextStarted(orders.getActivity()).getIntExtra("status", -1));
    }

    @Test
    public void afterJumpingToTheLastOrderTabOnlyThatPageCountsAsShownOnReturn() {
        TestBackend.login("abc123", "京A10009");
        HomeActivity home = home();
        OrderFragment orders = tab(home, 1, OrderFragment.class);
        // Selects the fourth order tab, index 3, before leaving the order screen.
        click(((ViewGroup) ((ViewGroup) orders.getView().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(3));
        tab(home, 0, HomeFragment.class);
        // Waiting for the view to go null ensures that the order fragment's view was destroyed, so
        // returning rebuilds its pages.
        waitFor(() -> orders.getView() == null);
        tab(home, 1, OrderFragment.class);
        waitFor(() -> orders.isResumed());
        for (Fragment page : orders.getChildFragmentManager().getFragments()) {
            if (page instanceof FinishOrderFragment) {
                // Among FinishOrderFragment pages, only a FailOrderFragment may report itself
                // visible after the return. The page's simple name is the failure message.
                assertEquals(page.getClass().getSimpleName(), page instanceof FailOrderFragment, page.getUserVisibleHint());
            }
        }
    }

    @Test
    public void sharedOrderOnClipboardOpensItsDetail() {
        TestBackend.login("abc123", "京A10004");
        Map<String, Object> sharer = SERVER.auth.addUser(TestBackend.newMobile(), "abc123", "京B20004");
        Map<String, Object> order = SERVER.orders.addOrder(row("fromcity", "大同市", "tocity", "天津市"));
        // The share code is the Base64 of "orderId,sharerId" with no line breaks. For order 7 and
        // sharer 3, "7,3" encodes to "Nywz".
        String code = Base64.encodeToString((order.get("id") + "," + sharer.get("id")).getBytes(), Base64.NO_WRAP);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The code is wrapped in $ signs inside the shared text, as the app is expected to find it
        // on the clipboard at launch.
        clip.setPrimaryClip(ClipData.newPlainText(null, "【货运分享】复制整段打开司机端 $" + code + "$"));
        HomeActivity home = home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GetShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("运单：" + order.get("id"), text(share.getWindow().getDecorView(), R.id.dialog_message));
        // After reading the code, the app is expected to replace the clipboard text with an empty
        // string.
        assertEquals("", clip.getPrimaryClip().getItemAt(0).getText().toString());
        share.findViewById(R.id.dialog_btn_right).performClick();
        Intent detail = nextStarted(home);
        assertEquals(OrderActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(order.get("id")), detail.getStringExtra("orderid"));
        // The order detail must be opened with orderfrom 2. The default of 0 shows a missing
        // extra.
        assertEquals(2, detail.getIntExtra("orderfrom", 0));
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, detail).setup().get();
        waitFor(() -> order.get("no").equals(text(screen, R.id.tv_runorder_no)));
    }

    @Test
    public void bannerTapOpensWebPageOfThatBanner() {
        TestBackend.login("abc123", "京A10001");
        SERVER.store.insert("banners", row("title", "春运补贴", "imageUrl", SERVER.url() + "filestorage/none"));
        // The first stored banner is the one expected at pager position 0, even if the server
        // already held other banners.
        Map<String, Object> first = SERVER.store.all("banners").get(0);
        HomeActivity home = home();
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // Waits until the pager's adapter holds every stored banner and at least one page is laid
        // out before tapping.
        waitFor(() -> pager.getAdapter().getCount() == SERVER.store.all("banners").size() && pager.getChildCount() > 0);
        click(pager.getChildAt(0));
        Intent web = nextStarted(home);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(first.get("title"), web.getStringExtra("title"));
        // A banner opens the server's banner page with that banner's id, using the banner title as
        // the page title.
        assertEquals(SERVER.url() + "banner?id=" + first.get("id"), web.getStringExtra("url"));
    }

    @Test
    public void scannedOrderCodeOpensScanOrder() {
        TestBackend.login("abc123", "京A10002");
        HomeActivity home = home();
        // Camera and storage permissions are granted up front, before the scan menu is tapped.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(home.findViewById(R.id.order_contextmenu));
        Intent capture = nextStarted(home);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Feeds CaptureActivity's result back with the scanned text under "qr_scan_result". The
        // order number is expected to come from the address's "no" parameter.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("qr_scan_result", "https://wl.example/scan?no=DD20240001"));
        Intent scan = nextStarted(home);
        assertEquals(ScanOrderActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("DD20240001", scan.getStringExtra("order_no"));
    }

    @Test
    public void meTabShowsNameAndIncomeAndOpensOrders() {
        Map<String, Object> user = TestBackend.login("abc123", "京A10003");
        Map<String, Object> vhc = SERVER.store.find("vehicles", "userId", user.get("id"));
        SERVER.store.find("drivers", "vhcId", vhc.get("id")).put("name", "王师傅");
        SERVER.store.insert("incomes", row("vhcId", vhc.get("id"), "order_id", 1, "amount", 1200.5, "paid", true));
        SERVER.store.insert("incomes", row("vhcId", vhc.get("id"), "order_id", 2, "amount", 300, "paid", false));
        HomeActivity home = home();
        MeFragment me = tab(home, 2, MeFragment.class);
        // The income total counts paid and unpaid entries alike: 1200.5 + 300 = 1500.5, shown with
        // the 元 suffix.
        waitFor(() -> "王师傅".equals(text(me.getView(), R.id.tv_myname)) && "1500.5元".equals(text(me.getView(), R.id.tv_money)));
        click(me.getView().findViewById(R.id.rl_me_order));
        assertEquals(OrderTranListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void myKpiScoresTheVehiclesOrdersAndRatings() {
        Map<String, Object> user = TestBackend.login("abc123", "京A10008");
        // S2V holds the owner's ratings of the order, 4 and 2, which average to 3.0.
        Map<String, Object> rated = SERVER.orders.addOrder(row("S2V", Arrays.asList(row("name", "服务态度", "score", 4), row("name", "装卸及时", "score", 2))));
        SERVER.orders.deal(rated, vhcId(user), 3000);
        // Status 30 marks the rated order as finished, while the second dealt order is left
        // unfinished.
        rated.put("status", 30);
        Map<String, Object> running = SERVER.orders.addOrder(row());
        SERVER.orders.deal(running, vhcId(user), 2000);
        MeFragment me = tab(home(), 2, MeFragment.class);
        click(me.getView().findViewById(R.id.rl_me_kpi));
        VhcCreditActivity kpi = Robolectric.buildActivity(VhcCreditActivity.class, nextStarted(me.getActivity())).setup().get();
        // With one of two dealt orders finished, the completion rate scores 2.5. The total is the
        // mean of the two rows: (2.5 + 3.0) / 2 = 2.75, shown as 2.8.
        waitFor(() -> "2.8分".equals(text(kpi, R.id.tv_vhcCredit)));
        ViewGroup rows = kpi.findViewById(R.id.ll_container);
        assertEquals("运单完成率：", text(rows.getChildAt(0), R.id.tv_type));
        assertEquals("2.5分", text(rows.getChildAt(0), R.id.tv_score));
        assertEquals("货主评价：", text(rows.getChildAt(1), R.id.tv_type));
        assertEquals("3.0分", text(rows.getChildAt(1), R.id.tv_score));

        // Once both orders are finished, completion scores 5.0, and the total becomes (5.0 + 3.0)
        // / 2 = 4.0.
        running.put("status", 30);
        click(me.getView().findViewById(R.id.rl_me_kpi));
        VhcCreditActivity again = Robolectric.buildActivity(VhcCreditActivity.class, nextStarted(me.getActivity())).setup().get();
        waitFor(() -> "4.0分".equals(text(again, R.id.tv_vhcCredit)));
        assertEquals("5.0分", text(((ViewGroup) again.findViewById(R.id.ll_container)).getChildAt(0), R.id.tv_score));
    }

    @Test
    public void withoutUserTheLoginPromptOpensLogin() {
        // No login precedes this test, so home opens without a user and must show the "未登录"
        // prompt.
        HomeActivity home = home();
        dialog("未登录").findViewById(R.id.dialog_btn_right).performClick();
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
