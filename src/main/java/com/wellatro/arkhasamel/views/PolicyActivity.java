/*
 * Fetches the terms and conditions when created and shows the returned title, with the content
 * rendered from HTML. The screen is switched through Common.controlViews: 5 while loading, 0 after
 * the text is set, 2 on a network error and 3 on any other failure, including an unauthenticated
 * reply. The submit button opens AboutAppActivity.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.Button;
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

public class PolicyActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<TermsModel>> {

    TextView tvTitle, tvContent;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_policy);
        Common.setToolBar(this, R.string.usingPolicy);
        bind();
        init();
        onClicks();
    }

    private void bind() {
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        btnSubmit = findViewById(R.id.btnSubmit);

    }

    private void init() {
        Common.controlViews(this, 5);
        // This activity is the callback, so the result arrives in success or in one of the error
        // methods below.
        Repository.termsAndConditions().enqueue(this);
    }

    private void onClicks() {
        btnSubmit.setOnClickListener(v ->
                startActivity(new Intent(this, AboutAppActivity.class)));

    }


    @Override
    public void success(Response<ServerResponse<TermsModel>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUi(response.body().getData());
                // The text is filled in before the screen is switched to state 0.
                Common.controlViews(PolicyActivity.this, 0);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() ->
                Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }

    private void updateUi(TermsModel data) {
        tvTitle.setText(data.getTitle());
        // Html.fromHtml turns the server's markup into styled text, so tags in the content are
        // rendered rather than shown literally.
        tvContent.setText(Html.fromHtml(data.getContent()));
    }


}
