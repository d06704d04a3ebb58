/*
 * Loads the about text from the server once when the screen opens and shows its title and HTML
 * content. As the request starts, succeeds or fails, it switches the screen's view state through
 * Common.controlViews.
 */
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
 * Shows the "about the app" text from the server as PolicyActivity shows the terms.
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
    }

    private void bind() {
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
    }

    private void init() {
        // State 5 is set before the request, so it stays until one of the callbacks below replaces
        // it.
        Common.controlViews(this, 5);
        Repository.aboutUs().enqueue(this);
    }

    @Override
    public void success(Response<ServerResponse<TermsModel>> response) {
        // runOnUiThread puts view changes on the main thread, whichever thread the callback
        // arrives on. The text is filled in before state 0 is set.
        runOnUiThread(() -> {
            updateUi(response.body().getData());
            Common.controlViews(this, 0);
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void networkError(IOException e) {
        // Only network failures pass 2; all other failures share state 3.
        runOnUiThread(() -> Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    private void updateUi(TermsModel data) {
        tvTitle.setText(data.getTitle());
        // Html.fromHtml turns the content's markup into styled text instead of showing raw tags.
        tvContent.setText(Html.fromHtml(data.getContent()));
    }
}
