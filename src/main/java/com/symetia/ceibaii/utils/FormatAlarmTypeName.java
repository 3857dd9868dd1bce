/*
 * Maps an alarm's numeric type code to a localized label taken from the app's string resources.
 * Codes 0 to 28 and 300 to 313 each get a fixed string, except that codes 5 to 12 prefer the
 * record's own alarm name. Any other code falls back to the generic user-defined label. The
 * Context passed to the constructor is used only to look up resources.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.entity.AlarmEntity;

public class FormatAlarmTypeName {

    /**
     * Used only for getResources, so any Context with the app's resources works.
     */
    private Context context;

    public FormatAlarmTypeName(Context context) {
        this.context = context;
    }

    /**
     * Reads only getOSIAlarmInfo().alarmType, plus alarmName for codes 5 to 12; the entity and its
     * alarm info must be non-null.
     */
    public String formatAlarmType(AlarmEntity alarmEntity) {

        String alarmType;
        // Code 13 is the one that AlarmInfosLab keeps for its driving category, and 14 and 15 are
        // the ones kept for its other category.
        switch (alarmEntity.getOSIAlarmInfo().alarmType) {
            case 0:
                alarmType = context.getResources().getString(R.string.no_alarm);
                break;
            case 1:
                alarmType = context.getResources().getString(R.string.video_loss);
                break;
            case 2:
                alarmType = context.getResources().getString(R.string.motion_alarm);
                break;
            case 3:
                alarmType = context.getResources().getString(R.string.cover_alarm);
                break;
            case 4:
                alarmType = context.getResources().getString(R.string.hdd_error);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // For these codes alarmName must be non-null; a non-empty name wins, then a
                // non-empty shortname, and only when both are null or empty is a numbered label
                // built.
                if (alarmEntity.getOSIAlarmInfo().alarmName.name != null
                        && !alarmEntity.getOSIAlarmInfo().alarmName.name.equalsIgnoreCase("")) {
                    alarmType = alarmEntity.getOSIAlarmInfo().alarmName.name;
                } else if (alarmEntity.getOSIAlarmInfo().alarmName.shortname != null
                        && !alarmEntity.getOSIAlarmInfo().alarmName.shortname.equalsIgnoreCase("")) {
                    alarmType = alarmEntity.getOSIAlarmInfo().alarmName.shortname;
                } else {
                    // The number is the code minus 4, so code 7 gives the suffix 3 and codes 5 to
                    // 12 are numbered 1 to 8.
                    alarmType = context.getResources().getString(R.string.userdefined_alarm)
                            + (alarmEntity.getOSIAlarmInfo().alarmType - 4);
                }
                break;
            case 13:
                alarmType = context.getResources().getString(R.string.urgent);
                break;
            case 14:
                alarmType = context.getResources().getString(R.string.low_speed);
                break;
            case 15:
                alarmType = context
                        .getResources().getString(R.string.high_speed);
                break;
            case 16:
                alarmType = context.getResources().getString(R.string.low_voltage);
                break;
            // Codes 17 and 24 both resolve to the same accelerate string, so they show an
            // identical label.
            case 17:
                alarmType = context.getResources().getString(R.string.accelerate);
                break;
            case 18:
                alarmType = context.getResources().getString(R.string.fence);
                break;
            case 19:
                alarmType = context.getResources().getString(R.string.power_down);
                break;
            case 20:
                alarmType = context.getResources().getString(R.string.shutdown);
                break;
            case 21:
                alarmType = context.getResources().getString(R.string.ultra_turn);
                break;
            case 22:
                alarmType = context.getResources().getString(R.string.idle_too_long);
                break;
            case 23:
                alarmType = context.getResources().getString(R.string.brake);
                break;
            case 24:
                alarmType = context.getResources().getString(R.string.accelerate);
                break;
            case 25:
                alarmType = context.getResources().getString(R.string.overspeed);
                break;
            case 26:
                alarmType = context.getResources().getString(R.string.turn);
                break;
            case 27:
                alarmType = context.getResources().getString(R.string.slide);
                break;
            case 28:
                alarmType = context.getResources().getString(R.string.flameout);
                break;
            // Codes 300 to 313 form a separate range; nothing in 29 to 299 is matched.
            case 300:
                alarmType = context.getResources().getString(R.string.drive);
                break;
            case 301:
                alarmType = context.getResources().getString(R.string.park);
                break;
            case 302:
                alarmType = context.getResources().getString(R.string.monitor);
                break;
            case 303:
                alarmType = context.getResources().getString(R.string.lateral_line_run);
                break;
            case 304:
                alarmType = context.getResources().getString(R.string.man_made_emergencies);
                break;
            case 305:
                alarmType = context.getResources().getString(R.string.shunt);
                break;
            case 306:
                alarmType = context.getResources().getString(R.string.passing_phase_point);
                break;
            case 307:
                alarmType = context.getResources().getString(R.string.special_area);
                break;
            case 308:
                alarmType = context.getResources().getString(R.string.red_yellow_signal);
                break;
            case 309:
                alarmType = context.getResources().getString(R.string.wind_low_pressure);
                break;
            case 310:
                alarmType = context.getResources().getString(R.string.monitor_unlock);
                break;
            case 311:
                alarmType = context.getResources().getString(R.string.heir_handover);
                break;
            case 312:
                alarmType = context.getResources().getString(R.string.yellow_signal);
                break;
            case 313:
                alarmType = context.getResources().getString(R.string.decompression_brake);
                break;
            // Reached for codes 29 to 299, above 313 and negative codes; it gives the generic
            // label with no number, unlike codes 5 to 12.
            default:
                alarmType = context.getResources().getString(R.string.userdefined_alarm);
                break;
        }

        return alarmType;
    }


}
