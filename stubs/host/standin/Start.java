/*
 * Rows are matched by a prefix of their non-empty texts joined with " | ", so the first row that
 * matches wins. If no receiver row matches the tap name, the run ends before the library is
 * opened. A media title is tried in the audio list before the video grid. Printing skips any view
 * that is not visible, along with all of its children, and each snapshot is written under target
 * relative to the working directory.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinetix.sender.MainActivity;
import com.example.MR.R;
import com.peldazo.eshowmedia.control.MediaManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, the host's part only: Robolectric starts the launcher activity and the services the
 * app asks for, the user grants the media permission, and the 3 s search runs on the Wi-Fi of
 * stubs/netns. It prints what each screen shows and saves it as target/NAME.png. With -Dtap=NAME it
 * taps that receiver and accepts the capture; with -Dmedia=DIR the media provider stand-in serves
 * that folder, and -Dplay=TITLE opens the library (Media) and taps that track or video. Each runs
 * for -Dseconds (5); a cast ends with Stop. Run by stubs/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final long SECONDS = Integer.getInteger("seconds", 5) * 1000L;

    @Test
    public void start() throws Exception {
        Host.joinWifi("eshow-net");
        if (System.getProperty("media") != null) {
            MediaProvider.folder = new File(System.getProperty("media"));
            Robolectric.setupContentProvider(MediaProvider.class, "media");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerPermissions(activity, true);
        Host.run(4000);
        show(activity, "screen");
        String tap = System.getProperty("tap");
        if (tap != null) {
            if (!tap((AdapterView<?>) activity.findViewById(R.id.device_list), tap)) {
                return;
            }
            Host.answerNextActivity(Activity.RESULT_OK);
            Host.run(1000);
        }
        String play = System.getProperty("play");
        if (play != null) {
            activity.findViewById(R.id.btn_media).performClick();
            Activity library = Host.openNextActivity();
            Host.run(500);
            show(library, "library");
            if (tap((AdapterView<?>) library.findViewById(R.id.audio_list), play)
                    || tap((AdapterView<?>) library.findViewById(R.id.video_grid), play)) {
                Activity player = Host.openNextActivity();
                Host.run(SECONDS);
                show(player, "player");
                Host.close(player);
            }
        }
        if (tap != null) {
            Host.run(SECONDS);
            System.out.println("casting: " + MediaManager.getInstance().isEnabled());
            activity.findViewById(R.id.btn_stop).performClick();
            Host.run(1000);
            System.out.println("casting: " + MediaManager.getInstance().isEnabled());
        }
    }

    /** Taps the first row whose text starts with name. */
    private static boolean tap(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (row(list, i).startsWith(name)) {
                System.out.println("tap " + row(list, i));
                list.performItemClick(null, i, i);
                return true;
            }
        }
        System.out.println("no row " + name);
        return false;
    }

    private static String row(AdapterView<?> list, int position) {
        StringBuilder text = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("---- " + name + " ----");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- saved target/" + name + ".png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] " + list.getCount() + " rows");
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                System.out.println("  - " + row(list, i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
