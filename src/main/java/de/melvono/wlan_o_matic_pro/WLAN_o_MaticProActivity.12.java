package de.melvono.wlan_o_matic_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import org.joda.time.LocalTime;

/**
 * Main activity of WLAN o  Matic
 *
 */

public class WLAN_o_MaticProActivity extends FragmentActivity {

    /**
     * This context is shared by all static UI code, including this fragment. It must be set before
     * setMyStatus or the fade methods run.
     */
    public static Context context;


    static SharedPreferences preferences = null;
    static boolean AUTOLEARN = true;
    static boolean HAVE_TELEPHONY = true;

    // WLAN off times
    static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
    static long WLAN_COMPLETE_OFF_ZEIT = 0;
    static long WLAN_OFF_ZEIT = 0;
    static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    static boolean WLAN_ALREADY_OFF = false;
    static boolean WLAN_OFF_ACTIVE = false;

    // Mobile data off times
    static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
    static long MOBILE_DATA_COMPLETE_OFF_ZEIT = 0;
    static long MOBILE_DATA_OFF_ZEIT = 0;
    static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    static boolean MOBILE_DATA_ALREADY_OFF = false;
    static boolean MOBILE_DATA_OFF_ACTIVE = false;

    // Bluetooth off times
    static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
    static long BLUETOOTH_COMPLETE_OFF_ZEIT = 0;
    static long BLUETOOTH_OFF_ZEIT = 0;
    static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    static boolean BLUETOOTH_ALREADY_OFF = false;
    static boolean BLUETOOTH_OFF_ACTIVE = false;

    // Data sync off times
    static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
    static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    static long DATA_SYNC_COMPLETE_OFF_ZEIT = 0;
    static long DATA_SYNC_OFF_ZEIT = 0;
    static boolean DATA_SYNC_OFF_ACTIVE = false;
    static boolean DATA_SYNC_ALREADY_OFF = false;

    static boolean screen_rule_wlan = false;
    static boolean screen_rule_mobile_data = false;
    static boolean screen_rule_bluetooth = false;
    static boolean screen_rule_data_sync = false;

    static CircularProgressBar cp_wlan = null;
    static CircularProgressBar cp_mobile_data = null;
    static CircularProgressBar cp_bluetooth = null;
    static CircularProgressBar cp_data_sync = null;
    static CircularProgressBar cp_battery = null;

    // rule ids
    static String RULE_CELLID = "1";
    static String RULE_TIME = "2";
    static String RULE_POSITION = "3";
    static String RULE_SCREEN_ON_OFF = "4";
    static String RULE_GO_ONLINE = "5";

    private static FrameLayout fl_view_enable = null;
    private static FrameLayout fl_view_disable = null;

    public static ImageButton ib_symbol = null;
    static RulesDatabaseHandler rules_database = null;

    // First fragment UI elements
    static TextView tv_status = null; // Switch status: Service active or not
    static TextView tv_rules = null; // list with rules
    static TextView tv_rules_headline = null;
    static ImageView iv_status = null; // Symbol for swicht status

    // statistic text views
    static TextView tv_wlan_statistic = null;
    static TextView tv_mobile_data_statistic = null;
    static TextView tv_bluetooth_statistic = null;
    static TextView tv_data_sync_statistic = null;


    /**
     * This fragment shows the first screen.
     * It shows some texts related to the service.
     */
    public static class FirstFragment extends Fragment {


        int active_rules = 0;
        int number_screen_rules = 0;
        int number_cellid_rules = 0;
        int number_location_rules = 0;
        int number_time_rules = 0;
        int number_go_online_rules = 0;

        long timeDifference = -1;



