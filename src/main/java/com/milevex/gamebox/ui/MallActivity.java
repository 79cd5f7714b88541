/*
 * Bare AppCompatActivity subclass that adds no members or behaviour of its own.
 */
package com.milevex.gamebox.ui;

import android.support.v7.app.AppCompatActivity;

public class MallActivity extends AppCompatActivity {
}
