/*
 * Central navigation helper: callers pass an integer screen code from Activities, and goToActivity
 * maps it to an Activity class, builds the Intent with flags and extras, optionally finishes the
 * calling screen, starts the target and picks the transition animation. Both public startActivity
 * overloads only set the shared static mTransition and then delegate, so the animation choice
 * reaches goToActivity through that field rather than through a parameter. Every launch adds the
 * caller's class name to the extras under one key, creating a Bundle when none is given.
 */
package com.welmelio.wazypark.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.AboutPointsActivity;
import com.welmelio.wazypark.activity.AlertChatActivity;
import com.welmelio.wazypark.activity.AlertMapActivity;
import com.welmelio.wazypark.activity.AlertsActivity;
import com.welmelio.wazypark.activity.BluetoothActivity;
import com.welmelio.wazypark.activity.BluetoothInfoActivity;
import com.welmelio.wazypark.activity.CreditCardsActivity;
import com.welmelio.wazypark.activity.DetailAlertChatActivity;
import com.welmelio.wazypark.activity.DetailAlertMapActivity;
import com.welmelio.wazypark.activity.DetailCampaignActivity;
import com.welmelio.wazypark.activity.DetailOportunistaActivity;
import com.welmelio.wazypark.activity.DetailSitePremiumActivity;
import com.welmelio.wazypark.activity.ExpressRegCarActivity;
import com.welmelio.wazypark.activity.FiscalDataActivity;
import com.welmelio.wazypark.activity.GasComparatorActivity;
import com.welmelio.wazypark.activity.GasInfoActivity;
import com.welmelio.wazypark.activity.GpsInfoActivity;
import com.welmelio.wazypark.activity.GpsParkingActivity;
import com.welmelio.wazypark.activity.HomeNewActivity;
import com.welmelio.wazypark.activity.HowToPointsActivity;
import com.welmelio.wazypark.activity.InfoCompanyOportunistaActivity;
import com.welmelio.wazypark.activity.InfoGuanteraActivity;
import com.welmelio.wazypark.activity.InsuranceComparatorActivity;
import com.welmelio.wazypark.activity.InsuranceDetailActivity;
import com.welmelio.wazypark.activity.ItvComparatorActivity;
import com.welmelio.wazypark.activity.ItvDetailActivity;
import com.welmelio.wazypark.activity.LegalExpressActivity;
import com.welmelio.wazypark.activity.LevelInfoActivity;
import com.welmelio.wazypark.activity.ListFilterGasActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.MovementsActivity;
import com.welmelio.wazypark.activity.NewTravelActivity;
import com.welmelio.wazypark.activity.ParkingComparatorActivity;
import com.welmelio.wazypark.activity.ParkingDataActivity;
import com.welmelio.wazypark.activity.ParkingInfoActivity;
import com.welmelio.wazypark.activity.PenaltyDetailActivity;
import com.welmelio.wazypark.activity.PointsNearActivity;
import com.welmelio.wazypark.activity.PoisNewActivity;
import com.welmelio.wazypark.activity.PremiumActivity;
import com.welmelio.wazypark.activity.PremiumChatActivity;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.activity.RegCarActivity;
import com.welmelio.wazypark.activity.RegisterNewActivity;
import com.welmelio.wazypark.activity.ServProxActivity;
import com.welmelio.wazypark.activity.ServiceActivity;
import com.welmelio.wazypark.activity.ServiceInsListActivity;
import com.welmelio.wazypark.activity.TestDriveFormActivity;
import com.welmelio.wazypark.activity.TestDriveImageActivity;
import com.welmelio.wazypark.activity.TestDriveSelectorActivity;
import com.welmelio.wazypark.activity.TicketActivity;
import com.welmelio.wazypark.activity.TutorialActivity;
import com.welmelio.wazypark.activity.TutorialPremiumActivity;
import com.welmelio.wazypark.activity.WarrantyExpressFormActivity;
import com.welmelio.wazypark.activity.WebviewActivity;

/**
 * All members are static, and mTransition is the only state carried between calls.
 */
