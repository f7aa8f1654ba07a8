/*
 * Static helpers that turn device indices and status codes into Android drawable and string
 * resources and apply them to views. Index lookups check bounds against fixed tables and return -1
 * when out of range, while code lookups go through two if-chains, getStatusIconRes and
 * mapFaultTextId. Most set* helpers skip null views and negative indices and leave the view
 * unchanged when nothing matches. startRotation keeps its running animator in the view's tag so
 * that the next call can stop it.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

////设备资源映射工具类
public class ResourceMapper extends ControllerHelper {

    /**
     * Read by DeviceStatusInfo.getTempLimits as the default set temperature. It is not final, so a
     * change applies to later calls.
     */
    public static int defaultTemperature = 24;



    ////图像标签
    public static final int[] imageResIds =
            {R.drawable.ic_cool_image, R.drawable.ic_cold_image, R.drawable.ic_hot_image, R.drawable.ic_die_image};



    ////文本标签
    public static final int[] labelResIds =
            {
                    R.string.label_normal,
                    R.string.label_cool,
                    R.string.label_cold,
                    R.string.label_hot


            };



    ////等级文本id
    public static final int[] levelTextIds =
            {
                    R.string.video_level_4,
                    R.string.video_level_3,
                    R.string.video_level_2,
                    R.string.video_level_1,
                    R.string.video_level_0};



    ////风速图标
    public static final int[] iconResIds2 =
            {
                    R.drawable.a0013_ac,
                    R.drawable.a0013_fan,
                    R.drawable.a0013_od,
                    R.drawable.a0013_wh,

                    R.drawable.a0013_fan,
                    R.drawable.a0013_wh,
                    R.drawable.a0013_fan,
                    R.drawable.a0013_od,
                    R.drawable.a0013_wh,};


    ////风速文本
    public static final int[] textResIds =
            {
                    R.string.dev_state_on,
                    R.string.vale_ic_fan_lev_up,
                    R.string.vale_ic_fan_lev_mid,
                    R.string.vale_ic_fan_lev_dowm,

                    R.string.vale_ic_fan_food_a,
                    R.string.vale_ic_fan_food_u,
                    R.string.vale_ic_fan_food2_a,
                    R.string.vale_ic_fan_food2_u,
                    R.string.vale_ic_fan_food3};

    ////越界时使用下标1
    public static String getLevelText(Context context, int levelIndex)
    {
        int index = levelIndex;

        // Out-of-range input falls back to index 1, not 0: -1 or 5 both give the video_level_3
        // text, while 0 gives video_level_4.
        if (index <= (-1) || index > levelTextIds.length - 1)
        {
            index = 1;
        }


        return context.getString(levelTextIds[index]);
    }


    public static int getImageResId(int id)
    {
        // Valid ids are 0–3 for the four images. Anything else returns -1, which setIconResource
        // filters with its > 0 check.
        if (id > (-1) && id <= imageResIds.length - 1)
        {
            return imageResIds[id];
        }

        return -1;
    }


    public static int getLabelResId(int id)
    {
        // Valid ids are 0–3 for the four labels; others give -1.
        if (id > (-1) && id <= labelResIds.length - 1)
        {
            return labelResIds[id];
        }

        return -1;
    }




    public static int getIconResId(int id)
    {
        // iconResIds2 has nine entries, so ids 0–8 are valid. Several ids share a drawable; for
        // example, 1, 4 and 6 all give a0013_fan.
        if (id > (-1) && id < iconResIds2.length)
        {
            return iconResIds2[id];
        }

        return -1;
    }


    public static int getTextResId(int id)
    {
        // Nine texts, so ids 0–8 are valid; index 0 is dev_state_on.
        if (id > (-1) && id < textResIds.length)
        {
            return textResIds[id];
        }


        return -1;
    }


    public static void setIconResource(ImageView iv, int id)
    {
        // Negative ids are rejected here. Ids above 3 reach getImageResId and come back as -1, so
        // the view keeps its image.
        if (iv != null && id > (-1))
        {
            int resId = getImageResId(id);

            if (resId > 0)
            {
                iv.setImageResource(resId);
            }
        }


    }

    public static void setTextFromIndex(TextView tv, int id)
    {
        if (tv == null)
        {
            return;
        }

        // A negative or too-large id yields -1 and the text is left unchanged.
        int resId = getLabelResId(id);

        if (resId != -1)
        {
            tv.setText(resId);
        }

    }


    public static void setIconFromIconIds(ImageView iv, int id)
    {
        if (iv != null && id > (-1))
        {
            // Same bounds as getIconResId, checked inline.
            if (id < iconResIds2.length)
            {
                iv.setImageResource(iconResIds2[id]);
            }
        }


    }


    public static void setTextFromTextIds(TextView tv, int id)
    {
        if (tv != null && id > (-1))
        {
            if (id < textResIds.length)
            {
                tv.setText(textResIds[id]);
            }
        }


    }



    public static void setTextOrDefault (TextView tv, int id, String str)
    {
        if (tv != null && id > (-1))
        {
            // The id must be in range even when str is non-empty; an id of 9 leaves the view
            // unchanged although str would not need it.
            if (id < textResIds.length)
            {
                if (!TextUtils.isEmpty(str))
                {
                    tv.setText(str);
                }
                else
                {
                    tv.setText(textResIds[id]);
                }
            }
        }


    }




    public static void setIconForCode(ImageView iv, int code)
    {
        // Code -1 has a default icon in getStatusIconRes but is rejected here, so it never reaches
        // that lookup through this method.
        if (iv != null && code > (-1))
        {
            int iconResId = getStatusIconRes(code);

            if (iconResId > 0)
            {
                iv.setImageResource(iconResId);
            }
        }

    }



    ////id大于0时直接使用，否则按代码取图标
    public static void setIconOrCode(ImageView iv, int code, int id)
    {

        // A positive id is used as a drawable resource directly. This branch does not null-check
        // iv, so callers must pass a view.
        boolean hasNewIcon = (id > 0);

        if (hasNewIcon)
        {
            iv.setImageResource(id);
        }
        else
        {
            setIconForCode(iv, code);
        }
    }



    public static void setTextForCode(TextView tv, int code)
    {
        // Negative codes, including -1, which mapFaultTextId would map, are rejected before the
        // lookup.
        if (tv != null && code > (-1))
        {
            int textId = mapFaultTextId(code);

            if (textId != -1)
            {
                tv.setText(textId);
            }
        }

    }




    /**
     * A non-empty str wins over the code lookup, but only when code is not negative.
     */
    public static void setTextOrCode (TextView tv, int code, String str)
    {
        if (tv != null && code > (-1))
        {
            if (!TextUtils.isEmpty(str))
            {
                tv.setText(str);
            }
            else
            {
                // Used when str is null or empty; codes without a mapping leave the view
                // unchanged.
                int textId = mapFaultTextId(code);

                if (textId != -1)
                {
                    tv.setText(textId);
                }
            }


        }
    }





    public static String getModeText(Context context, int mode)
    {
        // Negative modes fall back to index 0, dev_state_on. There is no upper-bound check, so
        // mode must be below 9.
        int modeIdx = (mode > (-1)) ? mode : 0;

        return context.getString(textResIds[modeIdx]);
    }


    public static int getStatusIconRes(int errCode)
    {
        int resId = -1;


        // Codes are grouped by icon: 16 and 101 give ic_warn_ccc, 15 and 201 give ic_wait_fff, and
        // 6 and 14 give ic_temp_green. Any code not listed, such as 2 or 99, returns -1.
        if (errCode == 1 || errCode == 16 || errCode == 17 || errCode == 19 || errCode == 100 || errCode == 101 || errCode == 102)
        {
            resId = R.drawable.ic_warn_ccc;
        }
        else if (errCode == 4 || errCode == 15 || errCode == 18 || errCode == 20 || errCode == 200 || errCode == 201 || errCode == 202)
        {
            resId = R.drawable.ic_wait_fff;
        }
        else if (errCode == 3)
        {
            resId = R.drawable.ic_normal_json;
        }
        else if (errCode == 4)
        {
            resId = R.drawable.ic_wait_fff;
        }
        else if (errCode == 6 || errCode == 14)
        {
            resId = R.drawable.ic_temp_green;
        }
        else if (errCode == 5)
        {
            resId = R.drawable.ic_heatpump_state_5;
        }
        else if (errCode == 8)
        {
            resId = R.drawable.ic_water_snow;
        }
        else if (errCode == 9)
        {
            resId = R.drawable.ic_earth_index;
        }
        else if (errCode == 10)
        {
            resId = R.drawable.ic_envir_oddset;
        }
        else if (errCode == 11)
        {
            resId = R.drawable.ic_oppring_puddle;
        }
        else if (errCode == 7)
        {
            resId = R.drawable.ic_fan_flip;
        }
        else if (errCode == 12)
        {
            resId = R.drawable.ic_fuel_deck;
        }
        else if (errCode == 13)
        {
            resId = R.drawable.ic_heatpump_state_13;
        }
        else if (errCode == 20 || errCode == -1)
        {
            resId = R.drawable.heatpump_status_icon_default;
        }

        return resId;
    }




    public static String getFaultText(Context context, int faultCode)
    {
        String faultText = "";


        // Unmapped codes give -1 and leave the result "", so callers see empty text rather than an
        // exception.
        int resId = mapFaultTextId(faultCode);

        if (resId != -1)
        {
            faultText = context.getString(resId);
        }

        return faultText;
    }


    public static int mapFaultTextId(int faultCode)
    {
        // Example: 19 gives val_set_power_off and -1 gives val_data, while 2 or 21 give -1.
        int faultTextId = -1;


        if (faultCode == 1)
        {
            faultTextId = R.string.val_thermo;
        }
        else if (faultCode == 4)
        {
            faultTextId = R.string.dev_state_comp;
        }
        else if (faultCode == 3)
        {
            faultTextId = R.string.val_rear;
        }
        else if (faultCode == -1)
        {
            faultTextId = R.string.val_data;
        }
        else if (faultCode == 4)
        {
            faultTextId = R.string.heatpump_fault_text_4;
        }
        else if (faultCode == 5)
        {
            faultTextId = R.string.dev_state_gas;
        }
        else if (faultCode == 6)
        {
            faultTextId = R.string.dev_state_heating;
        }
        else if (faultCode == 14)
        {
            faultTextId = R.string.val_false_check;
        }
        else if (faultCode == 8)
        {
            faultTextId = R.string.vale_ic_machine;
        }
        else if (faultCode == 9)
        {
            faultTextId = R.string.label_setting_something;
        }
        else if (faultCode == 10)
        {
            faultTextId = R.string.val_rotate_adjust;
        }
        else if (faultCode == 11)
        {
            faultTextId = R.string.val_motor3_action;
        }
        else if (faultCode == 7)
        {
            faultTextId = R.string.val_police;
        }
        else if (faultCode == 12)
        {
            faultTextId = R.string.dev_state_clear_defrost;
        }
        else if (faultCode == 13)
        {
            faultTextId = R.string.dev_state_sub_error;
        }
        else if (faultCode == 20)
        {
            faultTextId = R.string.val_replace4;
        }
        else if (faultCode == 15)
        {
            faultTextId = R.string.val_motor2_action;
        }
        else if (faultCode == 16)
        {
            faultTextId = R.string.val_motor1_action;
        }
        else if (faultCode == 18)
        {
            faultTextId = R.string.val_temp3_action;
        }
        else if (faultCode == 17)
        {
            faultTextId = R.string.val_temp2_action;
        }
        else if (faultCode == 19 || faultCode == 20)
        {
            faultTextId = R.string.val_set_power_off;
        }

        return faultTextId;
    }










    ////按档位让图标持续旋转，0表示停止
    public static void startRotation( int speed, ImageView iv)
    {
        if (iv == null)
        {
            return;
        }

        // Any animator saved by an earlier call is ended first, so a new speed replaces it rather
        // than stacking on it, and speed 0 just stops it.
        Object anObj = iv.getTag();
        if (anObj instanceof ObjectAnimator)
        {
            ((ObjectAnimator) anObj).end();
        }



        if (speed == 0)
        {
            return;
        }


        // A higher speed gives a shorter turn: 1, 2 and 3 give 900, 700 and 500 ms per 0–359°
        // sweep. Any other non-zero speed keeps a duration of 0.
        long durationTime = 0;

        switch(speed)
        {

            case 1:
                durationTime = 900;
                break;

            case 2:
                durationTime = 700;
                break;

            case 3:
                durationTime = 500;
                break;

        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "rotation", 0f, 359f);
        anim.setDuration(durationTime);

        // Repeats forever at a constant rate; only a later call to this method ends it, by finding
        // it through the tag.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());

        anim.start();

        // Stored in the tag so the next call can end it; this replaces any other tag the view
        // held.
        iv.setTag(anim);


    }


}