        //
        // Main change screen method
        //
        public void setMyStatus() {

            LocalTime now;
            long currenttime;

            // Reset rule type numbers
            number_screen_rules = 0;
            number_cellid_rules = 0;
            number_location_rules = 0;
            number_time_rules = 0;
            number_go_online_rules = 0;



            // Read battery level
            ReadBatteryStatus(cp_battery);


            // A null result from isServiceExisted is taken to mean the service is not running.
            // Only the running branch reads preferences and refreshes the per-element statistics.
            if(isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null) {

                // Set status label, color and buttons to represent service is not running

                tv_status.setText(context.getResources().getString(R.string.str_service_not_run));
                iv_status.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

                // When the service is stopped, the enable frame is shown and the disable frame is
                // hidden. The running branch below swaps them back.
                fl_view_disable.setVisibility(View.GONE);
                fl_view_enable.setVisibility(View.VISIBLE);

                ib_symbol.setBackgroundResource(R.drawable.button_service_off);

            }

            else {

                // Set screen rules views
                setStatusScreenRuleOri();

                // Set status label, color and buttons to represent service is running

                tv_status.setText(context.getResources().getString(R.string.str_service_runs));
                iv_status.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

                fl_view_disable.setVisibility(View.VISIBLE);
                fl_view_enable.setVisibility(View.GONE);

                ib_symbol.setBackgroundResource(R.drawable.button_service_on);


                // Get switch based off status
                WLAN_OFF_ACTIVE = preferences.getBoolean("WLAN_OFF_ACTIVE", WLAN_OFF_ACTIVE);
                MOBILE_DATA_OFF_ACTIVE = preferences.getBoolean("MOBILE_DATA_OFF_ACTIVE", MOBILE_DATA_OFF_ACTIVE);
                BLUETOOTH_OFF_ACTIVE = preferences.getBoolean("BLUETOOTH_OFF_ACTIVE", BLUETOOTH_OFF_ACTIVE);
                DATA_SYNC_OFF_ACTIVE = preferences.getBoolean("DATA_SYNC_OFF_ACTIVE", DATA_SYNC_OFF_ACTIVE);


                // Read and write off times for device system elements
                if(screen_rule_wlan == false) {
                    // Read WLAN off time
                    WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString("WLAN_COMPLETE_OFF_ZEIT_STRING", WLAN_COMPLETE_OFF_ZEIT_STRING);
                    WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT", WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
                    WLAN_ALREADY_OFF = preferences.getBoolean("WLAN_ALREADY_OFF", WLAN_ALREADY_OFF);

                    // The live span is added only when the switch-off is active and the element is
                    // off right now. Otherwise the stored total and percentage are shown
                    // unchanged.
                    if ((WLAN_OFF_ACTIVE & WLAN_ALREADY_OFF) == true) {

                        // If no off time is stored, it defaults to 0, which is midnight.
                        WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT", 0);
                        // The stored total is read again on every call, and the live span is added
                        // to that fresh base. Repeated refreshes therefore never add the same
                        // interval twice, because the result is only displayed here and not
                        // written back.
                        WLAN_COMPLETE_OFF_ZEIT = preferences.getLong("WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);

                        // Both times are milliseconds since local midnight in the default time
                        // zone. They carry no date.
                        now = new LocalTime(LocalTime.now());
                        currenttime = now.getMillisOfDay();

                        // Off time lies on the previous day
                        long timeDifference = currenttime - WLAN_OFF_ZEIT;
                        // The off time lies on the previous day, so one day is added back.
                        // Example: off at 23:00 (82,800,000) and now 01:00 (3,600,000) gives
                        // -79,200,000, and adding 86,400,000 yields 7,200,000, which is two hours.
                        // Because no dates are stored, the span always ends up between 0 and just
                        // under 24 hours, and whole days beyond that are not counted.
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - WLAN_OFF_ZEIT;
                        }

                        WLAN_COMPLETE_OFF_ZEIT = WLAN_COMPLETE_OFF_ZEIT + timeDifference;
                        WLAN_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, WLAN_COMPLETE_OFF_ZEIT);

                        if(getDays(WLAN_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            // This is the share of one day, truncated by integer division.
                            // Example: 6 hours is 21,600,000 * 100 / 86,400,000 = 25.
                            WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            // Once getDays reports full days, the divisor grows to (1 + days) x 24
                            // h. The percentage then stays relative to the number of days counted.
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(WLAN_COMPLETE_OFF_ZEIT));
                            WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        // The display text combines the formatted duration with the percentage,
                        // for example "<time>, 25%".
                        WLAN_COMPLETE_OFF_ZEIT_STRING = WLAN_COMPLETE_OFF_ZEIT_STRING + ", " + WLAN_COMPLETE_OFF_TIME_IN_PERCENT + "%";

                        tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

                    } else {
                        // In case WLAN is not switched off at the moment or service rules were not created or realised so far

                        tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

                    }

                }


                // Read mobile data off times
                if(screen_rule_mobile_data == false) {

                    MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING", MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                    MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT", MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                    MOBILE_DATA_ALREADY_OFF = preferences.getBoolean("MOBILE_DATA_ALREADY_OFF", MOBILE_DATA_ALREADY_OFF);

                    if ((MOBILE_DATA_OFF_ACTIVE & MOBILE_DATA_ALREADY_OFF) == true) {

                        MOBILE_DATA_OFF_ZEIT = preferences.getLong("MOBILE_DATA_OFF_ZEIT", 0);
                        MOBILE_DATA_COMPLETE_OFF_ZEIT = preferences.getLong("MOBILE_DATA_COMPLETE_OFF_ZEIT", MOBILE_DATA_COMPLETE_OFF_ZEIT);

                        LocalTime now2 = new LocalTime(LocalTime.now());
                        currenttime = now2.getMillisOfDay();

                        // The same midnight wrap applies as for WLAN. The span stays in the range
                        // 0 to just under 24 hours.
                        long timeDifference = currenttime - MOBILE_DATA_OFF_ZEIT;
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - MOBILE_DATA_OFF_ZEIT;
                        }

                        MOBILE_DATA_COMPLETE_OFF_ZEIT = MOBILE_DATA_COMPLETE_OFF_ZEIT + timeDifference;
                        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, MOBILE_DATA_COMPLETE_OFF_ZEIT);

                        if(getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT));
                            MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING + ", " + MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_mobile_data_was_off);


