package com.brararel.Activity;

import android.support.v7.app.AppCompatActivity;

public class Dropdown_countrylist extends AppCompatActivity {
}
