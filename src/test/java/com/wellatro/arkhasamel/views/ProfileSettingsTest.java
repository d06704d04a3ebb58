/*
 * Covers the profile, edit-profile, settings, policy and customer-service screens under
 * Robolectric against the backend. setUp signs a user in through StandIn and keeps a PrefManger on
 * the app context, so tests can check what the app stored. The profile helper opens
 * ProfileActivity and waits for the account name to load. settingsRow builds on it to reach
 * SettingActivity and tap one row, returning the settings screen so the caller can check what it
 * started. Results are checked on screen, in the preferences and through direct backend calls.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.next;
import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.pickFile;
import static com.wellatro.arkhasamel.StandIn.row;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.text;
import static com.wellatro.arkhasamel.StandIn.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.wellatro.arkhasamel.App;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.UserModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private UserModel user;
    /**
     * Reads the same preferences the app writes, so tests can see the stored language, logged flag
     * and user data.
     */
    private PrefManger pref;

    @Before
    public void setUp() {
        StandIn.url();
        user = StandIn.signIn();
        pref = new PrefManger(App.getContext());
    }

    /**
     * Waits until tvAccountName shows name, since the profile fills in only after loading; after
     * an edit callers pass the new name.
     */
    private static ProfileActivity profile(String name) {
        ProfileActivity profile = open(ProfileActivity.class, null);
        StandIn.await(() -> text(profile, R.id.tvAccountName).equals(name));
        return profile;
    }

    /** Opens the settings from the profile's icon and taps the row at position. */
    private SettingActivity settingsRow(int position) {
        ProfileActivity profile = profile(user.getName());
        profile.findViewById(R.id.ivSettings).performClick();
        SettingActivity settings = next(profile, SettingActivity.class);
        // Row positions as used below: 0 language, 1 change password, 2 policy, 3 customer
        // service, 4 sign out.
        row(settings.findViewById(R.id.rvSettings), position).performClick();
        return settings;
    }

    @Test
    public void profileIsEditedWithNewPicture() throws Exception {
        ProfileActivity profile = profile(user.getName());
        assertEquals(user.getEmail(), text(profile, R.id.tvEmail));
        assertEquals("Riyadh", text(profile, R.id.tvCity));

        profile.findViewById(R.id.btnEdit).performClick();
        Intent intent = starts(profile, EditProfileActivity.class);
        // The edit screen receives the user as a JSON string in the model extra.
        assertTrue(intent.getStringExtra("model").contains(user.getEmail()));
        EditProfileActivity edit = open(EditProfileActivity.class, intent);
        assertEquals(user.getUsername(), text(edit, R.id.etUserName));
        // nanoTime makes the email differ on every run, so it never clashes with one saved
        // earlier.
        String email = "edited." + System.nanoTime() + "@example.com";
        type(edit, R.id.etAccountName, "Edited Name");
        type(edit, R.id.etUserName, "edited");
        type(edit, R.id.etEmail, email);

        // Storage permissions are granted before the picture is picked so the screen can read the
        // file.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File img = File.createTempFile("face", ".png");
        // A real 4x4 PNG is written so the upload can be compared byte for byte with what the
        // server serves back.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", img);
        pickFile(edit, R.id.ivProfile, img);
        edit.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(edit::isFinishing);
        assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        // Opening the profile again and waiting for "Edited Name" shows that the edit reached the
        // backend.
        ProfileActivity again = profile("Edited Name");
        assertEquals("edited", text(again, R.id.tvUserName));
        assertEquals(email, text(again, R.id.tvEmail));
        UserModel saved = pref.getUserData();
        // The stored image name ends with the temp file's name, and downloading img_path + image
        // returns exactly the uploaded bytes.
        assertTrue(saved.getImage().endsWith(img.getName()));
        assertArrayEquals(Files.readAllBytes(img.toPath()),
                new URL(saved.getImgPath() + saved.getImage()).openStream().readAllBytes());
    }

    @Test
    public void settingsSwitchLanguageOpenScreensAndSignOut() {
        // Both ways of the switch: en -> ar, then back; the policy then comes in that language.
        String[][] terms = {{"ar", "الشروط والأحكام"}, {"en", "Terms and conditions"}};
        for (String[] t : terms) {
            // Row 0 flips the language on each pass: first to ar, then back to en.
            SettingActivity settings = settingsRow(0);
            StandIn.await(() -> t[0].equals(pref.getSettingLanguage()));
            // Switching restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the
            // settings screen.
            Intent home = starts(settings, MainActivity.class);
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(settings.isFinishing());
            // A new PolicyActivity then loads its title in the chosen language, the Arabic title
            // first and the English one second.
            PolicyActivity policy = open(PolicyActivity.class, null);
            StandIn.await(() -> text(policy, R.id.tvTitle).equals(t[1]));
        }

        // Reached from settings, change password gets no email extra, unlike the reset flow in
        // SignInTest.
        assertFalse(starts(settingsRow(1), ChangePasswordActivity.class).hasExtra("email"));
        starts(settingsRow(2), PolicyActivity.class);
        starts(settingsRow(3), CustomerServiceActivity.class);

        // Row 4 signs out: settings finishes, LoginActivity starts, the logged flag is cleared and
        // the old token now gets 401 from en/profile.
        SettingActivity settings = settingsRow(4);
        StandIn.await(settings::isFinishing);
        starts(settings, LoginActivity.class);
        assertFalse(pref.getHasLogged());
        assertEquals(401, StandIn.call("GET", "en/profile", null, user.getApiToken()).get("http_code").getAsInt());
    }

    @Test
    public void policyShowsTermsAndLeadsToAbout() {
        PolicyActivity policy = open(PolicyActivity.class, null);
        StandIn.await(() -> text(policy, R.id.tvTitle).equals("Terms and conditions"));
        String terms = text(policy, R.id.tvContent);
        // The shown terms must begin with the policy wording and contain no <p> tag.
        assertTrue(terms.startsWith("By using Arkhasamel") && !terms.contains("<p>"));

        // The submit button on the policy screen leads to AboutAppActivity, which loads its own
        // title and text.
        policy.findViewById(R.id.btnSubmit).performClick();
        AboutAppActivity about = next(policy, AboutAppActivity.class);
        StandIn.await(() -> text(about, R.id.tvTitle).equals("About us"));
        assertTrue(text(about, R.id.tvContent).startsWith("Arkhasamel connects people"));
    }

    @Test
    public void customerServiceChecksFieldsAndSends() {
        CustomerServiceActivity cs = open(CustomerServiceActivity.class, null);
        type(cs, R.id.etUserName, "Sara");
        type(cs, R.id.etPhone, "12ab");
        type(cs, R.id.etEmail, "sara@example.com");
        type(cs, R.id.etMessage, "The app works well.");
        cs.findViewById(R.id.btnSubmit).performClick();
        // A phone number with letters is refused in the field itself: etPhone gets an error and no
        // toast appears, so nothing was sent.
        assertNotNull(((EditText) cs.findViewById(R.id.etPhone)).getError());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With a valid phone the message is sent and the screen finishes with the success toast.
        type(cs, R.id.etPhone, "+966512345678");
        cs.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(cs::isFinishing);
        assertEquals(cs.getString(R.string.success_send_message), ShadowToast.getTextOfLatestToast());
    }
}
