/*
 * Stand-in for the feedback SDK's invocation dialog activity (not served): the screen the SDK
 * shows over the app, closed by ActivityCallbacks when another activity starts.
 */
package com.instabug.library.invocation.invocationdialog;

import android.app.Activity;

public class InstabugDialogActivity extends Activity {
}