                        // Without telephony, the mobile data total is still computed but not
                        // shown. The view gets a fixed notice and a zero progress ring instead.
                        if(HAVE_TELEPHONY == true) {
                            tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                            setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                        } else {
                            tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
                            setCircularProgress(cp_mobile_data, 0);
                        }

                    } else {
                        // In case mobile data is not switched off at the moment or service rules were not created or realised so far

                        if(HAVE_TELEPHONY == true) {
                            tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                            setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                        } else {
                            tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
                            setCircularProgress(cp_mobile_data, 0);
                        }

                    }

                }


                // Read blurtooth off times
                if(screen_rule_bluetooth == false) {

                    BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString("BLUETOOTH_COMPLETE_OFF_ZEIT_STRING", BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                    BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT", BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
                    BLUETOOTH_ALREADY_OFF = preferences.getBoolean("BLUETOOTH_ALREADY_OFF", BLUETOOTH_ALREADY_OFF);

                    if ((BLUETOOTH_OFF_ACTIVE & BLUETOOTH_ALREADY_OFF) == true) {

                        BLUETOOTH_OFF_ZEIT = preferences.getLong("BLUETOOTH_OFF_ZEIT", 0);
                        BLUETOOTH_COMPLETE_OFF_ZEIT = preferences.getLong("BLUETOOTH_COMPLETE_OFF_ZEIT", BLUETOOTH_COMPLETE_OFF_ZEIT);

                        LocalTime now2 = new LocalTime(LocalTime.now());
                        currenttime = now2.getMillisOfDay();

                        // The same midnight wrap applies as for WLAN.
                        long timeDifference = currenttime - BLUETOOTH_OFF_ZEIT;
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - BLUETOOTH_OFF_ZEIT;
                        }

                        BLUETOOTH_COMPLETE_OFF_ZEIT = BLUETOOTH_COMPLETE_OFF_ZEIT + timeDifference;
                        BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, BLUETOOTH_COMPLETE_OFF_ZEIT);

                        if(getDays(BLUETOOTH_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(BLUETOOTH_COMPLETE_OFF_ZEIT));
                            BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = BLUETOOTH_COMPLETE_OFF_ZEIT_STRING + ", " + BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_bluetooth_was_off);


                        tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);


                    } else {
                        // In case Bluetooth is not switched off at the moment or service rules were not created or realised so far

                        tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);

                    }

                }


                // Data sync switch off times
                if(screen_rule_data_sync == false) {

                    DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString("DATA_SYNC_COMPLETE_OFF_ZEIT_STRING", DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                    DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT", DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
                    DATA_SYNC_ALREADY_OFF = preferences.getBoolean("DATA_SYNC_ALREADY_OFF", DATA_SYNC_ALREADY_OFF);

                    if ((DATA_SYNC_OFF_ACTIVE & DATA_SYNC_ALREADY_OFF) == true) {

                        DATA_SYNC_OFF_ZEIT = preferences.getLong("DATA_SYNC_OFF_ZEIT", 0);
                        DATA_SYNC_COMPLETE_OFF_ZEIT = preferences.getLong("DATA_SYNC_COMPLETE_OFF_ZEIT", DATA_SYNC_COMPLETE_OFF_ZEIT);

                        LocalTime now2 = new LocalTime(LocalTime.now());
                        currenttime = now2.getMillisOfDay();

                        // The same midnight wrap applies as for WLAN.
                        long timeDifference = currenttime - DATA_SYNC_OFF_ZEIT;
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - DATA_SYNC_OFF_ZEIT;
                        }

                        DATA_SYNC_COMPLETE_OFF_ZEIT = DATA_SYNC_COMPLETE_OFF_ZEIT + timeDifference;
                        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, DATA_SYNC_COMPLETE_OFF_ZEIT);

                        if (getDays(DATA_SYNC_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(DATA_SYNC_COMPLETE_OFF_ZEIT));
                            DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = DATA_SYNC_COMPLETE_OFF_ZEIT_STRING + ", " + DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_data_sync_was_off);

                        tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);


                    } else {
                        // In case data sync is not switched off at the moment or service rules were not created or realised so far

                        tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

                    }


                }  // end if(screen_rule_data_sync == false)

            } // end else



            // Get number of rules
            int anzahl_regeln = rules_database.getRulesCount();
            active_rules = 0;

            // Initialisate database instance
            rules_database = new RulesDatabaseHandler(context, null, null, 1);

            // Go through rule list
            for (Rules myRules : rules_database.getAllEntries()) {

                // Get rule activation status
                String activated = myRules.getActivated();

                // Increment active rules number, if rule is currently activated
                if (activated.contains("1") == true) {
                    active_rules++;
                }

                // check rule type and increment corresponding counter
                if (myRules.getRuleType().contains(RULE_CELLID) == true) {

                    number_cellid_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_TIME) == true) {

                    number_time_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_POSITION) == true) {

                    number_location_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_SCREEN_ON_OFF) == true) {

                    number_screen_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_GO_ONLINE) == true) {

                    number_go_online_rules++;

                }

            }


            // Set number of active and inactive rules
            tv_rules.setText(active_rules + " " + context.getResources().getString(R.string.str_active_rules) + ", " + (anzahl_regeln - active_rules) + " " + context.getResources().getString(R.string.str_inactive_rules)
                            + "\n" + number_cellid_rules + " x " + context.getResources().getString(R.string.str_rule_cellid2)
                            + "\n" + number_time_rules + " x " + context.getResources().getString(R.string.str_rule_time2)
                            + "\n" + number_location_rules + " x " + context.getResources().getString(R.string.str_rule_location2)
                            + "\n" + number_screen_rules + " x " + context.getResources().getString(R.string.str_rule_screen_on)
                            + "\n" + number_go_online_rules + " x " + context.getResources().getString(R.string.str_rule_go_online));


            // Set headline - replace number of rules if needed
            tv_rules_headline.setText(context.getResources().getString(R.string.str_rules2) + " " + anzahl_regeln);

            // Shutdown service, if no rule is active and no learning mode
            if(((active_rules == 0) & (AUTOLEARN != true)) == true) {

                closeMyService(context);

            }

        }



        /**
         * Fades the given view out and hides it when the animation ends.
         *
         * @param fl_01 View to hide
         */
        private void startAmimFadeOut2(final View fl_01) {

            // The animation is loaded from the shared static context, not the fragment's own.
            android.view.animation.Animation fadeOut = AnimationUtils.loadAnimation(context,
                    R.anim.popup_exit_material);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                // The view is hidden only when the animation ends, so it stays visible while it
                // fades.
                public void onAnimationEnd(Animation animation) {
                    fl_01.setVisibility(View.GONE);
                }
            });

            // Clearing first drops any animation still running on this view. This stops an earlier
            // fade from finishing later and hiding the view at the wrong moment.
            fl_01.clearAnimation();
            fl_01.startAnimation(fadeOut);

        }


        /**
         * Shows the given view and fades it in.
         *
         * @param fl_02 View to show
         */
        private void startAmimFadeIn2(View fl_02) {

            android.view.animation.Animation fadeIn = AnimationUtils.loadAnimation(context,
                    R.anim.grow_fade_in_center);

            // The view is made visible before the animation starts, because an animation on a view
            // that is GONE is not drawn.
            fl_02.setVisibility(View.VISIBLE);
            fl_02.startAnimation(fadeIn);

        }


    } // end nested class FirstFragment


}// end class
