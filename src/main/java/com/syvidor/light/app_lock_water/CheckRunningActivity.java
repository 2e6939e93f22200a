/*
 * Watches which app is in the foreground and locks chosen apps behind a PIN. The task's background
 * thread polls the foreground package and class: through usage statistics and events on Lollipop
 * and later, and through the running-task list before that. When the foreground is a package in
 * ServiceClass.apps, this app itself (if a PIN is stored), or the device-admin settings screen (if
 * a PIN is stored), the thread starts LockScreen with a "packagename" extra. lock_screen can
 * instead put up a full-screen PIN-pad overlay, and onClick checks the typed digits against the
 * stored PIN. The static flags exit, added, continuee and overlay_up coordinate the polling
 * thread, the runnables posted to the main thread and the overlay. onClick reads prefrence, which
 * only first_time assigns, so first_time must have run on the same instance before a fourth digit
 * is typed.
 */
package com.syvidor.light.app_lock_water;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.TreeMap;

public class CheckRunningActivity extends AsyncTask<String, String, String> implements View.OnClickListener {
    /**
     * Used only on the pre-Lollipop path, where getRunningTasks supplies the top activity.
     */
    ActivityManager am = null;
    Context context = null;
    /**
     * The package that last started a lock, or the device-admin class name when that screen
     * started it. doInBackground compares the new foreground against it, so the app that is
     * already locked does not send the loop back into first_time on every pass.
     */
    private String Activtitytop ="";

    private ImageView     pin1,pin2,pin3,pin4,app_icon;
    private ImageButton num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,delete;
    private String currentRunningActivityName;
    /**
     * Ends first_time's loop. Every lock launch, a correct PIN and closed set it true, and
     * doInBackground sets it false before it enters first_time again. It is volatile because it is
     * written on the main thread and read on the polling thread.
     */
    public static volatile boolean exit=false;
    /**
     * 0 while no lock is pending, 1 once LockScreen has been started. Posted runnables run one
     * after another on the main thread, so the first one sets it to 1 and later ones in the same
     * burst do nothing. In this file it returns to 0 on unlock or in closed.
     */
    public static volatile int added=0;
    /**
     * The overlay that is currently up, if any. removeView needs this view together with the
     * window manager it was added through.
     */
    public static View view;
    public static WindowManager windowManager;
    /**
     * Digits typed so far, 0 to 4. The values -1 and 5 appear only briefly before onClick resets
     * them.
     */
    private int counter =0;
    private LinearLayout counter_imageview_layout;
    /**
     * The typed digits as text, compared with the stored PIN when the fourth digit arrives.
     */
    private String pin ="";
    /**
     * doInBackground keeps polling while this is false, and every write to it in this file sets it
     * false.
     */
    public  static volatile boolean continuee = false;
    public  static int alreadylunched = 0;
    public  static int permissionactivtiy = 0;


    /**
     * The "Setting" preferences, assigned in first_time and read by the lock checks and by
     * onClick.
     */
    private SharedPreferences prefrence;
    private SharedPreferences.Editor editor;
    private  String oldActivtitytop = "";

    public CheckRunningActivity(Context con)
    {
        context = con;
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Runs first_time at once, which blocks until one lock has been launched. After that it keeps
     * polling, and when the foreground moves to a different, foreign app it runs first_time again.
     * It returns "yes" only after continuee turns true.
     */
    @Override
    protected String doInBackground(String... params) {
        first_time(context);

        while (continuee == false)
        {
            String foreground_package="";
            String foreground_class="";

            // The foreground package is taken to be the usage-stats entry with the latest
            // last-used time within the past 1000 * 1000 = 1,000,000 ms, about 16.7 minutes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    long time = System.currentTimeMillis();
                    List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                    if (appList != null && appList.size() > 0) {
                        // Keyed by last-used time, so lastKey is the most recent entry. Two
                        // entries with the same time overwrite each other, and the later one in
                        // list order wins.
                        TreeMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : appList) {
                            mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (mySortedMap != null && !mySortedMap.isEmpty()) {
                            foreground_package = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                                foreground_class =  mySortedMap.get(mySortedMap.lastKey()).getClass().toString();


                            //general method to know the current running app

                        }
                    }
            }else {
                // Only the top task is requested, and get(0) gives its top activity.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                ComponentName componentInfo = taskInfo.get(0).topActivity;

                foreground_package = componentInfo.getPackageName();
                foreground_class = componentInfo.getClassName();

            }


            // On Lollipop and later the class name is replaced by that of the last
            // MOVE_TO_FOREGROUND event in the past 10,000 ms. If no such event occurred, it is
            // read from the blank Event created before the loop.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {


                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

                if (usageStatsManager != null) {
                    // Get the usage events of the last ten seconds
                    UsageEvents usageEvents = usageStatsManager.queryEvents(System.currentTimeMillis() - 10000, System.currentTimeMillis());

                    if (usageEvents != null) {
                        // This object will contain the last MOVE_TO_FORGROUND event
                        UsageEvents.Event lastEvent = new UsageEvents.Event();

                        // Step through all events
                        while (usageEvents.hasNextEvent()) {
                            // A fresh Event each time, because getNextEvent fills the object
                            // passed in. Reusing one object would let later events of other types
                            // overwrite what lastEvent points to.
                            UsageEvents.Event eventAux = new UsageEvents.Event();
                            usageEvents.getNextEvent(eventAux);
                            if (eventAux.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                            {
                                lastEvent = eventAux;
                            }
                        }
                        // get last activity name
                        foreground_class = lastEvent.getClassName();
                    }
                }
            }


            // Re-arms only when the foreground differs from the last lock target, is not this app,
            // and its class also differs from Activtitytop. The class check matters after a
            // device-admin lock: Activtitytop then holds "com.android.settings.DeviceAdminAdd", so
            // while that screen stays on top the package differs but the class matches, and
            // nothing re-triggers.
            if (!Activtitytop.equals(foreground_package)) {
                if(!context.getPackageName().equals(foreground_package))
                {
                    if (!Activtitytop.equals(foreground_class)) {
                        // Must be cleared first, or first_time's while (!exit) would return at
                        // once.
                        exit = false;

                        first_time(context);


                    }

                }
            }


            pause();
        }

        return "yes";


    }

