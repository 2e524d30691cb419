package a401.p.activity;

import a401.p.R;
import a401.p.model.ServerCommunication;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.URLEncoder;

public class Feedback extends AppCompatActivity {

    MenuItem item;
    EditText feedbackText;
    Button sendButton;
    String test = "";
    RelativeLayout logoLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.feedback);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if ( toolbar != null ){
            toolbar.setTitle("Feedback");
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feedbackText = (EditText) findViewById(R.id.etfeedback);

        sendButton = (Button) findViewById(R.id.bsend1);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                feedbackMail();
            }
        });
    }

    public void feedbackMail() {
        test = feedbackText.getText().toString();

        if (test.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter your valuable input.", Toast.LENGTH_LONG)
                    .show();
        } else {
            gmailsendingfunction();
            Toast.makeText(getApplicationContext(), "Thank you for your valuable input.", Toast.LENGTH_LONG)
                    .show();
            feedbackText.setText("");
            finish();
        }
    }

    public void gmailsendingfunction() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {

                try {
                    String test21 = test;

                    // Form fields: app name and the feedback text
                    String qw = "entry.289253840=" + URLEncoder.encode("pathram") + "&" + "entry.98583281=" + URLEncoder.encode(test21);

                    ServerCommunication serverCom = new ServerCommunication();

                    serverCom.post_string("https://docs.google.com/forms/d/FORM_ID/formResponse", qw);


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        t1.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
