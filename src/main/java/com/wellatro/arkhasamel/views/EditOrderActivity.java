/*
 * Edits one existing order: it fetches the order's details by the id passed in the launching
 * intent and fills the form. The user can change title, description and city, attach a picture or
 * a video, and record a voice note, and all of it is posted as a multipart edit request. onCreate
 * runs bind, init and onClicks in that order, and the activity itself is the callback for the
 * details fetch. Pickers, the city dialog and the recorder only write shared fields (mediaType,
 * mediaUri, soundUri, selectedCityId), which validate and uploadRequest read when Submit is
 * tapped. A recording must start through startRecording before stopRecording or dismissRecording
 * can act, since both do nothing while recorder is null.
 */
package com.wellatro.arkhasamel.views;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.customViews.ProgressRequestBody;
import com.wellatro.arkhasamel.dialogs.MyDialogs;
import com.wellatro.arkhasamel.dialogs.SingleSelectDialog;
import com.wellatro.arkhasamel.layers.AppLogger;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.IntentsForActions;
import com.wellatro.arkhasamel.layers.MyPermission;
import com.wellatro.arkhasamel.layers.ValidationLayer;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.CountryModel;
import com.wellatro.arkhasamel.models.models.OrderDetailsModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.devlomi.record_view.OnRecordListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Implements the server callback for the order-details fetch started in init; the cities and edit
 * requests use their own anonymous callbacks.
 */
public class EditOrderActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<OrderDetailsModel>> {
    EditText etTitle, etDescription;
    TextView tvCity;
    View viewVideo, viewSound, viewPicture;
    ImageView ivOkVideo, ivOkSound, ivOkPicture;
    Button btnSubmit;

    PrefManger prefManger;
    KProgressHUD kProgressHUD, progressDialog;
    /**
     * orderId stays -1 when the intent has no "orderId" extra, and that -1 is then used for both
     * the details and the edit request.
     */
    private int orderId;
    private OrderDetailsModel currentModel;

    private static final int PICTURE_CODE = 1;
    private static final int VIDEO_CODE = 2;
    private static final int SOUND_CODE = 3;
    /**
     * 0 means nothing was picked in this session; uploadRequest reads it to choose the progress
     * dialog and the file part, and each callback reads it again to dismiss that same dialog.
     */
    private int mediaType = 0;//1 picture 2 video


    /**
     * mediaUri holds the path of the single picked picture or video, soundUri the voice note's
     * path, and recordFileName the path of the take in progress; each stays null until set, and a
     * null path is left out of the upload.
     */
    private String mediaUri, soundUri, recordFileName;


