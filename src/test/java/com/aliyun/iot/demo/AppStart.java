/*
 * Asks the package manager for the app's launcher activities and starts the wanted one under
 * Robolectric through create, start and resume. It then lets the main looper run what the activity
 * posted and prints the content view tree. The launcher system property selects
 * SelectCtrTypeActivity when it is "solar" and FirstActivity otherwise. print walks the tree depth
 * first.
 */
package com.aliyun.iot.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as the phone would and prints what its first screen shows. Not a test (Surefire
 * skips the name): run it with
 * mvn -q test -Dtest=AppStart [-Dlauncher=solar]
 * The door launcher (FirstActivity) is the default; -Dlauncher=solar opens SelectCtrTypeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> starts = app.getPackageManager().queryIntentActivities(launcher, 0);
        String wanted = "solar".equals(System.getProperty("launcher")) ? "SelectCtrTypeActivity" : "FirstActivity";
        Intent intent = null;
        // Activities are matched by the end of their class name; if more than one matches, the
        // last one found is started.
        for (ResolveInfo info : starts) {
            if (info.activityInfo.name.endsWith(wanted))
                intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work the activity posted while starting, so the printed views show its state
        // after that work.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launchers: " + starts.size() + ", started " + cls.getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    /**
     * Writes one line per view, indented two spaces per level, for example '  TextView #tvVersion
     * "V 1.0"'. Views without an id show no id, and any visibility other than VISIBLE adds
     * "(hidden)".
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
