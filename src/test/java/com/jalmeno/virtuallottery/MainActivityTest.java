/*
 * Drives MainActivity under Robolectric to check the daily lottery. One winning number is drawn
 * per local day and kept in shared preferences, and one ticket is bought per day with the button.
 * Yesterday's ticket is compared with today's draw to open WinActivity, and the five ball images
 * show the zero-padded digits. Each test writes the preference keys it needs and injects a
 * scripted Random through start before onCreate runs. Because the scripted Random throws once its
 * numbers run out, passing too few numbers also proves that no draw happened.
 */
package com.jalmeno.virtuallottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for every test method, so ahora and hoy are taken again when each
     * test starts.
     */
    long ahora = System.currentTimeMillis();
    /**
     * Days since the epoch in local time: the zone offset is added before dividing by 86,400,000
     * ms, so at UTC+2 the value rolls over at local midnight, not UTC midnight; the tests expect
     * DAY to be stored this way.
     */
    int hoy = (int) ((ahora + TimeZone.getDefault().getOffset(ahora)) / (24 * 60 * 60 * 1000));
    /**
     * The order matches digit positions, left to right.
     */
    int[] bolas = {R.id.bola1, R.id.bola2, R.id.bola3, R.id.bola4, R.id.bola5};

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    // Un Random que saca los números dados, en orden.
    static Random sorteo(int... numeros) {
        // Only nextInt(int) is overridden and its bound is ignored; a call beyond the given
        // numbers throws ArrayIndexOutOfBoundsException, so sorteo() with no numbers fails any
        // draw.
        return new Random() {
            int i;

            @Override
            public int nextInt(int bound) {
                return numeros[i++];
            }
        };
    }

    static MainActivity start(Random rand) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // rand is set on the created but not yet started activity, so it is already in place when
        // setup() runs onCreate.
        controller.get().rand = rand;
        return controller.setup().get();
    }

    static String boleto(Activity activity) {
        return ((Button) activity.findViewById(R.id.btnTicket)).getText().toString();
    }

    void assertBolas(Activity activity, int numero) {
        // Zero-pads to five digits: 407 becomes "00407", so the balls must show bola0, bola0,
        // bola4, bola0, bola7.
        String cifras = String.format("%05d", numero);
        for (int i = 0; i < 5; i++) {
            ImageView bola = activity.findViewById(bolas[i]);
            // getIdentifier gives 0 for a missing drawable; that value is compared with the
            // resource the ImageView's drawable was loaded from.
            assertEquals(activity.getResources().getIdentifier("bola" + cifras.charAt(i), "drawable",
                    activity.getPackageName()), shadowOf(bola.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void abreLaPantallaPrincipal() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int id : bolas) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(activity.findViewById(R.id.btnTicket).isShown());
        assertTrue(activity.findViewById(R.id.lblCont).isShown());
    }

    @Test
    public void sorteaElNumeroGanadorDelDia() {
        // Numbers of one to five digits exercise every amount of leading-zero padding.
        for (int numero : new int[] {7, 42, 407, 3071, 12345}) {
            // Without clearing, each later start would find today's WIN_NUMBER and would not use
            // the scripted draw.
            prefs().edit().clear().commit();
            MainActivity activity = start(sorteo(numero));
            assertEquals(numero, prefs().getInt("WIN_NUMBER", -1));
            assertBolas(activity, numero);
        }
        // Abrir otra vez el mismo día no sortea otro número.
        assertBolas(start(sorteo()), 12345);
        // El día del boleto se vuelve a mostrar el número guardado, sin sortear otro.
        prefs().edit().putInt("DAY", hoy).putInt("WIN_NUMBER", 407).commit();
        // No number is given, so the stored 407 must appear without a draw.
        assertBolas(start(sorteo()), 407);
    }

    @Test
    public void compraUnBoletoAlDia() {
        // The first number, 100, is the day's winning draw; the click draws 200; 300 is there so
        // that a second draw would show up as "300".
        MainActivity activity = start(sorteo(100, 200, 300));
        Button boton = activity.findViewById(R.id.btnTicket);
        boton.performClick();
        assertEquals("200", boton.getText().toString());
        assertEquals(200, prefs().getInt("NUMBER", -1));
        assertEquals(hoy, prefs().getInt("DAY", -1));
        assertTrue(prefs().getBoolean("CHECK", false));
        boton.performClick();
        assertEquals("200", boton.getText().toString());
        assertEquals(200, prefs().getInt("NUMBER", -1));
        // A fresh start with no numbers shows the saved ticket on the button without drawing
        // again.
        assertEquals("200", boleto(start(sorteo())));
    }

    @Test
    public void compruebaElBoletoAlDiaSiguiente() {
        // Yesterday's ticket is 407, still marked CHECK, and today's draw also gives 407, so
        // WinActivity must be started and CHECK cleared.
        prefs().edit().putInt("DAY", hoy - 1).putBoolean("CHECK", true).putInt("NUMBER", 407).commit();
        Intent premio = shadowOf(start(sorteo(407))).getNextStartedActivity();
        assertEquals(WinActivity.class.getName(), premio.getComponent().getClassName());
        assertFalse(prefs().getBoolean("CHECK", true));

        prefs().edit().putBoolean("CHECK", true).remove("WIN_DAY").commit();
        // A draw of 408 differs from the stored 407: nothing is started, yet CHECK is still
        // cleared.
        assertNull(shadowOf(start(sorteo(408))).getNextStartedActivity());
        assertFalse(prefs().getBoolean("CHECK", true));
    }

    @Test
    public void muestraElPremio() {
        WinActivity activity = Robolectric.buildActivity(WinActivity.class).setup().get();
        // android.R.id.content holds the layout from setContentView, so child 0 is activity_win's
        // root, expected here to be a TextView.
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView texto = (TextView) content.getChildAt(0);
        assertTrue(texto.isShown());
        assertEquals(activity.getString(R.string.ganaste), texto.getText().toString());
    }

    @Test
    public void laCuentaAtrasLlegaALas2359() throws Exception {
        TimeZone zona = TimeZone.getDefault();
        // Una zona en la que ahora son las 12:00:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 * 60 * 1000 - ahora % (24 * 60 * 60 * 1000)), ""));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            TextView cuenta = controller.get().findViewById(R.id.lblCont);
            String antes = cuenta.getText().toString();
            // "11:59:59" splits into 11, 59 and 59 whatever separators the label uses.
            String[] hms = antes.split("\\D+");
            // From noon to 23:59 is 43,140 s, less the whole seconds already passed; the delta of
            // 1 allows for a second boundary.
            long quedan = (11 * 60 + 59) * 60 - (System.currentTimeMillis() - ahora) / 1000;
            assertEquals(antes, quedan,
                    Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]), 1);
            // The real sleep moves System.currentTimeMillis forward; idleFor only moves the looper
            // clock, so without the sleep the next tick could print the same time.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNotEquals(antes, cuenta.getText().toString());
            // Al cerrar la pantalla la cuenta se para.
            controller.destroy();
            // The label is blanked so that any tick still running after destroy would rewrite it
            // and fail the check.
            cuenta.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("", cuenta.getText().toString());
        } finally {
            // Restoring the zone keeps hoy in later tests consistent with the process default.
            TimeZone.setDefault(zona);
        }
    }

    @Test
    public void unBoletoDeCeroDejaElTextoDelBoton() {
        // A stored ticket of 0 counts as no ticket, so the button keeps its "comprar" label.
        prefs().edit().putInt("DAY", hoy).putInt("NUMBER", 0).commit();
        MainActivity activity = start(sorteo());
        assertEquals(activity.getString(R.string.comprar), boleto(activity));
    }

    @Test
    public void soloSeCompruebaUnBoletoDeAyer() {
        // Un boleto de hace dos días no se comprueba y sigue marcado.
        prefs().edit().putInt("DAY", hoy - 2).putBoolean("CHECK", true).putInt("NUMBER", 407).commit();
        // The ticket is from two days ago, so it is neither checked nor cleared.
        assertNull(shadowOf(start(sorteo(407))).getNextStartedActivity());
        assertTrue(prefs().getBoolean("CHECK", false));
        // Sin boleto guardado nunca hay premio.
        prefs().edit().putInt("DAY", hoy - 1).remove("NUMBER").commit();
        // The draw of 0 rules out a missing NUMBER being read as a default of 0 and matching.
        assertNull(shadowOf(start(sorteo(0))).getNextStartedActivity());
    }
}
