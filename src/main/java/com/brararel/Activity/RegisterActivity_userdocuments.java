/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package com.brararel.Activity;

import android.support.v7.app.AppCompatActivity;

public class RegisterActivity_userdocuments extends AppCompatActivity {
}
