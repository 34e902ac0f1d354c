/*
 * Tests the oil card screens against the shared test server store: listing bound cards, adding one
 * behind an SMS check, refusing a wrong code, and reporting a card lost. addCard seeds a bound
 * card for the user's vehicle. smsCheck drives the SMS check screen, which guards both adding a
 * card and reporting one lost, and can send either the issued code or a wrong one. Results are
 * checked on the server rows and on the extras passed between screens.
 */
package com.dralenia.wlhy.vhc.misc;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.module.carordriver.AddOilCardActivity;
import com.dralenia.wlhy.vhc.module.carordriver.MyOilCardListActivity;
import com.dralenia.wlhy.vhc.module.carordriver.OilCardDetailActivity;
import com.dralenia.wlhy.vhc.module.carordriver.OilCardPhoneValActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OilCardTest {
    private static final Store STORE = TestBackend.SERVER.store;

    /** A bound card of the user's vehicle on the server. */
    private static Map<String, Object> addCard(Map<String, Object> user, String fullNo) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("vhcId", vhcId(user));
        card.put("fullNo", fullNo);
        // The shown number is "1000****" plus the last four digits, so "1000113100012345678"
        // becomes "1000****5678".
        card.put("no", "1000****" + fullNo.substring(fullNo.length() - 4));
        card.put("organ_name", "中国石化");
        // Status 3 with the name "已绑定" is the bound state.
        card.put("status", 3);
        card.put("status_name", "已绑定");
        return STORE.insert("oilCards", card);
    }

    /** Opens the SMS check with the intent, asks for a code and sends it (wrong when asked). */
    private static OilCardPhoneValActivity smsCheck(Intent intent, String mobile, boolean wrong) {
        OilCardPhoneValActivity val = Robolectric.buildActivity(OilCardPhoneValActivity.class, intent).setup().get();
        click(val.findViewById(R.id.btn_get_smscode));
        // The code is read only after the sent toast appears, so the server has issued it by then.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = STORE.lastSmsCode(mobile);
        // The wrong code is the issued code plus one, wrapped to six zero-padded digits: "012345"
        // becomes "012346" and "999999" becomes "000000". The issued code must be numeric, or
        // parseInt throws.
        type(val, R.id.txt_register_validate_smscode, wrong ? String.format("%06d", (Integer.parseInt(code) + 1) % 1000000) : code);
        click(val.findViewById(R.id.btn_register_next));
        return val;
    }

    @Test
    public void listShowsTheServersCardsAndOpensOne() {
        addCard(TestBackend.login("oil123", "京C12345"), "1000113100012345678");
        MyOilCardListActivity list = Robolectric.buildActivity(MyOilCardListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.my_oilcard_listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("1000****5678", text(row, R.id.oil_card_number));
        assertEquals("已绑定", text(row, R.id.status_name));
        click(row.findViewById(R.id.oil_list_item_ll));
        Intent detail = nextStarted(list);
        assertEquals(OilCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the full card number, not the masked one shown in the list.
        assertEquals("1000113100012345678", detail.getStringExtra("card_no"));
    }

    @Test
    public void addingACardAfterAGoodSmsCodeStoresIt() {
        Map<String, Object> user = TestBackend.login("oil123", "京C22345");
        MyOilCardListActivity list = Robolectric.buildActivity(MyOilCardListActivity.class).setup().get();
        click(list.findViewById(R.id.tv_title_bar_save));
        OilCardPhoneValActivity val = smsCheck(nextStarted(list), (String) user.get("mobile"), false);
        Intent next = nextStarted(val);
        assertEquals(AddOilCardActivity.class.getName(), next.getComponent().getClassName());
        AddOilCardActivity add = Robolectric.buildActivity(AddOilCardActivity.class, next).setup().get();
        type(add, R.id.et_oil_card_no, "9030200012345678");
        click(add.findViewById(R.id.btn_add_oil_card));
        // The test waits until the server has stored the typed number, then checks the vehicle and
        // the organisation name the server gave the card.
        waitFor(() -> STORE.find("oilCards", "fullNo", "9030200012345678") != null);
        Map<String, Object> card = STORE.find("oilCards", "fullNo", "9030200012345678");
        assertEquals(vhcId(user), card.get("vhcId"));
        assertEquals("中国石油", card.get("organ_name"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        Map<String, Object> user = TestBackend.login("oil123", "京C32345");
        Intent intent = new Intent().putExtra("type", 0);
        OilCardPhoneValActivity val = smsCheck(intent, (String) user.get("mobile"), true);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused code, no next screen may be started.
        assertNull(shadowOf(val).getNextStartedActivity());
    }

    @Test
    public void reportingACardLostChangesItsStateOnTheServer() {
        Map<String, Object> user = TestBackend.login("oil123", "京C42345");
        Map<String, Object> card = addCard(user, "1000113100087654321");
        Intent intent = new Intent().putExtra("card_no", "1000113100087654321");
        OilCardDetailActivity detail = Robolectric.buildActivity(OilCardDetailActivity.class, intent).setup().get();
        waitFor(() -> "中国石化".equals(text(detail, R.id.tv_oil_organ)));
        click(detail.findViewById(R.id.btn_oil_loss));
        Intent loss = nextStarted(detail);
        // The loss request carries the card's server id as "oilId".
        assertEquals(card.get("id"), loss.getIntExtra("oilId", -1));
        smsCheck(loss, (String) user.get("mobile"), false);
        // After a good code, the server row's status must become -1, with the name "已申请挂失".
        waitFor(() -> Integer.valueOf(-1).equals(card.get("status")));
        assertEquals("已申请挂失", card.get("status_name"));
    }
}
