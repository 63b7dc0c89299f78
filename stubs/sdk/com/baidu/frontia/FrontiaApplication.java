// Stand-in for the push SDK's Application base class, which no registry serves: a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
