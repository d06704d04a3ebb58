/*
 * Collects a service request (title, description, city, one picture or video, and a voice note)
 * and posts it to the server as one multipart upload. The click handlers set up in onClicks fill
 * shared fields: the city list is fetched once and chosen through a dialog, the pickers return
 * through onActivityResult into mediaType and mediaUri, and the recorder callbacks write soundUri.
 * validate must pass before uploadRequest reads those fields, because it dereferences the city and
 * both paths. Server callbacks go through runOnUiThread before touching dialogs or views, and a
 * successful upload restarts the app into MainActivity.
 */
package com.wellatro.arkhasamel.views;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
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
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class CreateRequestActivity extends AppCompatActivity {

    EditText etTitle, etDescription;
    TextView tvCity;
    View viewVideo, viewSound, viewPicture;
    ImageView ivOkVideo, ivOkSound, ivOkPicture;
    Button btnSubmit;

    /**
     * Display names built once from citiesList and kept in the same order, so an index chosen in
     * the dialog maps straight back to citiesList.
     */
    private ArrayList<String> cityStringsList;
    List<CountryModel> citiesList;
    /**
     * Stays null until the user picks a city; validate refuses to submit while it is null.
     */
    private CountryModel selectedCityModel;

    /**
     * Plain spinner used for the city fetch and for picture uploads; progressDialog below shows an
     * upload percentage and is used only when mediaType is VIDEO_CODE.
     */
    KProgressHUD kProgressHUD;
    PrefManger prefManger;

    /**
     * Request codes for the pickers, and the values of mediaType.
     */
    private static final int PICTURE_CODE = 1, VIDEO_CODE = 2;
    /**
     * Starts as VIDEO_CODE but only matters once a picker returns; until then mediaUri is null and
     * validate stops the upload. uploadRequest reads it both to choose which dialog to show and
     * again in each callback to choose which to dismiss, so changing it while a request is running
     * would dismiss the wrong one.
     */
    private int mediaType = VIDEO_CODE;
    /**
     * Filesystem paths rather than content URIs: mediaUri comes from IntentsForActions.getPath,
     * and soundUri from the audio picker or from the last recording that finished cleanly.
     */
    private String mediaUri, soundUri;
    /**
     * Both listeners only log the what and extra codes; recorder errors and warnings are not shown
     * to the user.
     */
    private MediaRecorder.OnErrorListener errorListener = (mediaRecorder, what, extra) -> AppLogger.log("Error: ", what + ", " + extra);

    private MediaRecorder.OnInfoListener infoListener = (mediaRecorder, what, extra) -> AppLogger.log("Warning: ", what + ", " + extra);

    private static final int SOUND_CODE = 3;
    private Dialog recoringDialog;
    private String recordFileName;
    private MediaRecorder recorder = null;

    /**
     * Index into the parallel arrays output_formats and file_exts. Value 2 selects MPEG_4 with the
     * ".m4a" extension, while index 0 is the same container saved as ".mp4".
     */
    private int currentFormat = 2;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.MPEG_4};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP, AUDIO_RECORDER_FILE_EXT_M4A};
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private static final String AUDIO_RECORDER_FILE_EXT_M4A = ".m4a";
    KProgressHUD progressDialog;
    /**
     * Read from intent extras in onCreate; each is -1 when its extra is absent and is then sent to
     * the server as the text "-1".
     */
    private int packageId, jobId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // The locale is applied before setContentView, so the inflated layout and the toolbar
        // title use the stored language.
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_create_request);
        Common.setToolBar(this, R.string.addOrder);

        packageId = getIntent().getIntExtra("packageId", -1);
        jobId = getIntent().getIntExtra("jobId", -1);

        bind();
        init();
        onClicks();
    }

    private void init() {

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

    private void onClicks() {

        // The first tap fetches the cities and opens the dialog once they arrive; later taps reuse
        // citiesList without a request. A failed fetch leaves citiesList null, so the next tap
        // tries again.
        tvCity.setOnClickListener(view -> {

            if (citiesList == null) {
                kProgressHUD.show();
                Repository.getUserCities().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<CountryModel>>> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                citiesList = response.body().getData();
                                showCitiesDialog();
                            }
                        });

                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateRequestActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateRequestActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });

                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateRequestActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateRequestActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateRequestActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            } else {
                showCitiesDialog();
            }
        });

        // The picker opens only when MyPermission.requestPermission returns -1; any other result
        // leaves this tap without effect.
        viewPicture.setOnClickListener(view -> {
            if (MyPermission.requestPermission(this, 2) == -1)
                IntentsForActions.pickImage(this, PICTURE_CODE);
        });
        viewVideo.setOnClickListener(view -> {
            if (MyPermission.requestPermission(this, 2) == -1)
                IntentsForActions.pickVideo(this, VIDEO_CODE);
        });

        // Recording needs storage access for the output file and the microphone. If any of the
        // three is not granted, the permission request is issued with code 1751 instead of opening
        // the recorder.
        viewSound.setOnClickListener(view -> {
            String[] permissions =
                    new String[]{
                            READ_EXTERNAL_STORAGE,
                            WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    };

            if (!hasPermissions(this, permissions))
                ActivityCompat.requestPermissions(this, permissions, 1751);
            else
                recordVoice();
        });

        // Nothing is sent unless every check in validate passes.
        btnSubmit.setOnClickListener(view -> {
            if (validate())
                uploadRequest();
        });
    }

    /**
     * Returns false at the first permission that is not granted. A null context or null array
     * skips the check and returns true, as does an empty list.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Runs only after validate, which guarantees that selectedCityModel, mediaUri and soundUri are
     * set. Every field value, the numeric ids included, goes as a text/plain part keyed by its
     * server field name.
     */
    private void uploadRequest() {

        // Video uploads show a percentage dialog fed by ProgressRequestBody; pictures only get a
        // spinner.
        if (mediaType == VIDEO_CODE) progressDialog.show();
        else kProgressHUD.show();

        RequestBody packageIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(packageId));
        RequestBody jobIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(jobId));
        RequestBody titleRequestBody = RequestBody.create(MediaType.parse("text/plain"), etTitle.getText().toString());
        RequestBody descriptionRequestBody = RequestBody.create(MediaType.parse("text/plain"), etDescription.getText().toString());
        RequestBody cityIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(selectedCityModel.getId()));

        Map<String, RequestBody> map = new HashMap<>();
        map.put("package_id", packageIdRequestBody);
        map.put("job_id", jobIdRequestBody);
        map.put("title", titleRequestBody);
        map.put("description", descriptionRequestBody);
        map.put("city_id", cityIdRequestBody);


        // The voice note is attached on every submission, whatever mediaType is.
        File soundFile = new File(soundUri);
        // Current time plus a random UUID keeps upload filenames distinct across submissions.
        String soundFileLabel = System.currentTimeMillis()
                + "_" + UUID.randomUUID() + 130;

        RequestBody soundFileRequestBody = RequestBody.create(MediaType.parse("media/type"), soundFile);
        // the part key also carries the multipart filename
        map.put("record\"; filename=\"record_" + soundFileLabel + ".mp3\" ", soundFileRequestBody);


        // mediaType picks exactly one extra part: "image" or "video".
        if (mediaType == PICTURE_CODE) {
            File mediaFile = new File(mediaUri);

            String mediaFileLabel = System.currentTimeMillis()
                    + "_" + UUID.randomUUID() + 52;

            RequestBody mediaFileRequestBody = RequestBody.create(MediaType.parse("image/jpg"), mediaFile);
            map.put("image\"; filename=\"picture_" + mediaFileLabel + ".jpg\" ", mediaFileRequestBody);
        }
        if (mediaType == VIDEO_CODE) {

            File mediaFile = new File(mediaUri);

            String mediaFileLabel = System.currentTimeMillis()
                    + "_" + UUID.randomUUID() + 78;

            // Progress is rounded to the nearest percent. For a 1,000,000-byte file with 337,500
            // bytes sent: 33.75 + 0.5 = 34.25, which the cast turns into 34. setProgress is posted
            // through runOnUiThread.
            ProgressRequestBody fileReqBody = new ProgressRequestBody(mediaFile, "video/mp4", (bytesUploaded) -> {
                int progress = (int) (bytesUploaded * 100.0 / mediaFile.length() + .5);
                AppLogger.log("ProgressRequestBody", "-->" + progress);
                runOnUiThread(() -> progressDialog.setProgress(progress));
            });
            map.put("video\"; filename=\"video_" + mediaFileLabel + ".mp4\" ", fileReqBody);
        }

        // Every outcome first closes whichever dialog was shown, using the same mediaType test as
        // at the start.
        Repository.createRequest(map).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mediaType == VIDEO_CODE) progressDialog.dismiss();
                        else kProgressHUD.dismiss();

                        Toast.makeText(CreateRequestActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // After the toast the app restarts into MainActivity, so this screen and
                        // its state are not returned to.
                        Common.restart(CreateRequestActivity.this, MainActivity.class);
                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mediaType == VIDEO_CODE) progressDialog.dismiss();
                        else kProgressHUD.dismiss();

                        // A rejected session is handed to prefManger.unAuthorize; this branch
                        // shows no toast.
                        prefManger.unAuthorize(CreateRequestActivity.this);

                    }
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mediaType == VIDEO_CODE) progressDialog.dismiss();
                        else kProgressHUD.dismiss();

                        // Client errors pass the response error body to Common.handleServerError
                        // instead of showing a fixed message.
                        Common.handleServerError(CreateRequestActivity.this, response.errorBody());
                    }
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mediaType == VIDEO_CODE) progressDialog.dismiss();
                        else kProgressHUD.dismiss();

                        Toast.makeText(CreateRequestActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mediaType == VIDEO_CODE) progressDialog.dismiss();
                        else kProgressHUD.dismiss();

                        Toast.makeText(CreateRequestActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        AppLogger.log("networkError", " " + e.getMessage());
                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mediaType == VIDEO_CODE) progressDialog.dismiss();
                        else kProgressHUD.dismiss();

                        Toast.makeText(CreateRequestActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The checks run in screen order and stop at the first failure, so only one message appears at
     * a time: empty title or description (reported by ValidationLayer), then city, then picture or
     * video, then voice note.
     */
    private boolean validate() {

        if (!ValidationLayer.validateEmpty(etTitle))
            return false;

        if (!ValidationLayer.validateEmpty(etDescription))
            return false;

        if (selectedCityModel == null) {
            Toast.makeText(this, R.string.select_city, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mediaUri == null) {
            Toast.makeText(this, R.string.select_vedio_or_picture, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (soundUri == null) {
            Toast.makeText(this, R.string.select_sound, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * citiesList is assigned only when it was null, so it is loaded once and the name list cached
     * on the first call still matches it.
     */
    final void showCitiesDialog() {

        if (cityStringsList == null) {
            cityStringsList = new ArrayList<>();
            for (CountryModel model : citiesList)
                cityStringsList.add(model.getName());
        }

        SingleSelectDialog.dialog(this, cityStringsList, getString(R.string.choosecountry),
                index -> {

                    // index is a position in cityStringsList, which has the same order as
                    // citiesList.
                    selectedCityModel = citiesList.get(index);
                    tvCity.setText(selectedCityModel.getName());
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker does not return RESULT_OK, so the previous choice stays as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == PICTURE_CODE) {
                // Picture and video share mediaUri, so choosing one replaces the other. The check
                // marks are swapped so that only the current kind is shown.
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

            if (requestCode == SOUND_CODE) {
                // A picked audio file replaces any earlier recording in soundUri.
                Uri selectedAudio = data.getData();

                String selectedPath = IntentsForActions.getPath(this, selectedAudio);
                AppLogger.log("selectedPath1", "" + selectedPath);


                soundUri = selectedPath;
                ivOkSound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog drives one take. onStart records and onFinish keeps the file. onCancel, or a take
     * shorter than a second, stops and frees the recorder without touching soundUri, so an earlier
     * take stays selected.
     */
    private void recordVoice() {

        recoringDialog = MyDialogs.voiceNoteDialog(this, new OnRecordListener() {

            @Override
            public void onStart() {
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
                Log.e("RecordView", "onFinish");
                Log.e("RecordTime", String.valueOf(recordTime));
                stopRecording();
            }

            @Override
            public void onLessThanSecond() {
                dismissRecording();
                Log.e("RecordView", "onLessThanSecond");
            }
        });
    }

    /**
     * Each take writes a new file. MediaRecorder requires the source, then the output format, then
     * the encoder before prepare(). A failed prepare or start is printed and the recorder
     * released, so finishing the take does nothing.
     */
    private void startRecording() {

        recordFileName = getFilename();

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        recorder.setOutputFile(recordFileName);
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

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
     * Builds <external storage>/AudioRecorder/<current millis><ext> and creates the folder on
     * first use. With currentFormat 2, a take started at 123456 ms gives
     * .../AudioRecorder/123456.m4a.
     */
    private String getFilename() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);

        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis()
                + file_exts[currentFormat]);
    }

    private void stopRecording() {

        // stop, reset and release run in that order. A released recorder cannot be used again, so
        // the field is cleared and the next take builds a new one.
        if (null != recorder) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;

            recoringDialog.dismiss();
            // Only a take that stopped cleanly becomes soundUri.
            soundUri = recordFileName;
            ivOkSound.setVisibility(View.VISIBLE);
        }
    }

    private void dismissRecording() {

        // MediaRecorder.stop throws when no valid data was recorded, as with very short takes, so
        // the exception is caught and logged. release still runs, which frees the microphone.
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (Exception e) {
                AppLogger.log("Expe", "==>" + e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
    }
}
