/*
 * Walks through making a service request: a package is chosen in RequestCountStepActivity, a job
 * in RequestProfessionStepActivity with its search filter, and CreateRequestActivity is filled
 * with title, description, city, picture and voice recording before posting. Each test signs in at
 * setUp and keeps the token, which orders uses to read the user's orders back from the backend and
 * confirm what was or was not created. create grants the file and audio permissions before opening
 * the form with package 2 and job 2, so the picture and recording steps can go ahead.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.pick;
import static com.wellatro.arkhasamel.StandIn.pickFile;
import static com.wellatro.arkhasamel.StandIn.row;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.text;
import static com.wellatro.arkhasamel.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private String token;

    @Before
    public void setUp() {
        StandIn.url();
        token = StandIn.signIn().getApiToken();
    }

    /**
     * Posts en/my_orders and returns the orders array of the first data entry; its size tells how
     * many requests this user has.
     */
    private JsonArray orders() {
        return StandIn.call("POST", "en/my_orders", null, token).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("orders");
    }

    /**
     * A row counts as selected when the radio1 button inside the list child at position is
     * checked.
     */
    private static boolean checked(ListView lv, int position) {
        return ((RadioButton) lv.getChildAt(position).findViewById(R.id.radio1)).isChecked();
    }

    /** The request form as the job step opens it (package 2, job 2), allowed to read files and record. */
    private static CreateRequestActivity create() {
        // Permissions are granted before the form opens so it finds them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return open(CreateRequestActivity.class, new Intent().putExtra("packageId", 2).putExtra("jobId", 2));
    }

    private static void choosePicture(CreateRequestActivity create) throws Exception {
        // A 3000-byte temp file named .jpg is enough, since the tests check only the extension of
        // the stored name.
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[3000]);
        pickFile(create, R.id.viewPicture, picture);
    }

    @Test
    public void choosePackage() {
        RequestCountStepActivity count = open(RequestCountStepActivity.class, null);
        ListView lv = count.findViewById(R.id.lvAccounts);
        // Waits for all four package rows to load before reading them.
        StandIn.await(() -> lv.getChildCount() == 4);
        // Row 1 shows its count, 3, followed by the profession label.
        assertEquals("3 " + count.getString(R.string.profession), text(lv.getChildAt(1), R.id.tvProfessionCount));

        // Next with nothing chosen only shows a toast and starts no activity.
        count.findViewById(R.id.btnNext).performClick();
        assertEquals(count.getString(R.string.dontSelectYet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(count).getNextStartedActivity());

        // Clicking row 1 checks it and leaves row 0 unchecked; Next then starts the job step with
        // professionCount 2.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        StandIn.await(() -> checked(lv, 1));
        assertFalse(checked(lv, 0));
        count.findViewById(R.id.btnNext).performClick();
        assertEquals(2, starts(count, RequestProfessionStepActivity.class).getIntExtra("professionCount", -1));
    }

    @Test
    public void chooseJobFoundBySearch() {
        RequestProfessionStepActivity jobs = open(RequestProfessionStepActivity.class,
                new Intent().putExtra("professionCount", 2));
        RecyclerView rv = jobs.findViewById(R.id.rvProfession);
        SearchView search = (SearchView) ((Toolbar) jobs.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.searchfromlist).getActionView();
        // setQuery with submit false filters as typed: "ter" matches Carpenter and Painter.
        search.setQuery("ter", false);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Carpenter", text(row(rv, 0), R.id.tvName));
        assertEquals("Painter", text(row(rv, 1), R.id.tvName));
        search.setQuery("zzz", false); // no match keeps the list
        assertEquals(2, rv.getAdapter().getItemCount());
        search.setQuery("Elec", false); // filters the whole list, not the shown one
        assertEquals(1, rv.getAdapter().getItemCount());

        // Picking the job left after filtering starts CreateRequestActivity with packageId 2 and
        // jobId 2.
        row(rv, 0).performClick();
        Intent intent = starts(jobs, CreateRequestActivity.class);
        assertEquals(2, intent.getIntExtra("packageId", -1));
        assertEquals(2, intent.getIntExtra("jobId", -1));
    }

    @Test
    public void postRequest() throws Exception {
        CreateRequestActivity create = create();
        type(create, R.id.etTitle, "Broken socket");
        type(create, R.id.etDescription, "Sparks in the kitchen");
        create.findViewById(R.id.tvCity).performClick();
        // pick(1) chooses Jeddah, which the backend stores as city_id 2, as checked below.
        pick(1);
        assertEquals("Jeddah", text(create, R.id.tvCity));
        choosePicture(create);

        // The sound view opens a dialog with a press-and-hold record button.
        create.findViewById(R.id.viewSound).performClick();
        Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice.isShowing());
        // Pressing down starts recording into the file named by the activity's private
        // recordFileName field, read by reflection; 1500 bytes are written there before release so
        // the file has content, and releasing closes the dialog.
        voice.findViewById(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String recorded = ReflectionHelpers.getField(create, "recordFileName");
        Files.write(new File(recorded).toPath(), new byte[1500]);
        voice.findViewById(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(voice.isShowing());

        // Submitting finishes the form with the success toast and starts MainActivity.
        create.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(create::isFinishing);
        assertEquals(create.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        starts(create, MainActivity.class);

        // Exactly one order exists afterwards, and its details carry the form's title, city,
        // package, job and the .jpg and .mp3 file names.
        JsonArray orders = orders();
        assertEquals(1, orders.size());
        JsonObject order = StandIn.call("GET", "en/my_order_details/" + orders.get(0).getAsJsonObject().get("id"),
                null, token).getAsJsonObject("data");
        assertEquals("Broken socket", order.get("title").getAsString());
        assertEquals(2, order.get("city_id").getAsInt());
        assertEquals(2, order.get("package_id").getAsInt());
        assertEquals(2, order.get("job_id").getAsInt());
        assertTrue(order.get("image").getAsString().endsWith(".jpg"));
        assertTrue(order.get("record").getAsString().endsWith(".mp3"));
    }

    @Test
    public void missingPartsAreRefused() throws Exception {
        CreateRequestActivity create = create();
        EditText title = create.findViewById(R.id.etTitle), description = create.findViewById(R.id.etDescription);
        String required = create.getString(R.string.error_empty);

        // Each submit stops at the first missing part, in this order: title, description, city,
        // picture or video, then sound; the first two show as field errors, the rest as toasts.
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(required, String.valueOf(title.getError()));
        title.setText("Leak");
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(required, String.valueOf(description.getError()));
        description.setText("Under the sink");
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(create.getString(R.string.select_city), ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.tvCity).performClick();
        pick(0);
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(create.getString(R.string.select_vedio_or_picture), ShadowToast.getTextOfLatestToast());
        choosePicture(create);
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(create.getString(R.string.select_sound), ShadowToast.getTextOfLatestToast());

        // Nothing was posted: the form stays open and the user still has no orders.
        assertFalse(create.isFinishing());
        assertEquals(0, orders().size());
    }
}
