package com.wellatro.arkhasamel.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.TermsModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;

import java.io.IOException;

import retrofit2.Response;

/**
 * Loads the "about the app" text from the server and shows it the way PolicyActivity shows the
 * terms.
 */
public class AboutAppActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<TermsModel>> {

    TextView tvTitle, tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_about_app);
        Common.setToolBar(this, R.string.about_app);
        bind();
        init();
        onClicks();
    }

    private void bind() {
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
    }

    private void init() {
        // State 5 is set while loading. Success sets 0, a network error sets 2, and every other
        // outcome sets 3.
        Common.controlViews(this, 5);
        Repository.aboutUs().enqueue(this);
    }

    private void onClicks() {

    }


    @Override
    public void success(Response<ServerResponse<TermsModel>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views are filled before the state switches to 0.
                AboutAppActivity.this.updateUi(response.body().getData());
                Common.controlViews(AboutAppActivity.this, 0);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        final AboutAppActivity activity = this;
        activity.runOnUiThread(() ->
                Common.controlViews(activity, 3));
    }

    @Override
    public void clientError(Response<?> response) {
        final AboutAppActivity activity = this;
        activity.runOnUiThread(() ->
                Common.controlViews(activity, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        final AboutAppActivity activity = this;
        activity.runOnUiThread(() ->
                Common.controlViews(activity, 3));
    }

    @Override
    public void networkError(IOException e) {
        final AboutAppActivity activity = this;
        activity.runOnUiThread(() ->
                Common.controlViews(activity, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        final AboutAppActivity activity = this;
        activity.runOnUiThread(() ->
                Common.controlViews(activity, 3));
    }

    private void updateUi(TermsModel data) {
        tvTitle.setText(data.getTitle());
        // The content is parsed as HTML, so its tags format the text rather than appearing in it.
        tvContent.setText(Html.fromHtml(data.getContent()));
    }


}
