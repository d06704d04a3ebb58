/*
 * Tests sign-in, password reset, password change and session expiry through LoginActivity,
 * PhoneCodeActivity and ChangePasswordActivity. setUp keeps a PrefManger on the app context, and
 * the tests check the logged flag, token and user stored there alongside backend answers.
 * signedOutUser creates an account through StandIn.signIn, then clears the logged flag and token
 * so LoginActivity starts signed out. login types the credentials and taps the button, leaving the
 * caller to check the outcome.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.type;
import static com.wellatro.arkhasamel.StandIn.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // Both flag and token are cleared, since LoginActivity goes straight to MainActivity while
        // the logged flag is set.
        prefManger.setHasLogged(false);
        prefManger.setUserApiToken("");
        return user;
    }

    /** Signs in on LoginActivity and returns the screen. */
    LoginActivity login(Intent intent, String email, String password) {
        LoginActivity a = open(LoginActivity.class, intent);
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        // Setting only the logged flag is enough for LoginActivity to start MainActivity and
        // finish.
        prefManger.setHasLogged(true);
        LoginActivity a = open(LoginActivity.class, null);
        starts(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void signInWithEmailAndPassword() {
        UserModel user = signedOutUser();
        // With a wrong password the backend's message shows as a toast and the app stays signed
        // out.
        login(null, user.getEmail(), "wrong-pass");
        StandIn.await(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefManger.getHasLogged());

        // secret12 is the password of the user StandIn.signIn makes, which
        // signedInUserChangesPassword also relies on.
        Intent main = starts(login(null, user.getEmail(), "secret12"), MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(prefManger.getHasLogged());
        assertEquals(user.getEmail(), prefManger.getUserData().getEmail());
        // The stored token works: en/profile answers 200 with it.
        assertEquals(200, StandIn.call("GET", "en/profile", null, prefManger.getUserApiToken()).get("http_code").getAsInt());
    }

    @Test
    public void forgottenPasswordIsReset() {
        String email = signedOutUser().getEmail();
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.etEmail, email);
        // Forget password carries the typed email on to PhoneCodeActivity.
        login.findViewById(R.id.tvForgetPassword).performClick();
        Intent intent = starts(login, PhoneCodeActivity.class);
        assertEquals(email, intent.getStringExtra("email"));

        PhoneCodeActivity code = open(PhoneCodeActivity.class, intent);
        // The reset code is read from standin/reset_code for this email and typed into the code
        // screen.
        typeCode(code, StandIn.call("GET", "standin/reset_code?email=" + email, null, null).get("code").getAsString());
        code.findViewById(R.id.btnConfirm).performClick();
        intent = starts(code, ChangePasswordActivity.class);
        assertEquals(email, intent.getStringExtra("email"));

        ChangePasswordActivity change = open(ChangePasswordActivity.class, intent);
        // In the reset flow the current-password field is hidden.
        assertEquals(View.GONE, change.findViewById(R.id.etCurrentPassword).getVisibility());
        type(change, R.id.etPassword, "renewed1");
        type(change, R.id.etRePassword, "renewed1");
        change.findViewById(R.id.btnSubmit).performClick();

        // Submitting the new password returns to LoginActivity, where that password signs in.
        starts(login(starts(change, LoginActivity.class), email, "renewed1"), MainActivity.class);
        assertTrue(prefManger.getHasLogged());
    }

    @Test
    public void signedInUserChangesPassword() {
        UserModel user = StandIn.signIn();
        ChangePasswordActivity a = open(ChangePasswordActivity.class, null);
        type(a, R.id.etCurrentPassword, "secret12");
        type(a, R.id.etPassword, "changed1");
        type(a, R.id.etRePassword, "changed1");
        a.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(a::isFinishing);
        assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // Logging in directly with the new password gets 200, showing the change reached the
        // backend.
        String body = "{\"email\":\"" + user.getEmail() + "\",\"password\":\"changed1\"}";
        assertEquals(200, StandIn.call("POST", "en/login", body, null).get("http_code").getAsInt());
    }

    @Test
    public void endedSessionGoesToSignIn() {
        StandIn.signIn();
        // With an unknown token, opening ProfileActivity sends the user to LoginActivity and
        // clears the logged flag.
        prefManger.setUserApiToken("expired");
        starts(Robolectric.buildActivity(ProfileActivity.class).setup().get(), LoginActivity.class);
        assertFalse(prefManger.getHasLogged());
    }
}
