package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetix.sender.MainActivity;
import com.example.MR.R;
import com.peldazo.eshowmedia.control.MediaManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, the host's part only: Robolectric starts the launcher activity and the services the
 * app asks for, the user grants the media permission, and the 3 s search runs on the Wi-Fi of
 * stubs/netns. Then it prints what the screen shows and saves it as target/screen.png. With
 * -Dtap=NAME it taps that receiver, accepts the capture, casts for -Dseconds (5) and taps Stop.
 * Run by stubs/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.joinWifi("eshow-net");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerPermissions(activity, true);
        Host.run(4000);
        show(activity);
        String tap = System.getProperty("tap");
        if (tap == null) {
            return;
        }
        ListView list = (ListView) activity.findViewById(R.id.device_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(tap)) {
                System.out.println("tap " + list.getItemAtPosition(i));
                list.performItemClick(null, i, i);
                Host.answerNextActivity(Activity.RESULT_OK);
                Host.run(Integer.getInteger("seconds", 5) * 1000L);
                System.out.println("casting: " + MediaManager.getInstance().isEnabled());
                activity.findViewById(R.id.btn_stop).performClick();
                Host.run(1000);
                System.out.println("casting: " + MediaManager.getInstance().isEnabled());
                return;
            }
        }
        System.out.println("no receiver named " + tap);
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen ----");
        print(root);
        System.out.println("----------------");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] " + list.getCount() + " items");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  - " + list.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