public class FlowController
{
    /**
     * Extras key under which goToActivity stores the launching activity's class name; a target
     * that wants to know its source must read this same string.
     */
    private static final String EXTRA_SOURCE_ACTIVITY = "source_activity";
    /**
     * Animation switch written by each public startActivity call just before goToActivity reads
     * it; being static it is shared by every caller, so its value only matters for the launch in
     * progress.
     */
    private static boolean mTransition = false;

    /**
     * Screen codes accepted by startActivity. As a plain annotation holding int constants it does
     * not restrict which ints compile; codes with no case in goToActivity, such as terms (3) and
     * premium_parking (52), reach the default branch and open MainActivity.
     */
    public @interface Activities
    {
        int tutorial = 0;
        int main = 1;
        int web = 2;
        int terms = 3;
        int no_login = 4;
        int about_points = 5;
        int warranty_express = 6;
        int itv_comparator = 7;
        int detail_campaign = 8;
        int how_to = 9;
        int bluetooth = 10;
        int pois = 11;
        int levels = 12;
        int bluetooth_info = 13;
        int gps_info = 14;
        int gps_parking = 15;
        int new_travel = 16;
        int parking_info = 17;
        int alerts = 18;
        int gas_info = 19;
        int info_gu = 20;
        int pay_cards = 21;
        int pay_movements = 22;
        int pay_data = 23;
        int service = 24;
        int penalty_detail = 25;
        int service_ins_lis = 26;
        int serv_prox = 27;
        int ins_detail = 28;
        int itv_detail = 29;
        int alert_map = 30;
        int alert_chat = 31;
        int detail_map = 32;
        int detail_chat = 33;
        int ticket = 34;
        int home = 35;
        int ins_comparator = 36;
        int gas_comparator = 37;
        int express_reg_car = 38;
        int legal_express = 39;
        int reg_car = 40;
        int test_drive_form = 41;
        int test_drive_selector = 42;
        int parking_comparator = 43;
        int list_sel = 44;
        int points_near = 45;
        int detail_oportunista = 46;
        int info_comp_oportunista = 47;
        int test_drive_image = 48;
        int premium = 49;
        int chat_interest = 50;
        int detail_premium = 51;
        int premium_parking = 52;
        int list_premium = 53;
        int tuto_premium = 54;
        int share_pos = 55;
        int parking_data = 56;
        int profile = 57;
    }

    /**
     * Launch overload that lets the caller choose between the slide animation (transition true)
     * and an instant switch (false).
     */
    public static void startActivity(Activity activity, @Activities int act, boolean closeActivity,
                                     Bundle bundle, boolean active, boolean transition)
    {
        // Stored before delegating because goToActivity reads the animation choice from this
        // field, not from an argument.
        mTransition = transition;
        goToActivity(activity, act, closeActivity, bundle, active);
    }

    /**
     * Launch overload that always uses the slide animation; otherwise identical to the
     * six-argument version.
     */
    public static void startActivity(Activity activity, @Activities int act, boolean closeActivity,
                                     Bundle bundle, boolean active)
    {
        // Resets the shared flag so a false left by an earlier six-argument call does not carry
        // over into this launch.
        mTransition = true;
        goToActivity(activity, act, closeActivity, bundle, active);
    }

