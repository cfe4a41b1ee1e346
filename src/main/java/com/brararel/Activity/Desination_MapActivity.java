package com.brararel.Activity;

import android.support.v7.app.AppCompatActivity;

public class Desination_MapActivity extends AppCompatActivity {

    public void checkStatus(String from) {
    }

    public void checkStatus() {
    }
}
