/*
 * Starts the app under Robolectric and plays user input read from standard input. main passes the
 * PDF argument on through the reader.pdf system property and runs the run test through JUnitCore,
 * so the Robolectric runner prepares the device. run opens the PDF or the launcher, then reads one
 * command per line, hands it to Host and prints the screen after each.
 */
package com.htc.pdfreader;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start: runs the app on Robolectric as a device would, from the launcher or on the PDF given
 * as the first argument, then takes one user input a line from standard input and prints the
 * screen after each. The system property "sdcard" names the folder that the SD card holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderStart {
    /**
     * HELP is printed at the start and again for any unknown command.
     */
    private static final String HELP = "input: menu ID | key NAME | tap ID-or-TEXT | press ID | doubletap ID | pinch ID in|out"
            + " | type TEXT | back | rotate | media mounted|removed|unmounted|eject | ime HEIGHT | wait MS | shot FILE.png | quit";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // An empty reader.pdf means no file was given, and run then starts the launcher instead.
        System.setProperty("reader.pdf", (args.length > 0 && args[0] != null) ? args[0] : "");
        Result result = new JUnitCore().run(ReaderStart.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit status is 0 only when run finished without failure. Failure traces go to
        // standard error first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        String sdcard = System.getProperty("sdcard", "");
        if (sdcard.length() > 0)
            ShadowEnvironment.setExternalStorageDirectory(new File(sdcard).getAbsoluteFile().toPath());
        String pdf = System.getProperty("reader.pdf", "");
        if (pdf.length() > 0) {
            host.view(new File(pdf));
        } else {
            host.launchHome();
        }
        System.out.println(HELP);
        System.out.print(host.screen());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Input stops at the end of the stream or when no activity is left on top, for example
        // after Back leaves the last screen.
        for (String line; (line = in.readLine()) != null && host.top() != null; ) {
            // The limit of 2 keeps the rest of the line as one argument. "pinch pdf_surface out"
            // gives the command pinch and the argument "pdf_surface out". An empty line gives the
            // command "" and does nothing.
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                case "menu": report(host.menu(arg), "no such menu item shown"); break;
                // The KEYCODE_ prefix is optional, so "key DPAD_DOWN" and "key KEYCODE_DPAD_DOWN"
                // send the same key.
                case "key": host.key(KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg)); break;
                case "tap": report(host.tap(arg), "nothing to tap there"); break;
                case "press": host.press(arg); break;
                case "doubletap": host.doubleTap(arg); break;
                // The first word names the view. The boolean is true only for a trailing "out",
                // the value with which ViewAndZoomTest sees the zoom grow.
                case "pinch": host.pinch(arg.split("\\s+")[0], arg.endsWith("out")); break;
                case "type": host.type(arg); break;
                case "back": host.back(); break;
                case "rotate": host.rotate(); break;
                case "media": host.media(arg); break;
                case "ime": host.keyboard(Integer.parseInt(arg)); break;
                case "wait": host.pass(Long.parseLong(arg)); break;
                case "shot": host.shot(new File(arg)); System.out.println("saved " + arg); break;
                case "quit": return;
                case "": break;
                default: System.out.println(HELP); break;
                }
            } catch (IllegalStateException e) {
                System.out.println(e.getMessage());
            } catch (NumberFormatException e) {
                System.out.println("not a number: " + arg);
            }
            System.out.print(host.screen());
        }
    }

    private static void report(boolean done, String otherwise) {
        if (!done)
            System.out.println(otherwise);
    }
}