    /**
     * Resolves act to a class, then builds and fires the Intent. closeActivity finishes the
     * caller, bundle supplies extras and may be null, and activityActive asks the system to reuse
     * an existing instance of the target. Example: act = main with activityActive false gives an
     * Intent for MainActivity with NEW_TASK | CLEAR_TOP.
     */
    private static void goToActivity(Activity activity, @Activities int act, boolean closeActivity,
                                     Bundle bundle, boolean activityActive)
    {
        Class<?> nextActivity;
        // Only the main case sets this, so only MainActivity gets the NEW_TASK | CLEAR_TOP flags.
        boolean clearTop = false;

        // One case per screen code; several codes share a class, e.g. detail_premium and
        // list_premium both open DetailSitePremiumActivity, and tuto_premium and share_pos both
        // open TutorialPremiumActivity.
        switch(act)
        {
            case Activities.tutorial:
            {
                nextActivity = TutorialActivity.class;
                break;
            }
            case Activities.main:
            {
                nextActivity = MainActivity.class;
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // closed instead of another copy being stacked on top.
                clearTop = true;
                break;
            }
            case Activities.web:
            {
                nextActivity = WebviewActivity.class;
                break;
            }
            case Activities.no_login:
            {
                nextActivity = RegisterNewActivity.class;
                break;
            }
            case Activities.about_points:
            {
                nextActivity = AboutPointsActivity.class;
                break;
            }
            case Activities.warranty_express:
            {
                nextActivity = WarrantyExpressFormActivity.class;
                break;
            }
            case Activities.itv_comparator:
            {
                nextActivity = ItvComparatorActivity.class;
                break;
            }
            case Activities.detail_campaign:
            {
                nextActivity = DetailCampaignActivity.class;
                break;
            }
            case Activities.how_to:
            {
                nextActivity = HowToPointsActivity.class;
                break;
            }
            case Activities.bluetooth:
            {
                nextActivity = BluetoothActivity.class;
                break;
            }
            case Activities.pois:
            {
                nextActivity = PoisNewActivity.class;
                break;
            }
            case Activities.levels:
            {
                nextActivity = LevelInfoActivity.class;
                break;
            }
            case Activities.bluetooth_info:
            {
                nextActivity = BluetoothInfoActivity.class;
                break;
            }
            case Activities.gps_info:
            {
                nextActivity = GpsInfoActivity.class;
                break;
            }
            case Activities.gps_parking:
            {
                nextActivity = GpsParkingActivity.class;
                break;
            }
            case Activities.new_travel:
            {
                nextActivity = NewTravelActivity.class;
                break;
            }
            case Activities.parking_info:
            {
                nextActivity = ParkingInfoActivity.class;
                break;
            }
            case Activities.alerts:
            {
                nextActivity = AlertsActivity.class;
                break;
            }
            case Activities.gas_info:
            {
                nextActivity = GasInfoActivity.class;
                break;
            }
            case Activities.info_gu:
            {
                nextActivity = InfoGuanteraActivity.class;
                break;
            }
            case Activities.pay_cards:
            {
                nextActivity = CreditCardsActivity.class;
                break;
            }
            case Activities.pay_movements:
            {
                nextActivity = MovementsActivity.class;
                break;
            }
            case Activities.pay_data:
            {
                nextActivity = FiscalDataActivity.class;
                break;
            }
            case Activities.service:
            {
                nextActivity = ServiceActivity.class;
                break;
            }
            case Activities.penalty_detail:
            {
                nextActivity = PenaltyDetailActivity.class;
                break;
            }
            case Activities.service_ins_lis:
            {
                nextActivity = ServiceInsListActivity.class;
                break;
            }
            case Activities.serv_prox:
            {
                nextActivity = ServProxActivity.class;
                break;
            }
            case Activities.ins_detail:
            {
                nextActivity = InsuranceDetailActivity.class;
                break;
            }
            case Activities.itv_detail:
            {
                nextActivity = ItvDetailActivity.class;
                break;
            }
            case Activities.alert_map:
            {
                nextActivity = AlertMapActivity.class;
                break;
            }
            case Activities.alert_chat:
            {
                nextActivity = AlertChatActivity.class;
                break;
            }
            case Activities.detail_map:
            {
                nextActivity = DetailAlertMapActivity.class;
                break;
            }
            case Activities.detail_chat:
            {
                nextActivity = DetailAlertChatActivity.class;
                break;
            }
            case Activities.ticket:
            {
                nextActivity = TicketActivity.class;
                break;
            }
            case Activities.home:
            {
                nextActivity = HomeNewActivity.class;
                break;
            }
            case Activities.ins_comparator:
            {
                nextActivity = InsuranceComparatorActivity.class;
                break;
            }
            case Activities.gas_comparator:
            {
                nextActivity = GasComparatorActivity.class;
                break;
            }
            case Activities.express_reg_car:
            {
                nextActivity = ExpressRegCarActivity.class;
                break;
            }
            case Activities.legal_express:
            {
                nextActivity = LegalExpressActivity.class;
                break;
            }
            case Activities.reg_car:
            {
                nextActivity = RegCarActivity.class;
                break;
            }
            case Activities.test_drive_form:
            {
                nextActivity = TestDriveFormActivity.class;
                break;
            }
            case Activities.test_drive_selector:
            {
                nextActivity = TestDriveSelectorActivity.class;
                break;
            }
            case Activities.parking_comparator:
            {
                nextActivity = ParkingComparatorActivity.class;
                break;
            }
            case Activities.list_sel:
            {
                nextActivity = ListFilterGasActivity.class;
                break;
            }
            case Activities.points_near:
            {
                nextActivity = PointsNearActivity.class;
                break;
            }
            case Activities.detail_oportunista:
            {
                nextActivity = DetailOportunistaActivity.class;
                break;
            }
            case Activities.info_comp_oportunista:
            {
                nextActivity = InfoCompanyOportunistaActivity.class;
                break;
            }
            case Activities.test_drive_image:
            {
                nextActivity = TestDriveImageActivity.class;
                break;
            }
            case Activities.premium:
            {
                nextActivity = PremiumActivity.class;
                break;
            }
            case Activities.chat_interest:
            {
                nextActivity = PremiumChatActivity.class;
                break;
            }
            case Activities.detail_premium:
            {
                nextActivity = DetailSitePremiumActivity.class;
                break;
            }
            case Activities.list_premium:
            {
                nextActivity = DetailSitePremiumActivity.class;
                break;
            }
            case Activities.tuto_premium:
            {
                nextActivity = TutorialPremiumActivity.class;
                break;
            }
            case Activities.share_pos:
            {
                nextActivity = TutorialPremiumActivity.class;
                break;
            }
            case Activities.parking_data:
            {
                nextActivity = ParkingDataActivity.class;
                break;
            }
            case Activities.profile:
            {
                nextActivity = ProfileActivity.class;
                break;
            }
            // Unknown codes fall back to MainActivity, but without the clear-top flags the main
            // case sets.
            default:
            {
                nextActivity = MainActivity.class;
                break;
            }
        }

        // The caller activity serves as the Context, so the target class is resolved inside this
        // app.
        Intent intent = new Intent(activity, nextActivity);

        if(clearTop)
        {
            // setFlags replaces any flags already on the Intent rather than adding to them;
            // because the activityActive branch below also calls setFlags, when both apply the
            // Intent ends with SINGLE_TOP | CLEAR_TOP and NEW_TASK is dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Reutiliza la instancia existente en lugar de crear una nueva
        if(activityActive)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null bundle is replaced with an empty one so the source-activity extra can always be
        // added; a non-null bundle is the caller's own object and receives that extra as well.
        if(bundle == null)
        {
            bundle = new Bundle();
        }

        // Fully qualified name, for example "com.welmelio.wazypark.activity.MainActivity", so the
        // target can tell which screen opened it.
        bundle.putString(EXTRA_SOURCE_ACTIVITY, activity.getClass().getName());

        // putExtras copies the bundle's entries into the Intent's extras.
        intent.putExtras(bundle);

        if(closeActivity)
        {
            // finish() only marks the caller to close; it stays usable for the startActivity and
            // overridePendingTransition calls that follow, so finishing first does not cancel the
            // launch.
            activity.finish();
        }

        activity.startActivity(intent);

        // overridePendingTransition has to follow startActivity directly to apply to this switch;
        // slide2 animates the incoming screen and slide the outgoing one.
        if(mTransition)
        {
            activity.overridePendingTransition(R.anim.slide2, R.anim.slide);
        }
        else
        {
            // Passing 0 for both animations switches screens with no animation at all.
            activity.overridePendingTransition(0, 0);
        }
    }
}
