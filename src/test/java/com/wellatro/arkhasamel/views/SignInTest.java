package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.views.SignUpTest.next;
import static com.wellatro.arkhasamel.views.SignUpTest.type;
import static com.wellatro.arkhasamel.views.SignUpTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.wellatro.arkhasamel.App;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    PrefManger prefManger;

    @Before
    public void setUp() {
        StandIn.url();
        prefManger = new PrefManger(App.getContext());
    }

    /** A user made through the stand-in, with the app signed out. */
    UserModel signedOutUser() {
        UserModel user = StandIn.signIn();
        prefManger.setHasLogged(false);
        prefManger.setUserApiToken("");
        return user;
    }

    /** Signs in on LoginActivity and returns the screen. */
    LoginActivity login(Intent intent, String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        prefManger.setHasLogged(true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void signInWithEmailAndPassword() {
        UserModel user = signedOutUser();
        LoginActivity a = login(null, user.getEmail(), "wrong-pass");
        StandIn.await(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefManger.getHasLogged());

        a = login(null, user.getEmail(), "secret12");
        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(prefManger.getHasLogged());
        assertEquals(user.getEmail(), prefManger.getUserData().getEmail());
        assertEquals(200, StandIn.call("GET", "en/profile", null, prefManger.getUserApiToken()).get("http_code").getAsInt());
    }

    @Test
    public void forgottenPasswordIsReset() {
        String email = signedOutUser().getEmail();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, email);
        login.findViewById(R.id.tvForgetPassword).performClick();
        Intent intent = next(login);
        assertEquals(email, intent.getStringExtra("email"));

        PhoneCodeActivity code = Robolectric.buildActivity(PhoneCodeActivity.class, intent).setup().get();
        typeCode(code, StandIn.call("GET", "standin/reset_code?email=" + email, null, null).get("code").getAsString());
        code.findViewById(R.id.btnConfirm).performClick();
        intent = next(code);
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(email, intent.getStringExtra("email"));

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        assertEquals(View.GONE, change.findViewById(R.id.etCurrentPassword).getVisibility());
        type(change, R.id.etPassword, "renewed1");
        type(change, R.id.etRePassword, "renewed1");
        change.findViewById(R.id.btnSubmit).performClick();
        intent = next(change);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), next(login(intent, email, "renewed1")).getComponent().getClassName());
        assertTrue(prefManger.getHasLogged());
    }

    @Test
    public void signedInUserChangesPassword() {
        UserModel user = StandIn.signIn();
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(a, R.id.etCurrentPassword, "secret12");
        type(a, R.id.etPassword, "changed1");
        type(a, R.id.etRePassword, "changed1");
        a.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(a::isFinishing);
        assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        String body = "{\"email\":\"" + user.getEmail() + "\",\"password\":\"changed1\"}";
        assertEquals(200, StandIn.call("POST", "en/login", body, null).get("http_code").getAsInt());
    }

    @Test
    public void endedSessionGoesToSignIn() {
        StandIn.signIn();
        prefManger.setUserApiToken("expired");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertFalse(prefManger.getHasLogged());
    }
}