    private MediaRecorder recorder = null;
    /**
     * currentFormat indexes both output_formats and file_exts, so the two arrays must stay in the
     * same order; at 0 the recorder writes MPEG-4 and the file ends in .mp4.
     */
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP};
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder", AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4", AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    /**
     * citiesList stays null until the first successful cities fetch, and that null is what makes a
     * later tap on the city field fetch again.
     */
    List<CountryModel> citiesList;
    private ArrayList<String> cityStringsList;
    /**
     * -1 marks "no city"; validate rejects it, and updateUi replaces it with the loaded order's
     * city id.
     */
    private int selectedCityId = -1;
    private CountryModel selectedCityModel;
    private Dialog recoringDialog;
    /**
     * packageId and jobId are copied from the loaded order in updateUi and are only sent back
     * unchanged by uploadRequest.
     */
    private int packageId, jobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());
        Common.setToolBar(this, R.string.edit);
        orderId = getIntent().getIntExtra("orderId", -1);
        AppLogger.log("orderod", "-->" + orderId);
        // bind must find the views before init's answer reaches updateUi and before onClicks
        // attaches listeners to them.
        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        kProgressHUD = Common.getDialog(this);
        progressDialog = Common.getDialogWithProgress(this);
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        tvCity = findViewById(R.id.tvCity);
        viewVideo = findViewById(R.id.viewVideo);
        viewSound = findViewById(R.id.viewSound);
        viewPicture = findViewById(R.id.viewPicture);
        ivOkVideo = findViewById(R.id.ivOkVideo);
        ivOkSound = findViewById(R.id.ivOkSound);
        ivOkPicture = findViewById(R.id.ivOkPicture);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void init() {
        // The view state is switched with 5 before the request, then with 0, 2 or 3 by the
        // callbacks once it answers.
        Common.controlViews(this, 5);
        Repository.getOrderDetails(orderId).enqueue(this);

    }

    private void onClicks() {
        // Asks for storage on opening; the picture and video taps check it again
        MyPermission.requestPermission(this, 2);

        tvCity.setOnClickListener(view -> {
            // Cities are fetched once per activity; later taps reuse the cached list, and a failed
            // fetch leaves the cache null so the next tap retries.
            if (citiesList == null) {
                kProgressHUD.show();
                Repository.getUserCities().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<CountryModel>>> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                // The list is stored before showCitiesDialog runs, because the
                                // dialog builds its names from citiesList.
                                citiesList = response.body().getData();
                                showCitiesDialog();
                            }
                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(EditOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                        });

                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(EditOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                        });

                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(EditOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                        });

                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(EditOrderActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();

                        });

                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(EditOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                        });

                    }
                });
            } else {
                showCitiesDialog();
            }
        });


        viewPicture.setOnClickListener(v -> {
            // The picker opens only when requestPermission returns -1; any other value skips the
            // picker for this tap.
            if (MyPermission.requestPermission(this, 2) == -1) {
                IntentsForActions.pickImage(this, PICTURE_CODE);
            }
        });
        viewVideo.setOnClickListener(v -> {
            if (MyPermission.requestPermission(this, 2) == -1) {
                IntentsForActions.pickVideo(this, VIDEO_CODE);
            }
        });
        viewSound.setOnClickListener(v -> {
            // With && the codes are asked one at a time: 3 is requested only after 5 returns -1,
            // and 2 only after 3 does; recording opens only when all three return -1.
            if (MyPermission.requestPermission(this, 5) == -1 && MyPermission.requestPermission(this, 3) == -1 &&
                    MyPermission.requestPermission(this, 2) == -1) {
                recordVoice();
            }
        });
        btnSubmit.setOnClickListener(v -> {
            if (validate()) {
                uploadRequest();
            }
        });
    }

    private void uploadRequest() {
        // A video upload shows progressDialog, which the progress listener below updates; every
        // other upload shows the plain HUD.
        if (mediaType == VIDEO_CODE) {
            progressDialog.show();
        } else {
            kProgressHUD.show();
        }
        // Each text field goes as its own text/plain part, and the ids go as decimal strings.
        RequestBody packageIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(packageId));
        RequestBody jobIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(jobId));
        RequestBody titleBody = RequestBody.create(MediaType.parse("text/plain"), etTitle.getText().toString());
        RequestBody descriptionBody = RequestBody.create(MediaType.parse("text/plain"), etDescription.getText().toString());
        RequestBody cityIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(selectedCityId));

        Map<String, RequestBody> map = new HashMap<>();
        map.put("package_id", packageIdBody);
        map.put("job_id", jobIdBody);
        map.put("title", titleBody);
        map.put("description", descriptionBody);
        map.put("city_id", cityIdBody);
        // The key carries the field name record plus a closing quote and a filename clause, so the
        // part gets a file name ending in .mp3 besides its name.
        if (soundUri != null) {
            File sound = new File(soundUri);
            // The left side is already a String, so + 130 appends the digits rather than adding;
            // with a time of 123456 and token T the name is 123456_T130.
            String soundFileName = System.currentTimeMillis() + "_" + prefManger.getUserApiToken() + 130;
            RequestBody soundBody = RequestBody.create
                    (MediaType.parse("media/type"), sound);
            map.put("record\"; filename=\"record_" + soundFileName + ".mp3\" ", soundBody);
        }

        // Only one of picture or video is attached, chosen by mediaType; when nothing was picked
        // this session, no media part is sent at all.
        if (mediaUri != null) {
            if (mediaType == PICTURE_CODE) {
                File picture = new File(mediaUri);
                String pictureFileName = System.currentTimeMillis() + "_" + prefManger.getUserApiToken() + 52;
                RequestBody pictureBody = RequestBody.create
                        (MediaType.parse("image/jpg"), picture);
                map.put("image\"; filename=\"picture_" + pictureFileName + ".jpg\" ", pictureBody);
            }
            if (mediaType == VIDEO_CODE) {
                File video = new File(mediaUri);
                String videoFileName = System.currentTimeMillis() + "_" + prefManger.getUserApiToken() + 78;
                // ProgressRequestBody reports bytes uploaded to this listener, which turns them
                // into a percent and posts it to the UI thread for progressDialog.
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(video, "video/mp4", bytesUploaded -> {

                    // Adding .5 before the int cast rounds to the nearest percent. For example,
                    // 1,011 of 2,000 bytes gives 50.55 + .5 = 51.05, shown as 51. For a zero-length
                    // file, 0/0 is NaN and casts to 0, and any count above 0 casts to
                    // Integer.MAX_VALUE.
                    int progress = (int) (bytesUploaded * 100.0 / video.length() + .5);
                    AppLogger.log("ProgressRequestBody", "-->" + progress);
                    runOnUiThread(() -> progressDialog.setProgress(progress));
                });

                map.put("video\"; filename=\"video_" + videoFileName + ".mp4\" ", progressRequestBody);
            }
        }
        // Every outcome dismisses the dialog shown at the start, chosen again by mediaType, so
        // mediaType must not change while the request is in flight.
        Repository.editRequest(orderId, map).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {

            @Override
            public void success(Response<ServerResponse<Object>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaType == VIDEO_CODE) {
                            progressDialog.dismiss();
                        } else {
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(EditOrderActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // After success the app restarts into MainActivity through Common.restart
                        // instead of simply finishing this screen.
                        Common.restart(EditOrderActivity.this, MainActivity.class);

                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaType == VIDEO_CODE) {
                            progressDialog.dismiss();
                        } else {
                            kProgressHUD.dismiss();
                        }
                        // An auth failure is handed to prefManger.unAuthorize with this activity.
                        prefManger.unAuthorize(EditOrderActivity.this);
                    }
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaType == VIDEO_CODE) {
                            progressDialog.dismiss();
                        } else {
                            kProgressHUD.dismiss();
                        }
                        // Only client errors pass the error body on to Common.handleServerError;
                        // server, network and unexpected errors show a fixed toast.
                        Common.handleServerError(EditOrderActivity.this, response.errorBody());
                    }
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaType == VIDEO_CODE) {
                            progressDialog.dismiss();
                        } else {
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(EditOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaType == VIDEO_CODE) {
                            progressDialog.dismiss();
                        } else {
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(EditOrderActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        AppLogger.log("networkError", " " + e.getMessage());
                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaType == VIDEO_CODE) {
                            progressDialog.dismiss();
                        } else {
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(EditOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Checks stop at the first failure: an empty title, then an empty description, then no city;
     * only the city case shows its toast here, the other two are left to ValidationLayer.
     */
    private boolean validate() {
        if (!ValidationLayer.validateEmpty(etTitle)) return false;
        if (!ValidationLayer.validateEmpty(etDescription)) return false;
        if (selectedCityId == -1) {
            Toast.makeText(this, R.string.select_city, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Needs citiesList to be loaded. Names are built once into cityStringsList in the same order
     * as citiesList, so the index the dialog returns picks the matching model; tapping the third
     * name reads citiesList.get(2).
     */
    final void showCitiesDialog() {
        if (cityStringsList == null) {
            cityStringsList = new ArrayList<>();
            for (CountryModel c : citiesList) {
                cityStringsList.add(c.getName());
            }
        }
        SingleSelectDialog.dialog(this, cityStringsList, getString(R.string.choosecountry), i -> {
            selectedCityModel = citiesList.get(i);
            selectedCityId = selectedCityModel.getId();
            tvCity.setText(selectedCityModel.getName());
        }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks change nothing; on RESULT_OK the intent's data is read without a null
        // check.
        if (resultCode == RESULT_OK) {


            // Picture and video share mediaUri, so a new pick of either replaces the other, and
            // the check marks are flipped so only the latest one shows.
            if (requestCode == PICTURE_CODE) {
                mediaType = PICTURE_CODE;
                String selectedPath = IntentsForActions.getPath(this, data.getData());
                AppLogger.log("selectedPath1", "" + selectedPath);
                mediaUri = selectedPath;
                ivOkPicture.setVisibility(View.VISIBLE);
                ivOkVideo.setVisibility(View.INVISIBLE);
            }
            if (requestCode == VIDEO_CODE) {
                mediaType = VIDEO_CODE;
                String selectedPath = IntentsForActions.getPath(this, data.getData());
                AppLogger.log("selectedPath1", "" + selectedPath);
                mediaUri = selectedPath;
                ivOkPicture.setVisibility(View.INVISIBLE);
                ivOkVideo.setVisibility(View.VISIBLE);
            }
            // A sound result sets soundUri but leaves mediaType and mediaUri alone, so a voice
            // note can go alongside one picture or video.
            if (requestCode == SOUND_CODE) {
                Uri selectedAudio = data.getData();
                String selectedPath = IntentsForActions.getPath(this, selectedAudio);
                AppLogger.log("selectedPath1", "" + selectedPath);
                soundUri = selectedPath;
                ivOkSound.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The dialog's listener drives the recorder: onStart begins a take, onFinish keeps it, and
     * onCancel or a take under a second drops it without touching soundUri.
     */
    private void recordVoice() {
        recoringDialog = MyDialogs.voiceNoteDialog(this, new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                Log.e("RecordView", "onStart");
                startRecording();
            }

            @Override
            public void onCancel() {
                Log.e("RecordView", "onCancel");
                dismissRecording();

            }

            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                Log.e("RecordView", "onFinish");

                Log.e("RecordTime", String.valueOf(recordTime));
                stopRecording();

            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Second
                dismissRecording();
                Log.e("RecordView", "onLessThanSecond");
            }
        });
    }


    private void startRecording() {


        recordFileName = getFilename();
        // A new MediaRecorder is made for each take, and the calls follow the order MediaRecorder
        // requires: audio source, then output format, then encoder and output file, all before
        // prepare and start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recordFileName);

        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        // A failed prepare or start is logged and the recorder released, so finishing the take does
        // nothing and soundUri keeps its earlier value.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }


    }

    /**
     * Builds the path for a take under the AudioRecorder folder of external storage, creating the
     * folder if it is absent; at time 123456 with format 0 the file is AudioRecorder/123456.mp4
     * under that storage root.
     */
    private String getFilename() {

        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() +
                file_exts[currentFormat]);
    }

    private void stopRecording() {
        if (null != recorder) {

            // stop, reset and release run in this order before the field is cleared, and only then
            // is the finished take published as soundUri and marked by the sound check.
            recorder.stop();
            recorder.reset();
            recorder.release();

            recorder = null;
            recoringDialog.dismiss();
            soundUri = recordFileName;
            ivOkSound.setVisibility(View.VISIBLE);

        }
    }

    private void dismissRecording() {
        if (null != recorder) {

            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as
                // with a very short take, so the exception is logged and the recorder is still
                // released.
                recorder.stop();
            } catch (Exception e) {
                AppLogger.log("Expe", "==>" + e.getMessage());
            }
            recorder.release();

            recorder = null;
        }
    }

    /**
     * Both listeners only log the what and extra codes; neither stops the recorder or changes the
     * UI.
     */
    private MediaRecorder.OnErrorListener errorListener = (mr, what, extra) -> AppLogger.log("Error: ", what + ", " + extra);

    private MediaRecorder.OnInfoListener infoListener =
            (mr, what, extra) -> AppLogger.log("Warning: ",
                    what + ", " + extra);

    @Override
    public void success(Response<ServerResponse<OrderDetailsModel>> response) {
        runOnUiThread(() -> {
            // Loaded data fills the form before the view state is switched with 0.
            updateUi(response.body().getData());
            Common.controlViews(EditOrderActivity.this, 0);

        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> prefManger.unAuthorize(EditOrderActivity.this));
    }

    @Override
    public void clientError(Response<?> response) {
        // Client, server and unexpected errors all switch the view state with 3, while a network
        // error uses 2.
        runOnUiThread(() -> Common.controlViews(EditOrderActivity.this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(EditOrderActivity.this, 3));
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> Common.controlViews(EditOrderActivity.this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(EditOrderActivity.this, 3));
    }

    /**
     * Copies the loaded order into the form and into the fields the upload sends back, but not
     * into mediaUri or soundUri, so existing media is never re-uploaded from here.
     */
    private void updateUi(OrderDetailsModel order) {
        currentModel = order;
        etTitle.setText(currentModel.getTitle());
        etDescription.setText(currentModel.getDescription());
        tvCity.setText(currentModel.getCity());
        selectedCityId = currentModel.getCityId();
        packageId = currentModel.getPackageId();
        jobId = currentModel.getJobId();
        // The sound check is shown for every loaded order without looking at its sound, and the
        // picture check whenever getVideo returns null.
        ivOkSound.setVisibility(View.VISIBLE);
        if (currentModel.getVideo() == null) {
            ivOkPicture.setVisibility(View.VISIBLE);
        } else {
            ivOkVideo.setVisibility(View.VISIBLE);
        }
    }
}
