package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import com.cytaro.funnywhatsappvideos.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        AppCompatActivity a = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Vidly", a.getSupportActionBar().getTitle());
    }
}
