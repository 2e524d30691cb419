/*
 * Collects typed feedback and posts it as a form-encoded body to a fixed form endpoint through
 * ServerCommunication. A tap on the send button calls sendFeedback. That method checks the text,
 * starts postFeedback on a new thread, and closes the screen at once without waiting for the post.
 * The text passes to the posting thread through the feedback field.
 */
package a401.p.activity;

import a401.p.R;
import a401.p.model.ServerCommunication;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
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
    String feedback = "";
    RelativeLayout logoLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Builds a thread policy that permits every operation and installs it for the current
            // thread before the layout is set.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.feedback);
        toolbar = findViewById(R.id.toolbar);
        if ( toolbar != null ){
            toolbar.setTitle("Feedback");
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
        }
        // Shows the up arrow, whose home id is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feedbackText = findViewById(R.id.etfeedback);

        sendButton = findViewById(R.id.bsend1);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    public void sendFeedback() {
        // The text is copied into the feedback field first, because the posting thread reads that
        // field rather than the EditText.
        feedback = feedbackText.getText().toString();

        // Only an exactly empty string is refused; text made only of spaces is sent.
        if (feedback.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter your valuable input.", Toast.LENGTH_LONG)
                    .show();
        } else {
            // The post runs on its own thread, so the thank-you toast and finish happen whatever
            // the post's outcome; a failed post only reaches the log.
            postFeedback();
            Toast.makeText(getApplicationContext(), "Thank you for your valuable input.", Toast.LENGTH_LONG)
                    .show();
            // Clearing the box does not change what is posted, since feedback already holds its
            // own String.
            feedbackText.setText("");
            finish();
        }
    }

    public void postFeedback() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {

                // The form body URL-encodes both values, so an & or = typed by the user stays
                // inside its field instead of starting a new pair.
                try {
                    // Form fields: app name and the feedback text
                    String form = "entry.289253840=" + URLEncoder.encode("pathram") + "&" + "entry.98583281=" + URLEncoder.encode(feedback);

                    ServerCommunication serverCom = new ServerCommunication();

                    // Only IOException is caught here; it is printed and the user is never told.
                    serverCom.post_string("https://docs.google.com/forms/d/FORM_ID/formResponse", form);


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

        // Only the home (up) item is handled; any other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Adds nothing beyond the default handling.
        super.onConfigurationChanged(newConfig);
    }
}
