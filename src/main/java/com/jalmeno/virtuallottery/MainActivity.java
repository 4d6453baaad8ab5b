/*
 * Runs a once-a-day lottery screen. On start it works out today's local day number and draws a
 * winning number from 0 to 99999 the first time a new day is seen. It then shows that number's
 * five digits as ball images. A button draws the player's own ticket once per day and stores it in
 * the same preferences with the day and a CHECK flag. Exactly one day later, onCreate compares
 * that ticket with the stored winning number and opens WinActivity on a match. A Handler loop
 * updates a countdown label every second until 23:59 local time.
 */
package com.jalmeno.virtuallottery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    Random rand = new Random();
    /**
     * Holds the stored or freshly drawn winning number that the ball images show.
     */
    int winNumber = 0;
    /**
     * Local day count since 1970, set only in onCreate and read later by the click handler, so a
     * screen left open past midnight still compares against the day it was created on.
     */
    int hoy;

    SharedPreferences prefs;
    TextView lblCont;
    /**
     * Set by countDownStart, which onCreate always calls, so both are ready when onDestroy removes
     * the callback.
     */
    private Handler handler;
    private Runnable runnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //AD
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //ELEMENTOS OBJETOS EN EL XML
        lblCont = findViewById(R.id.lblCont);
        ImageView bola1 = findViewById(R.id.bola1);
        ImageView bola2 = findViewById(R.id.bola2);
        ImageView bola3 = findViewById(R.id.bola3);
        ImageView bola4 = findViewById(R.id.bola4);
        ImageView bola5 = findViewById(R.id.bola5);
        final Button btnTicket = findViewById(R.id.btnTicket);

        //ASIGNAMOS LOS NUMEROS A BOTON Y LAS BOLAS
        //NUMERO PARA GANAR
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The default 0 applies before any draw has been stored; a new day replaces it below.
        winNumber = prefs.getInt("WIN_NUMBER", 0);

        //DIA DE HOY
        Date now = new Date();
        // Days since 1970 in local time, so the next day is always hoy + 1, also across months.
        hoy = (int) ((now.getTime() + TimeZone.getDefault().getOffset(now.getTime()))
                / (24 * 60 * 60 * 1000));
        //NUEVO NUMERO GANADOR SI CAMBIA EL DIA
        if (prefs.getInt("DAY", 32) != hoy) {
            // WIN_DAY keeps the day of the draw, so the number is drawn once a day.
            if (prefs.getInt("WIN_DAY", 32) != hoy) {
                // The bound (99999 - 0) + 1 is 100000, so nextInt gives 0 to 99999 inclusive, one
                // value per five-ball combination.
                winNumber = rand.nextInt((99999 - 0) + 1) + 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("WIN_NUMBER", winNumber);
                editor.putInt("WIN_DAY", hoy);
                // commit writes synchronously, so the WIN_NUMBER read in the win check below
                // already sees today's draw.
                editor.commit();
            }
            //SI LA FECHA ES DIFERENTE HABILITAR EL BTN
            btnTicket.setClickable(true);
        } else {
            // A stored ticket of 0 counts as no ticket, so the button keeps its own text.
            if (prefs.getInt("NUMBER", 0) != 0) {
                btnTicket.setText(String.valueOf(prefs.getInt("NUMBER", 0)));
            }
            //SI LA FECHA ES IGUAL DESHABILITO EL BTN
            btnTicket.setClickable(false);
        }

        //ASIGNAR IMAGEN A LAS BOLAS
        if (winNumber < 10) {
            // Shorter numbers are padded on the left with zero balls, e.g. 7 shows 0, 0, 0, 0, 7.
            bola1.setImageResource(R.drawable.bola0);
            bola2.setImageResource(R.drawable.bola0);
            bola3.setImageResource(R.drawable.bola0);
            bola4.setImageResource(R.drawable.bola0);
            ponerImagenes(bola5, String.valueOf(winNumber));
        } else if (winNumber < 100) {
            bola1.setImageResource(R.drawable.bola0);
            bola2.setImageResource(R.drawable.bola0);
            bola3.setImageResource(R.drawable.bola0);
            ponerImagenes(bola4, String.valueOf(String.valueOf(winNumber).charAt(0)));
            ponerImagenes(bola5, String.valueOf(String.valueOf(winNumber).charAt(1)));
        } else if (winNumber < 1000) {
            bola1.setImageResource(R.drawable.bola0);
            bola2.setImageResource(R.drawable.bola0);
            ponerImagenes(bola3, String.valueOf(String.valueOf(winNumber).charAt(0)));
            ponerImagenes(bola4, String.valueOf(String.valueOf(winNumber).charAt(1)));
            ponerImagenes(bola5, String.valueOf(String.valueOf(winNumber).charAt(2)));
        } else if (winNumber < 10000) {
            bola1.setImageResource(R.drawable.bola0);
            // For example 4071 puts one zero ball first, then '4', '0', '7', '1' on balls two to
            // five.
            ponerImagenes(bola2, String.valueOf(String.valueOf(winNumber).charAt(0)));
            ponerImagenes(bola3, String.valueOf(String.valueOf(winNumber).charAt(1)));
            ponerImagenes(bola4, String.valueOf(String.valueOf(winNumber).charAt(2)));
            ponerImagenes(bola5, String.valueOf(String.valueOf(winNumber).charAt(3)));
        } else {
            // Here winNumber is 10000 to 99999, so it has exactly five digits.
            ponerImagenes(bola1, String.valueOf(String.valueOf(winNumber).charAt(0)));
            ponerImagenes(bola2, String.valueOf(String.valueOf(winNumber).charAt(1)));
            ponerImagenes(bola3, String.valueOf(String.valueOf(winNumber).charAt(2)));
            ponerImagenes(bola4, String.valueOf(String.valueOf(winNumber).charAt(3)));
            ponerImagenes(bola5, String.valueOf(String.valueOf(winNumber).charAt(4)));
        }
        //WIN
        if (prefs.getBoolean("CHECK", false)) {
            // The check runs only when the ticket's day is exactly one before today; WIN_NUMBER
            // then holds the draw made above for today, because DAY differed from hoy.
            if (prefs.getInt("DAY", 32) + 1 == hoy) {
                // The different defaults -1 and -2 keep missing keys from counting as a match.
                if (prefs.getInt("NUMBER", -1) == prefs.getInt("WIN_NUMBER", -2)) {
                    Intent myIntent = new Intent(MainActivity.this, WinActivity.class);
                    MainActivity.this.startActivity(myIntent);
                }
                // CHECK is cleared whether or not the ticket won, so each ticket is compared once.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("CHECK", false);
                editor.commit();
            }
        }


        btnTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", String.valueOf(prefs.getInt("DAY", 32)));
                //COMPARAMOS FECHA
                if (prefs.getInt("DAY", 32) != hoy || prefs.getInt("DAY", 32) == 32) {
                    //ALMACENAR EL NUMERO EN SHAREPREFERENCE
                    int randomNum = rand.nextInt((99999 - 0) + 1) + 0;
                    // The day check is repeated here, so a ticket already drawn for hoy is never
                    // redrawn by a further click.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("NUMBER", randomNum);

                    Date now = new Date();
                    // The day is recomputed from the current time with the same local-day formula
                    // rather than taken from hoy.
                    editor.putInt("DAY", (int) ((now.getTime() + TimeZone.getDefault().getOffset(now.getTime()))
                            / (24 * 60 * 60 * 1000)));
                    // CHECK makes the next day's onCreate compare this ticket with that day's
                    // winning number.
                    editor.putBoolean("CHECK", true);
                    editor.commit();
                    btnTicket.setText(String.valueOf(randomNum));
                    btnTicket.setClickable(false);
                }
            }
        });
        // Starts the countdown after the views are set up, since the runnable writes to lblCont.
        countDownStart();
    }

    /**
     * Maps one digit string to the matching ball drawable on img; onCreate calls it once per shown
     * digit.
     */
    public void ponerImagenes(ImageView img, String number) {
        // number must be a single digit, since Integer.valueOf throws on text that is not a number.
        // Values outside 0 to 9 match no case and leave the image unchanged.
        switch (Integer.valueOf(number)) {
            case 1:
                img.setImageResource(R.drawable.bola1);
                break;
            case 2:
                img.setImageResource(R.drawable.bola2);
                break;
            case 3:
                img.setImageResource(R.drawable.bola3);
                break;
            case 4:
                img.setImageResource(R.drawable.bola4);
                break;
            case 5:
                img.setImageResource(R.drawable.bola5);
                break;
            case 6:
                img.setImageResource(R.drawable.bola6);
                break;
            case 7:
                img.setImageResource(R.drawable.bola7);
                break;
            case 8:
                img.setImageResource(R.drawable.bola8);
                break;
            case 9:
                img.setImageResource(R.drawable.bola9);
                break;
            case 0:
                img.setImageResource(R.drawable.bola0);
                break;
        }
    }

    public void countDownStart() {
        // A Handler built without a Looper binds to the calling thread's Looper, here the main
        // thread, so the runnable may update lblCont.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reposting first keeps the tick going even if parsing below throws; the else
                // branch removes this pending post to end the loop.
                handler.postDelayed(this, 1000);
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm");
                    // The target is 23:59 today in the default time zone, built by formatting
                    // today's date and parsing it back with the hour-minute pattern.
                    Date futureDate = dateFormat.parse(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())
                            + "23-59");
                    Date currentDate = new Date();
                    if (currentDate.before(futureDate)) {
                        long diff = futureDate.getTime()
                                - currentDate.getTime();
                        // days is always 0 because the target lies later the same day. The rest
                        // splits into hours, minutes and truncated seconds, e.g. at 22:30:15 the
                        // diff is 5,325,000 ms, shown as 1h : 28m : 45s.
                        long days = diff / (24 * 60 * 60 * 1000);
                        diff -= days * (24 * 60 * 60 * 1000);
                        long hours = diff / (60 * 60 * 1000);
                        diff -= hours * (60 * 60 * 1000);
                        long minutes = diff / (60 * 1000);
                        diff -= minutes * (60 * 1000);
                        long seconds = diff / 1000;
                        //Mostrar tiempo
                        lblCont.setText(String.valueOf(hours));
                        lblCont.append("h : " + minutes);
                        lblCont.append("m : " + seconds + "s");

                    } else {
                        // After 23:59 the loop stops and restarts only when onCreate runs
                        // countDownStart again.
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the runnable stops posting itself once the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
