package com.cytaro.funnywhatsappvideos.ui;

import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
}
