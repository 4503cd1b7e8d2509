/*
 * Static helpers that check an 11-digit mobile number pattern and format amounts to two decimal
 * places.
 */
package com.renvovel.graceconsultant.player.util;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Utils {

    /**
     * 判断手机格式是否正确
     *
     * @param mobiles 手机号
     * @return 判断手机格式是否正确
     */
    public static boolean isMobile(String mobiles) {
        // The whole string must match: 11 digits, first 1, second one of 1, 3, 4, 5, 7, 8 or 9;
        // "13800000000" matches and "12800000000" does not.
        String telRegex = "[1][1345789]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * 数据转换保留两位小数
     *
     * @param d 输入的数字
     * @return 保留两位小数数字
     */
    public static String moneyFormat(double d) {
        return String.format("%.2f", d);
    }

    // 四舍五入转换
    public static String moneyFormatQuantile(double d) {
        // Groups thousands and rounds half up: 1234.5 gives "1,234.50" and 0.125 gives "0.13".
        DecimalFormat decimalFormat = new DecimalFormat("##,##0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(d);
    }
}
