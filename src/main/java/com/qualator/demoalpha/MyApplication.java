package com.qualator.demoalpha;

import android.app.Application;

public class MyApplication extends Application {
}
