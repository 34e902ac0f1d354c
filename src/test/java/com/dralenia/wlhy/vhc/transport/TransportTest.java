/*
 * Robolectric tests that drive the driver app's transport screens against the in-process
 * `TestBackend`. Each test first calls `runningOrder`, which logs a driver in and deals a fresh
 * order to his vehicle. It then opens a screen with an intent that carries the order id, taps
 * views and uses `waitFor` to wait for asynchronous results. Finally it checks both the widgets
 * and the records held in `SERVER.store`. `SERVER`, the latest toast and the latest dialog are
 * static state shared across calls, so every check reads the newest toast or dialog. `openTran`
 * and `openPound` return only once a screen has loaded, and `pickPhoto` stands in for the album
 * picker by writing a small PNG and delivering it as an activity result.
 */
package com.dralenia.wlhy.vhc.transport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.entity.OrderRoute;
import com.dralenia.wlhy.vhc.module.order.BulkTranElectronBackAct;
import com.dralenia.wlhy.vhc.module.order.OrderTraceActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranCommentV2PAct;
import com.dralenia.wlhy.vhc.module.order.OrderTranListActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranPhotoActivity;
import com.dralenia.wlhy.vhc.module.order.fragment.OrderRouteListFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.RunOrderFragment;
import com.dralenia.wlhy.vhc.module.setting.PdfViewActivity;
import com.dralenia.wlhy.vhc.module.suggest.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.deviceAt;
import static com.dralenia.wlhy.vhc.TestBackend.login;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric simulates views, toasts, dialogs and the main looper in the JVM, so `setup()` runs
 * the activity lifecycle up to resumed without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /** The street the driver stands in, as the phone's geocoder gives it. */
    private static final String[] STREET = {"河北省", "石家庄市", "井陉矿区", "矿市街", "矿市街1号"};

    @Test
    public void runningListShowsTheOrderAndOpensIt() {
        Map<String, Object> order = runningOrder("冀A90001");
        OrderTranListActivity screen = Robolectric.buildActivity(OrderTranListActivity.class).setup().get();
        // Child 0 of the tab layout is the strip that holds the tabs, and its child 1 is the
        // second tab, whose page is looked up below.
        click(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1));
        // A one-element array lets the lambda store the fragment it finds, because a captured
        // local must be effectively final.
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            // The running-order page is a child fragment of whatever fragment sits in `fl_order`,
            // so the search goes one fragment manager deeper.
            for (Fragment f : screen.getSupportFragmentManager().findFragmentById(R.id.fl_order).getChildFragmentManager().getFragments()) {
                // A `RunOrderFragment` counts only once its view exists; until then `page[0]`
                // keeps its previous value and the wait goes on.
                page[0] = f instanceof RunOrderFragment && f.getView() != null ? f : page[0];
            }
            return page[0] != null;
        });
        ListView list = ((PullToRefreshListView) page[0].getView().findViewById(R.id.lv_tran)).getRefreshableView();
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(order.get("no"), text(list.getChildAt(0), R.id.tv_item_no));
        // Advances the main looper by one second so work the screen posted with a delay has run
        // before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted(screen);
        assertEquals(OrderTranActivity.class.getName(), next.getComponent().getClassName());
        // The next screen receives the order as a serialized `LateOrder` whose id is the backend's
        // numeric id turned into a string.
        assertEquals(String.valueOf(order.get("id")), ((LateOrder) next.getSerializableExtra("LateOrder")).getId());
        OrderTranActivity tran = Robolectric.buildActivity(OrderTranActivity.class, next).setup().get();
        waitFor(() -> order.get("no").equals(text(tran, R.id.tv_runorder_no)));
        // The pickup shown is the type 0 address set up in `runningOrder`.
        assertEquals("河北省石家庄市井陉矿区通和水泥厂", text(tran, R.id.tv_from_address));
    }

    @Test
    public void signingInAtThePickupLoadsTheOrder() {
        Map<String, Object> order = runningOrder("冀A90002");
        // Places the device about 0.001 degrees from the pickup (gpsy 38.07, gpsx 114.06), close
        // enough for the pickup sign-in to be accepted.
        deviceAt(38.071, 114.061, STREET);
        OrderTranActivity screen = openTran(order);
        click(screen.findViewById(R.id.btn_gettihuo));
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // A newly dealt order has status 10 (see the refused case below); a successful pickup
        // sign-in moves it to 20.
        assertEquals(20, order.get("status"));
        Map<String, Object> signIn = SERVER.store.find("signIns", "orderId", order.get("id"));
        assertEquals("addr1", signIn.get("kind"));
        // The stored address joins the first four geocoder parts and then wraps the last part as
        // "在…附近".
        assertEquals("河北省石家庄市井陉矿区矿市街在矿市街1号附近", signIn.get("address"));
    }

    @Test
    public void signingInFarFromTheAddressesIsRefused() {
        Map<String, Object> order = runningOrder("冀A90003");
        // These coordinates are far from both the pickup and the delivery address, so the delivery
        // sign-in must be turned down.
        deviceAt(39.90, 116.40, STREET);
        OrderTranActivity screen = openTran(order);
        click(screen.findViewById(R.id.btn_getshouhuo));
        waitFor(() -> "您不在运单的装卸货地址附近".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the status at the initial 10.
        assertEquals(10, order.get("status"));
    }

    @Test
    public void anAddressChangeCanBeAccepted() {
        Map<String, Object> order = runningOrder("冀A90004");
        Map<String, Object> newDeli = address(0, "河北省石家庄市鹿泉区新华水泥库", 114.31, 38.09);
        // Without a type, the change request carries only the address text, time and coordinates.
        newDeli.remove("type");
        SERVER.transport.changeAddress(order.get("id"), newDeli, null);
        OrderTranActivity screen = openTran(order);
        // A pending change from the backend is enough to make the confirm button visible when the
        // screen loads.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_confirm).getVisibility());
        click(screen.findViewById(R.id.change_confirm));
        // The first dialog's right button leads to a second dialog that shows the proposed
        // address.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        Dialog change = ShadowDialog.getLatestDialog();
        assertTrue(text(change.getWindow().getDecorView(), R.id.dialog_message).contains("河北省石家庄市鹿泉区新华水泥库"));
        click(change.findViewById(R.id.dialog_btn_right));
        waitFor(() -> "河北省石家庄市鹿泉区新华水泥库".equals(text(screen, R.id.tv_from_address)));
        assertEquals(View.GONE, screen.findViewById(R.id.change_confirm).getVisibility());
        // Accepting the change rewrites the first address on the server's order, so its gpsx
        // becomes 114.31.
        assertEquals(114.31, firstAddress(order).get("gpsx"));
    }

    @Test
    public void runPhotosUploadAndTheServerHoldsTheirIds() {
        Map<String, Object> order = runningOrder("冀A90005");
        OrderTranPhotoActivity screen = Robolectric.buildActivity(OrderTranPhotoActivity.class, intentWith(OrderTranPhotoActivity.class, order)).setup().get();
        GridView grid = screen.findViewById(R.id.load_pic);
        // Before any picture is chosen, the grid holds a single cell, the add cell.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        pickPhoto(screen, grid);
        // The new picture sits before the add cell, so the grid now has 2 cells.
        assertEquals(2, grid.getAdapter().getCount());
        // Choosing again on cell 0 replaces that picture rather than adding one, so the count
        // stays at 2.
        pickPhoto(screen, grid, 0);
        assertEquals(2, grid.getAdapter().getCount());
        click(screen.findViewById(R.id.btn_send));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> pic = SERVER.store.find("orderPics", "orderId", order.get("id"));
        assertEquals("TD_ATTA_DELI", pic.get("type"));
        // The uploaded picture is linked to a stored file through its uuid, and that file keeps
        // the name `pickPhoto` gave it.
        assertEquals(SERVER.store.find("files", "guid", pic.get("uuid")).get("name"), "photo.png");
    }

    @Test
    public void poundWeightsAndPicturesUpload() {
        Map<String, Object> order = runningOrder("冀A90006");
        BulkTranElectronBackAct screen = openPound(order);
        type(screen, R.id.load_weight, "31.5");
        pickPhoto(screen, screen.findViewById(R.id.load_pic));
        click(screen.findViewById(R.id.btn_send));
        waitFor(() -> "磅单上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The typed text "31.5" reaches the server as the number 31.5.
        assertEquals(31.5, order.get("deliWeight"));
        // `deliPounds` holds file ids; the first one is kept so the replacement can be detected
        // later.
        Object fileId = ((List<?>) order.get("deliPounds")).get(0);
        assertEquals("photo.png", SERVER.store.get("files", fileId).get("name"));
        BulkTranElectronBackAct again = openPound(order);
        // Reopening the screen fills in the weight already stored on the server.
        assertEquals("31.5", text(again, R.id.load_weight));
        GridView slips = again.findViewById(R.id.load_pic);
        // The slip already uploaded fills one cell and the add cell follows it.
        assertEquals(2, slips.getAdapter().getCount());
        pickPhoto(again, slips, 0);
        assertEquals(2, slips.getAdapter().getCount());
        click(again.findViewById(R.id.btn_send));
        // The upload has finished once the first id in `deliPounds` differs from the one kept
        // above.
        waitFor(() -> !fileId.equals(((List<?>) order.get("deliPounds")).get(0)));
        // A single entry shows that the new slip replaced the old one rather than being appended.
        assertEquals(1, ((List<?>) order.get("deliPounds")).size());
    }

    @Test
    public void anEmptyWeightIsRefusedByTheScreen() {
        Map<String, Object> order = runningOrder("冀A90007");
        BulkTranElectronBackAct screen = openPound(order);
        pickPhoto(screen, screen.findViewById(R.id.load_pic));
        click(screen.findViewById(R.id.btn_send));
        // The refusal is checked with no wait, so it happens on the tap itself, and nothing
        // reaches the server.
        assertEquals("请输入提货吨位", ShadowToast.getTextOfLatestToast());
        assertEquals(null, order.get("deliPounds"));
    }

    @Test
    public void aPlatformCommentIsSaved() {
        Map<String, Object> order = runningOrder("冀A90008");
        // Status 30 together with a shipper rating and comment (`S2V`, `S2V_COMMENT`) gives the
        // comment screen a reply from the shipper to show.
        order.put("status", 30);
        Map<String, Object> onTime = new LinkedHashMap<>();
        onTime.put("name", "准时");
        onTime.put("score", 5);
        order.put("S2V", Arrays.asList(onTime));
        order.put("S2V_COMMENT", "司机很准时");
        LateOrder late = new LateOrder();
        late.setId(String.valueOf(order.get("id")));
        late.setNo((String) order.get("no"));
        Bundle extras = new Bundle();
        extras.putSerializable("LateOrder", late);
        // The shipper id, pickup time and commit type are read from the intent extras by the
        // comment screen.
        extras.putInt("shipper_id", 1);
        extras.putString("tihuo_time", "2024-03-06 07:30");
        extras.putInt("commit_type", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTranCommentV2PAct.class).putExtras(extras);
        OrderTranCommentV2PAct screen = Robolectric.buildActivity(OrderTranCommentV2PAct.class, intent).setup().get();
        LinearLayout rows = screen.findViewById(R.id.comment_container);
        // The screen builds one row per score item, and the server's configuration yields three.
        waitFor(() -> rows.getChildCount() == 3);
        click(screen.findViewById(R.id.btn_comment));
        // Submitting with no scores set is refused on the tap, before any request is sent.
        assertEquals("平台评分不能为空", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            // Child 3 of each rating bar is the fourth star, so every item is scored 4.
            click(((ViewGroup) rows.getChildAt(i).findViewById(R.id.mrb_v2s)).getChildAt(3));
        }
        type(screen, R.id.ed_comment, "结算及时");
        click(screen.findViewById(R.id.btn_comment));
        waitFor(() -> "已评论".equals(text(screen, R.id.btn_comment)));
        Map<String, Object> comment = SERVER.store.find("comments", "orderId", order.get("id"));
        assertEquals("结算及时", comment.get("cmt"));
        // Each id in `scoreIds` names a `commentCfgs` entry, and every one of them must carry the
        // chosen score of 4.
        for (Object id : (List<?>) comment.get("scoreIds")) {
            assertEquals(4, SERVER.store.get("commentCfgs", id).get("score"));
        }
        assertEquals("4分", text(rows.getChildAt(0), R.id.mrb_v2s_score));
        type(screen, R.id.ed_reply, "谢谢");
        click(screen.findViewById(R.id.btn_reply));
        // The reply is stored on the order as `S2V_REPLY`, and the wait also requires the success
        // toast.
        waitFor(() -> "谢谢".equals(order.get("S2V_REPLY")) && "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我的评价：结算及时", text(screen, R.id.tv_v2p_comment));
        // After the reply, the screen shows the driver's comment and the shipper's comment with
        // their labels.
        assertEquals("货主评论：司机很准时", text(screen, R.id.tv_p2v_comment));
    }

    @Test
    public void aComplaintIsWrittenAndTheTransportScreenOpensIt() {
        Map<String, Object> order = runningOrder("冀A90010");
        // The complaint screen is opened with the intent the transport screen itself starts.
        FeedBackActivity write = Robolectric.buildActivity(FeedBackActivity.class, complaint(openTran(order))).setup().get();
        assertEquals("运单投诉", text(write, R.id.tv_title_bar_title));
        type(write, R.id.et_feedback_content, "装货等了六小时");
        click(write.findViewById(R.id.btn_feedback_submit));
        // Submitting a complaint finishes the write screen.
        waitFor(write::isFinishing);
        Intent open = complaint(openTran(order));
        // Once a complaint exists, the transport screen passes its id as `suggest_id` (0 if the
        // extra is absent).
        assertEquals(order.get("complainId"), open.getIntExtra("suggest_id", 0));
        FeedBackActivity shown = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
        waitFor(() -> "装货等了六小时".equals(text(shown, R.id.tv_content)));
        // Opened with an existing complaint, the screen shows its text and hides the writing area.
        assertEquals(View.GONE, shown.findViewById(R.id.ll_feedback_write).getVisibility());
    }

    @Test
    public void theTraceShowsTheServersRoutePoints() throws Exception {
        Map<String, Object> order = runningOrder("冀A90009");
        // Both fixes are stamped with the current time in the backend's `yyyy/MM/dd HH:mm:ss`
        // form, so they fall inside the order's time range.
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        for (double[] p : new double[][]{{114.10, 38.10}, {114.80, 38.50}}) {
            Map<String, Object> fix = new LinkedHashMap<>();
            fix.put("vhcId", order.get("vhcId"));
            fix.put("gpsx", p[0]);
            fix.put("gpsy", p[1]);
            // Each address text embeds its longitude, so the first one reads "途经114.1".
            fix.put("address", "途经" + p[0]);
            fix.put("locTime", now);
            SERVER.store.insert("vhcLocs", fix);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTraceActivity.class)
                .putExtra("orderid", String.valueOf(order.get("id"))).putExtra("order_no", (String) order.get("no"));
        OrderTraceActivity screen = Robolectric.buildActivity(OrderTraceActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("途经114.1", text(list.getAdapter().getView(0, null, list), R.id.tv_address));
        // The map keeps its overlays in a private field, so reflection reads the marker options
        // that were added to it.
        Field overlays = Class.forName("com.baidu.mapapi.map.BaiduMap").getDeclaredField("overlays");
        Field position = MarkerOptions.class.getDeclaredField("position");
        overlays.setAccessible(true);
        position.setAccessible(true);
        List<String> markers = new ArrayList<>();
        for (Object o : (List<?>) overlays.get(((MapView) screen.findViewById(R.id.bmapView)).getMap())) {
            if (o instanceof MarkerOptions) {
                LatLng at = (LatLng) position.get(o);
                // Each marker is written as "longitude,latitude" to match gpsx and gpsy.
                markers.add(at.longitude + "," + at.latitude);
            }
        }
        // The markers come in this order: pickup and delivery addresses first, then the two fixes
        // in the order they were inserted.
        assertEquals(Arrays.asList("114.06,38.07", "115.52,38.87", "114.1,38.1", "114.8,38.5"), markers);
    }

    @Test
    public void withoutItsOrderLoadedTheTransportAndTraceScreensTakeTaps() {
        Map<String, Object> order = runningOrder("冀A90011");
        // An expired token makes every request fail with the login-expired toast, so the screens
        // never receive the order.
        ClientAPI.setCurrentToken(RuntimeEnvironment.getApplication(), "expired");
        OrderTranActivity tran = Robolectric.buildActivity(OrderTranActivity.class, intentWith(OrderTranActivity.class, order)).setup().get();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Anything started so far is cleared, so the null check below concerns only the two taps.
        shadowOf(tran).clearNextStartedActivities();
        click(tran.findViewById(R.id.clockIn_bt));
        click(tran.findViewById(R.id.goodsowner));
        // Without a loaded order, neither the clock-in tap nor the goods-owner tap starts a
        // screen.
        assertNull(shadowOf(tran).getNextStartedActivity());
        // The toast history is reset, otherwise the next wait would be satisfied at once by the
        // toast already shown.
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTraceActivity.class)
                .putExtra("orderid", String.valueOf(order.get("id"))).putExtra("order_no", (String) order.get("no"));
        OrderTraceActivity trace = Robolectric.buildActivity(OrderTraceActivity.class, intent).setup().get();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        click(trace.findViewById(R.id.tv_start_time));
        // Even with no route data, tapping the start time opens a support `AlertDialog`.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void theRouteListShowsItsPointsAPageAtATime() {
        Map<String, Object> order = runningOrder("冀A90012");
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        // Twelve fixes without coordinates are enough to need two pages of ten.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> fix = new LinkedHashMap<>();
            fix.put("vhcId", order.get("vhcId"));
            fix.put("address", "途经" + i);
            fix.put("locTime", now);
            SERVER.store.insert("vhcLocs", fix);
        }
        Bundle args = new Bundle();
        args.putSerializable("routes", new ArrayList<OrderRoute>());
        args.putInt("orderid", (Integer) order.get("id"));
        args.putString("beginTime", "2024-01-01 00:00");
        args.putString("endTime", "2099-01-01 00:00");
        // The fragment reads these arguments for its query; the time window spans every fix
        // inserted above.
        args.putString("gps_type", "1,");
        OrderRouteListFragment page = new OrderRouteListFragment();
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.lv_list)).getRefreshableView();
        // The first page holds ten rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Selecting the last row and then reporting the idle scroll state is what makes the list
        // request its next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() != 10);
        // The second page adds the remaining two fixes, for 12 rows in total.
        assertEquals(12, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    /** A driver logged in with a new vehicle, and an order from Shijiazhuang to Baoding that his vehicle took. */
    private static Map<String, Object> runningOrder(String plate) {
        // Logs in with a password and the given plate; the returned user provides the vehicle id
        // used in `deal`.
        Map<String, Object> user = login("pw1234", plate);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("transname", "FIX_VHC");
        fields.put("price", 3600);
        fields.put("unit_price", 120);
        fields.put("mileage", "118");
        fields.put("fromcity", "石家庄市");
        fields.put("tocity", "保定市");
        fields.put("fromCode", "130100");
        fields.put("toCode", "130600");
        // Type 0 is the pickup and type 1 the delivery. An `ArrayList` is used because
        // `Arrays.asList` alone gives a fixed-size list.
        fields.put("orderAddress", new ArrayList<>(Arrays.asList(address(0, "河北省石家庄市井陉矿区通和水泥厂", 114.06, 38.07),
                address(1, "河北省保定市莲池区东三环建材市场", 115.52, 38.87))));
        // The backend returns its live order map, so tests can read or change fields such as
        // `status` on it directly.
        Map<String, Object> order = SERVER.orders.addOrder(fields);
        // Deals the order to this driver's vehicle at the full price, which makes it a running
        // order for him.
        SERVER.orders.deal(order, vhcId(user), 3600);
        return order;
    }

    @Test
    public void theDownloadedContractOpensWithoutNetwork() {
        Map<String, Object> order = runningOrder("冀A90009");
        deviceAt(38.071, 114.061, STREET);
        OrderTranActivity screen = openTran(order);
        click(screen.findViewById(R.id.three_protocol));
        // With the network up, the first tap starts the PDF viewer.
        assertEquals(PdfViewActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Removing the active network makes the second opening work offline.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(screen.findViewById(R.id.three_protocol));
        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, nextStarted(screen)).setup().get();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.layout_msg).getVisibility());
        // Offline, the viewer shows its message layout and not its error layout.
        assertEquals(View.GONE, pdf.findViewById(R.id.layout_error).getVisibility());
    }

    /** 投诉/举报 → 运单投诉 on the transport screen: the screen it opens. */
    private static Intent complaint(OrderTranActivity tran) {
        // The report button shows a list dialog, and item 1 is the order complaint.
        click(tran.findViewById(R.id.btn_report));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Returns the intent the tap started, without building the screen.
        return nextStarted(tran);
    }

    /**
     * Builds one order address: gpsx is the longitude and gpsy the latitude, as the marker check
     * reads them. Every address gets the same delivery time.
     */
    private static Map<String, Object> address(int type, String text, double gpsx, double gpsy) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("type", type);
        a.put("address", text);
        a.put("deli_time", "2024-03-06 07:30:00");
        a.put("gpsx", gpsx);
        a.put("gpsy", gpsy);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstAddress(Map<String, Object> order) {
        // Reads the first address from the server's live order, so later changes show up here.
        return ((List<Map<String, Object>>) order.get("orderAddress")).get(0);
    }

    private static Intent intentWith(Class<?> screen, Map<String, Object> order) {
        // The order id travels as the string extra `orderid`, which every screen opened this way
        // reads.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderid", String.valueOf(order.get("id")));
    }

    private static OrderTranActivity openTran(Map<String, Object> order) {
        OrderTranActivity screen = Robolectric.buildActivity(OrderTranActivity.class, intentWith(OrderTranActivity.class, order)).setup().get();
        // The order number appears only after the order has loaded, which is the signal that the
        // screen is ready.
        waitFor(() -> order.get("no").equals(text(screen, R.id.tv_runorder_no)));
        return screen;
    }

    private static BulkTranElectronBackAct openPound(Map<String, Object> order) {
        BulkTranElectronBackAct screen = Robolectric.buildActivity(BulkTranElectronBackAct.class, intentWith(BulkTranElectronBackAct.class, order)).setup().get();
        GridView grid = screen.findViewById(R.id.load_pic);
        // Waits until the grid has at least its add cell, which shows that the screen's own
        // loading has finished.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return screen;
    }

    /** Taps the grid's add cell, chooses the album and hands back a picture as the photo picker does (202 / 2021). */
    private static void pickPhoto(Activity screen, GridView grid) {
        // The last cell is the add cell, so the new picture is appended.
        pickPhoto(screen, grid, grid.getAdapter().getCount() - 1);
    }

    /** The same for the given cell of the grid: a new picture in that cell. */
    private static void pickPhoto(Activity screen, GridView grid, int cell) {
        // A view freshly built by the adapter for the cell receives the click, so the handler has
        // to be set on the view the adapter returns.
        click(grid.getAdapter().getView(cell, null, grid));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.widget_btn_album));
        Intent picker = nextStarted(screen);
        // The file name is the one the upload tests later expect to find on the server.
        File photo = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed as PNG gives the picker a small, real image file.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // The checked IO failure is rethrown unchecked so the test fails right here.
            throw new IllegalStateException(e);
        }
        // Request code 2021 and the `pickphoto_local_tag` extra carrying the file path form the
        // result the screen expects from the picker.
        shadowOf(screen).receiveResult(picker, 2021, new Intent().putExtra("pickphoto_local_tag", photo.getAbsolutePath()));
    }
}