    /**
     * Polls every POLL_MS until exit turns true. The lock launches are posted to the main thread,
     * so the loop may pass several more times before exit is set there.
     */
    public  void first_time(Context context) {
         // The "pin" key holds the stored PIN, and an empty value means no PIN has been set.
         prefrence = context.getSharedPreferences("Setting",Context.MODE_PRIVATE);
         editor = prefrence.edit();
        while (!exit) {
            String foreground_package = "";
            String foreground_class = "";


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                if (appList != null && appList.size() > 0) {
                    TreeMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                       // On this path only the package is set here; the class comes from the usage
                       // events below.
                       foreground_package = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                        //general method to know the current running app

                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                ComponentName componentInfo = taskInfo.get(0).topActivity;

                 foreground_package = componentInfo.getPackageName();
                 foreground_class = componentInfo.getClassName();

            }



            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {


                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

                if (usageStatsManager != null) {
                    // Get the usage events of the last ten seconds
                    UsageEvents usageEvents = usageStatsManager.queryEvents(System.currentTimeMillis() - 10000, System.currentTimeMillis());

                    if (usageEvents != null) {
                        // This object will contain the last MOVE_TO_FORGROUND event
                        UsageEvents.Event lastEvent = new UsageEvents.Event();

                        // Step through all events
                        while (usageEvents.hasNextEvent()) {
                            UsageEvents.Event eventAux = new UsageEvents.Event();
                            usageEvents.getNextEvent(eventAux);
                            if (eventAux.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                            {
                                lastEvent = eventAux;
                            }
                        }
                        // get last activity name
                        foreground_class = lastEvent.getClassName();
                    }
                }
            }


            // Stays true unless the foreground matches a locked app. Only then is the own-package
            // check below tried.
            boolean is_my_app = true;
            // Each entry of ServiceClass.apps is compared with the foreground package. A match
            // records the package and posts a LockScreen launch.
            for(int i = 0; i<ServiceClass.apps.size(); i++)
            {
                if(foreground_package.equals(ServiceClass.apps.get(i)))
                {

                   // Set on this thread but read inside the runnable, so the extra carries
                   // whatever Activtitytop holds when the runnable runs.
                   Activtitytop = foreground_package;

                    // The launch is posted to the main looper, and this loop keeps polling
                    // meanwhile. It may post again several times before exit is set there, which
                    // is why the runnable checks added.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(added==0)
                            {
                                Intent i = new Intent(context,LockScreen.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("packagename",Activtitytop);
                                context.startActivity(i);
                                // Setting exit here on the main thread is what stops the polling
                                // loop at its next check.
                                exit = true;
                                continuee = false;
                                added =1;


                            }


                        }
                    });

                    is_my_app = false;

                }
            }

            if(is_my_app==true)
            {

                // This app's own screens are locked only when a PIN is stored. An empty "pin"
                // value lets them through.
                if(foreground_package.equals(context.getPackageName()))
                {



                    // Class.toString() on a class gives "class " followed by the name. For
                    // example, "com.syvidor.light.app_lock_water.ManageSpace" becomes "class
                    // com.syvidor.light.app_lock_water.ManageSpace", which matches
                    // ManageSpace.class.toString().
                    final String foreground_class_string = "class "+foreground_class;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (added == 0) {
                                // ManageSpace sends an empty package name to LockScreen. Any other
                                // screen of this app sends this app's own package name.
                                if (foreground_class_string.equals(ManageSpace.class.toString())) {

                                    if (!prefrence.getString("pin", "").equals("")) {
                                        Intent i = new Intent(context, LockScreen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("packagename", "");
                                        context.startActivity(i);
                                        exit = true;
                                        continuee = false;
                                        added = 1;

                                    }
                                } else {
                                    if (!prefrence.getString("pin", "").equals("")) {
                                        Intent i = new Intent(context, LockScreen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("packagename", context.getPackageName());
                                        context.startActivity(i);
                                        exit = true;
                                        continuee = false;
                                        added = 1;

                                    }
                                }



                            }
                        }
                    });
                }


            }

