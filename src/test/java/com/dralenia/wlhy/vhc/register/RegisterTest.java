/*
 * Registration and certification tests for the driver app against TestBackend's fake server. They
 * register with an SMS code and the privacy protocol, upload certificate photos, resubmit after a
 * failed review, verify the real name with and without the esign step, and leave a form while it
 * is still loading. Photos are picked through pickPhoto, which feeds a temp file back as the
 * picker's result, and the SMS test broadcasts a built PDU through sms. Tests that change shared
 * static state, SERVER.register.esign or BaseActivity.certConfig, restore it in a finally block so
 * later tests see the defaults.
 */
package com.dralenia.wlhy.vhc.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.MD5Util;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.engine.VhcStatusManager;
import com.dralenia.wlhy.vhc.entity.BasicConfig;
import com.dralenia.wlhy.vhc.entity.VhcStatus;
import com.dralenia.wlhy.vhc.module.person.CertifyCompleteActivity;
import com.dralenia.wlhy.vhc.module.person.CertifyIdActivity;
import com.dralenia.wlhy.vhc.module.person.RegistCarCardActivity;
import com.dralenia.wlhy.vhc.module.person.RegistSubmitActivity;
import com.dralenia.wlhy.vhc.module.person.RegisterActivity;
import com.dralenia.wlhy.vhc.module.setting.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.driverId;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Fixed bytes written to every picked photo. After upload the server's stored file must match
     * them byte for byte.
     */
    private static final byte[] PHOTO = "jpeg bytes of a photo".getBytes(StandardCharsets.UTF_8);

    @Test
    public void registerWithSmsCodeEndsLoggedInOnHome() {
        String mobile = TestBackend.newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(register, mobile);
        // The app must read the code out of an incoming message and fill the code field itself.
        register.sendBroadcast(sms("【货运平台】您的注册验证码为" + code + "，5分钟内有效。"));
        waitFor(() -> code.equals(text(register, R.id.txt_register_validate_smscode)));
        type(register, R.id.pwedt_password, "Abcd1234");

        CheckBox agree = register.findViewById(R.id.check_box_agreement);
        click(agree); // not read yet: the privacy protocol opens instead
        assertFalse(agree.isChecked());
        Intent protocolIntent = nextStarted(register);
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, protocolIntent).setup().get();
        WebView web = protocol.findViewById(R.id.wbv_agreement);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私协议"));
        // The shadow WebView does not report page loads, so onPageFinished is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // Advances the protocol screen's main looper ten seconds before its read button is
        // pressed.
        shadowOf(protocol.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(protocol.findViewById(R.id.bt_waiting_read));
        // Pressing the read button must finish the protocol with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        // Robolectric does not hand results back by itself, so RESULT_OK is delivered to the
        // register screen, which unlocks the agreement box.
        shadowOf(register).receiveResult(protocolIntent, Activity.RESULT_OK, null);
        click(agree);
        assertTrue(agree.isChecked());

        click(register.findViewById(R.id.register));
        assertEquals(HomeActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        Map<String, Object> user = SERVER.store.find("users", "mobile", mobile);
        // The server must hold the MD5 of the password, not the password itself.
        assertEquals(MD5Util.getMD5Str("Abcd1234"), user.get("password"));
        assertEquals(user.get("id"), MyUserManager.getInstance(register).getUser().getUserInfo().getUserId());
        SharedPreferences saved = register.getSharedPreferences("fill_msg", Context.MODE_PRIVATE);
        waitFor(() -> saved.contains("regist_submit|password")); // written after the form's own values
        // No saved form value may equal the plain password.
        assertFalse(saved.getAll().containsValue("Abcd1234"));
    }

    @Test
    public void emptyOrWrongCodeIsRefused() {
        String mobile = TestBackend.newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(register, mobile);
        type(register, R.id.pwedt_password, "Abcd1234");
        // Reaches the protocol through the policy link and returns RESULT_OK, so the agreement box
        // can be ticked.
        click(register.findViewById(R.id.register_privacy_policy_link));
        shadowOf(register).receiveResult(nextStarted(register), Activity.RESULT_OK, null);
        click(register.findViewById(R.id.check_box_agreement));

        click(register.findViewById(R.id.register));
        // An empty code is refused on the client with the resource string before any request is
        // made.
        assertEquals(register.getString(R.string.register_valphone_smscode_error), ShadowToast.getTextOfLatestToast());
        type(register, R.id.txt_register_validate_smscode, code.equals("000000") ? "111111" : "000000");
        click(register.findViewById(R.id.register));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must create no user and start no screen.
        assertNull(SERVER.store.find("users", "mobile", mobile));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void completingCertificatesUploadsPicturesAndSubmits() throws Exception {
        Map<String, Object> user = TestBackend.login("Abcd1234", "京C11111");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VhcStatusManager.setVs(new VhcStatus()); // driver_status 0: first certification
        // openActivity picks the screen from the status and records it on home, where the test
        // picks it up.
        VhcStatusManager.openActivity(home);
        RegistCarCardActivity form = Robolectric.buildActivity(RegistCarCardActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The form shows a loading dialog first. Photos are picked only after it has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickPhoto(form, form.findViewById(R.id.iv_sweep));
        pickPhoto(form, form.findViewById(R.id.iv_idcard_ft));
        pickPhoto(form, form.findViewById(R.id.iv_driver_card1)); // the driving licence's front page alone

        click(form.findViewById(R.id.btn_next));
        Intent result = nextStarted(form);
        assertEquals(RegistSubmitActivity.class.getName(), result.getComponent().getClassName());
        Map<String, Object> driver = SERVER.store.find("drivers", "userId", user.get("id"));
        // Submitting moves the driver to status 1. The resubmit test expects the same status.
        assertEquals(1, driver.get("status"));
        Map<String, Object> idcard = SERVER.store.find("licences", "fileId",
                Integer.valueOf(((PictureButton) form.findViewById(R.id.iv_idcard_ft)).getPicId()));
        assertEquals("DRIVER_IDCARD", idcard.get("code"));
        assertEquals(driver.get("id"), idcard.get("driverId"));
        Map<String, Object> file = SERVER.store.get("files", idcard.get("fileId"));
        // The uploaded id-card file, found through its guid, must hold exactly the picked bytes.
        assertArrayEquals(PHOTO, SERVER.store.fileBytes((String) file.get("guid")));
        // The insurance picture is stored against the vehicle, not the driver. Its Integer fileId
        // is compared as text with getPicId.
        Map<String, Object> insurance = SERVER.store.list("licences", "vhcId", driver.get("vhcId")).get(0);
        assertEquals("INSURANCE", insurance.get("code"));
        assertEquals(((PictureButton) form.findViewById(R.id.iv_sweep)).getPicId(), insurance.get("fileId").toString());
        Map<String, Object> licence = SERVER.store.find("licences", "fileId",
                Integer.valueOf(((PictureButton) form.findViewById(R.id.iv_driver_card1)).getPicId()));
        assertEquals("DRIVER_LICENCE", licence.get("code"));

        RegistSubmitActivity submitted = Robolectric.buildActivity(RegistSubmitActivity.class, result).setup().get();
        assertEquals("资料已提交", text(submitted, R.id.tv_submit_title));
        assertTrue(text(submitted, R.id.tv_submit_state).endsWith("审核中"));
        // A submission under review offers no next button, only finish, which leads home.
        assertEquals(View.GONE, submitted.findViewById(R.id.btn_next).getVisibility());
        click(submitted.findViewById(R.id.btn_finish));
        assertEquals(HomeActivity.class.getName(), nextStarted(submitted).getComponent().getClassName());
    }

    @Test
    public void aFailedReviewIsResubmitted() {
        Map<String, Object> user = TestBackend.login("Abcd1234", "京C44444");
        Map<String, Object> driver = SERVER.store.find("drivers", "userId", user.get("id"));
        // Status -1 marks a failed review, which the home screen must route to
        // RegistSubmitActivity.
        driver.put("status", -1);
        Robolectric.buildActivity(HomeActivity.class).setup(); // the first start after login checks no status
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent failed = nextStarted(home);
        assertEquals(RegistSubmitActivity.class.getName(), failed.getComponent().getClassName());
        RegistSubmitActivity result = Robolectric.buildActivity(RegistSubmitActivity.class, failed).setup().get();
        waitFor(() -> driver.get("status").equals(0)); // accountUP: certification starts over
        click(result.findViewById(R.id.btn_next)); // 重新提交
        Intent again = nextStarted(result);
        // Resubmission passes the plate on as "carNo".
        assertEquals("京C44444", again.getStringExtra("carNo"));
        RegistCarCardActivity form = Robolectric.buildActivity(RegistCarCardActivity.class, again).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No new photos are picked: the resubmission sends the licences already on the server.
        click(form.findViewById(R.id.btn_next));
        assertEquals(RegistSubmitActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        assertEquals(1, driver.get("status"));
    }

    @Test
    public void certificationSubmitsNameIdAndCode() throws Exception {
        Map<String, Object> user = TestBackend.login("Abcd1234", "京C22222");
        String mobile = (String) user.get("mobile");
        CertifyIdActivity certify = Robolectric.buildActivity(CertifyIdActivity.class).setup().get();
        waitFor(() -> "审核状态：未认证".equals(text(certify, R.id.tv_status)));
        // The code row stays hidden until the server has asked for real-name verification.
        assertEquals(View.GONE, certify.findViewById(R.id.ll_verify).getVisibility());
        typeRealName(certify);
        click(certify.findViewById(R.id.btn_mod)); // the server has real-name verification on: come back with a code
        waitFor(certify::isFinishing);
        // The server's demand is saved locally as the esign flag, which the next visit reads.
        assertTrue(new KVUsers(certify).getEnableEsign());

        CertifyIdActivity again = Robolectric.buildActivity(CertifyIdActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_verify).getVisibility());
        typeRealName(again);
        click(again.findViewById(R.id.btn_get_smscode));
        waitFor(() -> SERVER.store.lastSmsCode(mobile) != null);
        type(again, R.id.txt_smscode, SERVER.store.lastSmsCode(mobile));
        pickPhoto(again, idFront(again));
        click(again.findViewById(R.id.btn_mod));
        Intent complete = nextStarted(again);
        assertEquals(CertifyCompleteActivity.class.getName(), complete.getComponent().getClassName());
        // A verified certification reaches the complete screen with "is_verify" true. The server
        // marks the user verified and keeps the typed name and number.
        assertTrue(complete.getBooleanExtra("is_verify", false));
        assertEquals("张三", user.get("realName"));
        assertEquals("11010519491231002X", user.get("idcardNo"));
        assertEquals(true, user.get("verified"));
        // The id-front picture becomes a licence of this user's driver.
        assertEquals(driverId(user), SERVER.store.find("licences", "fileId", Integer.valueOf(idFront(again).getPicId())).get("driverId"));

        CertifyCompleteActivity done = Robolectric.buildActivity(CertifyCompleteActivity.class, complete).setup().get();
        waitFor(() -> text(done, R.id.tv_submit_state).endsWith("已认证"));
        assertEquals("完成", text(done, R.id.btn_finish));
        // The same screen without verification shows a button to submit the real-name check.
        Intent unverified = new Intent().putExtra("is_verify", false);
        CertifyCompleteActivity pending = Robolectric.buildActivity(CertifyCompleteActivity.class, unverified).setup().get();
        assertEquals("提交实名认证", text(pending, R.id.btn_finish));
    }

    @Test
    public void rejectedIdPictureIsReplacedWithoutEsign() throws Exception {
        Map<String, Object> user = TestBackend.login("Abcd1234", "京C33333");
        Map<String, Object> old = new LinkedHashMap<>();
        old.put("userId", user.get("id"));
        // saveFile stores the bytes and puts the new record's id into old, and the rejected
        // licence then points at that id.
        SERVER.store.saveFile(old, PHOTO);
        Map<String, Object> lic = new LinkedHashMap<>();
        lic.put("driverId", driverId(user));
        lic.put("code", "DRIVER_IDCARD");
        lic.put("fileId", old.get("id"));
        // Status -1 makes the certification screen label the id-front slot as rejected.
        lic.put("status", -1);
        SERVER.store.insert("licences", lic);
        // Turns off the server's esign demand for this test only. SERVER is shared, so the finally
        // block turns it back on.
        SERVER.register.esign = false;
        try {
            CertifyIdActivity certify = Robolectric.buildActivity(CertifyIdActivity.class).setup().get();
            waitFor(() -> "身份证正面(不合格)".equals(idFront(certify).getText()));
            typeRealName(certify);
            pickPhoto(certify, idFront(certify));
            click(certify.findViewById(R.id.btn_mod));
            assertFalse(nextStarted(certify).getBooleanExtra("is_verify", true));
            // The rejected licence record is updated in place: it gets the new picture's file id
            // and status 0. No second record is added.
            assertEquals(Integer.valueOf(idFront(certify).getPicId()), lic.get("fileId"));
            assertEquals(0, lic.get("status"));
            assertEquals("张三", user.get("realName"));
            // Without esign the name is saved but the user stays unverified.
            assertEquals(false, user.get("verified"));
        } finally {
            SERVER.register.esign = true;
        }
    }

    @Test
    public void aRequiredDrivingLicenceBackIsAskedFor() throws Exception {
        TestBackend.login("Abcd1234", "京C55555");
        // Requires the back page of the driving licence. The static config is cleared in finally
        // so other tests do not see it.
        BaseActivity.certConfig = GsonUtils.fromJson("{driverLicenceRe:true,driverLicenceReReq:true}", BasicConfig.CertConfig.class);
        SERVER.register.esign = false;
        try {
            CertifyIdActivity certify = Robolectric.buildActivity(CertifyIdActivity.class).setup().get();
            waitFor(() -> certify.findViewById(R.id.btn_mod).isEnabled());
            typeRealName(certify);
            pickPhoto(certify, idFront(certify));
            click(certify.findViewById(R.id.btn_mod));
            // With only the id front picked, the screen refuses with the missing-picture toast and
            // opens nothing.
            waitFor(() -> certify.getString(R.string.pic_exist_empty_dlg_msg).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(certify).getNextStartedActivity());
        } finally {
            SERVER.register.esign = true;
            BaseActivity.certConfig = null;
        }
    }

    @Test
    public void theCertificateFormLeftBeforeItsLoadEndsDoesNotCrash() {
        TestBackend.login("Abcd1234", "京C66666");
        ActivityController<RegistCarCardActivity> form = Robolectric.buildActivity(RegistCarCardActivity.class).setup();
        // The form is destroyed before its loading has ended.
        form.pause().stop().destroy();
        // The test passes when handling this message on the destroyed form throws nothing.
        form.get().sendEmptyMessage(0); // as initData's load thread does when it ends after that
    }

    /** The ID card front slot of the certification screen. */
    private static PictureButton idFront(Activity certify) {
        GridLayout grid = certify.findViewById(R.id.gridlayout);
        // Scans the grid's slots in order until one's text starts with the id-front label. If no
        // slot matches, getChildAt returns null past the last child and the cast call throws.
        for (int i = 0; ; i++) {
            PictureButton slot = (PictureButton) ((RelativeLayout) grid.getChildAt(i)).getChildAt(0);
            if (slot.getText().startsWith("身份证正面")) {
                return slot;
            }
        }
    }

    /** Types the mobile and asks for the register SMS code; the code the server sent. */
    private static String requestCode(RegisterActivity register, String mobile) {
        type(register, R.id.txt_register_validate_phone, mobile);
        click(register.findViewById(R.id.btn_get_smscode));
        // The server records the code when it sends it, so the request is finished once one is
        // recorded for this number.
        waitFor(() -> SERVER.store.lastSmsCode(mobile) != null);
        return SERVER.store.lastSmsCode(mobile);
    }

    private static void typeRealName(Activity certify) {
        // Valid-looking name and id number typed into the certification form.
        type(certify, R.id.et_name, "张三");
        type(certify, R.id.et_idcard, "11010519491231002X");
    }

    /** Taps the slot, takes "album" in the gallery dialog and answers as the photo picker does (2021). */
    private static void pickPhoto(Activity screen, View slot) throws Exception {
        // The slot opens the gallery dialog, and its album button records a start of the picker.
        click(slot);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.widget_btn_album));
        // The photo is written to a temp file whose path is returned the way the picker returns
        // it.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), PHOTO);
        // 2021 is the request code the screen expects back, and "pickphoto_local_tag" is the extra
        // that carries the file path.
        shadowOf(screen).receiveResult(nextStarted(screen), 2021,
                new Intent().putExtra("pickphoto_local_tag", photo.getAbsolutePath()));
    }

    /** An incoming SMS as the phone broadcasts it: one GSM deliver PDU with the text in UCS-2. */
    private static Intent sms(String text) {
        // UTF-16BE gives two bytes per character here, so a 28-character message makes a 56-byte
        // body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The body length goes in the header's last byte. The (byte) cast keeps only its low eight
        // bits.
        byte[] head = {0, 0x04, 4, (byte) 0x81, 0x01, 0x69, 0, 0x08, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        // The same action, "pdus" array and "format" extra that the platform's SMS_RECEIVED
        // broadcast carries.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }
}
