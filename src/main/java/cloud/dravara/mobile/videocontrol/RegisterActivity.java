/*
 * The Create button calls submit, which checks both fields and then sends the account request. The
 * reply arrives on the main thread through IPEYEBasicService's executor. There it becomes a long
 * toast: the reply text, or the error_text string when the call fails.
 */
package cloud.dravara.mobile.videocontrol;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.utils.helpers.Crypto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Creates a cloud account from an e-mail and a password and shows the cloud's reply. */
public class RegisterActivity extends AppCompatActivity {
    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailField = (EditText) findViewById(R.id.register_email_field);
        passwordField = (EditText) findViewById(R.id.register_password_field);
        Button create = (Button) findViewById(R.id.register_create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        // If either field is empty, nothing is sent and nothing is shown.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return;
        }
        BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        // The password is sent as Crypto.md5 of the typed text, never as typed; the reply is taken
        // as a String, which the scalars converter enabled here allows.
        api.createAccount(email, Crypto.md5(password)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Toast.makeText(getApplicationContext(), response.body(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Runs only when no answer arrives or it cannot be converted; an answer with an
                // error status goes to onResponse instead.
                Toast.makeText(getApplicationContext(), getString(R.string.error_text), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled; the home arrow also acts as a back press first.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
