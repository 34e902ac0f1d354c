/*
 * Robolectric tests of the vehicle and trailer certificate screens, run against the in-process
 * backend of TestBackend, whose Store rows are plain maps. Each test logs in a driver with a plate
 * no other test here uses, edits that driver's rows, and starts a screen. It waits for the
 * fragment it needs, drives the form through the helpers, and then reads the same maps again to
 * see what the save changed. setUp must run before any screen starts, because the screens read the
 * certificate config and dictionaries from shared preferences, and tearDown clears the static copy
 * BaseActivity keeps of that config.
 */
package com.dralenia.wlhy.vhc.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText3;
import com.dralenia.wlhy.vhc.common.widget.LayoutButton;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.CarDriver;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.module.carordriver.DriverCarCardTabActivity;
import com.dralenia.wlhy.vhc.module.carordriver.DriverMPhoneValActivity;
import com.dralenia.wlhy.vhc.module.carordriver.ModCarCardsActivity;
import com.dralenia.wlhy.vhc.module.carordriver.TrailerActivity;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.MBaseMsgFragment;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.MCarCardFragment;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.TrailerBaseMsgFragment;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.TrailerCarCardFragment;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.driverId;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleCertTest {
    /**
     * Shared by every test; because each test's plate is its own, the vehicle, licence and driver
     * rows one test edits are not the ones another asserts on.
     */
    private static final Store STORE = TestBackend.SERVER.store;

    /**
     * The device's base-info cache: a certificate config with the driving licence shown and required, the road
     * transport licence and the photo of driver and vehicle shown, and the vehicle dictionaries as an earlier findEnum load left them.
     */
    @Before
    public void setUp() {
        // A LinkedHashMap keeps the five dictionary classes in this order in the JSON; each value
        // is the server's own dictionary for that class, so ids set on a vehicle row resolve to
        // the names the screens show.
        Map<String, Object> carType = new LinkedHashMap<>();
        for (String cls : Arrays.asList("VHC_BOARD", "VHC_COLOR", "VHC_LENGTH", "VHC_WIDTH", "VHC_HEIGHT")) {
            carType.put(cls, TestBackend.SERVER.vehicles.carEnum(cls));
        }
        // commit() writes synchronously, so the config is already on disk when the first activity
        // of the test reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("base_info", Context.MODE_PRIVATE).edit()
                .putString("carType", new Gson().toJson(carType))
                .putString("basicConfig", "{\"certConfig\":{\"vhcLicence\":true,\"vhcLicenceReq\":true,\"roadlicence\":true,\"mancar\":true}}").commit();
    }

    /** BaseActivity keeps that config in a static field: the tests after these must not see it. */
    @After
    public void tearDown() {
        BaseActivity.certConfig = null;
    }

    private static <T extends FragmentActivity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <F extends Fragment> F page(FragmentActivity act, Class<F> cls) {
        // A fragment can be attached before its view is created, so the wait requires both; the
        // lookup below then takes the first attached instance of the class, and get() cannot fail
        // once the wait has passed.
        waitFor(() -> act.getSupportFragmentManager().getFragments().stream().anyMatch(f -> cls.isInstance(f) && f.getView() != null));
        return cls.cast(act.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get());
    }

    /** Taps the selector and picks the option at index from its list. */
    private static void choose(View selector, int index) {
        // The selector opens an AlertDialog list; the latest dialog is that list, and the item
        // click passes index as both position and id.
        click(selector);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    private static String toast() {
        // Null until some toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture slot at index of a certificate page. */
    private static PictureButton slot(View form, int index) {
        // Each cell of the grid wraps its PictureButton as child 0; with the config from setUp,
        // cells 0, 1 and 2 are the driving licence, the road transport licence and the photo of
        // driver and vehicle.
        return (PictureButton) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.gridlayout)).getChildAt(index)).getChildAt(0);
    }

    /** Taps the slot, takes "album" in the gallery dialog and answers as the photo picker does with a photo of the bytes. */
    private static void pick(FragmentActivity act, PictureButton slot, byte[] bytes) throws Exception {
        click(slot);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.widget_btn_album));
        // Tapping album starts the picker for a result; its intent is needed so the answer below
        // is matched to that request.
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        // A temporary file holds the bytes, because the screen receives a path in the result extra
        // and reads the photo from it.
        File photo = File.createTempFile("licence", ".jpg");
        Files.write(photo.toPath(), bytes);
        // 2021 goes in as the result code, and the extra "pickphoto_local_tag" carries the file
        // path.
        shadowOf(act).receiveResult(picker, 2021, new Intent().putExtra("pickphoto_local_tag", photo.getAbsolutePath()));
    }

    /** The driver logs in again, and the app has what the server holds for him now. */
    private static void loginAgain(Map<String, Object> user) {
        // The tests call this after changing rows that the app cached at the first login, such as
        // a driver's status or a new trailer, so that the screens started next see the change.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestBackend.type(login, R.id.cet_mobile, (String) user.get("mobile"));
        TestBackend.type(login, R.id.pwedt_password, "car123");
        click(login.findViewById(R.id.fbtn_login));
        nextStarted(login);
    }

    /** The owner's certificate picture of the code on the server. */
    private static Map<String, Object> licence(Object vhcId, String code) {
        // Looks up the rows of the vehicle in "licences" and takes the first with that code; get()
        // fails the test when the server has none.
        return STORE.list("licences", "vhcId", vhcId).stream().filter(l -> code.equals(l.get("code"))).findFirst().get();
    }

    private static Intent cert(Map<String, Object> vhc) {
        // The vehicle id goes as a String, and jump_to_cert is set; both the base-info tests and
        // the certificate test open ModCarCardsActivity with this intent.
        return new Intent().putExtra("vhcid", vhc.get("id") + "").putExtra("jump_to_cert", true);
    }

    @Test
    public void basicInformationLoadsAndAChangeIsSaved() {
        // These dictionary ids are set before the screen opens, so it shows their names: board
        // type 1 is "厢式货车", length 1 is "4.2" and height 2 is "2.5".
        Map<String, Object> vhc = STORE.find("vehicles", "userId", TestBackend.login("car123", "晋A10001").get("id"));
        vhc.put("boardTypeId", 1);
        vhc.put("plateColorId", 1);
        vhc.put("boardLengthId", 1);
        vhc.put("carBoxHeightId", 2);
        View form = page(start(ModCarCardsActivity.class, cert(vhc)), MBaseMsgFragment.class).getView();
        assertEquals("晋A10001", ((ClearEditText3) form.findViewById(R.id.cet_carno)).getText());
        assertEquals("厢式货车", ((LayoutButton) form.findViewById(R.id.lbtn_car_board_type)).getValue());
        assertEquals("4.2", ((LayoutButton) form.findViewById(R.id.lbtn_car_board_length)).getValue());
        assertEquals("2.5", ((LayoutButton) form.findViewById(R.id.lbtn_car_board_height)).getValue());

        // Submitting an untouched form is refused on the device with a toast, and no confirm
        // dialog appears.
        click(form.findViewById(R.id.btn_mod));
        assertEquals("车辆信息未发生变动", toast());
        // List index 1 is the second length, whose id is 2, as the assertion below shows.
        choose(form.findViewById(R.id.lbtn_car_board_length), 1);
        ((EditText) form.findViewById(R.id.edt_carmsg_weight)).setText("31.5");
        click(form.findViewById(R.id.btn_mod));
        // A changed form asks for confirmation first, and only the dialog's right button sends the
        // save.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals(2, vhc.get("boardLengthId"));
        assertEquals(31.5, vhc.get("maxWeight"));
        // The height the form did not touch keeps its id, and the save sets the vehicle's status
        // to 0.
        assertEquals(2, vhc.get("carBoxHeightId"));
        assertEquals(0, vhc.get("status"));
    }

    @Test
    public void aChangeToAVehicleThatIsNotRunningLeavesTheRunningOnesDataOnTheDevice() {
        Map<String, Object> running = STORE.find("vehicles", "userId", TestBackend.login("car123", "晋A10008").get("id"));
        // The copy, without its id, is stored as a new row with a new plate; insert returns the
        // stored row, which now has its own id.
        Map<String, Object> second = new LinkedHashMap<>(running);
        second.remove("id");
        second.put("plate", "晋A10009");
        second.put("boardTypeId", 1);
        second.put("plateColorId", 1);
        second.put("boardLengthId", 1);
        second = STORE.insert("vehicles", second);
        View form = page(start(ModCarCardsActivity.class, cert(second)), MBaseMsgFragment.class).getView();
        ((EditText) form.findViewById(R.id.edt_carmsg_weight)).setText("31.5");
        click(form.findViewById(R.id.btn_mod));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals(31.5, second.get("maxWeight"));
        // The device's user info still holds 0.0 because the weight went to the second vehicle and
        // not to the one the driver logged in with.
        assertEquals(0.0, MyUserManager.getInstance(form.getContext()).getUser().getUserInfo().getMaxWeight(), 0);
    }

    @Test
    public void withoutACarArgumentTheFormChangesTheDriversOwnVehicle() {
        Map<String, Object> vhc = STORE.find("vehicles", "userId", TestBackend.login("car123", "晋A10007").get("id"));
        // Empty arguments carry no vehicle id, so the fragment edits the logged-in driver's own
        // vehicle.
        MBaseMsgFragment page = new MBaseMsgFragment();
        page.setArguments(new Bundle());
        FragmentActivity host = start(FragmentActivity.class, new Intent());
        // commitNow attaches the fragment at once, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View form = page.getView();
        choose(form.findViewById(R.id.lbtn_car_board_type), 1);
        choose(form.findViewById(R.id.lbtn_plate_color), 0);
        choose(form.findViewById(R.id.lbtn_car_board_length), 2);
        ((EditText) form.findViewById(R.id.edt_carmsg_volume)).setText("  "); // blank counts as none
        click(form.findViewById(R.id.btn_mod));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        waitFor(() -> "修改成功".equals(toast()));
        // Index 1 of board types gives id 2 and index 2 of lengths gives id 3; the blank volume is
        // stored as 0.0.
        assertEquals(Arrays.asList(2, 3, 0.0), Arrays.asList(vhc.get("boardTypeId"), vhc.get("boardLengthId"), vhc.get("maxVolume")));
    }

    @Test
    public void anExpiredLicenceAndAMissingOneAreUploadedAndStored() throws Exception {
        Map<String, Object> vhc = STORE.find("vehicles", "userId", TestBackend.login("car123", "晋A10002").get("id"));
        // An existing driving-licence row with status -2 and no file, which the screen is to show
        // as rejected.
        Map<String, Object> lic = new LinkedHashMap<>();
        lic.put("vhcId", vhc.get("id"));
        lic.put("code", "VHC_LICENCE");
        lic.put("fileId", 0);
        lic.put("status", -2);
        lic.put("level", 2);
        STORE.insert("licences", lic);
        ModCarCardsActivity act = start(ModCarCardsActivity.class, cert(vhc));
        View form = page(act, MCarCardFragment.class).getView();
        PictureButton licence = slot(form, 0);
        PictureButton road = slot(form, 1); // the vehicle has no road transport licence yet
        PictureButton mancar = slot(form, 2); // nor a photo of driver and vehicle
        // The slot takes the stored status only after the screen's load returns.
        waitFor(() -> licence.getStatus() == -2);
        // A slot with no row on the server is labelled the same way as a rejected one.
        assertEquals("道路运输证(不合格)", road.getText());

        byte[] bytes = {1, 2, 3, 4};
        pick(act, licence, bytes);
        pick(act, road, new byte[]{5, 6});
        pick(act, mancar, new byte[]{8});
        // Unlike the base-info form, the certificate page saves without a confirm dialog.
        click(form.findViewById(R.id.btn_mod));
        waitFor(() -> "修改成功".equals(toast()));
        // The upload replaced the fileId of the existing row, and the file row's id is the picture
        // id the slot now holds.
        Map<String, Object> file = STORE.get("files", lic.get("fileId"));
        assertEquals(licence.getPicId(), file.get("id") + "");
        // The stored bytes, looked up by the file's guid, are exactly the bytes picked.
        assertArrayEquals(bytes, STORE.fileBytes((String) file.get("guid")));
        assertEquals(0, lic.get("status"));
        // The two certificates that had no row now have one each, pointing to their uploaded
        // files.
        assertEquals(road.getPicId(), licence(vhc.get("id"), "ROAD_LICENCE").get("fileId") + "");
        assertEquals(mancar.getPicId(), licence(vhc.get("id"), "MANCAR").get("fileId") + "");
        assertEquals(Arrays.asList("行驶证主页(审核中)", "道路运输证(审核中)", "人车合照(审核中)"),
                Arrays.asList(licence.getText(), road.getText(), mancar.getText()));
    }

    @Test
    public void theTrailersPlateLengthAndWeightSave() {
        Map<String, Object> vhc = STORE.find("vehicles", "userId", TestBackend.login("car123", "晋A10003").get("id"));
        // Without extras, TrailerActivity edits the trailer of the logged-in driver's vehicle.
        View form = page(start(TrailerActivity.class, new Intent()), TrailerBaseMsgFragment.class).getView();
        ((ClearEditText3) form.findViewById(R.id.cet_carno)).setText("晋A1234挂");
        choose(form.findViewById(R.id.lbtn_car_board_length), 1);
        ((EditText) form.findViewById(R.id.edt_carmsg_weight)).setText("40");
        click(form.findViewById(R.id.btn_mod));
        waitFor(() -> "修改成功".equals(toast()));
        @SuppressWarnings("unchecked")
        Map<String, Object> trailer = (Map<String, Object>) vhc.get("trailer");
        // Length index 1 gives id 2, and the weight typed as "40" is stored as 40.0.
        assertEquals(Arrays.asList("晋A1234挂", 2, 40.0), Arrays.asList(trailer.get("plate"), trailer.get("boardLengthId"), trailer.get("maxWeight")));
        // The trailer nested in the vehicle row equals the trailer's own row in "vehicles".
        assertEquals(trailer, STORE.get("vehicles", vhc.get("trailerId")));
        UserInfo local = MyUserManager.getInstance(form.getContext()).getUser().getUserInfo();
        // The device's copy of the user changes only in the trailer; the tractor's weight stays
        // 0.0.
        assertEquals(Arrays.asList(0.0, 40.0), Arrays.asList(local.getMaxWeight(), local.getTrailer().getMaxWeight()));

        ((EditText) form.findViewById(R.id.edt_carmsg_weight)).setText("   "); // blank counts as no weight
        click(form.findViewById(R.id.btn_mod));
        // The blank weight is saved as 0, and the wait ends when that reaches the server's row.
        waitFor(() -> Double.valueOf(0).equals(trailer.get("maxWeight")));
    }

    @Test
    public void aPictureInTheTrailersEmptySlotIsSaved() throws Exception {
        Map<String, Object> user = TestBackend.login("car123", "晋A10006");
        Map<String, Object> vhc = STORE.find("vehicles", "userId", user.get("id"));
        Map<String, Object> trailer = new LinkedHashMap<>();
        // A new trailer row linked both ways: the trailer names its tractor, and the vehicle gets
        // both its id and the nested map.
        trailer.put("tractorId", vhc.get("id"));
        trailer.put("plate", "晋A1235挂");
        STORE.insert("vehicles", trailer);
        vhc.put("trailerId", trailer.get("id"));
        vhc.put("trailer", trailer);
        loginAgain(user);
        TrailerActivity act = start(TrailerActivity.class, new Intent());
        View form = page(act, TrailerCarCardFragment.class).getView();
        PictureButton licence = slot(form, 0);
        // Status -1 marks the slot of a certificate the trailer has no row for.
        waitFor(() -> licence.getStatus() == -1);
        pick(act, licence, new byte[]{7});
        click(form.findViewById(R.id.btn_mod));
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals(licence.getPicId(), licence(trailer.get("id"), "VHC_LICENCE").get("fileId") + "");
    }

    @Test
    public void aTrailerWithoutPlateIsRefusedByTheScreen() {
        Map<String, Object> vhc = STORE.find("vehicles", "userId", TestBackend.login("car123", "晋A10004").get("id"));
        View form = page(start(TrailerActivity.class, new Intent()), TrailerBaseMsgFragment.class).getView();
        choose(form.findViewById(R.id.lbtn_car_board_length), 0);
        ((EditText) form.findViewById(R.id.edt_carmsg_weight)).setText("40");
        click(form.findViewById(R.id.btn_mod));
        // The plate check runs on the device, so the toast is there straight after the tap.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_carmsg_empty_plate), toast());
        waitFor(() -> true);
        // The save never reached the server: the vehicle still has no trailer.
        assertNull(vhc.get("trailer"));
    }

    @Test
    public void theDriverTabShowsTheDriverItWasGiven() {
        Map<String, Object> user = TestBackend.login("car123", "晋A10005");
        // Status 1 on the driver row marks him certified; loginAgain lets the app see the change.
        STORE.find("drivers", "userId", user.get("id")).put("status", 1); // certified
        loginAgain(user);
        Intent intent = new Intent().putExtra("is_owner", 1).putExtra("driverId", (int) driverId(user)).putExtra("status", true);
        DriverCarCardTabActivity act = start(DriverCarCardTabActivity.class, intent);
        waitFor(() -> act.findViewById(R.id.tv_mod_moblie) != null);
        assertEquals(user.get("mobile"), text(act, R.id.tv_mod_moblie));
        // The certified driver's name is shown with the suffix "(已认证)".
        assertTrue(text(act, R.id.tv_drivername).endsWith("(已认证)"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_mod).getVisibility());
        click(act.findViewById(R.id.layout_drive_moblie));
        Intent next = nextStarted(act);
        assertEquals(DriverMPhoneValActivity.class.getName(), next.getComponent().getClassName());
        // The mobile row opens the phone check screen and hands it the CarDriver for the id this
        // tab was given.
        assertEquals(driverId(user), ((CarDriver) next.getSerializableExtra("driverobject")).getDriverId());
    }
}
