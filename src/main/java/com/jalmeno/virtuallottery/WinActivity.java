/*
 * Shows the winning-ticket screen: onCreate only inflates activity_win and keeps no state or logic
 * of its own.
 */
package com.jalmeno.virtuallottery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//PANTALLA DEL BOLETO GANADOR
public class WinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win);
    }
}
