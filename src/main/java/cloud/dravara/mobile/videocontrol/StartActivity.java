/*
 * Entry screen whose three buttons lead to sign-in, registration, and a demo list of cameras.
 */
package cloud.dravara.mobile.videocontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Button signin = (Button)findViewById(R.id.start_signin_button);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signin(view);
            }
        });
        Button create = (Button)findViewById(R.id.start_create_button);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create(view);
            }
        });
        Button demo = (Button)findViewById(R.id.start_demo_button);
        demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                demo(view);
            }
        });
    }

    private void signin(View view) {
        Intent intent = new Intent(this, SignInActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY drops the sign-in screen from the back stack once the user
        // leaves it, so Back from the cameras list skips the form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    private void create(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void demo(View view) {
        // Unlike the sign-in path, no user_id or sub_user extras are put here.
        Intent intent = new Intent(this, CamerasListActivity.class);
        startActivity(intent);
    }
}
