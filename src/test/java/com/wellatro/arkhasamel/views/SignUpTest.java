package com.wellatro.arkhasamel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.App;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.CountryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    static final String SAUDI = "{\"id\":1,\"name\":\"Saudi Arabia\",\"country_key\":\"+966\"}";

    @Before
    public void setUp() {
        StandIn.url();
        new PrefManger(App.getContext()).setSettingLanguage("en");
    }

    static String newPhone() {
        return "5" + (10000000 + (System.nanoTime() / 1000) % 89999999);
    }

    /** Waits for the open single-select dialog and taps its row at position. */
    static void pick(int position) {
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        StandIn.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneNumberOpensConfirmation() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvCreateAccount).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileNumberActivity.class.getName(), intent.getComponent().getClassName());

        MobileNumberActivity a = Robolectric.buildActivity(MobileNumberActivity.class, intent).setup().get();
        a.findViewById(R.id.tvSelectCountry).performClick();
        pick(2);
        assertEquals("United Arab Emirates", text(a, R.id.tvSelectCountry));
        assertEquals("+971", text(a, R.id.tvPhoneCode));
        String phone = newPhone();
        type(a, R.id.etPhone, phone);
        a.findViewById(R.id.btnSend).performClick();

        Intent confirm = next(a);
        assertEquals(ConfirmMobileActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("+971" + phone, confirm.getStringExtra("phone"));
        assertEquals(3, new Gson().fromJson(confirm.getStringExtra("countryModel"), CountryModel.class).getId());
    }

    @Test
    public void phoneNumberRefusals() {
        String taken = StandIn.call("GET", "en/profile", null, StandIn.signIn().getApiToken())
                .getAsJsonArray("data").get(0).getAsJsonObject().get("phone_number").getAsString();
        MobileNumberActivity a = Robolectric.buildActivity(MobileNumberActivity.class).setup().get();
        type(a, R.id.etPhone, taken.substring(4));
        a.findViewById(R.id.btnSend).performClick();
        assertEquals(a.getString(R.string.choosecountry), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tvSelectCountry).performClick();
        pick(0);
        a.findViewById(R.id.btnSend).performClick();
        StandIn.await(() -> "The phone number has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void smsCodeConfirmsTheMobile() {
        String phone = "+966" + newPhone();
        Intent intent = new Intent(App.getContext(), ConfirmMobileActivity.class)
                .putExtra("phone", phone).putExtra("countryModel", SAUDI);
        ConfirmMobileActivity a = Robolectric.buildActivity(ConfirmMobileActivity.class, intent).setup().get();
        JsonObject[] sms = new JsonObject[1];
        StandIn.await(() -> (sms[0] = StandIn.call("GET", "api.php?last_sms&number=" + phone.substring(1), null, null))
                .get("http_code").getAsInt() == 200);
        String code = sms[0].get("message").getAsString().replaceAll("\\D", "");
        assertEquals(4, code.length());

        typeCode(a, String.valueOf((Integer.parseInt(code) + 1) % 10000));
        a.findViewById(R.id.btnConfirm).performClick();
        assertEquals(a.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        typeCode(a, code);
        a.findViewById(R.id.btnConfirm).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(phone, create.getStringExtra("phone"));
        assertEquals(SAUDI, create.getStringExtra("countryModel"));
    }

    static void typeCode(Activity a, String code) {
        code = String.format("%4s", code).replace(' ', '0');
        int[] ids = {R.id.n1, R.id.n2, R.id.n3, R.id.n4};
        for (int i = 0; i < 4; i++) {
            type(a, ids[i], code.substring(i, i + 1));
        }
    }

    @Test
    public void newAccountSignsIn() {
        String phone = "+966" + newPhone(), email = "new" + System.nanoTime() + "@example.com";
        Intent intent = new Intent(App.getContext(), CreateAccountActivity.class)
                .putExtra("phone", phone).putExtra("countryModel", SAUDI);
        CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        assertEquals("Saudi Arabia", text(a, R.id.tvCountry));
        a.findViewById(R.id.tvCity).performClick();
        pick(1);
        assertEquals("Jeddah", text(a, R.id.tvCity));
        type(a, R.id.etUserName, "u" + System.nanoTime());
        type(a, R.id.etAccountName, "New User");
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, "secret12");
        type(a, R.id.etRePassword, "secret12");
        a.findViewById(R.id.btnSubmit).performClick();

        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        PrefManger prefManger = new PrefManger(App.getContext());
        assertTrue(prefManger.getHasLogged());
        assertEquals(email, prefManger.getUserData().getEmail());
        String profile = StandIn.call("GET", "en/profile", null, prefManger.getUserApiToken()).toString();
        assertTrue(profile, profile.contains(phone) && profile.contains("Jeddah"));
    }
}
