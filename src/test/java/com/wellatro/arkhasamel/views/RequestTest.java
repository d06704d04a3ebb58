package com.wellatro.arkhasamel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home -> ask for a provider -> the packages, loaded. */
    private static RequestCountStepActivity countStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rvHome = main.findViewById(R.id.rvHome);
        rvHome.findViewHolderForAdapterPosition(0).itemView.performClick();
        RequestCountStepActivity count = next(main, RequestCountStepActivity.class);
        ListView lv = count.findViewById(R.id.lvAccounts);
        StandIn.await(() -> lv.getAdapter().getCount() == 4 && lv.getChildCount() == 4);
        return count;
    }

    /** ... -> package 2 -> the jobs, loaded. */
    private static RequestProfessionStepActivity jobStep() {
        RequestCountStepActivity count = countStep();
        ListView lv = count.findViewById(R.id.lvAccounts);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        count.findViewById(R.id.btnNext).performClick();
        RequestProfessionStepActivity jobs = next(count, RequestProfessionStepActivity.class);
        RecyclerView rv = jobs.findViewById(R.id.rvProfession);
        StandIn.await(() -> rv.getAdapter().getItemCount() == 5 && rv.getChildCount() == 5);
        return jobs;
    }

    private static SearchView search(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.searchfromlist).getActionView();
    }

    private static String rowName(RecyclerView rv, int position) {
        idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    /** ... -> package 2 -> job 2 (Electrician, found by search) -> the request form. */
    private static CreateRequestActivity createStep() {
        RequestProfessionStepActivity jobs = jobStep();
        search(jobs).setQuery("Elec", false);
        RecyclerView rv = jobs.findViewById(R.id.rvProfession);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Electrician", rowName(rv, 0));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(jobs, CreateRequestActivity.class);
    }

    @Test
    public void choosePackage() {
        RequestCountStepActivity count = countStep();
        ListView lv = count.findViewById(R.id.lvAccounts);
        assertEquals("3 " + count.getString(R.string.profession), ((TextView) lv.getChildAt(1).findViewById(R.id.tvProfessionCount)).getText().toString());

        count.findViewById(R.id.btnNext).performClick();
        assertEquals(count.getString(R.string.dontSelectYet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(count).getNextStartedActivity());

        lv.performItemClick(lv.getChildAt(1), 1, 0);
        idle();
        assertTrue(((RadioButton) lv.getChildAt(1).findViewById(R.id.radio1)).isChecked());
        assertFalse(((RadioButton) lv.getChildAt(0).findViewById(R.id.radio1)).isChecked());

        count.findViewById(R.id.btnNext).performClick();
        Intent intent = shadowOf(count).getNextStartedActivity();
        assertEquals(RequestProfessionStepActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("professionCount", -1));
    }

    @Test
    public void chooseJob() {
        CreateRequestActivity create = createStep();
        assertEquals(2, create.getIntent().getIntExtra("packageId", -1));
        assertEquals(2, create.getIntent().getIntExtra("jobId", -1));
    }

    @Test
    public void searchFiltersJobs() {
        RequestProfessionStepActivity jobs = jobStep();
        RecyclerView rv = jobs.findViewById(R.id.rvProfession);
        SearchView searchView = search(jobs);

        searchView.setQuery("ter", false);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Carpenter", rowName(rv, 0));
        assertEquals("Painter", rowName(rv, 1));

        searchView.setQuery("zzz", false);
        assertEquals(2, rv.getAdapter().getItemCount());

        searchView.setQuery("", false);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Plumber", rowName(rv, 0));
    }

    private static void chooseCity(CreateRequestActivity create, int index) {
        create.findViewById(R.id.tvCity).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, 0);
        idle();
    }

    private static File choosePicture(CreateRequestActivity create) throws Exception {
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[3000]);
        create.findViewById(R.id.viewPicture).performClick();
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    @Test
    public void postRequest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        CreateRequestActivity create = createStep();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Broken socket");
        ((EditText) create.findViewById(R.id.etDescription)).setText("Sparks in the kitchen");
        chooseCity(create, 1);
        assertEquals("Jeddah", ((TextView) create.findViewById(R.id.tvCity)).getText().toString());
        choosePicture(create);

        create.findViewById(R.id.viewSound).performClick();
        Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice.isShowing());
        voice.findViewById(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String recorded = ReflectionHelpers.getField(create, "recordFileName");
        Files.write(new File(recorded).toPath(), new byte[1500]);
        voice.findViewById(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(voice.isShowing());

        create.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(create::isFinishing);
        assertEquals(create.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        JsonArray orders = StandIn.call("POST", "en/my_orders", null, token).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("orders");
        assertEquals(1, orders.size());
        int id = orders.get(0).getAsJsonObject().get("id").getAsInt();
        JsonObject order = StandIn.call("GET", "en/my_order_details/" + id, null, token).getAsJsonObject("data");
        assertEquals("Broken socket", order.get("title").getAsString());
        assertEquals(2, order.get("city_id").getAsInt());
        assertEquals(2, order.get("package_id").getAsInt());
        assertEquals(2, order.get("job_id").getAsInt());
        assertTrue(order.get("image").getAsString().endsWith(".jpg"));
        assertTrue(order.get("record").getAsString().endsWith(".mp3"));
    }

    @Test
    public void missingPartsAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateRequestActivity create = Robolectric.buildActivity(CreateRequestActivity.class,
                new Intent().putExtra("packageId", 1).putExtra("jobId", 1)).setup().get();
        EditText title = create.findViewById(R.id.etTitle), description = create.findViewById(R.id.etDescription);
        String required = create.getString(R.string.error_empty);

        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(required, String.valueOf(title.getError()));
        title.setText("Leak");
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(required, String.valueOf(description.getError()));
        description.setText("Under the sink");
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(create.getString(R.string.select_city), ShadowToast.getTextOfLatestToast());
        chooseCity(create, 0);
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(create.getString(R.string.select_vedio_or_picture), ShadowToast.getTextOfLatestToast());
        choosePicture(create);
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(create.getString(R.string.select_sound), ShadowToast.getTextOfLatestToast());

        assertFalse(create.isFinishing());
        assertEquals(0, StandIn.call("POST", "en/my_orders", null, token).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("orders").size());
    }
}
