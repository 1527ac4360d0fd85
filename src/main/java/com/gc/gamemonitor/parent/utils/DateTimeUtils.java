/*
 * Converts between weekday numbers and Chinese weekday labels in a Monday-first 1-7 scheme.
 * getCurrentWeekDay maps Calendar's Sunday-first DAY_OF_WEEK into that scheme, and
 * getWeekdayStrByNum turns a number in it back into a label from the weekdays array. The two
 * agree, so getWeekdayStrByNum(getCurrentWeekDay()) gives today's label.
 */
package com.gc.gamemonitor.parent.utils;

import java.util.Calendar;

/**
 *日期和时间工具类
 *1.星期 和 星期数字key
 */
public class DateTimeUtils {

    /**
     * 星期,从星期一开始，下标0-6
     */
    private static String[] weekdays = new String[]{
            "星期一","星期二","星期三","星期四","星期五","星期六","星期日"
    };

    /**根据星期几和时间获取时间戳(目前只打印当前日历字段，返回0)*/
    public static long getDatetimeByWeekday(int chooseHours,int chooseMinutes,int weekday){
        // The three arguments are never read; the instance holds the current time in the default
        // time zone and locale, and WEEK_OF_YEAR depends on that locale's first day of the week.
        Calendar calendar = Calendar.getInstance();
        //当前小时(24小时格式)
        LogKit.v("hours:"+calendar.get(Calendar.HOUR_OF_DAY));
        //当前分钟
        LogKit.v("minutes:"+calendar.get(Calendar.MINUTE));
        //当前日期是所在年的第几周
        LogKit.v("WEEK_OF_YEAR:"+calendar.get(Calendar.WEEK_OF_YEAR));
        //当前日期是所在月的第几周
        LogKit.v("WEEK_OF_MONTH:"+calendar.get(Calendar.WEEK_OF_MONTH));
        //当前日期是所在月的第几天
        LogKit.v("DATE:"+calendar.get(Calendar.DATE));
        //当前日期是当前周的第几天(周日为：1，周一到周六：2-7)
        LogKit.v("DAY_OF_WEEK:"+calendar.get(Calendar.DAY_OF_WEEK));
        //当前星期几是本月的第几个同样的星期几
        LogKit.v("DAY_OF_WEEK_IN_MONTH:"+calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH));

        return 0;
    }


    /**根据数字1-7获取对应的星期几，超出范围取最近的一端*/
    public static String getWeekdayStrByNum(int weekdayNum){
        // Maps 1-7 to indexes 0-6 and clamps the rest: 0 or -3 gives index 0, 9 gives index 6.
        if(weekdayNum -1 < 0){
            weekdayNum = 0;
        }else if(weekdayNum -1 > 6){
            weekdayNum = 6;
        }else {
            weekdayNum--;
        }
        return weekdays[weekdayNum];
    }


    /**获取当前是星期几
     * Calendar中周日为1，周一到周六为2-7，这里转换为周一到周日为1,2,3,4,5,6,7
     * */
    public static int getCurrentWeekDay(){

        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar.SUNDAY is 1, so without this branch Sunday would become 0; Monday (2) to
        // Saturday (7) shift down to 1-6.
        if (weekday == Calendar.SUNDAY){
            weekday = 7;
        }else {
            weekday = weekday -1;
        }
        return weekday;
    }
}