            try {
                // The device-admin screen is handled on the polling thread directly, not posted,
                // and without checking added. Any exception thrown in this block is ignored, and
                // the loop goes on to pause.
                if (foreground_class.equals("com.android.settings.DeviceAdminAdd")) {

                    String getpin = prefrence.getString("pin", "");

                    if (!getpin.equals("")) {

                        // Holds the class name rather than a package, so doInBackground's class
                        // comparison does not re-arm while this screen stays in front.
                        Activtitytop = foreground_class;
                        Intent i = new Intent(context, LockScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("packagename", "device_admin");
                        context.startActivity(i);
                        exit = true;
                        continuee = false;
                        added = 1;

                    }



                }
            }
            catch (Exception ex )
            {

            }

            pause();
        }
    }

    /**
     * True while the PIN-pad overlay is on screen.
     */
    public static boolean overlay_up = false;

    /**
     * Pause between two looks at the foreground app, so neither loop keeps a core busy.
     */
    static final long POLL_MS = 250;

    private static void pause() {
        try {
            Thread.sleep(POLL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shows a full-screen PIN pad over other apps for the given package. It uses
     * TYPE_APPLICATION_OVERLAY on Oreo and later, TYPE_SYSTEM_ALERT before that, and
     * FLAG_NOT_FOCUSABLE so the window does not take key focus.
     */
    public void lock_screen(Context context,String packagename)
    {
        // One overlay at a time: a second one would replace view, and the first could not be removed.
        if (overlay_up) {
            return;
        }

        //getting window manager service
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        //layout param to make an overlay window


        //making the window a full screen width and length
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
                PixelFormat.TRANSLUCENT
        );

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager hosts the view directly.
        view = inflater.inflate(R.layout.activity_lock_screen, null);

        app_icon = (ImageView) view.findViewById(R.id.app_icon);

        num0 = (ImageButton) view.findViewById(R.id.num0);
        num1 = (ImageButton) view.findViewById(R.id.num1);
        num2 = (ImageButton) view.findViewById(R.id.num2);
        num3 = (ImageButton) view.findViewById(R.id.num3);
        num4 = (ImageButton) view.findViewById(R.id.num4);
        num5 = (ImageButton) view.findViewById(R.id.num5);
        num6 = (ImageButton) view.findViewById(R.id.num6);
        num7 = (ImageButton) view.findViewById(R.id.num7);
        num8 = (ImageButton) view.findViewById(R.id.num8);
        num9 = (ImageButton) view.findViewById(R.id.num9);
        delete = (ImageButton) view.findViewById(R.id.delete);
        counter_imageview_layout = (LinearLayout) view.findViewById(R.id.counter_imageview_layout);

        pin1 = (ImageView) view.findViewById(R.id.pin1);
        pin2 = (ImageView) view.findViewById(R.id.pin2);
        pin3 = (ImageView) view.findViewById(R.id.pin3);
        pin4 = (ImageView) view.findViewById(R.id.pin4);

        //make this object the click listener of the keypad
        num0.setOnClickListener(this);
        // onClick tells the keys apart by their tags: "0" to "9", and "delete".
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        delete.setOnClickListener(this);


        // Shows the locked app's icon. If no package has that name, for example the empty string
        // from the ManageSpace path or "device_admin", it falls back to this app's own icon.
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packagename);
            app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            Drawable icon =  context.getResources().getDrawable(R.mipmap.app_icon);
            app_icon.setImageDrawable(icon);
        }


        windowManager.addView(view, params);
        // Set only after addView has returned, so a failed add leaves the flag false.
        overlay_up = true;

    }

    /**
     * Counts digits and builds the PIN text. At four digits it compares them with the stored
     * "pin": a match removes the overlay, and a mismatch vibrates for 400 ms, shakes the dots and
     * clears them. Delete on an empty entry leaves through closed.
     */
    @Override
    public void onClick(View v) {
        if(v.getTag().equals("delete"))
        {
            // Delete with nothing typed clears the text and leaves for the home screen. counter
            // then drops to -1, and the check below resets it.
            if(counter == 0)
            {
                pin = "";
                closed();
            }
            else
            {
                // Removes the last typed digit. For example, "123" becomes "12", and counter goes
                // from 3 to 2.
                pin = pin.substring(0, pin.length()-1);
            }
            counter -=1;
        }
        else
        {
            counter++;
        }
        // -1 comes only from delete on an empty entry. Either value resets the count and clears
        // the dots without appending a digit.
        if(counter == -1 || counter ==5)
        {
            counter =0;
            setzeropin();
        }
        else
        {

            // A delete matches no case, so nothing is appended.
            switch (v.getTag().toString())
            {
                case "0":
                    pin +="0";
                    break;
                case "1":
                    pin +="1";
                    break;
                case "2":
                    pin +="2";
                    break;
                case "3":
                    pin +="3";
                    break;
                case "4":
                    pin +="4";
                    break;
                case "5":
                    pin +="5";
                    break;
                case "6":
                    pin +="6";
                    break;
                case "7":
                    pin +="7";
                    break;
                case "8":
                    pin +="8";
                    break;
                case "9":
                    pin +="9";
                    break;
                default:
                    break;
            }

            switch (counter)
            {
                // Fills one dot per typed digit. For example, counter 2 fills pin1 and pin2 and
                // clears pin3 and pin4.
                case 0:
                    pin1.setBackgroundResource(R.drawable.pin_btn_normal);
                    pin2.setBackgroundResource(R.drawable.pin_btn_normal);
                    pin3.setBackgroundResource(R.drawable.pin_btn_normal);
                    pin4.setBackgroundResource(R.drawable.pin_btn_normal);
                    break;
                case 1:
                    pin1.setBackgroundResource(R.drawable.pin_btn_press);
                    pin2.setBackgroundResource(R.drawable.pin_btn_normal);
                    pin3.setBackgroundResource(R.drawable.pin_btn_normal);
                    pin4.setBackgroundResource(R.drawable.pin_btn_normal);
                    break;
                case 2:
                    pin1.setBackgroundResource(R.drawable.pin_btn_press);
                    pin2.setBackgroundResource(R.drawable.pin_btn_press);
                    pin3.setBackgroundResource(R.drawable.pin_btn_normal);
                    pin4.setBackgroundResource(R.drawable.pin_btn_normal);
                    break;
                case 3:
                    pin1.setBackgroundResource(R.drawable.pin_btn_press);
                    pin2.setBackgroundResource(R.drawable.pin_btn_press);
                    pin3.setBackgroundResource(R.drawable.pin_btn_press);
                    pin4.setBackgroundResource(R.drawable.pin_btn_normal);
                    break;
                case 4:
                    pin1.setBackgroundResource(R.drawable.pin_btn_press);
                    pin2.setBackgroundResource(R.drawable.pin_btn_press);
                    pin3.setBackgroundResource(R.drawable.pin_btn_press);
                    pin4.setBackgroundResource(R.drawable.pin_btn_press);



                    // With "1234" stored, typing 1, 2, 3 and 4 gives pin "1234" and unlocks.
                    // Typing 1, 2, 3 and 5 takes the mismatch branch.
                    String getpin = prefrence.getString("pin","");

                    if(!getpin.equals(pin))
                    {
                        final Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(400);

                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                        counter_imageview_layout.startAnimation(animation);
                        counter =0;

                        setzeropin();
                    }
                    else
                    {
                        // Unlocking removes the overlay, ends first_time's loop and sets added
                        // back to 0 so the next lock can launch.
                        windowManager.removeView(view);
                        overlay_up = false;
                        exit = true;
                        added = 0;

                    }

                    // Cleared on both outcomes, so the next attempt starts from an empty entry.
                    pin  = "";
                    counter =0;

                    break;
            }

        }
    }
    /**
     * Sends the user to the home screen and takes the overlay down.
     */
    private void closed()
    {
        //Go to the home screen

        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        // setFlags replaces any earlier flags with CLEAR_TASK, and addFlags then adds NEW_TASK,
        // which is needed to start an activity from a non-activity context.
        startHomescreen.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomescreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(startHomescreen);



        // The overlay is removed 200 ms after the home intent is sent, so it still covers the
        // screen while home comes up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {


                windowManager.removeView(view);
                overlay_up = false;
                exit = true;
                added = 0;
            }
        }, 200);

    }
    /**
     * Clears the four dots only. pin and counter are left for the caller to reset.
     */
    public void setzeropin()
    {
        pin1.setBackgroundResource(R.drawable.pin_btn_normal);
        pin2.setBackgroundResource(R.drawable.pin_btn_normal);
        pin3.setBackgroundResource(R.drawable.pin_btn_normal);
        pin4.setBackgroundResource(R.drawable.pin_btn_normal);
    }

}
