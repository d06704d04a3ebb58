/*
 * Robolectric tests that walk the sign-up path, from the login screen to the phone number, the SMS
 * code and the account form, and end on MainActivity. Each test after the first opens its screen
 * directly, with the extras the screen before it would hand on (see withPhone). Every test starts
 * with English as the app's language. Phone numbers, e-mails and user names are built from
 * System.nanoTime(), so a fresh run does not collide with accounts made by earlier runs.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.next;
import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.pick;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.text;
import static com.wellatro.arkhasamel.StandIn.type;
import static com.wellatro.arkhasamel.StandIn.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Country id 1 with key "+966". CreateAccountActivity is expected to pass this JSON on
     * unchanged.
     */
    static final String SAUDI = "{\"id\":1,\"name\":\"Saudi Arabia\",\"country_key\":\"+966\"}";

    @Before
    public void setUp() {
        StandIn.url();
        new PrefManger(App.getContext()).setSettingLanguage("en");
    }

    static String newPhone() {
        // "5" followed by a number from 10000000 to 99999998, which is always eight digits. For
        // example, nanoTime()/1000 = 123456789 gives 123456789 % 89999999 = 33456790, so the
        // result is "543456790".
        return "5" + (10000000 + (System.nanoTime() / 1000) % 89999999);
    }

    /** What MobileNumberActivity hands on for a Saudi phone. */
    static Intent withPhone(String phone) {
        return new Intent().putExtra("phone", phone).putExtra("countryModel", SAUDI);
    }

    @Test
    public void phoneNumberOpensConfirmation() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tvCreateAccount).performClick();
        MobileNumberActivity a = next(login, MobileNumberActivity.class);
        a.findViewById(R.id.tvSelectCountry).performClick();
        // The third entry in the list. Its id is 3, as the assertion on countryModel below checks,
        // so list position and country id differ by one.
        pick(2);
        assertEquals("United Arab Emirates", text(a, R.id.tvSelectCountry));
        assertEquals("+971", text(a, R.id.tvPhoneCode));
        String phone = newPhone();
        type(a, R.id.etPhone, phone);
        a.findViewById(R.id.btnSend).performClick();

        Intent confirm = starts(a, ConfirmMobileActivity.class);
        // The extra joins the chosen country key and the typed digits with nothing between them.
        assertEquals("+971" + phone, confirm.getStringExtra("phone"));
        assertEquals(3, new Gson().fromJson(confirm.getStringExtra("countryModel"), CountryModel.class).getId());
    }

    @Test
    public void phoneNumberRefusals() {
        String taken = StandIn.call("GET", "en/profile", null, StandIn.signIn().getApiToken())
                .getAsJsonArray("data").get(0).getAsJsonObject().get("phone_number").getAsString();
        MobileNumberActivity a = open(MobileNumberActivity.class, null);
        // Drops the first four characters of the stored number, the country key for a "+966"
        // number, and sends with no country chosen.
        type(a, R.id.etPhone, taken.substring(4));
        a.findViewById(R.id.btnSend).performClick();
        // The choosecountry toast shows that the app stops here, before the number is checked.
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
        ConfirmMobileActivity a = open(ConfirmMobileActivity.class, withPhone(phone));
        // A one-slot array, because the polling lambda below may only capture effectively final
        // variables.
        JsonObject[] sms = new JsonObject[1];
        StandIn.await(() -> (sms[0] = StandIn.call("GET", "api.php?last_sms&number=" + phone.substring(1), null, null))
                .get("http_code").getAsInt() == 200);
        // Keeps only the digits of the SMS text. The length check therefore also fails if the text
        // holds other digits.
        String code = sms[0].get("message").getAsString().replaceAll("\\D", "");
        assertEquals(4, code.length());

        // Always differs from the real code. "9999" becomes "0000" and "0042" becomes "0043".
        typeCode(a, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        a.findViewById(R.id.btnConfirm).performClick();
        assertEquals(a.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        typeCode(a, code);
        a.findViewById(R.id.btnConfirm).performClick();
        Intent create = starts(a, CreateAccountActivity.class);
        assertEquals(phone, create.getStringExtra("phone"));
        assertEquals(SAUDI, create.getStringExtra("countryModel"));
    }

    @Test
    public void newAccountSignsIn() {
        String phone = "+966" + newPhone(), email = "new" + System.nanoTime() + "@example.com";
        CreateAccountActivity a = open(CreateAccountActivity.class, withPhone(phone));
        assertEquals("Saudi Arabia", text(a, R.id.tvCountry));
        a.findViewById(R.id.tvCity).performClick();
        // Index 1 is the second city listed for country 1, which the next line expects to be
        // Jeddah.
        pick(1);
        assertEquals("Jeddah", text(a, R.id.tvCity));
        type(a, R.id.etUserName, "u" + System.nanoTime());
        type(a, R.id.etAccountName, "New User");
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, "secret12");
        type(a, R.id.etRePassword, "secret12");
        a.findViewById(R.id.btnSubmit).performClick();

        starts(a, MainActivity.class);
        PrefManger prefManger = new PrefManger(App.getContext());
        assertTrue(prefManger.getHasLogged());
        assertEquals(email, prefManger.getUserData().getEmail());
        // Reads the profile with the token saved at sign-up. This checks that the server stored
        // both the phone and the city chosen on the form.
        String profile = StandIn.call("GET", "en/profile", null, prefManger.getUserApiToken()).toString();
        assertTrue(profile, profile.contains(phone) && profile.contains("Jeddah"));
    }
}
