/*
 * Robolectric tests that drive the driver app's order screens against the fake backend held in
 * TestBackend's SERVER. Each test logs in, seeds orders, quotes or bulks straight into SERVER's
 * store, and builds the real activities. It then clicks through their views and dialogs and checks
 * both what the screen shows and what changed on the server. Assertions such as
 * order.get("status") after an action only work because the server writes its updates into the
 * same maps that addOrder and insert returned to the test. The helpers at the bottom hold the
 * shared steps: openOrder waits for a loaded detail screen, takeThroughDialogs walks the
 * take/quote dialog chain, listOfTab and rowWithNo poll for a tab's fragment and a given row, and
 * search runs the search screen.
 */
package com.dralenia.wlhy.vhc.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.dralenia.wlhy.vhc.module.order.OrderActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranListActivity;
import com.dralenia.wlhy.vhc.module.order.ResearchOrderActivity;
import com.dralenia.wlhy.vhc.module.order.ScanOrderActivity;
import com.dralenia.wlhy.vhc.module.order.fragment.FailOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.FinishOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.WaitingOrderFragment;
import com.dralenia.wlhy.vhc.module.setting.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.deviceAt;
import static com.dralenia.wlhy.vhc.TestBackend.login;
import static com.dralenia.wlhy.vhc.TestBackend.newMobile;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric simulates activities, dialogs, toasts, broadcasts and the main looper on the JVM.
 * Started activities are only recorded, so each test builds the next screen itself from
 * nextStarted's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void waitingListShowsServerOrdersAndOpensOne() {
        // login returns the server's user map for a fresh account with this password and plate.
        // Tests that need the vehicle pass that map through vhcId.
        login("pw1234", "晋K10001");
        // An empty field map leaves every value to the server's defaults. The returned map carries
        // at least the "id" and "no" read below.
        Map<String, Object> order = SERVER.orders.addOrder(new LinkedHashMap<>());
        // Tab 0 is the waiting tab, which is already selected, so listOfTab only has to wait for
        // its fragment's list.
        ListView list = listOfTab(Robolectric.buildActivity(OrderTranListActivity.class).setup().get(), 0, WaitingOrderFragment.class);
        View row = rowWithNo(list, (String) order.get("no"));
        click(row);
        // The list's context is the hosting OrderTranListActivity, which lets nextStarted read the
        // intent that the row click recorded.
        Intent next = nextStarted((Activity) list.getContext());
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The id goes over as a String extra named "orderid", the same form openOrder uses to open
        // an order directly.
        assertEquals(String.valueOf(order.get("id")), next.getStringExtra("orderid"));
    }

    @Test
    public void quoteReachesServerAndScreenShowsAnswer() {
        Object vhcId = vhcId(login("pw1234", "晋K10002"));
        Map<String, Object> order = SERVER.orders.addOrder(new LinkedHashMap<>());
        OrderActivity screen = openOrder(order);
        ((CheckBox) screen.findViewById(R.id.agreementchx)).setChecked(true);
        // Typed with one decimal. The screen must reformat it to two decimals (3250.5 becomes
        // "3250.50") and the server must keep 3250.5 as a number.
        type(screen, R.id.edt_price, "3250.5");
        takeThroughDialogs(screen);
        // The success toast marks the end of the quote's round trip, so the screen text and the
        // stored quote are checked only after it.
        waitFor(() -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我的报价：3250.50元", text(screen, R.id.tv_price));
        Map<String, Object> quote = quoteOf(order, vhcId);
        // Status 1 is the value addQuote also gives a live quote.
        assertEquals(1, quote.get("status"));
        assertEquals(3250.5, ((Number) quote.get("amount")).doubleValue(), 0);
    }

    @Test
    public void emptyOrZeroPriceIsRefusedByTheScreen() {
        Object vhcId = vhcId(login("pw1234", "晋K10003"));
        Map<String, Object> order = SERVER.orders.addOrder(new LinkedHashMap<>());
        OrderActivity screen = openOrder(order);
        ((CheckBox) screen.findViewById(R.id.agreementchx)).setChecked(true);
        // No price is typed here, so the first pass is refused with the "enter a price" toast
        // before any quote is sent.
        takeThroughDialogs(screen);
        assertEquals("请输入报价", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edt_price, "0");
        takeThroughDialogs(screen);
        assertEquals("报价金额不正确", ShadowToast.getTextOfLatestToast());
        // quoteOf must find a record for this vehicle, or get would throw. Its status must still
        // be 0, showing that neither refused price reached the server.
        assertEquals(0, quoteOf(order, vhcId).get("status"));
    }

    @Test
    public void aQuoteAfterTheSessionEndedShowsTheServersMessage() {
        login("pw1234", "晋K10013");
        OrderActivity screen = openOrder(SERVER.orders.addOrder(new LinkedHashMap<>()));
        ((CheckBox) screen.findViewById(R.id.agreementchx)).setChecked(true);
        type(screen, R.id.edt_price, "3000");
        // The token is replaced only after the screen has loaded with the good one. Only the quote
        // request carries the expired token, and the toast checked next is the server's own
        // session message.
        ClientAPI.setCurrentToken(RuntimeEnvironment.getApplication(), "expired");
        takeThroughDialogs(screen);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onePriceTakeMakesTheOrderTheDrivers() {
        Object vhcId = vhcId(login("pw1234", "晋K10004"));
        // Sets the simulated device location. After the take, a location fix for this vehicle is
        // expected on the server.
        deviceAt(37.87, 112.55);
        Map<String, Object> fields = new LinkedHashMap<>();
        // A FIX_VHC order with a price shows the one-price row. A price of 2800 is rendered as
        // "2800.00" and the button takes the order instead of quoting.
        fields.put("transname", "FIX_VHC");
        fields.put("price", 2800);
        Map<String, Object> order = SERVER.orders.addOrder(fields);
        OrderActivity screen = openOrder(order);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_once_price).getVisibility());
        assertEquals("一口价：2800.00", text(screen, R.id.tv_once_price));
        takeThroughDialogs(screen);
        Intent next = nextStarted(screen);
        assertEquals(OrderTranActivity.class.getName(), next.getComponent().getClassName());
        // Taking moves the order to status 10 and assigns it to this vehicle. The scan test below
        // expects the same status 10.
        assertEquals(10, order.get("status"));
        assertEquals(vhcId, order.get("vhcId"));
        assertTrue(SERVER.orders.driverOrders(vhcId, 1).contains(order));
        // The take must also broadcast the refreshtips action inside the app.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dralenia.wlhy.vhc.refreshtips".equals(i.getAction())));
        // The location upload lands later than the take itself, so the test waits for the first
        // fix before reading its locType.
        waitFor(() -> !SERVER.locations.fixes((Integer) vhcId).isEmpty());
        assertEquals("51", SERVER.locations.fixes((Integer) vhcId).get(0).get("locType"));
    }

    @Test
    public void cancellingAQuote() {
        Object vhcId = vhcId(login("pw1234", "晋K10005"));
        Map<String, Object> order = SERVER.orders.addOrder(new LinkedHashMap<>());
        // The seeded quote is the only one on the order, which is why the cancel dialog reports
        // rank 1.
        Map<String, Object> quote = addQuote(order, vhcId, 3000);
        OrderActivity screen = openOrder(order);
        click(screen.findViewById(R.id.btn_cancel));
        // Waits until the latest dialog is the one with a message view, not some earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        assertEquals("您当前的报价排名第1，确定要撤销报价吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        waitFor(() -> "已撤消报价".equals(text(screen, R.id.tv_order_state)));
        // Withdrawing sets the quote's status to -2 in the stored map that addQuote returned.
        assertEquals(-2, quote.get("status"));
    }

    @Test
    public void anOrderAnotherVehicleTookIsRefusedWithTheServersMessage() {
        login("pw1234", "晋K10008");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("transname", "FIX_VHC");
        fields.put("price", 1500);
        Map<String, Object> order = SERVER.orders.addOrder(fields);
        OrderActivity screen = openOrder(order);
        // A second vehicle takes the order after the screen has loaded it. The screen still offers
        // the take, and only the server can refuse it.
        Object other = vhcId(SERVER.auth.addUser(newMobile(), "pw1234", "冀A10008"));
        SERVER.orders.deal(order, other, 1500);
        takeThroughDialogs(screen);
        waitFor(() -> "该运单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        // The order stays with the other vehicle.
        assertEquals(other, order.get("vhcId"));
    }

    @Test
    public void failedListLabelsItsRowsAndOpensALostBidWithTheWinner() {
        Object vhcId = vhcId(login("pw1234", "晋K10009"));
        Map<String, Object> order = SERVER.orders.addOrder(new LinkedHashMap<>());
        addQuote(order, vhcId, 2900);
        SERVER.orders.deal(order, vhcId(SERVER.auth.addUser(newMobile(), "pw1234", "冀A10009")), 2700);
        Map<String, Object> cancelled = SERVER.orders.addOrder(new LinkedHashMap<>());
        addQuote(cancelled, vhcId, 3100);
        // Status -1 is written straight into the stored order, which the failed tab labels as
        // cancelled.
        cancelled.put("status", -1);
        OrderTranListActivity screen = Robolectric.buildActivity(OrderTranListActivity.class).setup().get();
        // Tab 3 is the failed tab, reached by clicking its tab view.
        ListView list = listOfTab(screen, 3, FailOrderFragment.class);
        assertEquals("该订单已取消", text(rowWithNo(list, (String) cancelled.get("no")), R.id.tv_item_status));
        View row = rowWithNo(list, (String) order.get("no"));
        assertEquals("已由他人承运", text(row, R.id.tv_item_status));
        // Moves the main looper one second ahead before the item click. The finished-tab click in
        // the search test does the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The row opens OrderActivity, which for a lost bid shows the winner's plate and price
        // next to this vehicle's own quote.
        OrderActivity miss = Robolectric.buildActivity(OrderActivity.class, nextStarted(screen)).setup().get();
        waitFor(() -> "冀A10009".equals(text(miss, R.id.tv_miss_car)));
        assertEquals("2700.00元", text(miss, R.id.tv_miss_price));
        assertEquals("2900.00元", text(miss, R.id.tv_miss_my_price));
    }

    @Test
    public void scanningAnOrderNumberOpensItAndTakesIt() {
        Object vhcId = vhcId(login("pw1234", "晋K10006"));
        deviceAt(37.68, 112.78);
        // The first goods entry of bulk 1. Its weightValid is the weight still left to be taken.
        Map<String, Object> goods = (Map<String, Object>) ((List<?>) SERVER.store.get("bulks", 1).get("goods")).get(0);
        double left = ((Number) goods.get("weightValid")).doubleValue();
        // The scanned order number reaches the screen as the "order_no" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanOrderActivity.class).putExtra("order_no", "DZ20240301001");
        ScanOrderActivity screen = Robolectric.buildActivity(ScanOrderActivity.class, intent).setup().get();
        waitFor(() -> "晋中恒达煤业有限公司".equals(text(screen, R.id.tv_shipper_name)));
        assertEquals("32吨", text(screen, R.id.tv_singleWeight));
        click(screen.findViewById(R.id.btn_ok));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        // The dialog's center button confirms the take.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_center));
        Intent next = nextStarted(screen);
        assertEquals(OrderTranActivity.class.getName(), next.getComponent().getClassName());
        // The "orderid" extra of the started screen is the key of the new order in the store.
        Map<String, Object> order = SERVER.store.get("orders", next.getExtras().getString("orderid"));
        assertEquals(vhcId, order.get("vhcId"));
        assertEquals(10, order.get("status"));
        // Taking by scan deducts the single-load weight from what is left. With 100 left, for
        // example, 68 must remain.
        assertEquals(left - 32, ((Number) goods.get("weightValid")).doubleValue(), 0);
    }

    @Test
    public void withoutAOneWayTimeTheArrivalTimeOpensOnNow() {
        login("pw1234", "晋K10014");
        // Copies bulk 1, then drops its id and its oneWayTime and gives the copy its own number.
        // The inserted bulk therefore differs from bulk 1 only in those fields.
        Map<String, Object> bulk = new LinkedHashMap<>(SERVER.store.get("bulks", 1));
        bulk.remove("id");
        bulk.remove("oneWayTime");
        bulk.put("no", "DZ20240301002");
        SERVER.store.insert("bulks", bulk);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanOrderActivity.class).putExtra("order_no", "DZ20240301002");
        ScanOrderActivity screen = Robolectric.buildActivity(ScanOrderActivity.class, intent).setup().get();
        waitFor(() -> "32吨".equals(text(screen, R.id.tv_singleWeight)));
        // With no oneWayTime, the arrival time field starts empty. Tapping it must open a support
        // AlertDialog.
        assertEquals("", text(screen, R.id.tv_end_time));
        click(screen.findViewById(R.id.tv_end_time));
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void finishedListShowsAFinishedOrder() {
        Object vhcId = vhcId(login("pw1234", "晋K10007"));
        Map<String, Object> fields = new LinkedHashMap<>();
        // Status 30 with this vehicle's id puts the order on the finished tab (tab 2).
        fields.put("status", 30);
        fields.put("vhcId", vhcId);
        Map<String, Object> order = SERVER.orders.addOrder(fields);
        ListView list = listOfTab(Robolectric.buildActivity(OrderTranListActivity.class).setup().get(), 2, FinishOrderFragment.class);
        // No assertion follows: the test rests on rowWithNo finding the row with this number.
        rowWithNo(list, (String) order.get("no"));
    }

    @Test
    public void searchOnATabFindsTheTypedNumberAndOpensItAsTheTabDoes() {
        Object vhcId = vhcId(login("pw1234", "晋K10010"));
        Map<String, Object> waiting = SERVER.orders.addOrder(new LinkedHashMap<>());
        // Decoy orders: a second waiting one here and a second finished one below, so each search
        // must narrow the list to exactly one row.
        SERVER.orders.addOrder(new LinkedHashMap<>());
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("status", 30);
        fields.put("vhcId", vhcId);
        Map<String, Object> finished = SERVER.orders.addOrder(fields);
        // A copy of fields, so the two finished orders are built from separate maps.
        SERVER.orders.addOrder(new LinkedHashMap<>(fields));
        OrderTranListActivity screen = Robolectric.buildActivity(OrderTranListActivity.class).setup().get();
        // Selects the waiting tab first, because a row found by search opens the same screen the
        // current tab would.
        listOfTab(screen, 0, WaitingOrderFragment.class);
        ListView found = search(screen, (String) waiting.get("no"));
        assertEquals(1, found.getAdapter().getCount());
        click(rowWithNo(found, (String) waiting.get("no")));
        assertEquals(String.valueOf(waiting.get("id")), nextStarted((Activity) found.getContext()).getStringExtra("orderid"));

        listOfTab(screen, 2, FinishOrderFragment.class);
        found = search(screen, (String) finished.get("no"));
        assertEquals(1, found.getAdapter().getCount());
        View row = rowWithNo(found, (String) finished.get("no"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From the finished tab, a found row opens OrderTranActivity with the order as a
        // serialized LateOrder extra rather than an id.
        found.performItemClick(row, 0, 0);
        Intent next = nextStarted((Activity) found.getContext());
        assertEquals(OrderTranActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(finished.get("no"), ((LateOrder) next.getSerializableExtra("LateOrder")).getNo());

        // A number that matches nothing must give an empty adapter and show the empty view.
        ListView none = search(screen, "YD-none");
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((Activity) none.getContext()).findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void contractNamesTheOrderItsPriceAndTheVehicle() {
        login("pw1234", "晋K10011");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("transname", "FIX_VHC");
        fields.put("price", 2800);
        fields.put("fromcity", "太原市");
        fields.put("tocity", "天津市");
        // Copies the charge of stored order 2 so the contract has fee data to print.
        fields.put("charge", SERVER.store.get("orders", 2).get("charge"));
        Map<String, Object> order = SERVER.orders.addOrder(fields);
        OrderActivity screen = openOrder(order);
        click(screen.findViewById(R.id.three_protocol));
        ProtocolActivity contract = Robolectric.buildActivity(ProtocolActivity.class, nextStarted(screen)).setup().get();
        WebView web = contract.findViewById(R.id.wbv_agreement);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Passing html as the message puts the whole page in the failure report when one of the
        // four fragments is missing.
        assertTrue(html, html.contains("运单号：" + order.get("no")) && html.contains("太原市 — 天津市")
                && html.contains("承运车辆：晋K10011") && html.contains("运费（元）：2800"));
    }

    @Test
    public void shipperRowShowsTheShippersNameAndRating() {
        login("pw1234", "晋K10012");
        Map<String, Object> fields = new LinkedHashMap<>();
        // The order's shipper is shipperId 2. The test expects that shipper's name and a rating of
        // 4 on the owner screen.
        fields.put("shipperId", 2);
        OrderActivity screen = openOrder(SERVER.orders.addOrder(fields));
        click(screen.findViewById(R.id.view_goodowner));
        GoodOwnerActivity owner = Robolectric.buildActivity(GoodOwnerActivity.class, nextStarted(screen)).setup().get();
        waitFor(() -> "石家庄通和建材有限公司".equals(text(owner, R.id.tv_goodowner_name)));
        assertEquals(4, ((RatingBar) owner.findViewById(R.id.rtb_tv_goodowner_lv)).getRating(), 0);
    }

    // ---------------------------------------------------------------- helpers

    /** 搜索运单 from the current order tab, the number typed and searched: the list of what was found. */
    private static ListView search(OrderTranListActivity screen, String no) {
        // ll_search records a start of the search screen, which is then built from that intent.
        click(screen.findViewById(R.id.ll_search));
        ResearchOrderActivity search = Robolectric.buildActivity(ResearchOrderActivity.class, nextStarted(screen)).setup().get();
        type(search, R.id.edt_order_no, no);
        click(search.findViewById(R.id.btn_research));
        ListView list = search.findViewById(R.id.lv_order);
        // The adapter stays null until a search result arrives, so a non-null adapter marks a
        // finished search, even an empty one.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Inserts a live quote straight into the store without using the screen. It uses the same
     * status 1 that a quote sent from the screen gets. The stored map is returned so that later
     * server updates, such as a withdrawal, can be read from it.
     */
    private static Map<String, Object> addQuote(Map<String, Object> order, Object vhcId, double amount) {
        Map<String, Object> quote = new LinkedHashMap<>();
        quote.put("orderId", order.get("id"));
        quote.put("vhcId", vhcId);
        quote.put("status", 1);
        quote.put("amount", amount);
        return SERVER.store.insert("quotes", quote);
    }

    private static Map<String, Object> quoteOf(Map<String, Object> order, Object vhcId) {
        // Returns the first quote on the order whose vhcId equals the given one, or null when this
        // vehicle has none. The ids are compared with equals, so they must be of the same boxed
        // type.
        for (Map<String, Object> q : SERVER.store.list("quotes", "orderId", order.get("id"))) {
            if (vhcId.equals(q.get("vhcId"))) {
                return q;
            }
        }
        return null;
    }

    private static OrderActivity openOrder(Map<String, Object> order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("orderid", String.valueOf(order.get("id")));
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The order number in tv_runorder_no shows that the detail request has been answered and
        // rendered. Callers may then use the buttons.
        waitFor(() -> order.get("no").equals(text(screen, R.id.tv_runorder_no)));
        return screen;
    }

    /** 接单/报价, then "以后再说" to the bank-card prompt, then "继续" to the price confirmation (when it comes). */
    private static void takeThroughDialogs(OrderActivity screen) {
        // Clicks the screen's take or quote button, then dismisses the next dialog with its left
        // button.
        click(screen.findViewById(R.id.btn_ok));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left));
        // A second dialog appears only in some cases. When none has opened, the latest dialog is
        // the one just dismissed, which is no longer showing, so nothing more is clicked.
        if (ShadowDialog.getLatestDialog().isShowing()) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        }
    }

    /** The list of the order tab (0 waiting, 2 finished, 3 failed) once that tab is chosen. */
    private static ListView listOfTab(OrderTranListActivity screen, int tab, Class<? extends Fragment> type) {
        // Tab 0 is selected on start, so only later tabs need a click.
        if (tab > 0) {
            // The tab views are the children of the tab layout's first child, in tab order.
            click(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(tab));
        }
        // A one-element array lets the lambda hand back the fragment it found.
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            // The order pages are child fragments of the fragment in fl_order. Only one of exactly
            // the requested class whose view has been created counts.
            for (Fragment f : screen.getSupportFragmentManager().findFragmentById(R.id.fl_order).getChildFragmentManager().getFragments()) {
                if (f.getClass() == type && f.getView() != null) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        // PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) page[0].getView().findViewById(R.id.lv_tran)).getRefreshableView();
    }

    private static View rowWithNo(ListView list, String no) {
        View[] row = new View[1];
        waitFor(() -> {
            // Only rows laid out as children are scanned, so a row that is not on screen is never
            // matched. The first row whose tv_item_no text equals the number wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_item_no);
                if (tv != null && no.equals(tv.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
